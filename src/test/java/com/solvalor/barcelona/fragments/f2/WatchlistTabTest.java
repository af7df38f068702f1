/*
 * Drives the main activity's watchlist tab under Robolectric against the local server from
 * ApiServerRule, once signed out and once signed in. The signed-in state is a static email set on
 * Jump before the activity is built, and the @After method clears it. Each test selects the tab
 * through the bottom navigation view, then spins the main looper with idleUntil until the expected
 * view exists before asserting on it.
 */
package com.solvalor.barcelona.fragments.f2;

import static host.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.janrain.android.Jump;
import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.MainActivity;
import com.solvalor.barcelona.activities.SignInActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTabTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @After
    public void signOut() {
        // Clears the static signed-in email so a sign-in set by one test does not carry into the
        // next one.
        Jump.setSignedInUserEmail(null);
    }

    @Test
    public void aSignedOutReaderIsAskedToSignIn() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.activity_main_tab_bar)).setSelectedItemId(R.id.tab_bar_watchlist);
        // Blocks on the main looper until the signed-out layout has been inflated; asserting
        // earlier would find no views yet.
        idleUntil(() -> main.findViewById(R.id.fragment_watchlist_login_sign_in_button) != null);
        // the news feed, still loading when the tab was chosen, does not take its place
        long end = System.currentTimeMillis() + 3000;
        // Runs the looper for about 3000 ms of wall-clock time, idling and then sleeping 10 ms per
        // pass, so delayed main-thread work has had its chance to run before the storyListView
        // absence check.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(main.findViewById(R.id.storyListView));

        // Both the call-to-action text and the overview text view belong to the signed-out layout,
        // so they show which layout won.
        assertEquals("Sign in to see your watchlist.", ((TextView) main.findViewById(R.id.fragment_watchlist_login_cta_text_view)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_watchlist_login_overview_text_view).getVisibility());
        // the tab's title reaches the toolbar through its presentation manager
        assertFalse(((TextView) main.findViewById(R.id.barcelona_toolbar_container_title_text_view)).getText().toString().isEmpty());

        // Clicking the button starts SignInActivity through the activity, which the shadow
        // records.
        main.findViewById(R.id.fragment_watchlist_login_sign_in_button).performClick();
        Intent intent;
        // getNextStartedActivity pops recorded starts in order, so earlier starts are discarded
        // until SignInActivity comes up; if none matches it returns null and getComponent throws,
        // failing the test.
        do {
            // the splash screen and the launch interstitial were started before
            intent = shadowOf(main).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(SignInActivity.class.getName()));
    }

    @Test
    public void aSignedInReaderSeesTheWatchlistApps() throws Exception {
        // Set before the activity is built, so the tab sees a signed-in reader from its first
        // layout.
        Jump.setSignedInUserEmail("reader@example.com");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.activity_main_tab_bar)).setSelectedItemId(R.id.tab_bar_watchlist);
        // Waits for both the web view and its first loadDataWithBaseURL call, since the page is
        // loaded after the view appears.
        idleUntil(() -> main.findViewById(R.id.fragment_f2_web_view) != null
                && shadowOf((WebView) main.findViewById(R.id.fragment_f2_web_view)).getLastLoadDataWithBaseURL() != null);

        String html = shadowOf((WebView) main.findViewById(R.id.fragment_f2_web_view)).getLastLoadDataWithBaseURL().data;
        // The generated page must register one app with id watchlist and a context whose symbols
        // value is TSX; the html is the failure message so a mismatch shows the whole page.
        assertTrue(html, html.contains("F2.registerApps([{\"appId\":\"watchlist\",\"context\":{\"symbols\":\"TSX\"}}]);"));
        // The sign-in button's absence shows the signed-in layout replaced the signed-out one.
        assertNull(main.findViewById(R.id.fragment_watchlist_login_sign_in_button));
    }
}
