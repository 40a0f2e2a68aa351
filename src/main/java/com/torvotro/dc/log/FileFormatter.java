package com.torvotro.dc.log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * File formatter. You can format your the log message as per your need.
 * It will format the log by {@link java.util.logging.Formatter}
 */
public abstract class FileFormatter {

    /**
     * Adapts formatLog to java.util.logging, so subclasses never deal with LogRecord directly.
     */
    private BridgeFormatter bridge = new BridgeFormatter(new BrideInterface(this));

    Formatter getFormatter(){

        return bridge;
    }

    /**
     * You can override this method to set own log. All required param are to provide.
     * @param level
     * @param tag
     * @param message
     * @return
     */
    public abstract String formatLog(int level,String tag, String message);

    /**
     * Forwards each push to the formatter it was given, which is the enclosing FileFormatter.
     */
    private class BrideInterface implements Bridge{

        FileFormatter formatter;

        BrideInterface(FileFormatter formatter){
            this.formatter = formatter;
        }

        @Override
        public String logPush(int level, String name, String message) {

            return formatter.formatLog(level,name,message);
        }
    }

    private interface Bridge{
        String logPush(int level, String tag, String message);
    }

    private class BridgeFormatter extends Formatter{

        BrideInterface brideInterface;

        public BridgeFormatter(BrideInterface brideInterface){
            this.brideInterface = brideInterface;
        }

        @Override
        public String format(LogRecord record) {

            // The record level is mapped through LoggerLevels to an android.util.Log priority, one
            // step above the usual match, so SEVERE gives ASSERT.
            return   brideInterface.logPush(LoggerLevels.getLevel(record.getLevel()),record.getLoggerName(),record.getMessage());

        }
    }

}
