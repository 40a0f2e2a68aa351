/*
 * Shows a banner naming the current speaker with a live audio meter, and keeps it on screen until
 * it is removed explicitly, since no timer hides it. One shared instance is kept in a static
 * field; getInstance inflates it on first call and removeInstance drops it so the next call
 * inflates afresh. showNotification and removeNotification both go through one synchronized method
 * that tracks isShowing, so repeated shows only refresh the name and level, and the layout hears
 * of the change through notificationAddRemoved only when the banner actually enters or leaves.
 */
package com.torvotro.dc.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotro.dc.R;
import com.torvotro.dc.utils.AudioMeter;

public class ActiveSpeakerNotification extends NotificationAbstract{


    private static ActiveSpeakerNotification activeSpeakerNotification;

    private View view;
    private NotificationLayout notificationLayout ;
    private static final int REMOVE = 1;
    private static final int ADD = 0;
    private boolean isShowing = false;
    private String userId = "";

    private TextView textView;
    private AudioMeter audioMeter;
    private ImageView imageView;
    public static void removeInstance(){
        activeSpeakerNotification = null;
    }
    public static ActiveSpeakerNotification getInstance(Context context,NotificationLayout notificationLayout){
        if(activeSpeakerNotification==null){
            activeSpeakerNotification = new ActiveSpeakerNotification(context,notificationLayout);
        }
        return activeSpeakerNotification;
    }

    public ActiveSpeakerNotification(Context context,NotificationLayout notificationLayout) {
        super(context);
        LayoutInflater inflter = LayoutInflater.from(context);
        view = inflter.inflate(R.layout.notification_active_speaker, null);
        textView= (TextView) view.findViewById(R.id.txt_alert);
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/proximanova_semibold.ttf"));
        audioMeter = (AudioMeter) view.findViewById(R.id.audio_meter);
        imageView = (ImageView) view.findViewById(R.id.img_alert);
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
    /**
     * ADD needs a non-null notificationData and REMOVE a non-null parentContainer; each caller
     * passes null for the argument its option does not use.
     */
    private synchronized void removeAddNotification(NotificationData notificationData , ViewGroup parentContainer , int option){
        switch (option){
            case ADD:
                view.invalidate();

                // The data's text is passed to the layout's userData to get a first name; the
                // label is rewritten only when that name differs ignoring case, so a repeat for
                // the same speaker leaves the label alone.
                if(!textView.getText().toString().equalsIgnoreCase(notificationLayout.userData.getFirstName(notificationData.getText()))){
                    textView.setText(notificationLayout.userData.getFirstName(notificationData.getText()));
                }
                audioMeter.setAudioLevel(notificationData.getAudioLevelValue());

                if(!isShowing) {
                    notificationLayout.addView(view);
                    notificationLayout.notificationAddRemoved(ADD);
                }
                isShowing = true;
                break;
            case REMOVE:
                if(isShowing) {
                    parentContainer.removeView(view);
                    notificationLayout.notificationAddRemoved(REMOVE);
                }
                isShowing = false;
                break;
        }
    }
}
