package com.solvalor.barcelona.analytics;

/**
 * The comScore streaming labels the app sends; AnalyticsManager maps each to its label name.
 */
public enum ComscoreMetadataKeys {
    /**
     * A new key also needs its label name in AnalyticsManager's mapping.
     */
    AD_LOAD_FLAG,
    COMPLETE_EPISODE_FLAG,
    CONTENT_GENRE,
    CUSTOM_3,
    CUSTOM_4,
    CUSTOM_6,
    DIGITAL_AIR_DATE,
    DURATION,
    GRACENOTE_ID,
    PUBLISHER_BRAND_NAME,
    TV_AIR_DATE,
    UNIQUE_CONTENT_ID
}
