/*
 * Shows a pop-up that has no timer and stays visible until the layout calls removeNotification for
 * its type. It is kept as two separate static instances: one for TEACHER_TO_RETURN, and one for
 * SCREEN_SHARE_WAITING whose text is replaced with a screen-share message. The isShowing flag
 * keeps the layout's count moving by one per real add or remove.
 */
package com.torvotro.dc.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotro.dc.R;

public class TeacherToReturnNotification extends NotificationAbstract {

    private static final int ADD = 0;
    private static final int REMOVE = 1;

    private static TeacherToReturnNotification teacherToReturnNotification;
    /**
     * A second instance with its own view and isShowing flag, so both pop-ups can be visible at
     * the same time.
     */
    private static TeacherToReturnNotification waitToScreenNotification;

    private boolean isShowing = false;

    private View view;
    private TextView textView;

    private NotificationLayout notificationLayout;

    public TeacherToReturnNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.notification_teacher_to_return, null);
        textView = (TextView) view.findViewById(R.id.txt_alert);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_semibold.ttf"));
        this.notificationLayout = notificationLayout;
    }

    public static void removeInstance(){
        teacherToReturnNotification = null;
        // One call clears both instances, so after the layout's logout both are rebuilt on next
        // use.
        waitToScreenNotification = null;
    }

    public static TeacherToReturnNotification getInstance(Context context, NotificationLayout notificationLayout){
        if (teacherToReturnNotification == null){
            teacherToReturnNotification = new TeacherToReturnNotification(context, notificationLayout);
        }

        return teacherToReturnNotification;
    }

    public static TeacherToReturnNotification getScreenInstance(Context context, NotificationLayout notificationLayout){
        if (waitToScreenNotification == null){
            waitToScreenNotification = new TeacherToReturnNotification(context, notificationLayout);
            // Set only when the instance is created; it keeps this text until removeInstance drops
            // the instance.
            waitToScreenNotification.textView.setText("Teacher will be sharing the screen now");

        }

        return waitToScreenNotification;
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
        // Unlike the other pop-ups, removal uses the group passed in. That group must be the one
        // the view was added to and must be non-null while the view is visible; the layout passes
        // itself.
        removeAddNotification(null, viewGroup, REMOVE);
    }

    @Override
    public void showNotification(NotificationData data) {
        removeAddNotification(data, null, ADD);
    }

    private synchronized void removeAddNotification(NotificationData notificationData, ViewGroup viewGroup, int operation) {
        switch (operation) {
            case ADD:
                if (!isShowing) {


                    // No timer is started here, so the view keeps one of the layout's two slots
                    // until it is removed.
                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                }
                isShowing = true;
                break;

            case REMOVE:
                if (isShowing) {
                    viewGroup.removeView(view);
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
            removeNotification(notificationLayout);
        }
    };
}
