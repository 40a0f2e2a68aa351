package com.torvotro.dc.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default log line: time, priority letter, tag and message, e.g.
 * "2018-07-19 10:15:02.123 W/Login: signed in".
 */
public class DefaultFormatter extends FileFormatter {

    /**
     * @param level android.util.Log priority, as given by {@link LoggerLevels}
     */
    @Override
    public String formatLog(int level, String tag, String message) {
        // A new formatter per call means no formatter instance is shared between threads.
        // Locale.US keeps the digits ASCII, and the device's default time zone applies.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return time + " " + priority(level) + "/" + tag + ": " + message + System.lineSeparator();
    }

    private static String priority(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            // Every other value, including Log.ASSERT, is written as "A".
            default:
                return "A";
        }
    }
}
