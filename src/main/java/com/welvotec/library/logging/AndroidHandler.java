/*
 * Sends java.util.logging records to Android's Log at a priority chosen from the record's level. A
 * static table, built once by reflection, maps five standard levels to the Log methods v, d, i, w
 * and e, each in a plain form and a Throwable form. publish filters through the handler's level
 * and filter, shortens the tag, and calls the matching method. A level without an entry falls back
 * to Log.w with a marker prefix. flush and close do nothing.
 */
package com.welvotec.library.logging;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Routes {@link java.util.logging.Logger} records to Android's {@link Log}.
 */
public class AndroidHandler extends Handler{

    /**
     * Reflective handles for one Log priority: one taking (tag, message) and one taking (tag,
     * message, Throwable).
     */
    private static class LogMethods {
        public final Method log;
        public final Method logWithThrowable;
        public LogMethods(Method l, Method lt) {
            log = l;
            logWithThrowable = lt;
        }
    }

    /**
     * Unmodifiable after class init. A level whose methods could not be found is simply absent and
     * goes down the Log.w fallback in publish.
     */
    static final Map<Level, LogMethods> LOG_METHODS_FOR_LEVEL;
    static {
        Map<Level, LogMethods> map = new HashMap<>();
        Map<Level, String> methodNames = new HashMap<>();
        // Only these five levels are mapped. FINER, CONFIG and custom levels are absent, so a
        // FINER record, for example, is written through Log.w.
        methodNames.put(Level.FINEST, "v");
        methodNames.put(Level.FINE, "d");
        methodNames.put(Level.INFO, "i");
        methodNames.put(Level.WARNING, "w");
        methodNames.put(Level.SEVERE, "e");
        for(Map.Entry<Level, String> entry : methodNames.entrySet()) {
            try {
                Method logMethod = Log.class
                        .getMethod(entry.getValue(), String.class, String.class);
                Method logThrowableMethod = Log.class
                        .getMethod(entry.getValue(), String.class, String.class, Throwable.class);
                map.put(entry.getKey(), new LogMethods(logMethod, logThrowableMethod));
            }
            catch(NoSuchMethodException e) {
                // A null Locale makes String.format apply no localization.
                System.err.println(
                        String.format((Locale) null, "Couldn't look up method %s for log level %s:",
                                entry.getValue(), entry.getKey()));
                e.printStackTrace();
            }
        }

        LOG_METHODS_FOR_LEVEL = Collections.unmodifiableMap(map);
    }


    private static String getAndroidConformingLoggerName(LogRecord record){
        String loggerName = record.getLoggerName();
        // An anonymous logger has no name; its records are tagged "null".
        if(loggerName == null){
            return "null";
        }
        // Names longer than 23 characters keep only their first 23, matching Android's usual tag
        // length limit; for example, a 30-character name loses its last 7.
        if(loggerName.length() > 23){
            loggerName = loggerName.substring(0,23);
        }
        return loggerName;
    }

    @Override
    public void publish(LogRecord record) {
        // Applies this handler's level, which Logger.initialize sets, and any filter attached to
        // it.
        if(!isLoggable(record)){
            return;
        }

        String loggerName = getAndroidConformingLoggerName(record);
        Level level = record.getLevel();
        Throwable thrown = record.getThrown();

        if(LOG_METHODS_FOR_LEVEL.containsKey(level)) {
            LogMethods logMethods =  LOG_METHODS_FOR_LEVEL.get(level);
            try {
                if(thrown == null){
                    // The Log methods are static, so the receiver is null. Reflection errors are
                    // printed and swallowed rather than passed to the caller.
                    logMethods.log.invoke(null, loggerName, record.getMessage());
                }
                else{
                    logMethods.logWithThrowable
                            .invoke(null, loggerName, record.getMessage(), thrown);
                }
            }
            catch(IllegalAccessException e) {
                e.printStackTrace();
            }
            catch(InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        else {
            // The message gets a prefix marking that no priority was found for its level.
            String msg = String.format((Locale) null,
                    "(unable to find android Log name!) %s", record.getMessage());
            if(thrown == null){
                Log.w(loggerName, msg);
            }
            else{
                Log.w(loggerName, msg, thrown);
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
