/*
 * UI tests for SettingsFragment, hosted in a plain Activity with the app theme under Robolectric.
 * ShadowSsoResources answers R.bool.sso_enabled from a static flag so a test can show the account
 * section, and tearDown resets that flag and the signed-in email. The helpers lay the RecyclerView
 * out to read row titles, find a row by its title, open the web page a row starts and unwrap the
 * chooser's inner intent, and all of them need openSettings to run first. The tests cover row
 * order and header colors, signing in and out, the FAQ and link pages, sharing and feedback, and
 * the breaking news switch with its messaging topic.
 */
package com.solvalor.barcelona.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.janrain.android.Jump;
import com.solvalor.barcelona.R;
import com.solvalor.barcelona.activities.SettingsWebViewActivity;
import com.solvalor.barcelona.activities.SignInActivity;
import com.solvalor.barcelona.fragments.SettingsFragment;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTabTest.ShadowSsoResources.class)
public class SettingsTabTest {

    /**
     * The messaging topic that the breaking news switch subscribes to or unsubscribes from.
     */
    private static final String BREAKING_NEWS_TOPIC = "prod_bradania_breaking-news";

    /** Answers R.bool.sso_enabled (false for this paper) as the test sets it. */
    @Implements(Resources.class)
    public static class ShadowSsoResources extends ShadowResources {
        /**
         * Static, so it applies to every Resources instance in the test; it must be set before
         * openSettings builds the rows.
         */
        static boolean ssoEnabled;
        @RealObject private Resources realResources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Other ids go to the real Resources through a @Direct reflector, which calls the real
            // method instead of re-entering this shadow and recursing.
            return id == R.bool.sso_enabled ? ssoEnabled : reflector(ResourcesReflector.class, realResources).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }

    /**
     * Set by openSettings; the row helpers read these fields, so each test opens the settings
     * first.
     */
    private Activity host;
    private RecyclerView list;

    @After
    public void tearDown() {
        // Resets the flag, which would otherwise outlive the test, together with the signed-in
        // email.
        ShadowSsoResources.ssoEnabled = false;
        Jump.setSignedInUserEmail(null);
    }

    @Test
    public void rowsShowUnderStyledHeadersWithoutTheAccountSection() {
        openSettings();
        // With the flag at its default false, there is no ACCOUNT header or row, and the list
        // starts at NOTIFICATIONS.
        assertEquals(Arrays.asList("NOTIFICATIONS", "Breaking news alerts", "READING", "Text size", "BRADANIA", "About", "FAQ",
                "Send feedback", "Share the Bradania app", "Privacy policy", "Terms of use", "Acknowledgements"), rowTitles());
        // Child 0 is the NOTIFICATIONS header, laid out by the rowTitles call above.
        View header = list.getChildAt(0);
        assertEquals(ColorRef.SETTINGS_CELL_HEADER_BACKGROUND.get().intValue(), ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(ColorRef.SETTINGS_SECTION_HEADER_TEXT.get().intValue(),
                ((TextView) header.findViewById(R.id.cell_settings_header_text_view)).getCurrentTextColor());
    }

    @Test
    public void signInRowOpensTheSignInScreenWhenSignedOut() {
        // The flag and the user manager start are set up, and the looper idled, before the
        // fragment is built, so the account rows exist in its first layout.
        ShadowSsoResources.ssoEnabled = true;
        UserManager.Companion.create().startWhenPossible();
        shadowOf(Looper.getMainLooper()).idle();
        openSettings();
        assertEquals(Arrays.asList("ACCOUNT", "Sign in", "NOTIFICATIONS"), rowTitles().subList(0, 3));

        row("Sign in").performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        // Builds SignInActivity from the recorded intent, as the system would have.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.activity_sign_in_email_edit_text)).setText("reader@example.com");
        signIn.findViewById(R.id.activity_sign_in_button).performClick();
        // the sign-in service is not reachable here
        assertEquals("Sign-in failed. Try again later.", ((TextView) signIn.findViewById(R.id.activity_sign_in_message_text_view)).getText().toString());
        // A failed sign-in leaves the reader signed out and the sign-in screen open.
        assertNull(Jump.getSignedInUserEmail());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void aSignedInReaderSeesTheAddressAndCanSignOut() {
        ShadowSsoResources.ssoEnabled = true;
        // The signed-in row's title carries the email, which row() uses to find it.
        Jump.setSignedInUserEmail("reader@example.com");
        UserManager.Companion.create().startWhenPossible();
        shadowOf(Looper.getMainLooper()).idle();
        openSettings();
        row("Signed in as reader@example.com").performClick();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // When signed in, the same button signs out and closes the screen.
        signIn.findViewById(R.id.activity_sign_in_button).performClick();
        assertNull(Jump.getSignedInUserEmail());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void faqAndAcknowledgementsComeFromTheAssetsAndPrivacyAndTermsFromTheirLinks() {
        openSettings();
        String faq = page("FAQ").getLastLoadDataWithBaseURL().data;
        // the paper's name, the stylesheet, the Android part and the paper's own part are filled in
        assertTrue(faq.contains("Bradania: frequently asked questions"));
        assertTrue(faq.contains(".licence {"));
        assertTrue(faq.contains("Breaking news alerts switch"));
        assertTrue(faq.contains("printed edition"));
        assertTrue(page("Acknowledgements").getLastLoadDataWithBaseURL().data.contains("The Bradania app for Android uses"));
        // Privacy and terms rows load a URL into the web view, while FAQ and acknowledgements load
        // assembled HTML data.
        assertEquals("https://newspaper.example/privacy-policy/", page("Privacy policy").getLastLoadedUrl());
        assertEquals("https://newspaper.example/terms-of-use/", page("Terms of use").getLastLoadedUrl());
    }

    @Test
    public void shareAppAndFeedbackGoThroughTheShareChooser() throws Exception {
        // Registers a chooser activity for ACTION_CHOOSER in the test package manager so the
        // chooser intent the rows start can resolve to an activity.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packageManager.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(chooser, filter);
        openSettings();

        row("Share the Bradania app").performClick();
        Intent share = chosenIntent();
        // The inner share intent carries the subject and the store link as its text.
        assertEquals("Get the Bradania app", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.newsapp", share.getStringExtra(Intent.EXTRA_TEXT));

        row("Send feedback").performClick();
        Intent mail = chosenIntent();
        // Feedback uses ACTION_SENDTO with the feedback address as the only recipient, and a body
        // naming the app and its version.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"feedback@newspaper.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bradania app feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("App Version: Bradania 6.0.10", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void breakingNewsSwitchFollowsTheTopicAndIsRememberedAtTheNextStart() {
        openSettings();
        SwitchCompat toggle = row("Breaking news alerts").findViewById(R.id.cell_settings_widget_toggle_switch);
        // The switch starts on, and one click turns it off and drops the topic subscription.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains(BREAKING_NEWS_TOPIC));

        // Running Application.onCreate again stands in for the next app start; the topic stays
        // unsubscribed, so the choice was saved.
        RuntimeEnvironment.getApplication().onCreate();
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains(BREAKING_NEWS_TOPIC));
        openSettings();
        toggle = row("Breaking news alerts").findViewById(R.id.cell_settings_widget_toggle_switch);
        assertFalse(toggle.isChecked());
        // Turning the switch back on subscribes to the topic again.
        toggle.performClick();
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains(BREAKING_NEWS_TOPIC));
    }

    // The settings tab in an activity of the app's theme.
    private void openSettings() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() runs onCreate, so the fragment's views are inflated with
        // it.
        controller.get().setTheme(R.style.Barcelona_AppTheme);
        host = controller.setup().get();
        // commitNow adds the fragment synchronously, so the recycler view can be found on the next
        // line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
        list = host.findViewById(R.id.fragment_settings_recycler_view);
    }

    // Lays the list out tall enough to show every row.
    private List<String> rowTitles() {
        // The RecyclerView only creates children for rows that fit, so an exact 1080 by 4000
        // layout is needed for every row to have a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(title(list.getChildAt(i)));
        }
        return titles;
    }

    private static String title(View cell) {
        // Headers, plain rows and widget rows use different text view ids, so the first one
        // present gives the title; a cell with none gives null.
        for (int id : new int[]{R.id.cell_settings_header_text_view, R.id.cell_settings_row_text_view, R.id.cell_settings_widget_text_view}) {
            TextView textView = cell.findViewById(id);
            if (textView != null) {
                return textView.getText().toString();
            }
        }
        return null;
    }

    private View row(String title) {
        // Lays the list out again and uses the title's position; an unknown title gives index -1,
        // for which getChildAt returns null.
        return list.getChildAt(rowTitles().indexOf(title));
    }

    // Taps the row and opens the page it starts; checks the page's title.
    private org.robolectric.shadows.ShadowWebView page(String rowTitle) {
        row(rowTitle).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Builds the page activity from the started intent and checks that its toolbar title
        // matches the row that opened it.
        SettingsWebViewActivity page = Robolectric.buildActivity(SettingsWebViewActivity.class, intent).setup().get();
        assertEquals(rowTitle, ((TextView) page.findViewById(R.id.barcelona_toolbar_container_title_text_view)).getText().toString());
        return shadowOf((WebView) page.findViewById(R.id.activity_settings_web_view_web_view));
    }

    private Intent chosenIntent() {
        // The row starts the chooser rather than the share intent itself; the action and title are
        // checked before the inner intent is unwrapped.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // the chooser reports the chosen app to ShareChooserReceiver
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER));
        // The intent wrapped by the chooser, whose extras the tests check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
