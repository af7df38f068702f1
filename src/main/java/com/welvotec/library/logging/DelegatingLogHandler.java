/*
 * Formats each loggable record as a one-line "level/logger: message" string and passes it to the
 * Delegate fixed at construction. It calls publishError when the record carries a Throwable and
 * publishLog otherwise. The level table gives single letters, with FINE and FINER both shown as
 * "D".
 */
package com.welvotec.library.logging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class DelegatingLogHandler extends Handler {

    public interface Delegate {
        void publishLog(String logMessage);
        void publishError(String logMessage, Throwable error);
    }

    private Delegate delegate;
    private static final Map<Level,String> LOG_LEVEL_DESCRIPTIONS;
    static{
        Map<Level, String> map = new HashMap<>();
        map.put(Level.SEVERE, "E");
        map.put(Level.WARNING, "W");
        map.put(Level.INFO, "I");
        map.put(Level.FINE, "D");
        map.put(Level.FINER, "D");
        map.put(Level.FINEST, "V");
        LOG_LEVEL_DESCRIPTIONS = Collections.unmodifiableMap(map);
    }

    public DelegatingLogHandler(Delegate delegate){
        this.delegate = delegate;
    }

    @Override
    public void publish(LogRecord record) {
        if(!isLoggable(record)){
            return;
        }

        // Levels missing from the table, such as CONFIG, are shown as "?".
        String levelDescription = LOG_LEVEL_DESCRIPTIONS.containsKey(record.getLevel())
                ?LOG_LEVEL_DESCRIPTIONS.get(record.getLevel())
                :"?";
        // For example, an INFO record from logger "net" with message "done" becomes "I/net: done".
        // A null logger name prints as "null".
        String msg = String.format((Locale) null, "%s/%s: %s",
                levelDescription, record.getLoggerName(), record.getMessage());

        if(record.getThrown() != null){
            // The Throwable is passed separately and is not part of the message text.
            delegate.publishError(msg, record.getThrown());
        }
        else{
            delegate.publishLog(msg);
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
