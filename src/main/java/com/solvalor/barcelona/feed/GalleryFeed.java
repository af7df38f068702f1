/*
 * Wraps a MediaCollectionSource as a feed. reload asks the source for the collection and, on the
 * main thread, turns each image or video element into its view model, skipping any other kind.
 * Listeners hear the start, then an update and the finish on success, or a failure. content is
 * replaced as a whole only after a successful load.
 */
package com.solvalor.barcelona.feed;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.welvotec.library.feeds.Feed;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.mediaDetail.MediaCollectionSource;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.persistence.model.VideoContentElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The images and videos of a media collection, one view model each, in the collection's order.
 */
public class GalleryFeed extends Feed<GalleryFeed.GalleryViewModel> {

    /**
     * Holds nothing itself; the kind of item is told by its subclass.
     */
    public static abstract class GalleryViewModel {
    }

    public static class GalleryImageViewModel extends GalleryViewModel {
        public final ImageContentElement imageContentElement;

        public GalleryImageViewModel(ImageContentElement imageContentElement) {
            this.imageContentElement = imageContentElement;
        }
    }

    public static class GalleryVideoViewModel extends GalleryViewModel {
        public final VideoContentElement videoContentElement;

        public GalleryVideoViewModel(VideoContentElement videoContentElement) {
            this.videoContentElement = videoContentElement;
        }
    }

    private final MediaCollectionSource mediaCollectionSource;
    /**
     * Empty until the first successful reload and never null, since getContent hands it out
     * directly.
     */
    private List<GalleryViewModel> content = Collections.emptyList();

    public GalleryFeed(MediaCollectionSource mediaCollectionSource) {
        this.mediaCollectionSource = mediaCollectionSource;
    }

    public MediaCollectionSource getMediaCollectionSource() {
        return mediaCollectionSource;
    }

    @Override
    public List<GalleryViewModel> getContent() {
        return content;
    }

    @Override
    public void reload() {
        notifyDidStartReload();
        // The callbacks run on the main-thread executor, so content is replaced on the main
        // thread.
        Futures.addCallback(mediaCollectionSource.getMediaCollection(), new FutureCallback<Collection<MediaContentElement>>() {
            @Override
            public void onSuccess(Collection<MediaContentElement> mediaContentElements) {
                final List<GalleryViewModel> viewModels = new ArrayList<>();
                // Elements that are neither images nor videos are dropped, so the list can be
                // shorter than the collection. For example, 3 images, 1 video and 1 other element
                // give 4 view models.
                for (MediaContentElement element : mediaContentElements) {
                    if (element instanceof ImageContentElement) {
                        viewModels.add(new GalleryImageViewModel((ImageContentElement) element));
                    } else if (element instanceof VideoContentElement) {
                        viewModels.add(new GalleryVideoViewModel((VideoContentElement) element));
                    }
                }
                // A new list replaces the old one instead of being changed in place, so a list a
                // caller got earlier from getContent stays as it was.
                content = viewModels;
                // The content is in place before the reload is reported finished, so listeners
                // of the finish (e.g. the ad preloading) see it.
                notifyDidUpdateContent();
                notifyDidFinishReload();
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.exception(throwable, "Unable to load the media of %s", mediaCollectionSource);
                // content is left unchanged, so after a failed reload the feed keeps the media it
                // had before.
                notifyDidFailReload();
            }
        }, BarcelonaApplication.getApplication().getMainThreadExecutor());
    }
}
