/*
 * Sends screen views and tap events to Google Analytics through one shared tracker. getInstance
 * creates the singleton once and runs init. init gets GoogleAnalytics for the application instance
 * and then the tracker built from the global_tracker XML config. Both send methods use that
 * tracker.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvotro.dc.R;
import com.torvotro.dc.app.ApplicationClass;

public class Analytics {
    public static final String SCREEN_LOGIN = "Screen_Login";
    public static final String SCREEN_WELCOME = "Screen_Welcome";
    public static final String SCREEN_SCHEDULE = "Screen_Schedule";
    public static final String SCREEN_WHITEBOARD = "Screen_Whiteboard";

    public static final String SCREEN_AV = "Screen_Av";
    public static final String SCREEN_SETTINGS = "Screen_Settings";
    public static final String SCREEN_ABOUT = "Screen_About";
    public static final String SCREEN_SESSION_END = "Screen_Session_End";
    public static final String SCREEN_FORCE_UPDATE = "Force_Update";

    public static final String TOGGLE_MICROPHONE = "Toggle Microphone";
    public static final String TOGGLE_CAMERA = "Toggle Camera";
    public static final String HAND_RAISE = "Hand Raise";
    public static final String ADD_ANNOTATION = "Add Annotation";
    public static final String SCREEN_GUIDE = "Screen_Guide";
    public static final String ADD_NEW_WHITEBOARD = "Add New Whiteboard";
    public static final String CLOSE_WHITEBOARD = "Close Whiteboard";
    public static final String SHARE_SCREEN = "Share Screen";
    public static final String ADVANCE_SLIDE_ANIMATION = "Advance Slide Animation";
    public static final String MUTE_ALL = "Mute All";
    public static final String FORCE_LOGOUT = "Force logout";
    public static final String REMOTE_MICROPHONE_TOGGLE = "Remote Microphone Toggle";
    public static final String SCREEN_TEXT_CHAT = "Screen_Textchat";
    public static final String SCREEN_TEXT_CHAT_LIST = "Screen_Textchat_list";
    public static final String SCREEN_MUS = "Screen_Mus";
    public static final String SCREEN_SHARE = "Screen_Share";
    public static final String SCREEN_SPLASH = "Screen_Splash";
    private static final String TAG = Analytics.class.getSimpleName();
    /**
     * Log or request TRACKING to Analytics
     */
    private static Analytics analytics;
    private Context mContext;
    public GoogleAnalytics sAnalytics;
    private Tracker mTracker;
    private Activity activity;

    private Analytics() {
    }

    public static Analytics getInstance() {
        if (analytics == null) {
            analytics = new Analytics();
            analytics.init();
        }
        return analytics;
    }


    // Store user interaction action. Send tap for reference. Tap means clicked.
    public enum Action {
        /**
         * Its constant name, TAP, is the text sendEvent sends as the event action.
         */
        TAP
    }

    // Store category name.You have two category if you want to store any user interaction then use USER_INTERACTION.
    // Else one more type if you want to store a value for annotation display state.
    public enum Category {
        /**
         * Sent as the event category exactly as spelled here, so renaming a constant changes the
         * reported category.
         */
        USER_INTERACTION,
        ANNOTAION_TOOL
    }

    /**
     * sAnalytics must be set before getDefaultTracker, which uses it to create the tracker.
     */
    private void init() {
        sAnalytics = GoogleAnalytics.getInstance(ApplicationClass.getInstance());
        mTracker = getDefaultTracker();
    }

    public void sendScreenName(Context mContext, String screenName) {
        Log.i(TAG, "Setting screen name: " + screenName);
        // The screen name stays on the tracker and is carried by this hit and later ones until
        // changed, so it must be set before the screen view is sent.
        mTracker.setScreenName(screenName);

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Category and action are sent as their constant names, for example USER_INTERACTION and TAP,
     * with target as the label.
     */
    public void sendEvent(Context mContext, Category category, Action action, String target) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category.toString())
                .setAction(action.toString())
                .setLabel(target)
                .build());
    }

    /**
     * Creates the tracker only when none exists, so repeated calls return the same tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

}
