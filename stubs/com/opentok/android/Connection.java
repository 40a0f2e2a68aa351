/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android), which is a native library for Android
 * devices talking to OpenTok's cloud and can't run here. A connection of one participant.
 */
package com.opentok.android;

public class Connection {
    private final String connectionId;
    private final String data;

    public Connection(String connectionId, String data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getData() {
        return data;
    }
}
