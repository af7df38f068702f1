/*
 * Guava AsyncFunction that makes sure an app config is available, on the main dispatcher, then
 * completes with its input unchanged, so it can sit before other steps of a future chain.
 */
package com.solvalor.barcelona.requests

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

class FetchAndSaveAppConfigurationIfMissingFunction<T> : AsyncFunction<T, T> {
    override fun apply(input: T?): ListenableFuture<T?> {
        return GlobalScope.async(Dispatchers.Main) {
            fetchAndSaveAppConfigurationIfMissing()
            return@async input
        }.asListenableFuture()
    }
}
