/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android). A Session connects to no server: other
 * people's streams, dropped streams and signals arrive only through receiveStream, dropStream and
 * receiveSignal, which a run or a test calls. Listener callbacks come on the main looper, as in
 * the real SDK. Sent signals are kept, in order, for whoever plays the other side.
 */
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private final String apiKey;
    private final String sessionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String[]> sentSignals = new ArrayList<>();
    private Connection connection;
    private SessionListener sessionListener;
    private SignalListener signalListener;

    public Session(Context context, String apiKey, String sessionId) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /**
     * Connects when the session has a key, an id and a token; otherwise reports an error.
     */
    public void connect(final String token) {
        // This stub checks only for nulls; the OpenTok SDK checks the token with its server and
        // reports a rejected one through onError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (apiKey == null || sessionId == null || token == null) {
                    if (sessionListener != null) sessionListener.onError(Session.this, new OpentokError("Invalid session credentials"));
                    return;
                }
                connection = new Connection("connection-" + token.hashCode(), null);
                if (sessionListener != null) sessionListener.onConnected(Session.this);
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) return;
                connection = null;
                if (sessionListener != null) sessionListener.onDisconnected(Session.this);
            }
        });
    }

    /**
     * Gives the publisher its stream, named after it, and reports it to the publisher's listener.
     */
    public void publish(final Publisher publisher) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Stream stream = new Stream("stream-" + publisher.getName(), publisher.getName(),
                        publisher.getPublishVideo(), publisher.getPublishAudio(), connection);
                publisher.setStream(stream);
                if (publisher.getPublisherListener() != null) publisher.getPublisherListener().onStreamCreated(publisher, stream);
            }
        });
    }

    public void unpublish(Publisher publisher) {
        Stream stream = publisher.getStream();
        publisher.setStream(null);
        if (stream != null && publisher.getPublisherListener() != null) publisher.getPublisherListener().onStreamDestroyed(publisher, stream);
    }

    /**
     * subscribe and unsubscribe do nothing in this stub; in the OpenTok SDK, subscribing starts
     * receiving the stream's audio and video.
     */
    public void subscribe(SubscriberKit subscriber) {
    }

    public void unsubscribe(SubscriberKit subscriber) {
    }

    public void sendSignal(String type, String data) {
        sendSignal(type, data, null);
    }

    /**
     * A null connection is kept as a signal to nobody in particular; it does not throw.
     */
    public void sendSignal(String type, String data, Connection connection) {
        sentSignals.add(new String[]{type, data, connection == null ? null : connection.getConnectionId()});
    }

    public List<String[]> getSentSignals() {
        return sentSignals;
    }

    public void receiveStream(final Stream stream) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) sessionListener.onStreamReceived(Session.this, stream);
            }
        });
    }

    public void dropStream(final Stream stream) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sessionListener != null) sessionListener.onStreamDropped(Session.this, stream);
            }
        });
    }

    public void receiveSignal(final String type, final String data, final Connection from) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (signalListener != null) signalListener.onSignalReceived(Session.this, type, data, from);
            }
        });
    }

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface SignalListener {
        void onSignalReceived(Session session, String type, String data, Connection connection);
    }
}
