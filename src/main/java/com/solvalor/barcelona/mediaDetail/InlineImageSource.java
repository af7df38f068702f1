/*
 * Wraps the image element at a fixed position in a story's body as a one-item media list; the
 * story key and collection go to the superclass.
 */
package com.solvalor.barcelona.mediaDetail;

import com.google.common.collect.ImmutableList;
import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.ImageContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentElement;

import java.util.List;

/**
 * The one image at a position of a stored story's body, as a collection of its own.
 */
public class InlineImageSource extends ContentMediaSource {
    public static final long serialVersionUID = 1L;

    private final int contentElementPosition;

    public InlineImageSource(String storyContentKey, String databaseCollection, int contentElementPosition) {
        super(storyContentKey, databaseCollection);
        this.contentElementPosition = contentElementPosition;
    }

    @Override
    protected List<MediaContentElement> getMedia(Content content) {
        // When this returns, the immutable list holds exactly one element; a non-image element at
        // the position throws ClassCastException, and an out-of-range position throws
        // IndexOutOfBoundsException.
        return ImmutableList.<MediaContentElement>of((ImageContentElement) content.getContentElements().get(contentElementPosition));
    }

    @Override
    public String toString() {
        return super.toString() + "[" + contentElementPosition + "]";
    }
}
