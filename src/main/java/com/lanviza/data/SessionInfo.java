package com.lanviza.data;

/**
 * A started test session, known to the server by its token.
 */
public class SessionInfo {

    private final String sessionToken;

    /**
     * The token may be null; CrashExample passes null when no session has started.
     */
    public SessionInfo(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
