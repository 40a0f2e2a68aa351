/*
 * Shows a fixed chat-message banner that hides itself two seconds after the latest message. One
 * shared instance lives in a static field, created by getInstance and dropped by removeInstance.
 * The first show adds the view to notificationLayout; later shows while visible only restart the
 * timer, so a burst of messages keeps the banner up until two seconds after the last one. The
 * Handler takes the constructing thread's Looper, so the instance must be built on a thread that
 * has one, and the timer runs there.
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

public class ChatMessageNotification extends NotificationAbstract{

    private static ChatMessageNotification chatMessageNotification;
    private View view;
    private TextView textView;

    private NotificationLayout notificationLayout ;
    private static final int REMOVE = 1;
    private static final int ADD = 0;
    private boolean isShowing = false;

    private Handler handler = new Handler();

    /**
     * Runs on the handler's thread and hides the banner through notificationLayout, which then
     * shows the next queued one.
     */
    private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
            notificationLayout.removeNotification(NotificationData.Type.MESSAGE);
        }
    };

    public static void removeInstance(){
        chatMessageNotification = null;
    }

    public static ChatMessageNotification getInstance(Context context, NotificationLayout notificationLayout){
        if(chatMessageNotification==null){
            chatMessageNotification = new ChatMessageNotification(context,notificationLayout);
        }
        return chatMessageNotification;
    }

    public ChatMessageNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        LayoutInflater inflter = LayoutInflater.from(context);
        view = inflter.inflate(R.layout.notification_chat, null);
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
        removeAddNotification(null,parentContainer,REMOVE);
    }
    @Override
    public void showNotification(NotificationData notificationData) {
        removeAddNotification(notificationData,null,ADD);
    }
    private synchronized void removeAddNotification(NotificationData notificationData , ViewGroup parentContainer , int option){
        switch (option){
            case ADD:
                if(!isShowing) {
                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                    handler.postDelayed(runnable,2000);
                }else{
                    // Cancelling before reposting leaves a single pending hide counted from this
                    // message; messages at 0 ms and 1500 ms hide the banner at 3500 ms.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable,2000);
                }
                isShowing = true;
                break;
            case REMOVE:
                // The pending hide is cancelled even when not showing, so a removal made elsewhere
                // is not followed by a stale timer firing.
                handler.removeCallbacks(runnable);
                if(isShowing) {
                    // The view is removed from the container the caller passes in, which need not
                    // be notificationLayout.
                    parentContainer.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }
                isShowing = false;
                break;
        }
    }
}
