package com.solvalor.barcelona.activities.dynamic;

import android.content.Context;

import java.io.Serializable;

/**
 * Something that can be presented as a fragment, e.g. a section or an in-app URL. Serializable
 * so it can be handed to another activity in an intent.
 */
public interface PresentationSource extends Serializable {
    /**
     * The controller calls this once per initialize, with its activity as the context.
     */
    PresentationManager newPresentationManager(Context context);
}
