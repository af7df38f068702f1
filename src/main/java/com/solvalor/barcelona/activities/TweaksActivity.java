/*
 * onCreate builds one SwitchCompat for each row of the TWEAKS table and adds it to a list in the
 * layout. Each switch reads its starting state from the default shared preferences and writes
 * every change straight back under the same key. The screen therefore holds no state of its own,
 * and reopening it shows the stored values.
 */
package com.solvalor.barcelona.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.util.Util;

/**
 * The developer tweaks: one switch per tweak, stored in the default preferences under the keys
 * {@link com.solvalor.barcelona.tweaks.BarcelonaTweaks} reads.
 */
public class TweaksActivity extends BarcelonaActivity {

    // Preference key and label of each switch.
    private static final int[][] TWEAKS = {
            {R.string.barcelona_tweaks_enabled, R.string.tweaks_enabled_label},
            {R.string.barcelona_tweak_url_debugging, R.string.tweak_url_debugging_label},
            {R.string.barcelona_tweak_inject_section, R.string.tweak_inject_section_label},
            {R.string.barcelona_tweak_inject_youTube_video, R.string.tweak_inject_youtube_video_label},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweaks);
        getWindow().getDecorView().setBackgroundColor(ColorRef.APP_BACKGROUND.get());
        configureToolbar();

        final LinearLayout switchList = findViewById(R.id.activity_tweaks_switch_list);
        // The order of the table is the order of the switches on screen.
        for (int[] tweak : TWEAKS) {
            switchList.addView(newTweakSwitch(tweak[0], tweak[1]));
        }
    }

    private SwitchCompat newTweakSwitch(@StringRes final int preferenceKey, @StringRes final int label) {
        // Uses the application context's default preferences, which is the same store whichever
        // activity reads it.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());
        final SwitchCompat tweakSwitch = new SwitchCompat(this);
        // The same padding on all four sides, from a 16 dp value converted by Util.pixelsFromDp.
        final int padding = Util.pixelsFromDp(16);
        tweakSwitch.setPadding(padding, padding, padding, padding);
        tweakSwitch.setText(label);
        // A key that was never written reads as false, so each tweak starts off.
        tweakSwitch.setChecked(preferences.getBoolean(getString(preferenceKey), false));
        tweakSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key string is resolved again on each change. apply writes to disk in the
                // background, so toggling does not block the UI thread.
                preferences.edit().putBoolean(getString(preferenceKey), isChecked).apply();
            }
        });
        return tweakSwitch;
    }

    private void configureToolbar() {
        final BarcelonaToolbarContainer container = findViewById(R.id.activity_tweaks_toolbar_wrapper);
        final BarcelonaToolbar toolbar = container.findViewById(R.id.barcelona_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The container draws the title, so the action bar's own title is turned off.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Util.tintToolbarBackButton(actionBar, this);
        }

        // The title text is the tweaks menu item's label, drawn by the container in the section
        // navbar style and centred.
        container.applyTitleTextAttributes(getString(R.string.tweaks_menu_item), FontRef.SECTION_NAVBAR_TITLE.get(), FontSizeRef.SECTION_NAVBAR_TITLE.get(), ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(), true);
        container.centerTitleText();
    }
}
