/*
 * Async step that waits for the app configuration fetch to finish and then passes its own input
 * through unchanged, so it can be chained into a future pipeline purely to order the fetch before
 * later steps.
 */
package com.solvalor.barcelona.requests;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.persistence.model.AppConfigAndSections;

public class FetchAndSaveAppConfigurationFunction<T> implements AsyncFunction<T, T>
{
	@Override
	public ListenableFuture<T> apply(final T input) throws Exception
	{
		return Futures.transformAsync(APIManager.INSTANCE.fetchAppConfiguration(), new AsyncFunction<AppConfigAndSections, T>() {
			@Override
			public ListenableFuture<T> apply(final AppConfigAndSections appConfigAndSections) throws Exception
			{
				// The fetched configuration is not used here. A failed fetch still fails the
				// returned future, through transformAsync.
				return Futures.immediateFuture(input);
			}
		});
	}
}
