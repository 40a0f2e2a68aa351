package com.torvotro.dc.log;

/**
 * Where a {@link FileLogger} writes: to its file, to the console (logcat), or both. Both are on.
 */
public class FileLoggerConfig {

    /**
     * There are no setters, so both flags are always true.
     */
    private boolean fileLog = true;
    private boolean consoleLog = true;

    public boolean isFileLog() {
        return fileLog;
    }

    public boolean isConsoleLog() {
        return consoleLog;
    }
}
