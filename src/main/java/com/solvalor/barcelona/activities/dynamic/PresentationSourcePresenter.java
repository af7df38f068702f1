package com.solvalor.barcelona.activities.dynamic;

/**
 * An activity that fragments hand the things they open to.
 */
public interface PresentationSourcePresenter {
    /**
     * Fragments pass here whatever they open.
     */
    void present(PresentationSource presentationSource);
}
