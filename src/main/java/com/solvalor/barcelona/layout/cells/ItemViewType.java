package com.solvalor.barcelona.layout.cells;

/**
 * The cell types of the app's lists. The ordinals are the RecyclerView view types, so every
 * cell type of a list, ads included, has a distinct value.
 */
public enum ItemViewType {
    /**
     * Reordering the constants changes every ordinal and so every view type.
     */
    STORY_CELL_LARGE,
    STORY_CELL_SMALL,
    GALLERY_IMAGE_CELL,
    GALLERY_VIDEO_CELL,
    DFP_AD_CELL
}
