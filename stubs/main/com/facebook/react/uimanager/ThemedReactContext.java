/*
 * Stand-in for React Native's ThemedReactContext: the context a view manager's views are created
 * with (the activity's, themed).
 */
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;

public class ThemedReactContext extends ContextWrapper {

    public ThemedReactContext(Context base) {
        super(base);
    }
}
