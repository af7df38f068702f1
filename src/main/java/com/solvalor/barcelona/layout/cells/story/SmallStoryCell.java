package com.solvalor.barcelona.layout.cells.story;

import android.view.View;

import com.solvalor.barcelona.R;
import com.solvalor.barcelona.layout.AbstractViewManagerFactory;
import com.solvalor.barcelona.layout.ViewManagerFactory;

/**
 * The small story cell of an index.
 */
public class SmallStoryCell extends StoryCell {

    /**
     * Built once and shared, so every caller of getFactoryForCurrentPaperType gets this same
     * factory, inflating the small layout.
     */
    private static final AbstractViewManagerFactory<SmallStoryCell> CELL_FACTORY = new AbstractViewManagerFactory<>(SmallStoryCell.class, R.layout.cell_story_small);

    public SmallStoryCell(View root) {
        super(root);
    }

    /**
     * One layout serves every paper type; StoryCell leaves alone the views a paper type does not
     * use.
     */
    public static ViewManagerFactory getFactoryForCurrentPaperType() {
        return CELL_FACTORY;
    }
}
