/*
 * Tracks, for each subscribed stream id, whether video is still arriving and whether a per-stream
 * quality flag is on, and reports changes to one registered Callback. Successive video stats go to
 * setSubscriberPackage, which marks a stream dead once its packet and byte counters stay unchanged
 * for at least TIMEOUT and alive again when they move. setStreamQuality stores the flag, and
 * isStreamHasVideo combines both maps into the value the callback receives. onStreamDestroyed
 * drops the stats and alive entries but leaves the quality flag. All state lives in one instance
 * created on the first getInstance call.
 */
package com.torvotro.dc.opentok;

import android.util.Log;

import com.opentok.android.SubscriberKit;
import com.torvotro.dc.app.ApplicationClass;

import java.util.HashMap;

public class CheckSubscriber {

    private static final String TAG = CheckSubscriber.class.getSimpleName();
    /**
     * Shared instance, created on the first getInstance call and kept afterwards.
     */
    private static CheckSubscriber checkSubscriber;
    private Callback callback;
    /**
     * Per stream id, the last stats snapshot whose counters differed from the one before it; its
     * timeStamp marks when video last made progress.
     */
    private HashMap<String,SubscriberKit.SubscriberVideoStats> packSubscriber = new HashMap<>();
    /**
     * Per stream id, whether video is flowing: true on first stats and on any counter change,
     * false after a stall of TIMEOUT or more.
     */
    private HashMap<String,Boolean> streamAlive = new HashMap<>();
    private HashMap<String,Boolean> streamEnable = new HashMap<>();
    /**
     * Compared with the difference between two stats timeStamp values, so it uses the same unit as
     * those timestamps.
     */
    private static final int TIMEOUT = 3000;

    private CheckSubscriber(){

    }

    public static CheckSubscriber getInstance(){
        if (checkSubscriber == null) checkSubscriber = new CheckSubscriber();
        return checkSubscriber;
    }


    /**
     * Only a change to an already stored flag fires the callback, so the first call for a stream
     * only records it. For example, false for a new id stores false silently, a repeated false
     * does nothing, and a later true stores true and reports isStreamHasVideo.
     */
    public void setStreamQuality(SubscriberKit subscriberKit, boolean isEnable) {
        boolean callbackFire = false;
        if (streamEnable.containsKey(subscriberKit.getStream().getStreamId())) {
            if (streamEnable.get(subscriberKit.getStream().getStreamId()) != isEnable) {
                streamEnable.put(subscriberKit.getStream().getStreamId(), isEnable);
                callbackFire = true;
            }
        } else {
            streamEnable.put(subscriberKit.getStream().getStreamId(), isEnable);
        }
        if (callbackFire) {
            if (getCallback() != null) {
                ApplicationClass.fileLogger.i(TAG, subscriberKit.getStream().getStreamId() + " " + isStreamHasVideo(subscriberKit.getStream().getStreamId()));
                // The callback gets the combined alive-and-quality value, not isEnable itself.
                getCallback().statusChange(subscriberKit, isStreamHasVideo(subscriberKit.getStream().getStreamId()));
            }
        }
    }

    public boolean isStreamQuality(String subcriberStreamKey) {
        if (streamEnable.containsKey(subcriberStreamKey)) {
            return streamEnable.get(subcriberStreamKey);
        }
        // Ids never passed to setStreamQuality count as enabled.
        return true;
    }

    /**
     * True only when the stream is alive and its quality flag is on; an id with no stats yet
     * returns true whatever its quality flag is.
     */
    public boolean isStreamHasVideo(String subcriberStreamKey) {
        if (streamAlive.containsKey(subcriberStreamKey)) {
            Log.d(TAG, "isStreamHasVideo has key "+subcriberStreamKey+ " "+streamAlive.get(subcriberStreamKey));
            return streamAlive.get(subcriberStreamKey)&&isStreamQuality(subcriberStreamKey);
        } else {
            Log.d(TAG, "isStreamHasVideo "+subcriberStreamKey+ " false");
            return true;
        }
    }

    public void onStreamDestroyed(SubscriberKit subscriberKit) {
        if (subscriberKit!=null&&subscriberKit.getStream()!=null) {
            Log.d(TAG, "onStreamDestroyed " + subscriberKit.getStream().getStreamId());
            if (packSubscriber.containsKey(subscriberKit.getStream().getStreamId())) {
                packSubscriber.remove(subscriberKit.getStream().getStreamId());
            }
            if (streamAlive.containsKey(subscriberKit.getStream().getStreamId())) {
                streamAlive.remove(subscriberKit.getStream().getStreamId());
            }
        }
    }

    /**
     * Trace for one id: first stats mark it alive and are stored. Stats with the same counts 1000
     * later keep it alive. At 3500 later the gap reaches 3000, so it turns false and the callback
     * fires. Stats with new counts replace the snapshot, turn it true and fire again.
     */
    public void setSubscriberPackage(SubscriberKit subscriberKit, SubscriberKit.SubscriberVideoStats otSubscriberVideoStats) {
        if (packSubscriber.containsKey(subscriberKit.getStream().getStreamId())) {
            SubscriberKit.SubscriberVideoStats lastPack = packSubscriber.get(subscriberKit.getStream().getStreamId());
            if (lastPack.videoPacketsReceived == otSubscriberVideoStats.videoPacketsReceived && lastPack.videoBytesReceived == otSubscriberVideoStats.videoBytesReceived) {
                // The stored snapshot is not replaced while counts stay equal, so this gap
                // measures the time since the counters last moved.
                if ((otSubscriberVideoStats.timeStamp - lastPack.timeStamp) >= TIMEOUT) {
                    // The alive check makes the stall callback fire once per stall rather than on
                    // every later sample.
                    if (streamAlive.get(subscriberKit.getStream().getStreamId())) {
                        streamAlive.put(subscriberKit.getStream().getStreamId(), false);
                        if (getCallback() != null) {
                            ApplicationClass.fileLogger.i(TAG, subscriberKit.getStream().getStreamId() + " " + isStreamHasVideo(subscriberKit.getStream().getStreamId()));
                            getCallback().statusChange(subscriberKit, isStreamHasVideo(subscriberKit.getStream().getStreamId()));
                        }
                    }
                } else {
                    streamAlive.put(subscriberKit.getStream().getStreamId(), true);
                }
            } else {
                packSubscriber.put(subscriberKit.getStream().getStreamId(), otSubscriberVideoStats);
                // This lookup needs a streamAlive entry whenever packSubscriber has the id; both
                // are added together below and removed together in onStreamDestroyed.
                if (!streamAlive.get(subscriberKit.getStream().getStreamId())) {
                    streamAlive.put(subscriberKit.getStream().getStreamId(), true);
                    if (getCallback() != null) {
                        ApplicationClass.fileLogger.i(TAG, subscriberKit.getStream().getStreamId() + " " + isStreamHasVideo(subscriberKit.getStream().getStreamId()));
                        getCallback().statusChange(subscriberKit, isStreamHasVideo(subscriberKit.getStream().getStreamId()));
                    }
                }
            }
        } else {
            streamAlive.put(subscriberKit.getStream().getStreamId(), true);
            packSubscriber.put(subscriberKit.getStream().getStreamId(), otSubscriberVideoStats);
        }
    }


    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void statusChange(SubscriberKit subscriberKit, boolean isAlive);
    }
}
