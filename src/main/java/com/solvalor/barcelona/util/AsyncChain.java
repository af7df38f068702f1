/*
 * Composes asynchronous steps into one function from an input to a future result. A chain starts
 * with `first`, and each `then` wraps the current function in a new one that feeds its future's
 * value into the next step. Nothing runs until `apply` or the function from `toAsyncFunction` is
 * invoked. Each invocation runs every step again from the start.
 */
package com.solvalor.barcelona.util;

import com.google.common.base.Function;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

/**
 * Represents a chain of Async functions that are applied in order on a given input.
 *
 */
public class AsyncChain<InputType, ResultType> {

    public static <InputType, ResultType> AsyncChain<InputType, ResultType> first(AsyncFunction<InputType, ResultType> first)
    {
        return new AsyncChain<>(first);
    }

    public static <InputType, ResultType> AsyncChain<InputType, ResultType> first(Function<InputType, ResultType> first, ListeningExecutorService executor)
    {
        // Wraps the plain function so that it runs on the given executor and not on the caller's
        // thread.
        return first(Util.makeFunctionAsync(first, executor));
    }

    private AsyncFunction<InputType, ResultType> asyncFunction;

    private AsyncChain(AsyncFunction<InputType, ResultType> firstFunction)
    {
        this.asyncFunction = firstFunction;
    }

    public <NextResultType> AsyncChain<InputType, NextResultType> then(final AsyncFunction<ResultType, NextResultType> nextFunction)
    {
        AsyncFunction<InputType, NextResultType> function = new AsyncFunction<InputType, NextResultType>() {
            @Override
            public ListenableFuture<NextResultType> apply(InputType input) throws Exception {
                // Calls the earlier chain, then hands its result to the next step once the future
                // completes. No executor is passed, so the step is started on whatever thread
                // completes the earlier future. A failure anywhere before this point fails the
                // final future.
                return Futures.transformAsync(asyncFunction.apply(input), nextFunction);
            }
        };
        return new AsyncChain<InputType,NextResultType>(function);
    }

    public <NextResultType> AsyncChain<InputType, NextResultType> then(Function<ResultType, NextResultType> function, ListeningExecutorService executor)
    {
        return then(Util.makeFunctionAsync(function, executor));
    }

    public ListenableFuture<ResultType> apply(InputType input)
    {
        try {
            // Only the first step can throw here synchronously, because later steps report their
            // errors through the returned future.
            return asyncFunction.apply(input);
        } catch (Exception e) {
            // Unchecked exceptions are rethrown unchanged, and checked ones are wrapped, so
            // callers never have to declare `Exception`.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    public AsyncFunction<InputType, ResultType> toAsyncFunction()
    {
        return asyncFunction;
    }

}
