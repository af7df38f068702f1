package com.welvotec.library.logging;

/**
 * Tag-less static front for {@link Logger}: every message goes out under one app-wide tag.
 */
public class Log {

    /**
     * Every method here logs under this one tag, so filtering on it catches all of this class's
     * output.
     */
    private static final String TAG = "Barcelona";

    public static void d(String message, Object... args) {
        Logger.debug(TAG, message, args);
    }

    public static void w(String message, Object... args) {
        Logger.warning(TAG, message, args);
    }

    public static void e(String message, Object... args) {
        Logger.error(TAG, message, args);
    }

    // Keeps the throwable's trace instead of treating it as an unused format argument.
    public static void e(String message, Throwable t) {
        Logger.exception(t, TAG, message);
    }

    /**
     * Unlike e(String, Throwable), this passes format arguments on together with the throwable.
     */
    public static void exception(Throwable t, String message, Object... args) {
        Logger.exception(t, TAG, message, args);
    }
}
