/*
 * Translates a java.util.logging Level into an android.util.Log priority for FileFormatter: SEVERE
 * gives ASSERT, WARNING gives ERROR, INFO gives WARN, CONFIG gives INFO, FINE gives DEBUG and
 * FINER gives VERBOSE.
 */
package com.torvotro.dc.log;

import android.util.Log;

import java.util.logging.Level;

/**
 * Provide the different level of logging. Maps java.util.logging levels to android log priorities.
 */
public class LoggerLevels {


    public static int getLevel(Level level){

        // Matches on intValue, so any Level object with one of these numbers maps the same way as
        // the standard constant.
        switch (level.intValue()){
            case FileLoggerLevels.SEVERE:

                return Log.ASSERT;
            case FileLoggerLevels.WARNING:

                return Log.ERROR;
            case FileLoggerLevels.INFO:

                return Log.WARN;
            case FileLoggerLevels.CONFIG:

                return Log.INFO;
            case FileLoggerLevels.FINE:

                return Log.DEBUG;
            case FileLoggerLevels.FINER:

                return Log.VERBOSE;
            default:
                // FINEST, ALL, OFF and any other number fall back to DEBUG.
                return Log.DEBUG;

        }
    }

    class FileLoggerLevels{
        protected static final int FINEST = 300;

        protected static final int FINER = 400;

        protected static final int FINE = 500;

        protected static final int CONFIG = 700;

        protected static final int INFO = 800;

        protected static final int WARNING = 900;

        protected static final int SEVERE = 1000;

        protected static final int OFF = Integer.MAX_VALUE;

        protected static final int ALL = Integer.MIN_VALUE;
    }
}
