package com.solvalor.barcelona.util;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewHelper {

    /**
     * Keeps every tab at the same width with its label shown, instead of the shifting layout
     * the bar uses for more than three tabs.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // Both calls are needed: labels stay shown on every tab, and the selected tab no longer
        // moves sideways.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
