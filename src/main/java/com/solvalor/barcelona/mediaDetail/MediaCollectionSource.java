package com.solvalor.barcelona.mediaDetail;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.MediaContentElement;
import com.solvalor.barcelona.sharing.MediaSharer;

import java.io.Serializable;
import java.net.URI;
import java.util.Collection;

/**
 * The media a media screen shows. Carried in Intent extras and fragment arguments, so it names
 * where the media are rather than holding them.
 */
public interface MediaCollectionSource extends Serializable {

    /**
     * The story the media belong to, used when sharing; absent when it cannot be had.
     */
    Optional<? extends Content> getContainingContent();

    /**
     * The media are loaded on demand, because the source holds only where they are.
     */
    ListenableFuture<Collection<MediaContentElement>> getMediaCollection();

    /**
     * The sharer for the medium at position: the shown image, or the video's link.
     */
    Optional<MediaSharer> getSharer(Context context, int position, Optional<Bitmap> shareImage, Optional<URI> shareLink);
}
