/*
 * Builds the about screen. onCreate inflates the layout, reads the default shared preferences and
 * paints the window black when the "DARK_MODE" flag is set, or the app background colour
 * otherwise. It then configures whichever of the paper and postmedia cells the layout contains,
 * using string resources, fonts and sizes from the property refs, and a text colour chosen from
 * the same flag. The toolbar becomes the action bar with an up arrow, which the base class handles
 * by finishing. Preferences are loaded here, inside onCreate, because the configure methods read
 * them before the base class assigns the field in onStart.
 */
package com.solvalor.barcelona.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvotec.library.logging.Log;
import com.solvalor.barcelona.BarcelonaApplication;
import com.solvalor.barcelona.BarcelonaToolbar;
import com.solvalor.barcelona.BarcelonaToolbarContainer;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.util.Util;

import java.util.Calendar;
import java.util.Locale;

/***
 * The purpose of this class is to house all the functionality required to display
 * the screen that displays information about the app.
 */
public class AboutActivity extends BarcelonaActivity {
    /**
     * These fields hold the cells found in onCreate and stay null when the layout lacks them, so
     * they are only configured after a null check.
     */
    private ViewGroup paperCell;
    private ViewGroup postmediaCell;
    private ViewGroup welvotecCell;

    /**
     * Plain explicit intent with no extras, since this screen reads nothing from its intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finish " + getClass().getName());
        setContentView(R.layout.activity_about);
        // Assigns the inherited field. The base class only sets it in onStart, which runs after
        // onCreate, so without this line the dark-mode checks below and in both configure methods
        // would read a null field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BarcelonaApplication.getApplication());

        // The flag defaults to false when it has never been written. The base class rewrites it
        // whenever the device's night mode changes.
        if(sharedPreferences.getBoolean("DARK_MODE", false)){
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        }else{
            getWindow().getDecorView().setBackgroundColor(ColorRef.APP_BACKGROUND.get());
        }

        paperCell = findViewById(R.id.activity_about_cell_about_paper);
        postmediaCell = findViewById(R.id.activity_about_cell_about_postmedia);

        if (paperCell != null) {
            configurePaperCell();
        }

        if (postmediaCell != null) {
            configurePostmediaCell();
        }

        // The toolbar is set up after the cells and does not depend on them, so it is configured
        // even when neither cell is present.
        configureToolbar();
        FirebaseCrashlytics.getInstance().log("Crashlytics.log onCreate finish " + getClass().getName());

    }

    /**
     * Analytics is reported by the base onResume via super.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void configurePaperCell() {

        // Lookup the text view and configure it.
        TextView paperDetailTextView = findViewById(R.id.cell_about_paper_detail_text_view);
        // A null Locale makes String.format apply no localization. The property name fills the
        // placeholder in the paper_about resource.
        paperDetailTextView.setText(String.format((Locale)null, getResources().getString(R.string.paper_about), StringRef.PROPERTY_NAME.get()));
        paperDetailTextView.setTypeface(FontRef.ABOUT_BODY.get());
        paperDetailTextView.setTextSize(FontSizeRef.ABOUT_BODY.get());

        // Lookup the paper cell version text view and configure it.
        TextView paperCellVersionTextView = findViewById(R.id.cell_about_paper_version_text_view);
        paperCellVersionTextView.setTypeface(FontRef.ABOUT_COPYRIGHT.get());
        paperCellVersionTextView.setTextSize(FontSizeRef.ABOUT_COPYRIGHT.get());
        // The version text comes from Util, not from a resource, so it tracks the installed build.
        paperCellVersionTextView.setText(Util.getAppVersion());

        // Both text views get the same colour: white on the black dark-mode background, or the
        // ABOUT colour otherwise.
        if(sharedPreferences.getBoolean("DARK_MODE", false)){
            paperCellVersionTextView.setTextColor(Color.WHITE);
            paperDetailTextView.setTextColor(Color.WHITE);

        }else{
            paperDetailTextView.setTextColor(ColorRef.ABOUT.get());
            paperCellVersionTextView.setTextColor(ColorRef.ABOUT.get());

        }


    }

    /**
     * Assumes the postmedia cell's image and text views exist whenever the cell itself was found.
     * onCreate only calls this after that check.
     */
    private void configurePostmediaCell() {

        ImageView postmediaImageView = findViewById(R.id.cell_about_postmedia_image_view);

        TextView postmediaDetailTextView = findViewById(R.id.cell_about_postmedia_detail_text_view);
        postmediaDetailTextView.setText(getResources().getString(R.string.postmedia_about));
        postmediaDetailTextView.setTypeface(FontRef.ABOUT_BODY.get());
        postmediaDetailTextView.setTextSize(FontSizeRef.ABOUT_BODY.get());

        TextView postmediaCopyrightTextView = findViewById(R.id.cell_about_postmedia_copyright_text_view);
        postmediaCopyrightTextView.setText(String.format((Locale)null, getResources().getString(R.string.postmedia_copyright), getResources().getString(R.string.copyright_symbol), getCurrentYear() != null ? getCurrentYear() : ""));
        postmediaCopyrightTextView.setTypeface(FontRef.ABOUT_COPYRIGHT.get());
        postmediaCopyrightTextView.setTextSize(FontSizeRef.ABOUT_COPYRIGHT.get());

        TextView postmediaRightsReservedTextView = findViewById(R.id.cell_about_postmedia_rights_reserved_text_view);
        postmediaRightsReservedTextView.setText(getResources().getString(R.string.postmedia_rights_reserved));
        postmediaRightsReservedTextView.setTypeface(FontRef.ABOUT_COPYRIGHT.get());
        postmediaRightsReservedTextView.setTextSize(FontSizeRef.ABOUT_COPYRIGHT.get());

        if(sharedPreferences.getBoolean("DARK_MODE", false)){
            postmediaDetailTextView.setTextColor(Color.WHITE);
            postmediaRightsReservedTextView.setTextColor(Color.WHITE);
            postmediaCopyrightTextView.setTextColor(Color.WHITE);
            // The logo is tinted only in dark mode. The light branch leaves the drawable's own
            // colours untouched.
            Util.setDrawableTint(postmediaImageView.getDrawable(), Color.WHITE);

        }else{
            postmediaDetailTextView.setTextColor(ColorRef.ABOUT.get());
            postmediaCopyrightTextView.setTextColor(ColorRef.ABOUT.get());
            postmediaRightsReservedTextView.setTextColor(ColorRef.ABOUT.get());

        }

    }

    private void configureToolbar() {
        // Grab the barcelona toolbar container
        BarcelonaToolbarContainer container = findViewById(R.id.activity_about_toolbar_wrapper);
        // Hides the masthead so that only the title text shows in the container.
        container.setMastheadVisible(false);

        // Grab the toolbar from the container to configure it
        final BarcelonaToolbar toolbar = container.findViewById(R.id.barcelona_toolbar);
        TextView titleTextView = container.findViewById(R.id.barcelona_toolbar_container_title_text_view);
        titleTextView.setVisibility(View.VISIBLE);
        // A property flag decides whether the header is shown in upper case. toUpperCase uses the
        // device's default locale.
        final boolean allCaps = BoolRef.SETTINGS_ABOUT_TITLE_ALL_UPPERCASE.get();
        final String title = allCaps ? getResources().getString(R.string.about_header).toUpperCase() : getResources().getString(R.string.about_header);
        container.applyTitleTextAttributes(title, FontRef.SECTION_NAVBAR_TITLE.get(), FontSizeRef.SECTION_NAVBAR_TITLE.get(), ColorRef.SECTION_NAVBAR_TITLE_TEXT.get(), true);

        // Configure the toolbar
        if (toolbar != null) {
            // Use the toolbar as our action bar
            setSupportActionBar(toolbar);
            // Inside this branch a toolbar was just installed, so the action bar returned here
            // comes from it.
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            // The built-in title is turned off because the container's title text view already
            // shows the header.
            ab.setDisplayShowTitleEnabled(false);

            // Tints the up arrow so it matches the toolbar styling.
            Util.tintToolbarBackButton(ab, this);
        }
    }

    /**
     * Returns the current year as a string only
     *
     * @return the current year, or null if it could not be determined
     */
    private String getCurrentYear() {
        // We get the current year from the Calendar. We catch any exception and log
        // a warning if there's a problem, returning null instead of crashing the app.
        String currentYear = null;
        // Calendar.getInstance uses the default time zone and locale, so the year reflects the
        // device clock.
        int calendarYear = Calendar.getInstance().get(Calendar.YEAR);
        try {
            currentYear = Integer.toString(calendarYear);
        } catch (Exception ex) {
            Log.w("Unable to determine the current calendar year from calendar year %d", calendarYear);
        }

        return currentYear;
    }
}
