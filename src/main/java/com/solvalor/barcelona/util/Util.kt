package com.solvalor.barcelona.util

import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture
import kotlinx.coroutines.guava.await

fun <ArgType, ResultType> asyncFunctionForCoroutine(coroutine: suspend (arg: ArgType?) -> ResultType):
        AsyncFunction<ArgType, ResultType> = object : AsyncFunction<ArgType, ResultType> {
        // Unconfined starts the coroutine on the calling thread until its first suspension, so
        // work before that point runs synchronously inside apply.
        override fun apply(input: ArgType?): ListenableFuture<ResultType> = GlobalScope.async(Dispatchers.Unconfined) {
            coroutine(input)
        }.asListenableFuture()
}

/**
 * Suspends, without blocking the current thread, until the future completes; a failure is
 * thrown as the future's own exception.
 */
suspend fun <InputType, ResultType> AsyncFunction<InputType, ResultType>.applySuspend(input: InputType): ResultType =
    apply(input).await()
