/*
 * Process-wide singleton, published in onCreate before logger setup and callback registration. It
 * lazily builds and then caches the session UserData, the Volley queue and three asset fonts;
 * SharedPreference wrappers are made fresh on each call. Requests carry a tag so
 * cancelPendingRequests can drop a group, and a crash is written out through FileLogger.
 */
package com.torvotro.dc.app;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torvotro.dc.log.FileLogger;
import com.torvotro.dc.log.LogApplication;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.ApplicationLifeCycleCallback;
import com.torvotro.dc.utils.SharedPreference;

import java.io.IOException;

/**
 * The app's Application: it holds the file logger, the shared session data, the Volley queue and
 * the fonts, and hands a crash to the file logger.
 */
public class ApplicationClass extends LogApplication {

    public static String TAG = ApplicationClass.class.getSimpleName();
    /**
     * Stays null if FileLogger.getInstance throws IOException, so readers must allow for null.
     */
    public static FileLogger fileLogger;
    private static ApplicationClass instance;
    private UserData userData;
    private RequestQueue requestQueue;
    private Typeface typeface, bold, semiBold;

    public static ApplicationClass getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from here on, such as ConnectivityReceiver, can call
        // getInstance.
        instance = this;
        try {
            fileLogger = FileLogger.getInstance(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        registerActivityLifecycleCallbacks(ApplicationLifeCycleCallback.getInstance());
        registerComponentCallbacks(ApplicationLifeCycleCallback.getInstance());
    }

    @Override
    public void onCrash(Thread t, Throwable ex) {
        try {
            // An IOException while writing the crash log is only printed.
            FileLogger.onCrash(this, t, ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One session data object is kept until removeUserData, so every screen and helper shares it.
     */
    public UserData getUserDataInstance() {
        if (userData == null) {
            userData = new UserData();
        }
        return userData;
    }

    public void removeUserData() {
        // The next getUserDataInstance call creates a fresh, empty object, while references held
        // elsewhere keep the old one.
        userData = null;
    }

    public SharedPreference getSharedPreferenceInstance(Context context) {
        // A new wrapper on each call; nothing is cached.
        return new SharedPreference(context);
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built from the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class TAG; addToRequestQueue(req, "") tags the
        // request "ApplicationClass".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request the queue is null and there is nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            // Loaded from assets once, then reused on later calls.
            typeface = Typeface.createFromAsset(getAssets(), "fonts/proximanova_reg.ttf");
        }
        return typeface;
    }

    public Typeface getBold() {
        if (bold == null) {
            bold = Typeface.createFromAsset(getAssets(), "fonts/proximanova_bold.ttf");
        }
        return bold;
    }

    public Typeface getTypefaceSemiBold() {
        if (semiBold == null) {
            semiBold = Typeface.createFromAsset(getAssets(), "fonts/proximanova_semibold.ttf");
        }
        return semiBold;
    }

    public Typeface getTypefaceRoboto() {
        // Not cached; each call asks Typeface.create again.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
