/*
 * Creates view managers of one class for one layout. inflate turns the layout into a view and
 * passes it to the class's public constructor that takes a single View, which is found by
 * reflection. The two-argument form takes its inflater from the parent's context.
 */
package com.solvalor.barcelona.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/**
 * Inflates one layout and builds the view manager class around it through the class's
 * (View) constructor.
 */
public class AbstractViewManagerFactory<T extends AbstractViewManager> implements ViewManagerFactory {

    private final Class<T> viewManagerClass;
    @LayoutRes private final int layoutResId;

    public AbstractViewManagerFactory(Class<T> viewManagerClass, @LayoutRes int layoutResId) {
        this.viewManagerClass = viewManagerClass;
        this.layoutResId = layoutResId;
    }

    public T inflate(ViewGroup parent, boolean attachToParent) {
        return inflate(LayoutInflater.from(parent.getContext()), parent, attachToParent);
    }

    @Override
    public T inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        final View view = inflater.inflate(layoutResId, parent, attachToParent);
        try {
            // getConstructor finds only a public (View) constructor; if it is missing, or if it
            // throws, the result is an IllegalStateException naming the class.
            return viewManagerClass.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create view manager " + viewManagerClass.getName(), e);
        }
    }
}
