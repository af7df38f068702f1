package com.solvalor.barcelona.layout;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Inflates a cell layout and wraps it in its view manager.
 */
public interface ViewManagerFactory {
    /**
     * attachToParent has LayoutInflater's meaning; the manager wraps the inflated layout.
     */
    AbstractViewManager inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent);
}
