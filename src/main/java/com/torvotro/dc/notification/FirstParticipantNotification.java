/*
 * Shows a banner telling the user they are the first participant, swaps its text to a waiting
 * message after 1.5 seconds, and hides itself after 3 seconds. One shared instance lives in a
 * static field, created by getInstance and cleared by removeInstance. Both timers run on a Handler
 * tied to the constructing thread's Looper and are scheduled only when the banner first appears.
 * Removal cancels both timers and takes the view out of notificationLayout itself, so the
 * container argument is not used.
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

public class FirstParticipantNotification extends NotificationAbstract{
    private static FirstParticipantNotification firstParticipantNotification;

    private View view;
    private TextView textView;
    private NotificationLayout notificationLayout ;
    private static final int REMOVE = 1;
    private static final int ADD = 0;
    private boolean isShowing = false;

    private Handler handler = new Handler();

    private Runnable waitingTextRunnable  = new Runnable() {
        @Override
        public void run() {
            // Runs 1500 ms after the banner first appears, halfway to the 3000 ms auto-hide.
            textView.setText("Please wait other to join\u2026");
        }
    };

    private Runnable runnable  = new Runnable() {
        @Override
        public void run() {
            notificationLayout.removeNotification(NotificationData.Type.FIRST_PARTICIPANT);
        }
    };

    public static void removeInstance(){
        firstParticipantNotification = null;
    }

    public static FirstParticipantNotification getInstance(Context context, NotificationLayout notificationLayout){
        if(firstParticipantNotification==null){
            firstParticipantNotification = new FirstParticipantNotification(context,notificationLayout);
        }
        return firstParticipantNotification;
    }


    public FirstParticipantNotification(Context context, NotificationLayout notificationLayout) {
        super(context);
        LayoutInflater inflter = LayoutInflater.from(context);
        view = inflter.inflate(R.layout.notification_first_part, null);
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
                // The first-participant text is reset on every show, but the timers are not
                // rescheduled while already showing; a repeat show after the 1500 ms swap keeps
                // this text until the 3000 ms hide.
                textView.setText("You are the first participant for this class");
                if(!isShowing) {
                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                    handler.postDelayed(waitingTextRunnable,1500);
                    handler.postDelayed(runnable,3000);
                }
                isShowing = true;
                break;
            case REMOVE:
                // Both callbacks are cancelled so a removal before 1500 ms leaves neither the text
                // swap nor the hide pending for a later show.
                handler.removeCallbacks(waitingTextRunnable);
                handler.removeCallbacks(runnable);
                if(isShowing) {
                    notificationLayout.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }
                isShowing = false;
                break;
        }

    }
}
