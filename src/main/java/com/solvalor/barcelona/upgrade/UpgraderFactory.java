package com.solvalor.barcelona.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.common.base.Optional;
import com.solvalor.barcelona.BuildConfig;
import com.solvalor.barcelona.analytics.AnalyticsManager;

/**
 * Brings the stored data up to this app version the first time the version starts.
 */
public class UpgraderFactory {

    private static final String PREFERENCES_KEY_LAST_VERSION_CODE = "last_version_code";

    /**
     * Returns a task that reports the upgrade once the app is set up, or absent when this version
     * has already started before.
     */
    public static Optional<Runnable> upgrade(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final int versionCode = BuildConfig.VERSION_CODE;
        // The default 0 means a first install also counts as an upgrade. For example, VERSION_CODE
        // 42 on a fresh install reads 0, which is not 42. A downgrade differs too and is treated
        // the same way.
        if (sharedPreferences.getInt(PREFERENCES_KEY_LAST_VERSION_CODE, 0) == versionCode) {
            return Optional.absent();
        }

        // elapsedRealtime is monotonic, so wall-clock changes do not skew the duration.
        final long startMillis = SystemClock.elapsedRealtime();
        // This version keeps the stored data of earlier ones as it is; only the version is recorded.
        sharedPreferences.edit().putInt(PREFERENCES_KEY_LAST_VERSION_CODE, versionCode).apply();
        // apply() writes to disk asynchronously, so the duration covers only the in-memory edit.
        final long durationMillis = SystemClock.elapsedRealtime() - startMillis;

        // The task captures the version code and duration. Running it twice reports the upgrade
        // twice.
        return Optional.<Runnable>of(new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().getWelvoTecInternalAnalytics().trackUpgradeDuration(versionCode, durationMillis);
            }
        });
    }
}
