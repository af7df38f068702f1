package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

/**
 * Runs the Robolectric host's main looper, where the app's callbacks arrive, until a condition
 * holds: the app's network work runs on other threads and posts back.
 */
public class MainLooper {

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new TimeoutException("condition not met");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
