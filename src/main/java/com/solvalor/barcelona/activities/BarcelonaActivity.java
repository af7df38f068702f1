/*
 * Common base for the app's activities. In onStart it loads the default shared preferences into a
 * package-visible field and sets the status bar window flags. Resume and pause are forwarded to
 * the AnalyticsManager, and the toolbar's home item finishes the activity. Configuration changes
 * write the device's current night mode into the "DARK_MODE" preference, which subclasses read to
 * pick their colours.
 */
package com.solvalor.barcelona.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.analytics.AnalyticsManager;

public class BarcelonaActivity extends AppCompatActivity {

    /**
     * Package-visible so that subclasses can read it. It stays null until onStart, so a subclass
     * that needs it during onCreate must assign it itself.
     */
    SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        // This overload only runs for activities launched with a persistable state; it simply
        // delegates.
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
        configureStatusBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the pause call below, so the analytics manager sees every resume and pause of
        // each subclass.
        AnalyticsManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onActivityPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled by the subclasses' toolbars. Finishing returns to
        // the previous screen, and any other item falls through to AppCompat.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureStatusBar() {
        // These window flags need API 21 or later, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Lets the window draw the status bar background and turns off the translucent
            // overlay, so the bar's own colour shows.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Read the config, set/unset the boolean.


        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                editor.putBoolean("DARK_MODE", false);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                editor.putBoolean("DARK_MODE", true);
                break;
        }
        editor.apply();
        editor.commit();
    }

}
