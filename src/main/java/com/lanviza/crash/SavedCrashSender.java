/*
 * Sends crash reports through a CrashSender and keeps a copy of each in a directory so unconfirmed
 * ones can be resent. reportCrash builds the same JSON as CrashReportThread, saves it wrapped with
 * the session token as "lanviza-stacktrace.<token>.<millis>", then calls sendCrash with a
 * CrashFilesCallback naming the saved path. sendSavedCrashes lists files with that prefix and
 * resends each one's data and token, passing that file's path to its own CrashFilesCallback. A
 * null directory turns off both saving and resending; sender is dereferenced without a check and
 * must be non-null.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.network.rest.CrashFilesCallback;
import com.lanviza.network.rest.CrashSender;
import com.lanviza.yuv.FileUtils;
import com.lanviza.yuv.PrefixFileFilter;
import com.lanviza.yuv.StackTraces;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedCrashSender {

    private final String directory;
    private final CrashSender sender;

    public SavedCrashSender(CrashSender sender, String directory) {
        this.sender = sender;
        this.directory = directory;
    }

    public void sendSavedCrashes() {
        String[] list = listStackTraceFiles();
        // Null covers a null directory, an empty or missing folder and a listing failure alike.
        if (list == null) {
            return;
        }

        // Each file gets its own try, so one unreadable or malformed file does not stop the rest.
        for (String file : list) {
            try {
                Log.v(Constants.TAG, "Sending " + file);
                String absoluteFile = directory + "/" + file;
                final File toBeRemoved = new File(absoluteFile);
                String text = FileUtils.read(toBeRemoved);

                logVerbose("Read this from file: '" + text + "'");

                JSONObject object = new JSONObject(text);

                if (!object.has("sessionToken")) {
                    logVerbose("NO SESSION TOKEN IN " + file);
                    // A file without a token is skipped and left on disk, so every later call
                    // meets it again.
                    continue;
                }

                logVerbose("Sending crash report with sessionToken " + object.getString("sessionToken"));

                // "data" is the nested object written by saveReport, read back as a string for
                // sending.
                sender.sendCrash(object.getString("data"), object.getString("sessionToken"), new CrashFilesCallback(new String[]{toBeRemoved.getAbsolutePath()}));

            } catch (Exception e) {
                logError("Could not read stack trace data from " + file, e);
            }
        }
    }

    /**
     * Returns null instead of an empty array when nothing is found, so the caller needs one check.
     */
    private String[] listStackTraceFiles() {
        Log.v(Constants.TAG, "Absolute path: " + directory);
        if (directory == null) {
            return null;
        }

        try {
            File folder = new File(directory + "/");
            String[] list = folder.list(
                new PrefixFileFilter("lanviza-stacktrace")
            );

            if (list != null && list.length > 0) {
                logVerbose("Found " + list.length + " traces");
                return list;
            } else {
                logVerbose("No previous stack traces found");
            }

        } catch (Exception e) {
            logError("Can't send old exceptions", e);
        }

        return null;
    }

    /**
     * Only JSONException is caught here; any other exception from saving or sending reaches the
     * caller.
     */
    public void reportCrash(String sessionToken, Throwable exception) {
        try {
            String exceptionStr = StackTraces.getStackTrace(exception); // stack trace as a string
            String exceptionClass = StackTraces.format(exceptionStr); // summary used as the message
            JSONObject exceptionObject = new JSONObject();
            exceptionObject.put("timestamp", System.currentTimeMillis() / 1000);
            exceptionObject.put("message", exceptionClass);
            exceptionObject.put("stackTrace", exceptionStr);

            // Saved before sending so a failed send still leaves a copy; saved is null when there
            // is no directory, and the send then gets a null callback.
            String saved = saveReport(sessionToken, exceptionObject);

            Log.i(
                Constants.TAG,
                "Sending crash " +
                    exceptionObject.toString()
            );

            // The saved copy is deleted once the service has it; a failed send leaves it for a
            // later sendSavedCrashes.
            sender.sendCrash(
                exceptionObject.toString(),
                sessionToken,
                saved == null ? null : new CrashFilesCallback(new String[]{saved})
            );

        } catch (JSONException e) {
            Log.e(Constants.TAG, "Ouch! JSON Exception", e);
        }
    }

    private String saveReport(String sessionToken, JSONObject exceptionObject) throws JSONException {
        if (directory == null) {
            return null;
        }

        // Same naming scheme as CrashReportThread, so either resend path picks up files written by
        // both.
        File ioFile = new File(directory + "/lanviza-stacktrace." + sessionToken + "." + System.currentTimeMillis());
        JSONObject object = new JSONObject();
        object.put("sessionToken", sessionToken);
        object.put("data", exceptionObject);
        FileUtils.write(ioFile, object.toString().getBytes());
        Log.i(Constants.TAG, "Saved stack trace to " + ioFile.getAbsolutePath());
        return ioFile.getAbsolutePath();
    }

    private static void logVerbose(String message) {
        Log.v(Constants.TAG, message);
    }

    private static void logError(String message, Throwable throwable) {
        Log.e(Constants.TAG, message, throwable);
    }
}
