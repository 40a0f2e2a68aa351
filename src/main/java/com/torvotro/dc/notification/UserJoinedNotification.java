/*
 * Shows who joined the session and folds several joins into one pop-up. The first show names the
 * user. Each later show while visible raises noUserJoined and switches the text to a count, and
 * each show restarts a two-second timer. Expiry hides the view through the layout, which resets
 * the count and lets the next queued notification in. update() raises the count without showing
 * anything, for joins that the layout folded into an already queued entry.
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

public class UserJoinedNotification extends NotificationAbstract {

    private static final int ADD = 0;
    private static final int REMOVE = 1;

    private static UserJoinedNotification userJoinedNotification;

    private boolean isShowing = false;

    private View view;
    private TextView textView;

    private Handler handler = new Handler();
    /**
     * Number of joins the current pop-up stands for; reset to zero on every REMOVE.
     */
    private int noUserJoined = 0;

    private NotificationLayout notificationLayout;

    public UserJoinedNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.notification_user_joined, null);
        textView = (TextView) view.findViewById(R.id.txt_alert);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_semibold.ttf"));
        this.notificationLayout = notificationLayout;
    }

    public static UserJoinedNotification getInstance(Context context, NotificationLayout notificationLayout){
        if (userJoinedNotification == null){
            userJoinedNotification = new UserJoinedNotification(context, notificationLayout);
        }

        return userJoinedNotification;
    }

    public static void removeInstance(){
        userJoinedNotification = null;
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

                    // notificationData must be non-null on the first show; its text is passed to
                    // getFirstName to build the name. The count branch runs only if update()
                    // raised the count while hidden, and counts the queued join as well.
                    if (noUserJoined == 0) {
                        textView.setText(notificationLayout.userData.getFirstName(notificationData.getText()) + " Joined");
                    } else {
                        textView.setText((noUserJoined + 1) + " people Joined");
                    }

                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                    handler.postDelayed(runnable, 2000);
                    noUserJoined++;
                } else {
                    handler.removeCallbacks(runnable);
                    noUserJoined++;
                    textView.setText(noUserJoined + " people Joined");
                    handler.postDelayed(runnable, 2000);
                }
                isShowing = true;
                break;

            case REMOVE:
                handler.removeCallbacks(runnable);
                if (isShowing) {
                    notificationLayout.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }
                // Reset even when nothing was visible, so any count built up by update() is
                // dropped and the next show starts from a single name.
                noUserJoined = 0;
                isShowing = false;
                break;

            default:
                break;
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Goes through the layout so the freed slot is given to the next queued entry.
            notificationLayout.removeNotification(NotificationData.Type.USER_JOINED);
        }
    };

    /**
     * Only raises the counter; the text changes on the next show, which adds one more for the
     * queued entry itself.
     */
    public void update(){
        noUserJoined++;
    }
}
