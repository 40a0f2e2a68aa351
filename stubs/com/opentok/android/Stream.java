/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android). A published stream: its name is the
 * publisher's name (the app uses the user id). A run or a test builds remote streams and may turn
 * their video or audio off.
 */
package com.opentok.android;

public class Stream {
    private final String streamId;
    private final String name;
    private final Connection connection;
    private boolean hasVideo;
    private boolean hasAudio;

    public Stream(String streamId, String name, boolean hasVideo, boolean hasAudio, Connection connection) {
        this.streamId = streamId;
        this.name = name;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.connection = connection;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return name;
    }

    public Connection getConnection() {
        return connection;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }
}
