package com.solvalor.barcelona.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvalor.barcelona.ApiServerRule;
import com.solvalor.barcelona.requests.APIManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

/** What the media screen tests share: stored content, waiting, taps and the share sheet. */
public class MediaScreens {

    /** The app config and a story from the stand-in server, stored as the story page leaves them. */
    public static void storeStory(String id) throws Exception {
        // Both are awaited in turn, so the story is stored before any screen reads it.
        ApiServerRule.await(APIManager.<Object>fetchAppConfigIfNecessaryOrForcedFunction(false).apply(null));
        ApiServerRule.await(APIManager.INSTANCE.fetchStory(id));
    }

    /** Runs the main looper until the condition holds (photos load on another thread). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time, not looper time: the work runs on other threads, which the
        // looper clock does not advance.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new TimeoutException("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep between idles gives background threads time to post their results.
            Thread.sleep(5);
        }
    }

    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point (10, 10), reads as a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling runs the click handlers the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the share sheet resolve, as a device with a share target would. */
    public static void addShareTarget() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Without an activity that takes ACTION_CHOOSER in the default category, the share sheet
        // would not resolve.
        packageManager.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(chooser, filter);
    }

    /** The text the last share sheet the activity opened offers. */
    public static String sharedText(Activity activity) {
        // Reads the next started activity, so the chooser must be the first start not yet taken
        // from the queue.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the share intent itself in EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
