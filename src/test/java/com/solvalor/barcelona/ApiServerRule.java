package com.solvalor.barcelona;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.common.util.concurrent.ListenableFuture;
import com.solvalor.barcelona.propertyManager.StringRef;
import com.solvalor.barcelona.requests.APIManager;
import com.solvalor.barcelona.requests.Host;

import host.ApiServer;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Starts the stand-in API server for one test and points the app's API client at it. The app
 * itself (BarcelonaApplication from the manifest) is started by Robolectric before each test.
 */
public class ApiServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        // Server and client get the same key.
        String apiKey = StringRef.API_PRODUCTION_KEY.get();
        server = new ApiServer(apiKey).start();
        // The client is pointed at the server before the test body runs.
        APIManager.INSTANCE.setHost(new Host(server.getBaseUrl(), apiKey));
    }

    @Override
    protected void after() {
        server.stop();
        // Robolectric leaves a test's windows up; taken down here, so a late image or list update
        // lays out nothing in the next test.
        for (View view : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(view, true);
        }
    }

    /**
     * Runs the main looper, where the app's coroutines and callbacks run, until the future is
     * done, and returns its value (or throws its failure).
     */
    public static <T> T await(ListenableFuture<T> future) throws Exception {
        // Gives up after 20 seconds rather than hanging the test run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!future.isDone()) {
            if (System.currentTimeMillis() > deadline) {
                throw new TimeoutException("future not done");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads move on between idles.
            Thread.sleep(2);
        }
        // One more idle runs callbacks queued as the future completed.
        shadowOf(Looper.getMainLooper()).idle();
        return future.get();
    }

    /** How many requests so far had this path (with query), e.g. "/content/1003". */
    public int requestCount(String path) {
        int count = 0;
        // Server threads add requests while the test runs, so iterating holds the list's lock.
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.equals(path)) {
                    count++;
                }
            }
        }
        return count;
    }
}
