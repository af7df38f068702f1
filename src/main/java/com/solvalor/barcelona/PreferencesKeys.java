package com.solvalor.barcelona;

/**
 * Keys of the values the app keeps in the default shared preferences.
 */
public class PreferencesKeys {

    public static String getPreferencesKeyBreakingNews() {
        // Saved choices are stored under this string. Changing it makes every reader's earlier
        // choice read as unset.
        return "breaking_news_notifications";
    }
}
