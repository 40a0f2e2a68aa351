package com.torvotro.dc.utils;

import android.os.SystemClock;

/**
 * Process-wide server clock in epoch milliseconds. After setServerTime it keeps running with the
 * device's elapsed time, so device clock changes do not affect it; before any set it is the device
 * time.
 */
public class ServerTime {

    private static ServerTime serverTimeInstance;
    private boolean isSet = false;
    private boolean running = false;
    private long serverTime;
    /**
     * elapsedRealtime keeps counting through deep sleep and is unaffected by changes to the device
     * clock.
     */
    private long setAtElapsed;

    /**
     * Lazily created singleton; the check and assignment are not synchronized.
     */
    public static ServerTime getInstance() {
        if (serverTimeInstance == null)
            serverTimeInstance = new ServerTime();
        return serverTimeInstance;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        setAtElapsed = SystemClock.elapsedRealtime();
        isSet = true;
        running = true;
    }

    /**
     * Freezes the clock at its current value until the next setServerTime.
     */
    public void stopTimer() {
        if (running) {
            // The clock is read before running is cleared, so the frozen value includes the time
            // elapsed since the set. Before any set, running is false and nothing changes.
            serverTime = getServerTime();
            running = false;
        }
    }

    public long getServerTime() {
        if (!isSet) {
            return System.currentTimeMillis();
        }
        if (!running) {
            return serverTime;
        }
        // E.g. set to 1,000,000 at elapsed 5,000; at elapsed 8,000 this returns 1,003,000.
        return serverTime + (SystemClock.elapsedRealtime() - setAtElapsed);
    }
}
