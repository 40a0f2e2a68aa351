/*
 * Shows the fixed "Teacher Joined" pop-up for about two seconds, using one shared instance per
 * layout. showNotification and removeNotification both go through removeAddNotification, where
 * isShowing makes each real add and each real remove report to the layout's count exactly once.
 * The delayed runnable hides the view through the layout rather than directly, so the layout also
 * promotes its next queued notification.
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

public class TeacherJoinedNotification extends NotificationAbstract {

    private static final int ADD = 0;
    private static final int REMOVE = 1;

    private static TeacherJoinedNotification teacherJoinedNotification;

    private boolean isShowing = false;

    private View view;
    private TextView textView;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the timer runs on that thread.
     */
    private Handler handler = new Handler();

    private NotificationLayout notificationLayout;

    public TeacherJoinedNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        // Reuses the user-joined layout resource; each instance inflates its own copy of the view.
        view = LayoutInflater.from(context).inflate(R.layout.notification_user_joined, null);
        textView = (TextView) view.findViewById(R.id.txt_alert);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_semibold.ttf"));
        this.notificationLayout = notificationLayout;
    }

    public static void removeInstance(){
        teacherJoinedNotification = null;
    }

    public static TeacherJoinedNotification getInstance(Context context, NotificationLayout notificationLayout){
        if (teacherJoinedNotification == null){
            teacherJoinedNotification = new TeacherJoinedNotification(context, notificationLayout);
        }

        return teacherJoinedNotification;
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
        // The group passed in is ignored; the view is removed from the layout given at
        // construction.
        removeAddNotification(null, null, REMOVE);
    }

    @Override
    public void showNotification(NotificationData data) {
        removeAddNotification(data, null, ADD);
    }

    private synchronized void removeAddNotification(NotificationData notificationData, ViewGroup viewGroup, int operation) {
        switch (operation) {
            case ADD:
                // A repeat show while visible does nothing and does not restart the two-second
                // timer.
                if (!isShowing) {
                    textView.setText("Teacher Joined");
                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                    handler.postDelayed(runnable, 2000);
                }
                isShowing = true;
                break;
            case REMOVE:
                // Cancelling first stops a pending timer from triggering a second removal through
                // the layout after a manual one.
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
            notificationLayout.removeNotification(NotificationData.Type.TEACHER_JOINED);
        }
    };
}
