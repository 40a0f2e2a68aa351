/*
 * Holds the folder and file names that the file logger joins into paths, plus text builders for
 * crash and device reports. The logger joins the app files directory, BASE_FOLDER and a subfolder:
 * DEFAULT_FOLDER with DEFAULT_PATTERN is the live log file, and copies land under
 * DEFAULT_APP_FOLDER. getStackTrace renders either a Throwable's full trace or a thread's current
 * frames as text, and getDeviceInfo builds one summary of OS version and hardware fields.
 */
package com.torvotro.dc.log;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Constant related to Log. You can use it for customizing log file.
 */
public class LogConstant {

    public static final String DEFAULT_FOLDER = "loggers";
    public static final String DEFAULT_APP_FOLDER = "app_loggers";
    public static final String DEFAULT_PATTERN = "logger_file.txt";

    /**
     * Top folder under the app files directory, so the default log resolves to
     * <filesDir>/logs/loggers/logger_file.txt.
     */
    public static final String BASE_FOLDER = "logs";

    public static final String FROM_CHECK = "from_check";

    public static String getStackTrace(final Throwable throwable) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    public static String getStackTrace(Thread t) {

        StringBuilder builder = new StringBuilder();

        StackTraceElement[] stackTrace = t.getStackTrace();

        // Each frame becomes one tab-separated line, e.g. "FileName : A.java\tClassName :
        // A\tLineNumber : 12\tMethodName : run" followed by a newline.
        for (int i = 0; i < stackTrace.length; i++) {

            StackTraceElement element = stackTrace[i];
            builder.append("FileName : ");
            builder.append(element.getFileName());
            builder.append("\t");
            builder.append("ClassName : ");
            builder.append(element.getClassName());
            builder.append("\t");
            builder.append("LineNumber : ");
            builder.append(element.getLineNumber());
            builder.append("\t");
            builder.append("MethodName : ");
            builder.append(element.getMethodName());
            builder.append("\n");
        }
        // trim drops the last frame's trailing newline; a thread with no frames yields an empty
        // string.
        return builder.toString().trim();
    }

    /**
     * To get information of the device
     * @return string contains device info
     */
    @SuppressLint("NewApi")
    public static String getDeviceInfo() {

        // Version fields form the first line and device fields the second, each field written as
        // name, space, value and separated by " ,", e.g. "Version BASE_OS  ,CODENAME REL ,...".
        StringBuilder build = new StringBuilder("Version ");

        build.append("BASE_OS ").append(Build.VERSION.BASE_OS).append(" ,");
        build.append("CODENAME ").append(Build.VERSION.CODENAME).append(" ,");
        build.append("INCREMENTAL ").append(Build.VERSION.INCREMENTAL).append(" ,");
        build.append("PREVIEW_SDK_INT ").append(Build.VERSION.PREVIEW_SDK_INT).append(" ,");
        build.append("RELEASE ").append(Build.VERSION.RELEASE).append(" ,");
        build.append("SDK_INT ").append(Build.VERSION.SDK_INT).append(" ,");
        build.append("SECURITY_PATCH ").append(Build.VERSION.SECURITY_PATCH).append("\n");


        build.append("DEVICE ").append(Build.DEVICE).append(" ,");
        build.append("BOARD ").append(Build.BOARD).append(" ,");
        build.append("BOOTLOADER ").append(Build.BOOTLOADER).append(" ,");
        build.append("BRAND ").append(Build.BRAND).append(" ,");
        build.append("DISPLAY ").append(Build.DISPLAY).append(" ,");
        build.append("HARDWARE ").append(Build.HARDWARE).append(" ,");
        build.append("HOST ").append(Build.HOST).append(" ,");
        build.append("MANUFACTURER ").append(Build.MANUFACTURER).append(" ,");
        build.append("MODEL ").append(Build.MODEL).append(" ,");
        build.append("PRODUCT ").append(Build.PRODUCT);

        return build.toString();
    }
}
