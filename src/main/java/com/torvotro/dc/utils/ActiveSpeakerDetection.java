/*
 * Picks the loudest speaker currently marked active from per-stream audio samples and reports it
 * through ActiveSpeakerListener. getActiveSpeaker stores each sample in a map keyed by stream name
 * and flips that stream's active flag by timing rules. notifyOrRemove then scans the whole map and
 * calls notify with the winner, or remove when no stream is active. streamDestroy resets one
 * stream and rescans the same way. notifyActiveSpeaker uses the snackbar and user data set by
 * getActiveSpeakerInstance, so that method must run first.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.view.View;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.model.UserData;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActiveSpeakerDetection {
    private static final String TAG = ActiveSpeakerDetection.class.getSimpleName();
    /**
     * Compared against the level stored from the previous sample, not the incoming one.
     */
    private final float ACTIVE_LEVEL = 0.2f;
    public SnackbarActiveSpeaker snackbarActiveSpeaker;
    public UserData userData;
    private static ActiveSpeakerDetection ourInstance;
    /**
     * Entries are added on a stream's first sample and are only reset by streamDestroy, never
     * removed.
     */
    private HashMap<String, SpeakerData> activeSpeaker = new HashMap<>();
    private ActiveSpeakerListener activeSpeakerListener;
    private Activity activity;
    private View groupView;

    /**
     * Sets the snackbar, user data, activity and view on the shared static instance and returns
     * it.
     */
    public ActiveSpeakerDetection getActiveSpeakerInstance(Activity activity, View groupView) {
        // The instance is created only on the first call, so the speaker map and listener carry
        // over when later screens call this again.
        if (ourInstance == null) {
            ourInstance = new ActiveSpeakerDetection();
        }

        ourInstance.snackbarActiveSpeaker = new SnackbarActiveSpeaker(groupView, activity);
        ourInstance.userData = ((ApplicationClass) activity.getApplication()).getUserDataInstance();

        ourInstance.activity = activity;
        ourInstance.groupView = groupView;

        return ourInstance;
    }

    public void setListener(ActiveSpeakerListener activeSpeakerListener) {
        this.activeSpeakerListener = activeSpeakerListener;
    }

    /**
     * Decisions use the level stored from the previous call, and the incoming level is only stored
     * at the end. Example: a stream is created at t=0 with level 0. A 0.5 sample at t=500 changes
     * nothing but is stored. A 0.6 sample at t=1200 sees a stored 0.5 above 0.2, 0.6 not lower,
     * and 1200 ms since the stamp, so the stream turns active and its stamp becomes 1200.
     */
    public synchronized void getActiveSpeaker(final String name, float audioLevel) {
        long currentTimeStamp = (new Date()).getTime();
        // find the speaker from the hashmap
        SpeakerData speakerData;
        // A new stream starts with level 0 and the current time, so its first sample can never
        // activate it.
        if (activeSpeaker.containsKey(name)) {
            speakerData = activeSpeaker.get(name);
        } else {
            // if not add to the hash map
            speakerData = addActiveSpeaker(name, currentTimeStamp, 0.0f);
        }


        if (speakerData.getActiveAudioLevel() > ACTIVE_LEVEL) {
            if (speakerData.isActive()) {
                // set the time stamp, so a pause is timed from the last loud sample
                speakerData.setActiveSpeakerTimeStamp(currentTimeStamp);
            } else {
                // check the audioLevel with activeSpeakerData's audioLevel
                if (audioLevel >= speakerData.getActiveAudioLevel()) {
                    //Check time difference
                    long diffTime = (currentTimeStamp - speakerData.getActiveSpeakerTimeStamp());
                    // The stamp of an inactive stream moves only on creation or after a quiet
                    // spell, so the one-second wait is timed from those events.
                    if (diffTime > 1000) {
                        // set active speaker
                        activeSpeaker.get(name).setActive(true);
                        speakerData.setActiveSpeakerTimeStamp(currentTimeStamp);
                    }
                }
            }
        } else if (speakerData.getActiveAudioLevel() <= ACTIVE_LEVEL) {
            // inside speaker timeStamp is set. check the time. If greater than 3 sec remove him.
            long diffTime = (currentTimeStamp - speakerData.getActiveSpeakerTimeStamp());
            // This runs for active and inactive streams alike; more than three seconds after the
            // stamp, the flag is cleared and the stamp restarts, which also restarts the wait
            // before reactivation.
            if (diffTime > 3000) {
                // unset active speaker
                activeSpeaker.get(name).setActive(false);
                speakerData.setActiveSpeakerTimeStamp(currentTimeStamp);
            }
        }
        // Stores the incoming level for the next call and passes the existing stamp back
        // unchanged.
        addActiveSpeaker(name, speakerData.getActiveSpeakerTimeStamp(), audioLevel);
        notifyOrRemove();
    }

    /**
     * show is only called when the snackbar is not already visible; the name shown is looked up
     * through user data.
     */
    public void notifyActiveSpeaker(String name, float audioLevel) {
        snackbarActiveSpeaker.setAudioMeterValue(audioLevel);
        snackbarActiveSpeaker.setText(userData.getFirstName(name));
        if (!snackbarActiveSpeaker.isShown())
            snackbarActiveSpeaker.show();
    }

    public void removeActiveSpeaker() {
        if (snackbarActiveSpeaker != null)
            snackbarActiveSpeaker.hide();
    }

    /**
     * Unknown names are ignored; a known stream keeps its entry but becomes inactive with level 0,
     * and the listener is updated in both cases.
     */
    public void streamDestroy(String streamName) {
        if (activeSpeaker.containsKey(streamName)) {
            activeSpeaker.get(streamName).setActive(false);
            activeSpeaker.get(streamName).setActiveAudioLevel(0.0f);
        }
        notifyOrRemove();
    }

    /**
     * Nothing is reported when no listener has been set.
     */
    private void notifyOrRemove() {
        SpeakerData data = getActiveSpeaker();
        if (data == null) {
            if (activeSpeakerListener != null) {
                activeSpeakerListener.remove();
            }
        } else {
            if (activeSpeakerListener != null) {
                activeSpeakerListener.notify(data.getActiveSpeakerName(), data.getActiveAudioLevel());
            }
        }
    }

    /**
     * Updates the existing entry in place or creates and stores a new one, setting name, stamp and
     * level in both cases.
     */
    private SpeakerData addActiveSpeaker(String streamName, long currentTimeStamp, float audioLevel) {
        SpeakerData speakerData;
        if (activeSpeaker.containsKey(streamName)) {
            speakerData = activeSpeaker.get(streamName);
            speakerData.setActiveSpeakerName(streamName);
            speakerData.setActiveSpeakerTimeStamp(currentTimeStamp);
            speakerData.setActiveAudioLevel(audioLevel);
        } else {
            speakerData = new SpeakerData();
            speakerData.setActiveSpeakerName(streamName);
            speakerData.setActiveSpeakerTimeStamp(currentTimeStamp);
            speakerData.setActiveAudioLevel(audioLevel);
            activeSpeaker.put(streamName, speakerData);
        }

        return speakerData;
    }

    /**
     * Returns the active entry with the highest stored level, or null if none is active; on equal
     * levels the first one met in HashMap iteration order wins, and that order is not defined.
     */
    private SpeakerData getActiveSpeaker() {
        SpeakerData speakerData = null;
        for (Map.Entry<String, SpeakerData> entry : activeSpeaker.entrySet()) {
            if (speakerData == null) {
                if (entry.getValue().isActive()) {
                    speakerData = entry.getValue();
                }
                continue;
            }
            if (entry.getValue().isActive()) {
                if (speakerData.getActiveAudioLevel() < entry.getValue().getActiveAudioLevel()) {
                    speakerData = entry.getValue();
                }
            }
        }
        return speakerData;
    }

    public interface ActiveSpeakerListener {
        public void notify(String name, float audioLevel);

        public void remove();
    }

    class SpeakerData {
        private long activeSpeakerTimeStamp;
        private float activeAudioLevel = 0;
        private String activeSpeakerName = "";
        private boolean isActive = false;

        public long getActiveSpeakerTimeStamp() {
            return activeSpeakerTimeStamp;
        }

        public void setActiveSpeakerTimeStamp(long speakerTimeStamp) {
            this.activeSpeakerTimeStamp = speakerTimeStamp;
        }

        public float getActiveAudioLevel() {
            return activeAudioLevel;
        }

        public void setActiveAudioLevel(float activeAudioLevel) {
            this.activeAudioLevel = activeAudioLevel;
        }

        public String getActiveSpeakerName() {
            return activeSpeakerName;
        }

        public void setActiveSpeakerName(String speakerName) {
            this.activeSpeakerName = speakerName;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }
    }
}
