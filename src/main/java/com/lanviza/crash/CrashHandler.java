/*
 * Installs a process-wide default uncaught-exception handler that reports a crash and then passes
 * it on to the handler that was default at installation. If a session has started, the crash goes
 * through CrashReportThread, which saves it to disk and posts it with the session token; otherwise
 * CrashReportSender posts it directly with project info and device data. Each report thread is
 * started and joined on the crashing thread, so the report finishes before the earlier handler
 * runs. sendPendingCrashes later re-posts files with the "lanviza-stacktrace" prefix left by
 * earlier crashes, deleting each one when its post gets a response.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.core.SessionManager;
import com.lanviza.network.http.RequestParams;
import com.lanviza.network.http.ResponseCallback;
import com.lanviza.network.rest.CrashSender;
import com.lanviza.storage.SessionStorage;
import com.lanviza.yuv.FileUtils;
import com.lanviza.yuv.PrefixFileFilter;

import java.io.File;

import org.json.JSONObject;

public class CrashHandler
{

    /**
     * Static, so it is shared by every instance; it is set on the first crash and nothing in this
     * class clears it, so every later uncaught exception in the process skips reporting.
     */
    private static boolean handling;
    private final SessionStorage sessionStorage;
    private final SessionManager sessionManager;
    /**
     * May be null; the report threads then get null too, and sendStackTraceFile builds a fresh
     * CrashSender from the project's server URL for each file.
     */
    private final CrashSender sender;

    /**
     * The handler that was default when installHandler last registered uncaughtHandler; every
     * crash is finally passed to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Holds the value defaultHandler had before the most recent registration.
     */
    private Thread.UncaughtExceptionHandler previousHandler = null;

    public CrashHandler(SessionStorage sessionStorage, SessionManager sessionManager)
    {
        this(sessionStorage, sessionManager, null);
    }

    public CrashHandler(SessionStorage sessionStorage, SessionManager sessionManager, CrashSender sender)
    {
        this.sessionStorage = sessionStorage;
        this.sessionManager = sessionManager;
        this.sender = sender;
    }

    public static boolean isHandling()
    {
        return handling;
    }

    public void installHandler()
    {
        // The identity check keeps a repeated call from storing uncaughtHandler itself as
        // defaultHandler, which would make the final hand-off call back into
        // handleUncaughtException.
        if (Thread.getDefaultUncaughtExceptionHandler() != uncaughtHandler)
        {
            // remember the previous one
            previousHandler = defaultHandler;
            // remember the current default one
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // register
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        }
    }

    /**
     * absolutePath is the folder holding saved traces; null does nothing, and any failure while
     * listing or sending is logged rather than thrown.
     */
    public void sendPendingCrashes(String absolutePath)
    {
        try
        {
            Log.v(Constants.TAG, "Absolute path: " + absolutePath);

            if (absolutePath != null)
            {
                File folder = new File(absolutePath + "/");
                // File.list returns null when the path is not a readable directory, which lands in
                // the "no traces" branch.
                String[] list = folder.list(
                    new PrefixFileFilter("lanviza-stacktrace")
                );

                if (list != null && list.length > 0)
                {
                    logVerbose("Found " + list.length + " traces");
                    for (String file : list)
                    {
                        // Each file is sent on its own; sendStackTraceFile catches its own errors,
                        // so one bad file does not stop the loop.
                        sendStackTraceFile(absolutePath + "/" + file);
                    }
                } else
                {
                    logVerbose("No previous stack traces found");
                }
            }
        } catch (Exception e)
        {
            logError("Can't send old exceptions", e);
        }
    }

    /**
     * Kept as a single field so installHandler can compare it by identity with the current
     * default.
     */
    private final Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            handleUncaughtException(thread, throwable);
        }
    };

    private void handleUncaughtException(Thread thread, Throwable throwable)
    {
        // the handling flag protects against re-entering while a crash is being handled
        if (handling)
        {
            // a crash after the first one goes straight to the handler that was default before
            defaultHandler.uncaughtException(thread, throwable);
            return;
        }

        // Set before any reporting, so an exception thrown while reporting, on this or another
        // thread, takes the early branch instead of reporting again.
        handling = true;

        if (!sessionManager.isSessionStarted())
        {
            Log.v(Constants.TAG, "Uncaught exception before session started");
            // no session yet, send the crash directly
            sendCrashWithoutSession(thread, throwable);
        } else
        {
            // send the crash in the normal way
            sendCrashWithSession(thread, throwable);
        }

        // Runs after reporting, whether or not the report succeeded, so the platform's own crash
        // handling still takes place.
        defaultHandler.uncaughtException(thread, throwable);
    }

    private void sendCrashWithSession(Thread thread, Throwable exception)
    {
        Thread reportThread = null;

        try
        {
            reportThread = new CrashReportThread(
                thread,
                exception,
                this.sessionManager.getDataDirectory(),
                this.sessionManager.getProjectInfo(),
                this.sessionManager.getSessionInfo(),
                sender
            );
            reportThread.start();
            // Joining blocks the crashing thread until the post finishes; without it the earlier
            // handler could end the process while the report is in flight.
            reportThread.join();
            // Flushed only after the report thread is done, so session data is written once the
            // crash has been saved and sent.
            sessionStorage.flush();
        } catch (InterruptedException e)
        {
            Log.v(Constants.TAG, "InterruptException during a crash", e);
        }
    }

    private void sendCrashWithoutSession(Thread thread, Throwable exception)
    {
        Thread reportThread = null;

        try
        {
            reportThread = new CrashReportSender(
                thread,
                exception,
                this.sessionManager.getProjectInfo(),
                this.sessionManager.getDeviceData(),
                sender
            );
            reportThread.start();
            reportThread.join();
        } catch (Throwable innerException)
        {
            Log.v(Constants.TAG, "Exception within a crash, how unfortunate", innerException);
        }
    }

    /**
     * file is a full path to JSON holding "sessionToken" and "data", as written by
     * CrashReportThread.saveReport; a file without a token is logged and left on disk.
     */
    private void sendStackTraceFile(final String file)
    {
        try
        {
            Log.v(Constants.TAG, "Sending " + file);
            final File toBeRemoved = new File(file);
            String text = FileUtils.read(toBeRemoved);

            logVerbose("Read this from file: '" + text + "'");

            JSONObject object = new JSONObject(text);

            if (!object.has("sessionToken"))
            {
                logVerbose("NO SESSION TOKEN!");
                return;
            }

            logVerbose("Sending crash report with sessionToken " + object.getString("sessionToken"));

            RequestParams params = new RequestParams();
            params.put("sessionToken", object.getString("sessionToken"));
            params.put("data", object.getString("data"));

            ResponseCallback responseCallback = new ResponseCallback()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        logVerbose("Late-crash report sent back successfully, deleting " + toBeRemoved.getAbsolutePath());
                        // Deleting only inside the response callback keeps the file for the next
                        // sendPendingCrashes call when the post fails.
                        toBeRemoved.delete();
                    } catch (Exception ignored)
                    {
                    }
                }
            };

            if (sender == null)
            {
                String serverUrl = this.sessionManager.getProjectInfo().getServerUrl();
                CrashSender sender = new CrashSender(serverUrl);
                sender.postCrash(params, responseCallback);
            } else
            {
                sender.postCrash(params, responseCallback);
            }

        } catch (Exception e)
        {
            logError("Could not read stack trace data from " + file, e);
        }
    }

    private static void logVerbose(String message)
    {
        Log.v(Constants.TAG, message);
    }

    private static void logError(String message, Throwable throwable)
    {
        Log.e(Constants.TAG, message, throwable);
    }
}
