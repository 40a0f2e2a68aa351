/*
 * Shows a slow-connection banner that hides itself five seconds after it first appears. One shared
 * instance is held in a static field, created by getInstance and dropped by removeInstance. Shows
 * while the banner is visible change nothing, so a stream of low-bandwidth reports still hides it
 * five seconds after the first one. The timer posts to a Handler bound to the constructing
 * thread's Looper.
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

public class LowInternetNotification extends NotificationAbstract {
    private static LowInternetNotification lowInternetNotification;

    private View view;
    private TextView textView;

    private NotificationLayout notificationLayout ;
    private static final int REMOVE = 1;
    private static final int ADD = 0;
    private boolean isShowing = false;

    private Handler handler = new Handler();

    private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
            notificationLayout.removeNotification(NotificationData.Type.LOWINTERNET);
        }
    };


    public static LowInternetNotification getInstance(Context context, NotificationLayout notificationLayout){
        if(lowInternetNotification==null){
            lowInternetNotification = new LowInternetNotification(context,notificationLayout);
        }
        return lowInternetNotification;
    }
    public static void removeInstance(){
        lowInternetNotification = null;
    }

    public LowInternetNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        LayoutInflater inflter = LayoutInflater.from(context);
        view = inflter.inflate(R.layout.notification_low_internet, null);
        textView = (TextView) view.findViewById(R.id.txt_alert);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/proximanova_semibold.ttf"));
        this.notificationLayout = notificationLayout;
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
    public void removeNotification(ViewGroup parentContainer) {
        removeAddNotification(null,null,REMOVE);
    }
    @Override
    public void showNotification(NotificationData notificationData) {
        removeAddNotification(notificationData,null,ADD);
    }
    private synchronized void removeAddNotification(NotificationData notificationData , ViewGroup parentContainer , int option){
        switch (option){
            case ADD:
               // Text, view and timer are all set only on the first show; shows at 0 s and 3 s
               // hide the banner at 5 s.
               if(!isShowing){
                   textView.setText("Your internet connection is slow");
                   notificationLayout.addView(view);
                   notificationLayout.notificationAddRemoved(ADD);
                   handler.postDelayed(runnable,5000);
               }
                isShowing = true;
                break;
            case REMOVE:
                // Cancelling first keeps a pending hide from firing after a manual removal and
                // cutting short a later showing of the banner.
                handler.removeCallbacks(runnable);
                if(isShowing) {
                    // The view comes out of notificationLayout directly, so the container argument
                    // is unused here.
                    notificationLayout.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }
                isShowing = false;
                break;
        }
    }
}
