/*
 * Picks the gallery element at a fixed position in a story's body and gives all of its media; the
 * story key and collection go to the superclass.
 */
package com.solvalor.barcelona.mediaDetail;

import com.solvalor.barcelona.persistence.model.Content;
import com.solvalor.barcelona.persistence.model.GalleryContentElement;
import com.solvalor.barcelona.persistence.model.MediaContentElement;

import java.util.List;

/**
 * The media of the gallery at a position of a stored story's body.
 */
public class InlineGallerySource extends ContentMediaSource {
    public static final long serialVersionUID = 1L;

    private final int contentElementPosition;

    public InlineGallerySource(String storyContentKey, String databaseCollection, int contentElementPosition) {
        super(storyContentKey, databaseCollection);
        this.contentElementPosition = contentElementPosition;
    }

    @Override
    protected List<MediaContentElement> getMedia(Content content) {
        // A position past the end of the body's elements throws IndexOutOfBoundsException, and a
        // non-gallery element there throws ClassCastException.
        return ((GalleryContentElement) content.getContentElements().get(contentElementPosition)).getAllMedia();
    }

    @Override
    public String toString() {
        // Position 3 adds "[3]".
        return super.toString() + "[" + contentElementPosition + "]";
    }
}
