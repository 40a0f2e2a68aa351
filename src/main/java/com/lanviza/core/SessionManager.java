package com.lanviza.core;

import com.lanviza.data.ProjectInfo;
import com.lanviza.data.SessionInfo;

import org.json.JSONObject;

/**
 * Holds the state of the current test session that a crash report needs.
 */
public class SessionManager {

    /**
     * Fixed at construction; this class never changes any of its fields.
     */
    private final ProjectInfo projectInfo;
    private final SessionInfo sessionInfo;
    private final String dataDirectory;
    /**
     * This is final and nothing here updates it, so a session that starts later needs a new
     * SessionManager.
     */
    private final boolean sessionStarted;
    /**
     * This may be null or empty, so readers must check for both.
     */
    private final JSONObject deviceData;

    /**
     * @param dataDirectory folder crash files are saved in; null saves none
     * @param deviceData    sent with a crash before the session started; null or empty sends none
     */
    public SessionManager(ProjectInfo projectInfo, SessionInfo sessionInfo, String dataDirectory,
                          boolean sessionStarted, JSONObject deviceData) {
        this.projectInfo = projectInfo;
        this.sessionInfo = sessionInfo;
        this.dataDirectory = dataDirectory;
        this.sessionStarted = sessionStarted;
        this.deviceData = deviceData;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public String getDataDirectory() {
        return dataDirectory;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public JSONObject getDeviceData() {
        return deviceData;
    }
}
