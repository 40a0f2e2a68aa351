package com.torvotro.dc.log;

import android.app.Application;

/**
 * Override this class. And extends your application with it. It will handle crash, and save the log on file.
 */
public abstract class LogApplication extends Application {

    private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;


    @Override
    public void onCreate() {
        super.onCreate();
        // Saves the previous handler so crashes still reach it after onCrash runs.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);
    }

    /**
     * Override this method to handle to crash. It is called before the default handler.
     *
     * @param t  // Thread
     * @param ex //Throwable
     */
    public abstract void onCrash(Thread t, Throwable ex);

    private Thread.UncaughtExceptionHandler mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            onCrash(thread, ex);
            // Forwarding lets the default handler still end the process after logging; a null
            // saved handler would throw here.
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    };

}
