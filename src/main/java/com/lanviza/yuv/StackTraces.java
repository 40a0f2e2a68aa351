package com.lanviza.yuv;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stack traces as text for crash reports.
 */
public class StackTraces {

    /**
     * The full printed trace, causes included.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // Causes and suppressed exceptions are printed too, as "Caused by:" and "Suppressed:"
        // sections.
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * One-line summary of a printed trace: its first line, which names the exception and its
     * message, e.g. "java.lang.IllegalStateException: boom". Null gives "".
     */
    public static String format(String stackTrace) {
        if (stackTrace == null) {
            return "";
        }
        // Only '\n' is searched; a '\r' before it is removed by trim. Text with no newline is
        // returned whole, trimmed.
        int end = stackTrace.indexOf('\n');
        return (end < 0 ? stackTrace : stackTrace.substring(0, end)).trim();
    }
}
