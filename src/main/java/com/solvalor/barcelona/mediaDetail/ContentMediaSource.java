/*
 * Supplies the media of one stored story to the media viewer. loadContent fetches the
 * StoryDetailContent stored under the key in the named database collection and maps it to its
 * Content. getMediaCollection maps that Content to a media list through getMedia, which subclasses
 * can narrow. getContainingContent blocks on the same load, and getSharer uses it to build a
 * sharer that shares a video when a link is given and an image otherwise.
 */
package com.solvalor.barcelona.mediaDetail;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.persistence.DatabaseManager;
import com.solvalor.barcelona.persistence.StoryDetailContent;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.sharing.MediaSharer;
import com.solvalor.barcelona.sharing.MediaSharingManager;

import java.net.URI;
import java.util.Collection;
import java.util.List;

/**
 * All media of a stored story, read back from the story's collection by its key.
 */
public class ContentMediaSource implements MediaCollectionSource {
    public static final long serialVersionUID = 1L;

    private final String storyContentKey;
    private final String databaseCollection;

    public ContentMediaSource(String storyContentKey, String databaseCollection) {
        this.storyContentKey = storyContentKey;
        this.databaseCollection = databaseCollection;
    }

    protected ListenableFuture<Content> loadContent() {
        // Each call starts a new fetch on the read connection; nothing is cached, so
        // getMediaCollection and getContainingContent read the store separately.
        return Futures.transform(DatabaseManager.fetchCheckedObject(
                DatabaseManager.sharedInstance().getReadConnection(),
                databaseCollection,
                storyContentKey,
                StoryDetailContent.class), new Function<StoryDetailContent, Content>() {
            @Override
            public Content apply(StoryDetailContent input) {
                return input.getContent();
            }
        });
    }

    /**
     * The media of this source, taken from the loaded content.
     */
    protected List<MediaContentElement> getMedia(Content content) {
        return content.getAllMedia();
    }

    @Override
    public ListenableFuture<Collection<MediaContentElement>> getMediaCollection() {
        return Futures.transform(loadContent(), new Function<Content, Collection<MediaContentElement>>() {
            @Override
            public Collection<MediaContentElement> apply(Content input) {
                return getMedia(input);
            }
        });
    }

    /**
     * Waits for the stored story; absent when it cannot be read.
     */
    @Override
    public Optional<? extends Content> getContainingContent() {
        try {
            // get() blocks the calling thread until the read finishes. Any failure, including
            // interruption, is logged with this source's toString and gives absent.
            return Optional.of(loadContent().get());
        } catch (Exception e) {
            Log.exception(e, "Unable to read the content of %s", this);
            return Optional.absent();
        }
    }

    @Override
    public Optional<MediaSharer> getSharer(final Context context, int position, final Optional<Bitmap> shareImage, final Optional<URI> shareLink) {
        // The content is read once, when the sharer is built rather than when share runs, and it
        // may be absent.
        final Optional<? extends Content> content = getContainingContent();
        return Optional.<MediaSharer>of(new MediaSharer() {
            @Override
            public void share() {
                if (shareLink.isPresent()) {
                    // A present share link selects video sharing; otherwise the image, which may
                    // be absent, is shared.
                    MediaSharingManager.getInstance().shareVideo(context, content, shareLink);
                } else {
                    MediaSharingManager.getInstance().shareImage(context, shareImage, content);
                }
            }
        });
    }

    @Override
    public String toString() {
        // Appears in the log message above, for example ContentMediaSource{key=abc,
        // collection=stories}.
        return getClass().getSimpleName() + "{key=" + storyContentKey + ", collection=" + databaseCollection + '}';
    }
}
