package com.lanviza.example;

import com.lanviza.core.SessionManager;
import com.lanviza.crash.CrashHandler;
import com.lanviza.data.ProjectInfo;
import com.lanviza.data.SessionInfo;
import com.lanviza.storage.SessionStorage;

/**
 * How an app sets up the crash library at its start: crashes saved by an earlier run are sent,
 * then CrashHandler reports every uncaught exception to the crash service before passing it on to
 * the handler that was there before.
 */
public class CrashExample {

    /**
     * @param serverUrl    base URL of the crash service, e.g. http://127.0.0.1:port/services/
     * @param dataDir      folder the crashes are saved in until the service has them
     * @param sessionToken token of the started test session; null reports crashes without one
     */
    public static CrashHandler start(String serverUrl, String dataDir, String sessionToken) {
        // Project, build and tester ids are fixed at 1. sessionStarted follows whether a token was
        // given, and no device data is passed.
        SessionManager sessionManager = new SessionManager(new ProjectInfo(serverUrl, 1, 1, 1),
                new SessionInfo(sessionToken), dataDir, sessionToken != null, null);
        // A PrintStream is Flushable, so System.out serves as the session data that a crash
        // flushes.
        CrashHandler crashHandler = new CrashHandler(new SessionStorage(System.out), sessionManager);
        // Crashes saved by an earlier run go out before the new handler is installed.
        crashHandler.sendPendingCrashes(dataDir);
        crashHandler.installHandler();
        return crashHandler;
    }
}
