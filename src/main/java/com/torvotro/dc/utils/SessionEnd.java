package com.torvotro.dc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down the time left in the session on the main looper and tells the listener when it runs
 * out. Each setLeftTime restarts the countdown; 0 means the session has already ended, so nothing
 * is scheduled.
 */
public class SessionEnd {

    private static SessionEnd sessionEnd;
    /**
     * The main looper, so sessionEnded always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionEndListener listener;
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is read when the time runs out, so a later setListener still receives
            // the end; with none set, the end is dropped.
            if (listener != null) {
                listener.sessionEnded();
            }
        }
    };

    /**
     * Lazily created singleton; the check and assignment are not synchronized.
     */
    public static SessionEnd getInstance() {
        if (sessionEnd == null)
            sessionEnd = new SessionEnd();
        return sessionEnd;
    }

    /**
     * @param leftTime seconds left in the session, as the session JSON's timeLeft
     */
    public void setLeftTime(int leftTime) {
        // Removing first keeps an earlier countdown from firing as well; a value of 0 or less only
        // cancels.
        handler.removeCallbacks(endRunnable);
        if (leftTime > 0) {
            // 1000L keeps the product a long, e.g. 90 gives 90,000 ms; an int product overflows
            // above 2,147,483 seconds.
            handler.postDelayed(endRunnable, leftTime * 1000L);
        }
    }

    public void setListener(SessionEndListener listener) {
        this.listener = listener;
    }

    public interface SessionEndListener {
        void sessionEnded();
    }
}
