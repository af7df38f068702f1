/*
 * Main activity: it picks a phone or tablet layout, starts an analytics session, registers itself
 * with the application controller and then takes the shared custom menu from the view manager.
 * After that it turns lifecycle changes, hardware Back, Search and Menu keys, and tablet
 * orientation changes into controller calls or signalled events. An open menu is closed first by
 * Back and the Menu key, and always by Search. Device detection must run in onCreate before any
 * isTablet() check. Phones stay locked to portrait.
 */
package com.bradania;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.comscore.analytics.Census;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.bradania.controller.DeviceDetector;
import com.bradania.controller.NPApplicationController;
import com.bradania.dao.SqliteHelper;
import com.bradania.menu.CustomMenu;
import com.bradania.view.NpViewManager;
import com.bradania.view.UIEvents.DeviceBackButtonSelectedEvent;
import com.bradania.view.UIEvents.DeviceMenuButtonSelectedEvent;
import com.bradania.view.UIEvents.DeviceSearchButtonSelectedEvent;
import com.bradania.view.UIEvents.ScreenOrientationEvent;

public class BradaNia extends OrmLiteBaseActivity<SqliteHelper> {

    static {
        // Runs once when the class loads, before any instance exists, so the ORM helper class is
        // set before the base activity asks for its helper.
        OpenHelperManager.setOpenHelperClass(SqliteHelper.class);
    }

    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    private static NPApplicationController appController;

    /**
     * Stays null until onCreate finishes; the key handlers dereference it without a check.
     */
    private CustomMenu menu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the detection values
        DeviceDetector.getInstance().detectDevice(this);
        // isTablet() reads values that detectDevice has just set, so this check must come after
        // detection.
        if (!DeviceDetector.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!DeviceDetector.isTablet()) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.main_tablet);
        }

        // Start the comScore analytics session
        Census.getInstance().notifyStart(getApplicationContext(), "YOUR_COMSCORE_CUSTOMER_C2", "YOUR_COMSCORE_PUBLISHER_SECRET");
        // Init the controller
        appController = NPApplicationController.getInstance();
        // Registration comes before init(), so the controller already holds this activity as both
        // view and database activity while it initialises.
        initApplicationController();
        appController.init();

        // Make the custom menu global
        menu = NpViewManager.getInstance().getMenu();
    }

    /**
     * Register this activity with the app controller.
     */
    private void initApplicationController() {
        appController.setCurrentViewActivity(this);
        appController.setCurrentDbActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        NPApplicationController.getInstance().applicationResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NPApplicationController.getInstance().applicationPaused();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; the controller only hears about Back when the menu is
        // already hidden.
        if (menu.isShowing()) {
            menu.hide();
        } else {
            NPApplicationController.getInstance().signal(new DeviceBackButtonSelectedEvent());
        }
    }

    @Override
    public boolean onSearchRequested() {
        menu.hide();
        NPApplicationController.getInstance().signal(new DeviceSearchButtonSelectedEvent());
        // Returning true marks the search request as handled.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key is always consumed; every other key falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menu.isShowing()) {
                menu.hide();
            } else {
                NPApplicationController.getInstance().signal(new DeviceMenuButtonSelectedEvent(findViewById(R.id.header), menu));
            }

            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles changes in screen orientation.  On phones, we just want to ignore
     * the event.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (!DeviceDetector.isTablet()) {

            // Portrait is requested again because rotation may otherwise switch a phone to
            // landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // On phones at least we ignore screen rotation, on some androids this seems to reset to landscape, so we don't want to re-render.
            Log.v("BradaNia", "Screen orientation changed on a phone, ignoring it");
            super.onConfigurationChanged(newConfig);
        } else {
            Log.v("BradaNia", "Screen orientation changed on a tablet, flipping the view");
            super.onConfigurationChanged(newConfig);
            // The view manager stores the new orientation before the event is signalled.
            NpViewManager.getInstance().setCurrentOrientation(newConfig.orientation);
            NPApplicationController.getInstance().signal(new ScreenOrientationEvent(newConfig.orientation));
        }

    }


}
