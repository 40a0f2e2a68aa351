/*
 * Turns resume and pause of a fixed set of screens into foreground and background calls on
 * registered AppLifecycle listeners. Events caused by moving between those screens inside the app
 * are skipped. Navigation code calls userInteraction with both screens, which flags them by simple
 * class name. The next resume or pause of each flagged screen is swallowed and clears its flag.
 * Screens outside the list never produce calls.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.torvotro.dc.activity.AboutActivity;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.ScheduleActivity;
import com.torvotro.dc.activity.SettingsMenu;
import com.torvotro.dc.guide.GuideActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ApplicationLifeCycleCallback implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {


    private static String TAG = ApplicationLifeCycleCallback.class.getSimpleName();
    private static ApplicationLifeCycleCallback instance;
    /**
     * These are the simple class names of the tracked screens, matched against activities without
     * regard to case.
     */
    private String[] activityToMaintain = {DashboardActivity.class.getSimpleName(), GuideActivity.class.getSimpleName(), SettingsMenu.class.getSimpleName(), AboutActivity.class.getSimpleName(), ScheduleActivity.class.getSimpleName()};

    /**
     * One-shot flag per screen, set by userInteraction and cleared by the next lifecycle event it
     * suppresses.
     */
    private HashMap<String, Boolean> userInteracted = new HashMap<>();
    private HashMap<String, Boolean> activityStatus = new HashMap<>();


    private ApplicationLifeCycleCallback() {
    }

    /**
     * The first call fills both maps with false for every tracked name, so later lookups of those
     * names always find a value.
     */
    public static ApplicationLifeCycleCallback getInstance() {
        if (instance == null) {
            instance = new ApplicationLifeCycleCallback();
            for (String value : Arrays.asList(instance.activityToMaintain)) {
                instance.userInteracted.put(value, false);
                instance.activityStatus.put(value, false);
            }
        }
        return instance;
    }

    /**
     * Sets every tracked screen's flags back to false, which drops any pending suppression.
     */
    public void remove() {
        for (String value : Arrays.asList(instance.activityToMaintain)) {
            instance.userInteracted.put(value, false);
            instance.activityStatus.put(value, false);
        }
    }

    public interface AppLifecycle {
        void foreground();

        void background();
    }

    /**
     * not used
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * not used
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Called when the particular activity was resumed.
     * Calls the foreground method of the callbacks unless the change came from a user interaction.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed " + activity.getClass().getSimpleName());
        if (checkCanTrigger(activity)) {
            // Listeners run in the order they were added, and one added twice is called twice.
            for (AppLifecycle appListener : callback) {
                appListener.foreground();
            }
        }
    }

    /**
     * Called when the activity was moved to background.
     * Calls the background method of the callbacks unless the change came from a user interaction.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused " + activity.getClass().getSimpleName());
        if (checkCanTrigger(activity)) {
            for (AppLifecycle appListener : callback) {
                appListener.background();
            }
        }
    }

    /**
     * not used
     */
    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * not used
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * not used
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {

    }

    // Will keep the callback classes.
    private List<AppLifecycle> callback = new ArrayList<>();

    public void addCallback(AppLifecycle appLifecycle) {
        Log.d(TAG, "addCallback " + appLifecycle.getClass().getSimpleName());
        callback.add(appLifecycle);
    }


    /**
     * Removes one matching entry per call, so a listener added twice needs two removals.
     */
    public void removeCallback(AppLifecycle appLifecycle) {
        callback.remove(appLifecycle);
    }


    /**
     * Example: moving from DashboardActivity to SettingsMenu with both passed here flags both
     * screens. The dashboard's pause and the settings screen's resume are then swallowed. A later
     * pause of the settings screen, such as on leaving the app, reaches the listeners as
     * background. Nothing is flagged if either argument is null.
     */
    public void userInteraction(Activity activity1, Activity activity2) {
        if (activity1 != null && activity2 != null) {
            Log.d(TAG, "userInteraction " + activity1.getClass().getSimpleName() + " " + activity2.getClass().getSimpleName());
            userInteracted.put(activity1.getClass().getSimpleName(), true);
            userInteracted.put(activity2.getClass().getSimpleName(), true);
        }
    }

    /**
     * Returns true only for a tracked screen with no pending flag; a flagged screen returns false
     * once and its flag is cleared.
     */
    private boolean checkCanTrigger(Activity activity) {
        if (checkHasClass(activity)) {
            // Only tracked names reach this lookup, and getInstance stored a value for each, so
            // the unboxing always reads a Boolean.
            if (userInteracted.get(activity.getClass().getSimpleName())) {
                userInteracted.put(activity.getClass().getSimpleName(), false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Matching is by simple name only, so classes with the same simple name in different packages
     * count as the same screen.
     */
    private boolean checkHasClass(Object object) {
        for (int i = 0; i < activityToMaintain.length; i++) {
            if (activityToMaintain[i].equalsIgnoreCase(object.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }
}
