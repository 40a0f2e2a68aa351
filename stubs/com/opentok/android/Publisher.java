/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android). The own camera and microphone: there is
 * no device here, so it only keeps what it is told to publish; Session.publish gives it its
 * stream, named after the publisher.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher {
    private final String name;
    private Stream stream;
    private boolean publishAudio = true;
    private boolean publishVideo = true;
    private PublisherListener publisherListener;

    public Publisher(Context context, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Stream getStream() {
        return stream;
    }

    void setStream(Stream stream) {
        this.stream = stream;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
        if (stream != null) stream.setHasAudio(publishAudio);
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
        if (stream != null) stream.setHasVideo(publishVideo);
    }

    public boolean getPublishVideo() {
        return publishVideo;
    }

    public void setPublisherListener(PublisherListener listener) {
        publisherListener = listener;
    }

    PublisherListener getPublisherListener() {
        return publisherListener;
    }

    public interface PublisherListener {
        void onStreamCreated(Publisher publisher, Stream stream);

        void onStreamDestroyed(Publisher publisher, Stream stream);
    }
}
