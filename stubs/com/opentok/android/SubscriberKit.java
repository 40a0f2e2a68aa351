/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android). A subscription to one stream: its view
 * is a plain FrameLayout, and the video statistics, video on/off events and audio levels that the
 * real SDK measures arrive only through the report* methods that a run or a test calls.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SubscriberKit {
    public static final String VIDEO_REASON_QUALITY = "quality";

    private final Stream stream;
    private final View view;
    private boolean subscribeToAudio = true;
    private boolean subscribeToVideo = true;
    private VideoStatsListener videoStatsListener;
    private VideoListener videoListener;
    private AudioLevelListener audioLevelListener;

    public SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        this.view = new FrameLayout(context);
    }

    public Stream getStream() {
        return stream;
    }

    public View getView() {
        return view;
    }

    /**
     * Only stores the flag, so no audio is played or muted here, whereas the SDK stops or resumes
     * receiving this stream's audio.
     */
    public void setSubscribeToAudio(boolean subscribeToAudio) {
        this.subscribeToAudio = subscribeToAudio;
    }

    public boolean getSubscribeToAudio() {
        return subscribeToAudio;
    }

    /**
     * Only stores the flag, so no video is received or stopped here, whereas the SDK stops or
     * resumes receiving this stream's video.
     */
    public void setSubscribeToVideo(boolean subscribeToVideo) {
        this.subscribeToVideo = subscribeToVideo;
    }

    public boolean getSubscribeToVideo() {
        return subscribeToVideo;
    }

    public void setVideoStatsListener(VideoStatsListener listener) {
        videoStatsListener = listener;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public void reportVideoStats(SubscriberVideoStats stats) {
        if (videoStatsListener != null) videoStatsListener.onVideoStats(this, stats);
    }

    public void reportVideoDisabled(String reason) {
        if (videoListener != null) videoListener.onVideoDisabled(this, reason);
    }

    public void reportVideoEnabled(String reason) {
        if (videoListener != null) videoListener.onVideoEnabled(this, reason);
    }

    public void reportAudioLevel(float audioLevel) {
        if (audioLevelListener != null) audioLevelListener.onAudioLevelUpdated(this, audioLevel);
    }

    public static class SubscriberVideoStats {
        public int videoPacketsReceived;
        public int videoBytesReceived;
        public double timeStamp;

        public SubscriberVideoStats(int videoPacketsReceived, int videoBytesReceived, double timeStamp) {
            this.videoPacketsReceived = videoPacketsReceived;
            this.videoBytesReceived = videoBytesReceived;
            this.timeStamp = timeStamp;
        }
    }

    public interface VideoStatsListener {
        void onVideoStats(SubscriberKit subscriber, SubscriberVideoStats stats);
    }

    public interface VideoListener {
        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoEnabled(SubscriberKit subscriber, String reason);
    }

    public interface AudioLevelListener {
        void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel);
    }
}
