/*
 * Shows the teacher's shared screen on a single tile and keeps a waiting banner in step with
 * whether the teacher's stream has been received. show makes this the activity's video listener,
 * sets the bars to auto-hide and binds the tile to the teacher's id; stream receive and drop
 * events then update both tile and banner. remove drops the listener and the banner.
 */
package com.torvotro.dc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.opentok.android.Subscriber;
import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.notification.NotificationData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.BottomTopBarHandling;
import com.torvotro.dc.utils.VideoView;

/**
 * The teacher's shared screen, taken from the teacher's stream; until that stream is there a
 * banner says the teacher will be sharing.
 */
public class ScreenShareFragment extends VideoTilesFragment {

    private VideoView videoScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_share, container, false);
        videoScreen = view.findViewById(R.id.video_screen);
        // A tap brings the hidden bars back for a while.
        videoScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomTopBarHandling.getInstance().triggerBottomBar();
            }
        });
        show();
        Analytics.getInstance().sendScreenName(getContext(), Analytics.SCREEN_SHARE);
        return view;
    }

    private void show() {
        register();
        BottomTopBarHandling.getInstance().bottomTopBar(BottomTopBarHandling.BOTTOM_BAR_STATE.AUTO_HIDE);
        // Before the view exists only the listener and bar mode are set; onCreateView calls show
        // again.
        if (videoScreen == null)
            return;
        // Cleared so the teacher's tile is the only one that receives events.
        tiles.clear();
        bindTile(videoScreen, userData().getTeacherId());
        updateWaiting();
    }

    private void updateWaiting() {
        boolean hasScreen = false;
        // A stream counts as the teacher's when its name equals the teacher id ignoring case.
        for (Subscriber subscriber : DashboardActivity.mSubscribers) {
            if (subscriber.getStream().getName().equalsIgnoreCase(userData().getTeacherId()))
                hasScreen = true;
        }
        if (hasScreen)
            DashboardActivity.activity.notificationLayout.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING);
        else
            DashboardActivity.activity.notificationLayout.addNotification(NotificationData.Type.SCREEN_SHARE_WAITING, "", 0f);
    }

    public void remove() {
        unregister();
        // Guarded because remove can run when no dashboard is set.
        if (DashboardActivity.activity != null)
            DashboardActivity.activity.notificationLayout.removeNotification(NotificationData.Type.SCREEN_SHARE_WAITING);
    }

    /**
     * Called right after the fragment is committed, so its view may not exist yet.
     */
    public void add() {
        show();
    }

    @Override
    public void onStreamReceive(Subscriber subscriber) {
        // The base class updates the tile first, then the banner is checked against the updated
        // subscriber list.
        super.onStreamReceive(subscriber);
        updateWaiting();
    }

    @Override
    public void onStreamDrop(Subscriber subscriber) {
        super.onStreamDrop(subscriber);
        updateWaiting();
    }

    @Override
    public void userJoined(String mOptUserID) {
    }
}
