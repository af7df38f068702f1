/*
 * Base class for Robolectric tests that drive the BradaNia activity the way a user would. Before
 * each test it uses reflection to clear the app's static singletons and the ORMLite helper fields.
 * It also empties the thumbnail cache and the last search text, starts a new BradaniaServer and
 * points Constants.BASE_DOMAIN at it. Subclasses build the activity with launch() or start(), then
 * use helpers that act on the UI and run the main looper, so posted work has finished before they
 * assert. After each test the activity is torn down if it is still alive, and the server is
 * stopped.
 */
package com.bradania;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.NPSearchManager;
import com.bradania.busObj.StoryManager;
import com.bradania.constants.Constants;
import com.bradania.controller.EntropyConnectionManager;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.controllers.SearchController;
import com.bradania.view.NpViewManager;
import com.adobe.adms.measurement.ADMS_Measurement;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import host.BradaniaHost;
import host.BradaniaServer;

/**
 * Launches BradaNia against the feed server stand-in, with the app's singletons fresh for each
 * test (Robolectric keeps static state between tests), and drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BradaniaTestSupport {
    /**
     * A new server is made for each test; its requests list records the paths the app asked for,
     * and tests count or search it.
     */
    protected BradaniaServer server;
    /**
     * Stays null until start() runs, and stopServer checks for that, so a test that never builds
     * the activity skips the activity teardown.
     */
    protected ActivityController<BradaNia> controller;
    protected BradaNia act;
    protected NpViewManager viewMan;

    /**
     * Statics are cleared before the server starts and before any activity is built, so the next
     * getInstance() calls create objects for this test rather than reusing the previous test's.
     */
    @Before
    public void startServer() throws Throwable {
        // Native graphics decode real files, so a missing image stays missing.
        for (Class<?> c : new Class<?>[] {NPApplicationController.class, NpViewManager.class, CategoryManager.class,
                NPSearchManager.class, StoryManager.class, EntropyConnectionManager.class, ADMS_Measurement.class})
            setStatic(c, "instance", null);
        // Both fields are reset together, so the next activity opens its database helper with no
        // helper and a count of zero, as on a fresh start.
        setStatic(OpenHelperManager.class, "helper", null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);
        NPApplicationController.getThumbnailCache().clear();
        // This static would otherwise carry the previous test's search text into this one.
        SearchController.lastItemSearched = "";
        server = BradaniaServer.start();
        // The domain is static; tests that serve their own feed overwrite it after this runs.
        Constants.BASE_DOMAIN = server.host();
    }

    @After
    public void stopServer() {
        // Skipped when the test has already destroyed the current activity itself.
        if (controller != null && !act.isDestroyed())
            controller.pause().stop().destroy();
        server.stop();
    }

    /** Starts the app and waits out the splash and the first feed load. */
    protected void launch() {
        // The splash runs on the paused main-looper clock, so three seconds of fake time must pass
        // before the feed load can be awaited.
        start(true);
        idleFor(3);
        BradaniaHost.idleUntil(() -> !NPApplicationController.getInstance().isCurrentlyLoadingFeed());
        // Laying out gives the list views real children, so visible positions can be read.
        BradaniaHost.layout(act);
    }

    /** Creates and shows the activity, its connection up or down, with the splash still up. */
    protected void start(boolean online) {
        // buildActivity only constructs the activity; the connection is set before setup() so that
        // create, start and resume already see it.
        controller = Robolectric.buildActivity(BradaNia.class);
        act = controller.get();
        setOnline(online);
        controller.setup();
        // Read after setup() so it is the instance the activity's lifecycle used.
        viewMan = NpViewManager.getInstance();
    }

    protected static void idleFor(int seconds) {
        // Moves the paused main looper's clock forward and runs every task due within that span;
        // for example, idleFor(3) lets splash timers of up to three seconds fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi NetworkInfo; offline means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Opens the menu-key toolbar and taps one of its items. */
    protected void menu(int itemId) {
        // The menu key makes the activity show its popup, and the latest popup window's content
        // holds the item views.
        act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Fails with a NullPointerException if no popup is shown or it has no view with this id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickRow(ListView list, String text) {
        // Passing a null convertView builds a fresh row for each index, so the text can be read
        // without the list being laid out; the first row that matches wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (BradaniaHost.visibleText(row).contains(text)) {
                // The position is passed as the item id as well.
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No row contains the text, so the test fails here rather than clicking nothing.
        throw new AssertionError("no row shows " + text);
    }

    /** The text of every row of the list, header rows included. */
    protected static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Line breaks inside a row become spaces and each row ends in one newline; a header
            // row "Featured" gives "Featured\n".
            sb.append(BradaniaHost.visibleText(row).replace('\n', ' ').trim()).append('\n');
        }
        return sb.toString();
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    protected static void tap(AlertDialog dialog, int button) {
        // The button's click only posts the listener; idling runs it.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // Idles first so that a dialog posted by pending work is showing; returns null when no
        // alert dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected int shownView() {
        // The index of the flipper's displayed child, which tests compare with the view constants
        // in Constants.
        return viewMan.getFlipper().getDisplayedChild();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on c itself, and set(null, …) works only
        // because the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
