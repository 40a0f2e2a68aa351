/*
 * Keeps the last requested state of the top and bottom bars in a shared singleton and forwards it
 * to a single Trigger. triggerBottomBar replays that stored state. triggerFromActivity turns a
 * state into the matching DashboardActivity call.
 */
package com.torvotro.dc.utils;

import com.torvotro.dc.activity.DashboardActivity;

import java.util.logging.Handler;

public class BottomTopBarHandling {
    private BOTTOM_BAR_STATE state;

    private Trigger trigger;
    private Handler handler;

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public static BottomTopBarHandling getInstance() {
        if (bottomTopBarHandling == null) {
            bottomTopBarHandling = new BottomTopBarHandling();
        }
        return bottomTopBarHandling;
    }

    private static BottomTopBarHandling bottomTopBarHandling;

    public void bottomTopBar(BOTTOM_BAR_STATE bottomBarState) {
        // The state is stored before forwarding, so a later replay works even if no trigger was
        // set at the time.
        state = bottomBarState;
        if (trigger != null) trigger.trigger(bottomBarState);
    }

    /**
     * Before any bottomTopBar call the stored state is null, and the trigger receives null.
     */
    public void triggerBottomBar() {
        bottomTopBar(state);
    }

    public void triggerFromActivity(DashboardActivity activity, BOTTOM_BAR_STATE bottomBarState) {
        // A null state throws NullPointerException at the switch.
        switch (bottomBarState) {
            case AUTO_HIDE:
                activity.autoHideTopBottomBar();
                break;
            case SHOW_ALWAYS:
                activity.hideTopBottomBar(false);
                break;
            case HIDE:
                activity.hideTopBottomBar(true);
                break;
        }
        return;
    }

    public interface Trigger {
        void trigger(BOTTOM_BAR_STATE bottomBarState);
    }

    public enum BOTTOM_BAR_STATE {
        AUTO_HIDE, SHOW_ALWAYS, HIDE
    }
}
