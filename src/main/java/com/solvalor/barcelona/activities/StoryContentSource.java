/*
 * Loads story detail content asynchronously as a LoadedStory holding the content, its key and its
 * database collection. DatabaseStoryContentSource reads one stored object from a named collection.
 * RemoteStoryContentSource first tries that stored copy under a collection and key chosen from the
 * remote key type. If the stored read fails for any reason, it fetches the story from the API
 * instead. Sources are Serializable, so they can be placed in intents and bundles.
 */
package com.solvalor.barcelona.activities;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.StoryDetailContent;
import com.solvalor.barcelona.persistence.model.Story;
import com.solvalor.barcelona.requests.APIManager;

import java.io.Serializable;

public interface StoryContentSource extends Serializable {

	ListenableFuture<LoadedStory> loadStory();

	/**
	 * Pairs the loaded content with the collection and key it is stored under.
	 */
	interface LoadedStory {
		String getStoryContentKey();
		String getDatabaseCollection();
		StoryDetailContent getStory();
	}

	class LoadedStoryData implements LoadedStory {
		private final String storyContentKey;
		private final String databaseCollection;
		private final StoryDetailContent story;

		public LoadedStoryData(String storyContentKey, String databaseCollection, StoryDetailContent story) {
			this.storyContentKey = storyContentKey;
			this.databaseCollection = databaseCollection;
			this.story = story;
		}

		@Override
		public String getStoryContentKey() {
			return storyContentKey;
		}

		@Override
		public String getDatabaseCollection() {
			return databaseCollection;
		}

		@Override
		public StoryDetailContent getStory() {
			return story;
		}
	}

	class RemoteStoryContentSource implements StoryContentSource {
		public static final long serialVersionUID = 1L;
		private final RemoteStory remoteStory;
		private final String databaseCollection;
		/**
		 * Built once in the constructor, so the cached collection and key always match the remote
		 * key type.
		 */
		private final DatabaseStoryContentSource cachedDataSource;

		public Boolean isPushNotification(){
			return this.remoteStory.isPushNotification;
		}

		public RemoteStoryContentSource(final RemoteStory remoteStory) {
			this.remoteStory = remoteStory;

			// An ID key uses "single_stories" with the raw key; a URL key uses
			// "deeplink_single_stories" with "deeplink-" put in front of it, so a key k becomes
			// "deeplink-k".
			switch(this.remoteStory.getRemoteStoryKeyType()) {
				case ID:
					this.databaseCollection = "single_stories";
					this.cachedDataSource = new DatabaseStoryContentSource(this.remoteStory.getRemoteStoryKey(), "single_stories");
					break;
				case URL:
					this.databaseCollection = "deeplink_single_stories";
					this.cachedDataSource = new DatabaseStoryContentSource(
						String.format(
							"%s%s",
							"deeplink-",
							this.remoteStory.getRemoteStoryKey()),
						"deeplink_single_stories"
					);
					break;
				// Any other key type fails at construction, before a load can be attempted.
				default:
					throw  new IllegalArgumentException(String.format("Remote story key type: %s was not of the expected type for a Remote Story Content Source", this.remoteStory.getRemoteStoryKeyType()));
			}
		}

		@Override
		public ListenableFuture<LoadedStory> loadStory() {

			// The database read is tried first; the network is used only if this future fails.
			ListenableFuture<LoadedStory> cachedStoryFuture = this.cachedDataSource.loadStory();

			// Catching Exception sends any failure of the cached read to the API fetch, and the
			// fallback runs on the main thread executor. A failure of the API fetch itself is not
			// caught and reaches the caller's future.
			return Futures.catchingAsync(cachedStoryFuture, Exception.class, new AsyncFunction<Exception, LoadedStory>() {
				@Override
				public ListenableFuture<LoadedStory> apply(Exception e) throws Exception {
					ListenableFuture<Story> future;
					switch (remoteStory.getRemoteStoryKeyType()) {
						case ID:
							future = APIManager.INSTANCE.fetchStory(remoteStory.getRemoteStoryKey());
							break;
						case URL:
							future = APIManager.INSTANCE.fetchURLStory(remoteStory.getRemoteStoryKey());
							break;
						default:
							throw new IllegalArgumentException(String.format("Remote story key type: %s was not of the expected type for a Remote Story Content Source", remoteStory.getRemoteStoryKeyType()));
					}

					// The remote result is keyed by the story's own key, not by the request key,
					// with the "deeplink-" prefix URL stories are saved under. It goes into the
					// collection chosen in the constructor.
					return Futures.transform(future, new Function<Story, LoadedStory>() {
						@Override
						public LoadedStory apply(Story input) {
							final String storyContentKey = remoteStory.getRemoteStoryKeyType() == RemoteStory.RemoteStoryKeyType.URL ? "deeplink-" + input.getKey() : input.getKey();
							return new LoadedStoryData(storyContentKey, databaseCollection, input);
						}
					});
				}
			}, BarcelonaApplication.getApplication().getMainThreadExecutor());
		}
	}

	class DatabaseStoryContentSource implements StoryContentSource {
		public static final long serialVersionUID = 1L;
		private final String storyContentKey;
		private final String databaseCollection;

		public DatabaseStoryContentSource(String storyContentKey, String databaseCollection) {
			this.storyContentKey = storyContentKey;
			this.databaseCollection = databaseCollection;
		}

		@Override
		public ListenableFuture<LoadedStory> loadStory() {
			// Reads from the shared read connection; the loaded content is returned with the same
			// key and collection that were used to read it.
			ListenableFuture<StoryDetailContent> future = DatabaseManager.fetchCheckedObject(
				DatabaseManager.sharedInstance().getReadConnection(),
				this.databaseCollection,
				this.storyContentKey,
				StoryDetailContent.class
			);

			return Futures.transform(future, new Function<StoryDetailContent, LoadedStory>() {
				@Override
				public LoadedStory apply(StoryDetailContent input) {
					return new LoadedStoryData(storyContentKey, databaseCollection, input);
				}
			});
		}
	}
}
