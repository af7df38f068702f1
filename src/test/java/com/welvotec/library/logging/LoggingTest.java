/*
 * Checks that messages logged through Log, and through a plain java.util.logging logger, reach a
 * delegate added with Logger.addDelegatingHandler. Each message arrives formatted and prefixed
 * with a level letter and a tag. Exceptions go only to the delegate's error path. Each test must
 * call install() first, which records every delegate call in the three lists.
 */
package com.welvotec.library.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * JUnit makes a new instance for each test method, so these lists start empty in every test.
     */
    private final List<String> logs = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<Throwable> thrown = new ArrayList<>();

    private void install() {
        Logger.initialize(RuntimeEnvironment.getApplication(), Object.class);
        Logger.addDelegatingHandler(new DelegatingLogHandler(new DelegatingLogHandler.Delegate() {
            @Override
            public void publishLog(String logMessage) {
                logs.add(logMessage);
            }

            @Override
            public void publishError(String logMessage, Throwable error) {
                // errors and thrown grow together, so entry i of one belongs with entry i of the
                // other; exceptionsTakeTheErrorPath relies on that pairing.
                errors.add(logMessage);
                thrown.add(error);
            }
        }));
    }

    @Test
    public void messagesReachTheDelegateFormatted() {
        install();
        Log.d("loaded %d stories from %s", 3, "feed");
        // With no arguments, the text is expected unchanged, so its percent sign must not be read
        // as a format pattern.
        Log.w("100% done");
        // A logger without a name is expected to show as "null" in the tag, and its warning maps
        // to W.
        java.util.logging.Logger.getAnonymousLogger().warning("no name");

        assertEquals(List.of("D/Barcelona: loaded 3 stories from feed", "W/Barcelona: 100% done", "W/null: no name"), logs);
        assertEquals(0, errors.size());
    }

    @Test
    public void exceptionsTakeTheErrorPath() {
        install();
        IllegalStateException failure = new IllegalStateException("boom");
        Log.exception(failure, "Couldn't parse %s", "story");
        Log.e("Unable to log", new RuntimeException("cause"));

        assertEquals(List.of("E/Barcelona: Couldn't parse story", "E/Barcelona: Unable to log"), errors);
        // assertSame requires the very exception passed to Log.exception, not a wrapper around it.
        assertSame(failure, thrown.get(0));
        assertEquals("cause", thrown.get(1).getMessage());
        assertEquals(0, logs.size());
    }
}
