/*
 * Thin front end over java.util.logging. initialize replaces every handler on the root logger with
 * a single AndroidHandler whose threshold depends on the build type. addDelegatingHandler adds
 * more root handlers that accept every level. Instance and static log calls go to a JUL logger
 * named after the tag, and from there to the root handlers, each of which applies its own
 * threshold.
 */
package com.welvotec.library.logging;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

public class Logger {

    public static void initialize(Context ctx, Class<?> buildConfig){

        AndroidHandler androidLogger = new AndroidHandler();
        boolean isDebugBuild = false;
        try {
            isDebugBuild = Packages.isDevelopmentBuild(ctx);
        } catch (PackageManager.NameNotFoundException e) {}

        if(isDebugBuild) {
            androidLogger.setLevel(Level.FINEST);
        }
        else {
            androidLogger.setLevel(Level.WARNING);
        }

        // In Android the default logger does not have a parent: it is
        // the singleton root. We operate on it so that our commands
        // are applied to all other loggers in the system.
        java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
        // The root level is FINEST so that every record reaches the handlers. For example, in a
        // release build a FINE record is dropped by AndroidHandler but still goes to any
        // delegating handler.
        rootLogger.setLevel(Level.FINEST);

        // Iterates over a copy while removing. This also removes delegating handlers added
        // earlier, so initialize must run before addDelegatingHandler.
        for(Handler h : new ArrayList<>(Arrays.asList(rootLogger.getHandlers()))) {
            rootLogger.removeHandler(h);
        }

        rootLogger.addHandler(androidLogger);
    }

    public static void addDelegatingHandler(DelegatingLogHandler h) {
        java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");

        // FINEST means the delegate receives every level whatever the build type.
        h.setLevel(Level.FINEST);
        rootLogger.addHandler(h);
    }

    private final String tag;
    private Logger(String name){
        this.tag = name;
    }

    public static Logger getLogger(String name){
        // Each call makes a new wrapper that holds only the tag; the JUL logger is looked up again
        // on every log call.
        return new Logger(name);
    }

    private static String formattedString(String message, Object... args){
        // With no arguments the message is used verbatim, so a literal % is not read as a format.
        // With arguments, ("%d items", 3) gives "3 items".
        if(args==null || args.length <= 0){
            return message;
        }
        return String.format((Locale) null, message, args);
    }

    private java.util.logging.Logger getJavaLogger(){
        return java.util.logging.Logger.getLogger(tag);
    }

    public void v(String message, Object... args) {
        getJavaLogger().log(Level.FINEST,  formattedString(message, args));
    }

    public void d(String message, Object... args) {
        getJavaLogger().log(Level.FINE,  formattedString(message, args));
    }

    public void i(String message, Object... args) {
        getJavaLogger().log(Level.INFO,  formattedString(message, args));
    }

    public void w(String message, Object... args) {
        getJavaLogger().log(Level.WARNING,  formattedString(message, args));
    }

    public void e(String message, Object... args) {
        getJavaLogger().log(Level.SEVERE,  formattedString(message, args));
    }

    public void exception(Throwable t, String message, Object... args){
        // Attaches the Throwable at SEVERE; DelegatingLogHandler then routes it to publishError.
        getJavaLogger().log(Level.SEVERE,  formattedString(message, args), t);
    }


    public static void verbose(String tag, String message, Object... args) {
        // Each static helper builds a fresh instance for its tag and forwards to the matching
        // instance method.
        Logger.getLogger(tag).v(message, args);
    }

    public static void debug(String tag, String message, Object... args) {
        Logger.getLogger(tag).d(message, args);
    }

    public static void info(String tag, String message, Object... args) {
        Logger.getLogger(tag).i(message, args);
    }

    public static void warning(String tag, String message, Object... args) {
        Logger.getLogger(tag).w(message, args);
    }

    public static void error(String tag, String message, Object... args) {
        Logger.getLogger(tag).e(message, args);
    }

    public static void exception(Throwable t, String tag, String message, Object... args){
        Logger.getLogger(tag).exception(t, message, args);
    }
}
