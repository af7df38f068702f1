package com.solvalor.barcelona.tweaks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.StringRes;

import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.R;

/**
 * The developer tweaks: switches kept in the default preferences, under the keys the tweaks
 * screen writes. Tweaks are on in debug builds, or when the tweaks switch itself is set.
 */
public class BarcelonaTweaks {

    public static boolean areTweaksEnabled() {
        final BarcelonaApplication application = BarcelonaApplication.getApplication();
        // A debug build short-circuits, so the switch is read only in other builds.
        return application.isDebugBuild() || getDebugPreference(R.string.barcelona_tweaks_enabled);
    }

    /**
     * Does not check areTweaksEnabled, so a stored true counts even when tweaks are off.
     */
    public static boolean getUrlDebuggingPreference() {
        return getDebugPreference(R.string.barcelona_tweak_url_debugging);
    }

    public static boolean getDebugPreference(@StringRes int preferenceKey) {
        final BarcelonaApplication application = BarcelonaApplication.getApplication();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // The key is the string resource's text and must match what the tweaks screen writes. A
        // missing preference reads as false.
        return preferences.getBoolean(application.getString(preferenceKey), false);
    }
}
