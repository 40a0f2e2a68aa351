/*
 * Shows the teacher-mute pop-up, one shared instance per layout, and keeps it visible until two
 * seconds after the latest mute event. showNotification and removeNotification both pass through
 * removeAddNotification, where isShowing makes the layout's count move by one on each real add and
 * remove. Expiry goes through the layout's removeNotification, so the layout can promote its next
 * queued notification.
 */
package com.torvotro.dc.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotro.dc.R;

public class TeacherMuteNotification extends NotificationAbstract {

    private static final int ADD = 0;
    private static final int REMOVE = 1;

    private static TeacherMuteNotification teacherMuteNotification;

    private boolean isShowing = false;

    private View view;
    private TextView textView;

    private Handler handler = new Handler();
    private int noUserJoined = 0;

    private NotificationLayout notificationLayout;

    public TeacherMuteNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        // The text comes from the inflated layout; nothing here sets it.
        view = LayoutInflater.from(context).inflate(R.layout.notification_teacher_mute, null);
        textView = (TextView) view.findViewById(R.id.txt_alert);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_semibold.ttf"));
        this.notificationLayout = notificationLayout;
    }

    public static void removeInstance(){
        teacherMuteNotification = null;
    }

    public static TeacherMuteNotification getInstance(Context context, NotificationLayout notificationLayout){
        if (teacherMuteNotification == null){
            teacherMuteNotification = new TeacherMuteNotification(context, notificationLayout);
        }

        return teacherMuteNotification;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void removeNotification(ViewGroup viewGroup) {
        removeAddNotification(null, null, REMOVE);
    }

    @Override
    public void showNotification(NotificationData data) {
        removeAddNotification(data, null, ADD);
    }

    private synchronized void removeAddNotification(NotificationData notificationData, ViewGroup viewGroup, int operation) {
        switch (operation) {
            case ADD:
                if (!isShowing) {


                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                    handler.postDelayed(runnable, 2000);
                } else {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 2000);
                }
                isShowing = true;
                break;

            case REMOVE:
                // Cancelled before hiding so that a pending expiry cannot call the layout again
                // after a manual removal.
                handler.removeCallbacks(runnable);
                if (isShowing) {
                    notificationLayout.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }

                isShowing = false;
                break;

            default:
                break;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Calls the layout rather than this object's own remove, so the next queued
            // notification can take the freed slot.
            notificationLayout.removeNotification(NotificationData.Type.TEACHER_MUTE);
        }
    };
}
