/*
 * Returns an app config, preferring the network once the config has expired and the cache
 * otherwise. If the first source fails, the other is tried, and if both fail, the second exception
 * propagates.
 */
package com.solvalor.barcelona.requests

import com.solvalor.barcelona.persistence.model.AppConfig
import kotlinx.coroutines.guava.await

suspend fun fetchAndSaveAppConfigurationIfMissing(): AppConfig {
    return if (APIManager.appConfigExpired()) {
        try {
            APIManager.fetchAppConfiguration().await().appConfig
        } catch (t: Throwable) {
            AppConfig.readCachedAppConfigAsync().await()
        }
    } else {
        try {
            AppConfig.readCachedAppConfigAsync().await()
        } catch (t: Throwable) {
            APIManager.fetchAppConfiguration().await().appConfig
        }
    }
}
