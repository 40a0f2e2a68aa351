package com.torvotro.dc.log;

import android.content.Context;
import android.util.Log;

import com.torvotro.dc.app.ApplicationClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Log on file. which can be upload on server.
 */
public class FileLogger extends FileLoggerConfig {

    private Context context;
    private String pattern;

    private FileHandler fileHandler;

    /**
     * Never read or written here; getInstance always builds a new FileLogger.
     */
    private static HashMap<String, FileLogger> instance = new HashMap<>();

    /**
     * Keep this constructor of no use.
     */
    public FileLogger() {
    }

    /**
     * This method will give you to access object of
     * {@link FileLogger} with out passing any path for log file.
     * It will provide you to default log path logs/loggers/logger_file.txt
     *
     * @param context
     * @return {@link FileLogger}
     * @throws IOException
     */
    public static FileLogger getInstance(Context context)
            throws IOException {

        // Default target is files/logs/loggers/logger_file.txt under the app's files dir.
        return getInstance(context, LogConstant.DEFAULT_FOLDER, LogConstant.DEFAULT_PATTERN);
    }

    /**
     * This method will give you a new object of
     * {@link FileLogger} writing to logs/folderPath/logFileName.
     *
     * @param context
     * @return {@link FileLogger}
     * @throws IOException
     */
    public static FileLogger getInstance(Context context, String folderPath, String logFileName)
            throws IOException {

        return new FileLogger(context, folderPath, logFileName);
    }

    /**
     * This method will give you a new object of FileLogger
     * writing to the given log file path.
     *
     * @param context
     * @param path
     * @return {@link FileLogger}
     * @throws IOException
     */
    private static FileLogger getInstance(Context context, String path)
            throws IOException {
        return new FileLogger(context, path);
    }

    /**
     * Call this method when you are going to crash application. It will push
     * the stake trace on crash.
     *
     * @param context
     * @param t
     * @param e
     * @throws IOException
     */
    public static void onCrash(Context context, Thread t, Throwable e)
            throws IOException {
        // Written through the live logger, which holds the default file; the throwable's trace
        // comes first, then the crashing thread's current stack.
        ApplicationClass.fileLogger.e("Crash", LogConstant.getStackTrace(e)
                + "\n" + LogConstant.getStackTrace(t));
    }

    /**
     * Delete single log file from the path.
     *
     * @param context
     * @param path
     * @throws IOException
     */
    public static void deleteLogFile(Context context, String path)
            throws IOException {
        // Drops the path from the stored set, then deletes the file.
        FileLoggerSharePreference.getInstance(context).onAddDelete(path,
                FileLoggerSharePreference.DO_ACTION.DELETE);
        new File(path).delete();
    }

    private FileLogger(Context context, String path) throws IOException {
        init(context, path);
    }

    private FileLogger(Context context, String folderPath, String logFileName) throws IOException {
        init(context, folderPath, logFileName);
    }

    private void init(Context context, String folderPath, String logFileName) throws IOException {

        init(context, getPattern(context, folderPath, logFileName));
    }

    private void init(Context context, String pattern) throws IOException {
        this.context = context;
        this.pattern = pattern;
        // Opening the handler may write the device-info header, so pattern must be set before it.
        fileHandler = saveDeviceInfo(pattern);

        setFormatter(new DefaultFormatter());

    }

    private FileHandler saveDeviceInfo(String pattern) throws IOException {

        File file = new File(pattern);

        if (file.exists()) {

            // Limit 0, one file, append true: one log file with no size cap, kept across runs.
            fileHandler = new FileHandler(pattern, 0, 1, true);
            return fileHandler;
        }

        fileHandler = new FileHandler(pattern, 0, 1, true);
        setFormatter(new DefaultFormatter());

        // Device info is written only when the file is new, so each file starts with one header.
        i("Device Info", LogConstant.getDeviceInfo());

        return fileHandler;
    }

    /**
     * Copy the default log file from logs/loggers/logger_file.txt to logs/app_loggers/pattern/name_android_----.txt
     * and start a fresh default log file.
     *
     * @param context
     * @param pattern sub folder of the copied log file
     * @param name    prefix of the copied log file name
     */
    public static boolean copyLogFolder(Context context, String pattern, String name) {

        boolean value = false;

        File in = new File(FileLogger.getPattern(context, LogConstant.DEFAULT_FOLDER, LogConstant.DEFAULT_PATTERN));

        // Example: pattern "abc", name "u1" gives
        // files/logs/app_loggers/abc/u1_android_<millis>.txt.
        File out = new File(FileLogger.getPattern(context, "app_" + LogConstant.DEFAULT_FOLDER + "/" + pattern, name + "_android_" + System.currentTimeMillis() + ".txt"));

        try {
            // The copy must finish before the source is closed and deleted; on IOException the old
            // logger is left open.
            copyFile(in, out);
            ApplicationClass.fileLogger.flush();
            ApplicationClass.fileLogger.fileHandler.close();

            in.delete();

            // Replaces the shared logger with a fresh one on a new empty default file.
            // getInstance writes the device info on the new file.
            ApplicationClass.fileLogger = FileLogger.getInstance(context);

            value = true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        // Creates the missing parent folders first; FileOutputStream cannot create folders.
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // A single transferFrom call copies the whole source size starting at position 0.
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Get the log file path.
     *
     * @param context
     * @return
     */
    public static String getPath(Context context) {
        return getPathDir(context);
    }

    public static String getPathDir(Context context) {
        // Builds files/logs/app_loggers and creates it on first call.
        StringBuilder builder = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append(LogConstant.BASE_FOLDER)
                .append(File.separator)
                .append(LogConstant.DEFAULT_APP_FOLDER);

        File file = new File(builder.toString());
        if (!file.exists())
            file.mkdirs();

        return builder.toString();
    }


    private static String getPattern(Context context, String path, String logFileName) {

        // Only the folder is created; the log file itself is made when the FileHandler opens.
        StringBuilder builder = new StringBuilder(context.getFilesDir().getAbsolutePath())
                .append(File.separator)
                .append(LogConstant.BASE_FOLDER)
                .append(File.separator)
                .append(path);

        File file = new File(builder.toString());
        if (!file.exists())
            file.mkdirs();

        return builder.append(File.separator)
                .append(logFileName)
                .toString();
    }

    /**
     * You can customize your log data. based on default config logger, time, priority, and level.
     *
     * @param formatter
     */
    public void setFormatter(FileFormatter formatter) {
        // Applies to this logger's handler only, replacing the formatter set by init.
        fileHandler.setFormatter(formatter.getFormatter());
    }

    /**
     * Log message at Verbose level.
     *
     * @param tag
     * @param message
     */
    public void v(String tag, String message) {
        // Verbose maps to FINE, which LoggerLevels turns back into Log.DEBUG.
        push(tag, message, Level.FINE);
    }

    /**
     * Log message at Debug level.
     *
     * @param tag     Name of logger
     * @param message Actual message to save in log.
     */
    public void d(String tag, String message) {
        push(tag, message, Level.CONFIG);
    }

    /**
     * Log message at Info level.
     *
     * @param tag
     * @param message
     */
    public void i(String tag, String message) {
        push(tag, message, Level.INFO);
    }

    /**
     * Log message at warn level.
     *
     * @param tag
     * @param message
     */
    public void w(String tag, String message) {
        push(tag, message, Level.WARNING);
    }

    /**
     * Log message at Error level.
     *
     * @param tag
     * @param message
     */
    public void e(String tag, String message) {
        push(tag, message, Level.SEVERE);
    }

    private void push(final String tag, final String message, Level level) {
        LogRecord rec = new LogRecord(level, message);
        rec.setLoggerName(tag);
        // Console output always uses Log.d, whatever the level.
        if (isConsoleLog())
            Log.d(tag, message);
        // File write errors are printed and swallowed so a log call never throws.
        try {
            if (isFileLog())
                fileHandler.publish(rec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flush the message.
     */
    public void flush() {
        fileHandler.flush();
    }

    /**
     * Get the log file path.
     *
     * @return
     */
    public String getLoggerFilePath() {
        return pattern;
    }

    /**
     * Flushes and closes the handler when the object is collected, releasing the file.
     */
    @Override
    protected void finalize() throws Throwable {
        fileHandler.flush();
        fileHandler.close();
        super.finalize();
    }
}
