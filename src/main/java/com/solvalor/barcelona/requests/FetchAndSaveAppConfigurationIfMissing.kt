package com.solvalor.barcelona.requests

import com.solvalor.barcelona.persistence.model.AppConfig

suspend fun fetchAndSaveAppConfigurationIfMissing(): AppConfig {
    // When expired, a fresh fetch is tried first and the cache is the fallback; otherwise the
    // cache is read first and the network is the fallback. If both fail, the second error
    // propagates.
    return if (APIManager.appConfigExpired()) {
        try {
            APIManager.fetchAppConfiguration().get().appConfig
        } catch (t: Throwable) {
            AppConfig.readCachedAppConfigAsync().get()
        }
    } else {
        try {
            AppConfig.readCachedAppConfigAsync().get()
        } catch (t: Throwable) {
            APIManager.fetchAppConfiguration().get().appConfig
        }
    }
}
