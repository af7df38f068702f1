/*
 * Runs against the application Robolectric has already started and checks start-up behaviour. It
 * covers the breaking-news topic subscription following a stored switch, and the main-thread
 * executor running work posted from any thread. It also checks property lookups that resolve plist
 * values through aliases, and the failure on an unknown key. The subscription test calls onCreate
 * a second time to rerun start-up with the changed setting.
 */
package com.solvalor.barcelona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dd.plist.NSObject;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvalor.barcelona.propertyManager.AbstractKeyRef;
import com.solvalor.barcelona.propertyManager.BoolRef;
import com.solvalor.barcelona.propertyManager.ColorRef;
import com.solvalor.barcelona.propertyManager.FontSizeRef;
import com.solvalor.barcelona.propertyManager.IntegerRef;
import com.solvalor.barcelona.propertyManager.StringRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The topic the app subscribes to at start while the breaking-news switch is on.
     */
    private static final String BREAKING_NEWS_TOPIC = "prod_bradania_breaking-news";

    @Test
    public void startsAgainAndFollowsTheBreakingNewsSwitch() {
        BarcelonaApplication application = (BarcelonaApplication) RuntimeEnvironment.getApplication();
        assertSame(application, BarcelonaApplication.getApplication());
        // The start Robolectric made before the test subscribed, since no switch value had been
        // stored yet.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains(BREAKING_NEWS_TOPIC));

        // The settings screen writes the switch to the default preferences; the next start obeys it.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean(PreferencesKeys.getPreferencesKeyBreakingNews(), false).commit();
        // The preference was written with commit, which saves synchronously, so this second start
        // reads the new value.
        application.onCreate();
        // With the switch off, the second start leaves the topic unsubscribed.
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains(BREAKING_NEWS_TOPIC));
    }

    @Test
    public void mainThreadExecutorRunsPostedWorkOnTheMainThread() throws Exception {
        // posted from another thread, as the app's fetch threads do
        final ListenableFuture<Thread> ranOn = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor()).submit(() ->
                BarcelonaApplication.getApplication().getMainThreadExecutor().submit(Thread::currentThread).get());
        // Even though it is submitted from the test thread, the task is queued on the main looper
        // rather than run inline, so it is not done until the looper is idled.
        ListenableFuture<Thread> posted = BarcelonaApplication.getApplication().getMainThreadExecutor().submit(Thread::currentThread);
        assertFalse(posted.isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), posted.get());
        // The other thread blocks on get until the main looper runs its task; ApiServerRule.await
        // idles the looper in a loop, so the nested future completes.
        assertSame(Looper.getMainLooper().getThread(), ApiServerRule.await(ranOn));
    }

    @Test
    public void propertiesResolveValuesAndAliases() {
        // Plain values are checked alongside aliased ones, with colours compared as Android int
        // colours.
        assertEquals(Color.parseColor("#1A4B8C"), (int) ColorRef.PRIMARY.get());
        // navigationBarItemTintColor -> navigationBarTitleTintColor -> #FFFFFF
        assertEquals(Color.WHITE, (int) ColorRef.NAVIGATION_BAR_TINT.get());
        // #RRGGBBAA: the alpha pair moves to the front
        assertEquals(0xCCFFFFFF, (int) ColorRef.GALLERY_VIEW_CAPTION.get());
        // from CategoryLabelColors.plist
        assertEquals(Color.parseColor("#1E7D32"), (int) ColorRef.getCategoryBackgroundColors().get(3).get());
        // propertyAnalyticsName names the key propertyShortName
        assertEquals("bradania", StringRef.PROPERTY_ANALYTICS_NAME.get());
        // Integer, font size and boolean lookups are read from the same plists as the colours and
        // strings.
        assertEquals(300, (int) IntegerRef.APP_CONFIG_EXPIRY.get());
        assertEquals(24f, FontSizeRef.STORY_DETAIL_HEADLINE.get(), 0f);
        assertTrue(BoolRef.SECTION_LIST_ALL_UPPERCASE.get());
    }

    @Test
    public void aMissingKeyFails() {
        // A key ref for a name no plist holds, whose aliasTest wraps the entry as a plain Value;
        // get must fail instead of returning anything.
        AbstractKeyRef<String> missing = new AbstractKeyRef<String>("noSuchProperty") {
            @Override
            public MaybeAlias<String> aliasTest(HashMap<String, NSObject> aliasMap) {
                return new Value<>(entry(aliasMap).toString());
            }
        };
        try {
            missing.get();
            fail("a key missing from the plists resolved");
        } catch (RuntimeException expected) {
            // The failure's message must name the missing key.
            assertTrue(expected.getMessage().contains("noSuchProperty"));
        }
    }
}
