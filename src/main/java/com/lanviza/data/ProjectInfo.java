package com.lanviza.data;

/**
 * The project a build reports to: the crash service's base URL and the project, build and tester
 * ids sent with each report.
 */
public class ProjectInfo {

    private final String serverUrl;
    /**
     * Ids are kept as given; no range is checked, so zero or negative values pass through.
     */
    private final long projectId;
    private final long buildId;
    private final long testerId;

    /**
     * No argument is validated here, and serverUrl may be any string, null included.
     */
    public ProjectInfo(String serverUrl, long projectId, long buildId, long testerId) {
        this.serverUrl = serverUrl;
        this.projectId = projectId;
        this.buildId = buildId;
        this.testerId = testerId;
    }

    /**
     * Base URL of the crash service, e.g. https://app.lanviza.com/services/; callers append the
     * query string.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public long getProjectId() {
        return projectId;
    }

    public long getBuildId() {
        return buildId;
    }

    public long getTesterId() {
        return testerId;
    }
}
