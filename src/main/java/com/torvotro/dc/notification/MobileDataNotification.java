/*
 * Shows a mobile-data banner that hides itself ten seconds after it first appears. One shared
 * instance is kept in a static field; getInstance inflates it on first use and removeInstance
 * drops it. Shows while visible are ignored, so the ten seconds count from the first show, not the
 * latest. The hide goes through notificationLayout.removeNotification with the MOBILE_DATA type,
 * on a Handler bound to the constructing thread's Looper.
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

public class MobileDataNotification extends NotificationAbstract{
    private static MobileDataNotification mobileDataNotification;
    private View view;
    private TextView textView ;

    private NotificationLayout notificationLayout ;
    private static final int REMOVE = 1;
    private static final int ADD = 0;
    private boolean isShowing = false;

    private Handler handler = new Handler();

    /**
     * Fires 10000 ms after the first show and routes the hide through the layout rather than
     * removing the view here.
     */
    private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
            notificationLayout.removeNotification(NotificationData.Type.MOBILE_DATA);
        }
    };

    public static void removeInstance(){
        mobileDataNotification = null;
    }

    public static MobileDataNotification getInstance(Context context, NotificationLayout notificationLayout){
        if(mobileDataNotification==null){
            mobileDataNotification = new MobileDataNotification(context,notificationLayout);
        }
        return mobileDataNotification;
    }

    public MobileDataNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        LayoutInflater inflter = LayoutInflater.from(context);
        view = inflter.inflate(R.layout.notification_mobile_data, null);
        textView= (TextView) view.findViewById(R.id.txt_alert);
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
                // With shows at 0 s and 4 s the banner still hides at 10 s, since the second show
                // skips this block.
                if(!isShowing) {
                    textView.setText("You are connected to mobile data!");
                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                    handler.postDelayed(runnable,10000);
                }
                isShowing = true;
                break;
            case REMOVE:
                // The pending hide is cancelled before removal so it cannot cut short a later
                // showing.
                handler.removeCallbacks(runnable);
                if(isShowing) {
                    // Removes from notificationLayout itself; the container argument is not used.
                    notificationLayout.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }
                isShowing = false;
                break;
        }

    }
}
