/*
 * Keeps one shared countdown of the time left before a session starts. setWaitTime stores a value
 * and restarts a CountDownTimer whose ticks overwrite waitTime about once a second, so getWaitTime
 * returns a value that shrinks over time and is set to 0 at the end. stopTimer cancels the
 * countdown and sets the value to 0.
 */
package com.torvotro.dc.utils;

import android.os.CountDownTimer;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.model.UserData;

public class WaitTimeToSessionStart {

    private long waitTime;
    CountDownTimer calculateWaitTime;
    UserData userData;
    private static WaitTimeToSessionStart waitTimeToSessionStart;

    public WaitTimeToSessionStart() {

    }

    public void stopTimer() {
        if (calculateWaitTime != null)
            calculateWaitTime.cancel();
        // Zeroed so that getWaitTime reports 0 once the timer is stopped.
        waitTime = 0;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
        calculateRemainingTime();
    }

    /**
     * Creates the shared instance on first call, but the public constructor still allows separate
     * ones.
     */
    public static WaitTimeToSessionStart getInstance() {
        if (waitTimeToSessionStart == null)
            waitTimeToSessionStart = new WaitTimeToSessionStart();
        return waitTimeToSessionStart;
    }

    /**
     * Cancels any running timer before starting a new one so only one updates waitTime.
     */
    private void calculateRemainingTime() {
        userData = ApplicationClass.getInstance().getUserDataInstance();
        if (calculateWaitTime != null)
            calculateWaitTime.cancel();

        // Unless the value passed in is -1 or the user is unavailable, it is replaced by the wait
        // time that UserData reports.
        if (waitTime != -1 && !userData.isUnAvailable()) {
            waitTime = userData.getWaitTimeLeft();
        }

        // Counts down from waitTime in 1000 ms steps; for example 5000 gives ticks near 4000,
        // 3000, 2000 and 1000, then onFinish sets 0.
        calculateWaitTime = new CountDownTimer(waitTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                waitTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                waitTime = 0;
                cancel();
            }
        }.start();
    }

}
