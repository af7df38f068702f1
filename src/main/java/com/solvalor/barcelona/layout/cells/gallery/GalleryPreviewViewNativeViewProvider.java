package com.solvalor.barcelona.layout.cells.gallery;

import android.view.ViewGroup;

import com.solvalor.barcelona.persistence.StoryDetailContent;
import com.solvalor.barcelona.persistence.model.MediaContentListProvider;
import com.solvalor.barcelona.util.LetterSpacingTextView;

/**
 * The story header's gallery preview in a paper type's layout: the container to place in the
 * page, the preview in it and its category label, and the paper's way of sizing and styling them.
 */
public interface GalleryPreviewViewNativeViewProvider {

    ViewGroup getGalleryPreviewContainer();

    GalleryPreviewView getGalleryPreviewView();

    LetterSpacingTextView getCategoryTextView();

    void configureGalleryPreviewForMediaContentListProvider(MediaContentListProvider mediaContentListProvider);

    void applyStoryCategoryStyling(StoryDetailContent storyDetailContent, int categoryIndex);
}
