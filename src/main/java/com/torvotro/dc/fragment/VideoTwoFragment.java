/*
 * Shows the teacher's and the own tile, and during a breakout a row of tiles for the room's other
 * members. show registers this as video listener and breakout callback, keeps the bars shown,
 * binds both fixed tiles and picks out the teacher's and the own subscriber from the dashboard's
 * list. Breakout start, rearrange and stop all rebuild the room row and set the teacher tile and
 * the teacher-to-return banner.
 */
package com.torvotro.dc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.opentok.android.Subscriber;
import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.notification.NotificationData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.BottomTopBarHandling;
import com.torvotro.dc.utils.HandlingVideo;
import com.torvotro.dc.utils.VideoView;

import java.util.List;

/**
 * The AV screen: the teacher's tile and the own tile, and during a breakout the tiles of the own
 * room, as BreakOutHelper decides.
 */
public class VideoTwoFragment extends VideoTilesFragment implements BreakOutHelper.BreakoutCallback {

    /**
     * Static, so it is shared by every instance: true from when a teacher stream is kept until
     * that stream drops.
     */
    public static boolean isTeacherAddedAlready;
    public Subscriber teachersubscriber, subscriber_self;
    private VideoView videoTeacher, videoSelf;
    private LinearLayout layoutBreakout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_two, container, false);
        // A new view gets a fresh map, so no tiles from a previous view stay mapped.
        tiles.clear();
        videoTeacher = view.findViewById(R.id.video_teacher);
        videoSelf = view.findViewById(R.id.video_self);
        layoutBreakout = view.findViewById(R.id.layout_breakout_users);
        show();
        Analytics.getInstance().sendScreenName(getContext(), Analytics.SCREEN_AV);
        return view;
    }

    private void show() {
        register();
        BreakOutHelper.getInstance().setCallback(this);
        BottomTopBarHandling.getInstance().bottomTopBar(BottomTopBarHandling.BOTTOM_BAR_STATE.SHOW_ALWAYS);
        // Before the view exists only the registrations happen; onCreateView calls show again.
        if (videoTeacher == null)
            return;
        UserData userData = userData();
        bindTile(videoTeacher, userData.getTeacherId());
        bindTile(videoSelf, userData.getUserId());
        // Streams received earlier are sorted into teacher and own subscriber.
        for (Subscriber subscriber : DashboardActivity.mSubscribers) {
            keepSubscriber(subscriber);
        }
        // A breakout already running is shown at once instead of waiting for its next callback.
        if (BreakOutHelper.getInstance().isBreakoutStarted())
            showUsers(BreakOutHelper.getInstance().getUserToShow(), BreakOutHelper.getInstance().isTeacherToShow());
    }

    private void keepSubscriber(Subscriber subscriber) {
        // Only teacher and own streams are kept; any other user type is ignored here.
        switch (userData().getUserType(subscriber)) {
            case TEACHER:
                teachersubscriber = subscriber;
                isTeacherAddedAlready = true;
                break;
            case SELF:
                subscriber_self = subscriber;
                break;
        }
    }

    public void remove() {
        unregister();
        BreakOutHelper.getInstance().removeCallback(this);
    }

    /**
     * Called right after the fragment is committed, so its view may not exist yet.
     */
    public void add(DashboardActivity dashboardActivity) {
        show();
    }

    @Override
    public void onStreamReceive(Subscriber subscriber) {
        super.onStreamReceive(subscriber);
        keepSubscriber(subscriber);
    }

    @Override
    public void onStreamDrop(Subscriber subscriber) {
        super.onStreamDrop(subscriber);
        // Compared by reference, so only the exact kept subscriber is forgotten.
        if (subscriber == teachersubscriber) {
            teachersubscriber = null;
            isTeacherAddedAlready = false;
        } else if (subscriber == subscriber_self) {
            subscriber_self = null;
        }
    }

    @Override
    public void userJoined(String mOptUserID) {
    }

    @Override
    public void start(List<String> user, boolean isTeacher) {
        showUsers(user, isTeacher);
    }

    @Override
    public void rearrangeUsers(List<String> user, boolean isTeacher) {
        showUsers(user, isTeacher);
    }

    @Override
    public void stop(List<String> user, boolean isTeacher) {
        showUsers(user, isTeacher);
    }

    @Override
    public void onUserChange() {
    }

    /**
     * Shows the room's other members; the teacher's tile shows unless a breakout keeps the teacher
     * away, which the teacher-to-return banner tells.
     */
    private void showUsers(List<String> user, boolean isTeacher) {
        if (layoutBreakout == null)
            return;
        // The row's tiles are taken out of the map before the row is emptied, so the teacher's and
        // own tiles stay mapped.
        for (int i = 0; i < layoutBreakout.getChildCount(); i++) {
            tiles.values().remove(layoutBreakout.getChildAt(i));
        }
        layoutBreakout.removeAllViews();
        boolean started = BreakOutHelper.getInstance().isBreakoutStarted();
        // In a breakout room the others' video is kept on, so their tiles get it; otherwise only
        // the teacher's and the own video is received here.
        HandlingVideo.getInstance(getActivity()).streamEnableOnlyPeopleScreen(started && BreakOutHelper.getInstance().isSelfUserInBreakout());
        if (started) {
            for (String id : user) {
                // The own id is skipped because videoSelf already shows it.
                if (id.equalsIgnoreCase(userData().getUserId()))
                    continue;
                VideoView tile = new VideoView(getContext());
                // Width 0 and weight 1 give every room tile an equal share of the row.
                layoutBreakout.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                bindTile(tile, id);
            }
        }
        // Not started: teacher shown; started and isTeacher true: shown; started and false: hidden
        // with the banner.
        boolean teacherShown = !started || isTeacher;
        videoTeacher.setVisibility(teacherShown ? View.VISIBLE : View.GONE);
        // Guarded because there may be no dashboard to hold the banner.
        if (DashboardActivity.activity != null) {
            if (teacherShown)
                DashboardActivity.activity.notificationLayout.removeNotification(NotificationData.Type.TEACHER_TO_RETURN);
            else
                DashboardActivity.activity.notificationLayout.addNotification(NotificationData.Type.TEACHER_TO_RETURN, "", 0f);
        }
    }
}
