/*
 * Hosts the call's notification pop-ups as a vertical stack, limits how many appear at once, and
 * queues the rest. init binds one singleton per notification type to this layout. Each singleton
 * adds or removes its own view here and reports the change through notificationAddRemoved, which
 * keeps notificationShowing as the shared count of visible pop-ups. addNotification refreshes a
 * type that is already visible, shows it when fewer than two are visible, and otherwise queues it.
 * removeNotification hides a type and then promotes the oldest queued entry, so timed pop-ups
 * drain the queue one slot at a time when their timers call back into it.
 */
package com.torvotro.dc.notification;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.model.UserData;

import java.util.ArrayList;
import java.util.List;

public class NotificationLayout extends LinearLayout {

    private static final String TAG = NotificationLayout.class.getSimpleName();

    /**
     * Key/Values for notificationShowing Integer
     */
    public static final int ADD = 0;
    /**
     * Each shown notification class declares its own private ADD and REMOVE with these same values
     * and passes them to notificationAddRemoved, so the two sides must keep 0 and 1 in step.
     */
    public static final int REMOVE = 1;

    /**
     * Notifications waiting to be shown
     */
    public List<NotificationData> notificationQueue = new ArrayList<>();

    /**
     * Count How many notification are showing or appear in the screen
     */
    public int notificationShowing = 0;

    /**
     * Notification Type Instance for doing treatment
     */
    private ActiveSpeakerNotification activeSpeakerNotification;
    private FirstParticipantNotification firstParticipantNotification;
    private MobileDataNotification mobileDataNotification;
    private TeacherJoinedNotification teacherJoinedNotification;
    private TeacherMuteNotification teacherMuteNotification;
    private UserJoinedNotification userJoinedNotification;
    private ChatMessageNotification chatMessageNotification;
    private LowInternetNotification lowInternetNotification;
    private TeacherToReturnNotification teacherToReturnNotification;
    /**
     * A second, separate TeacherToReturnNotification obtained from getScreenInstance, with its own
     * view, text and isShowing flag. SCREEN_SHARE_WAITING routes to it, while TEACHER_TO_RETURN
     * routes to the field above.
     */
    private TeacherToReturnNotification waitToScreenNotification;

    /**
     * Taken from the application object; UserJoinedNotification reads it to turn a joined user's
     * text into a first name.
     */
    public UserData userData;

    /**
     * Every constructor ends in init, so the singletons are rebuilt and bound to the layout
     * constructed most recently.
     */
    public NotificationLayout(Context context) {
        super(context);
        init();
    }

    public NotificationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NotificationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Initialize Notification Layout settings.
     */
    private void init() {
        // Runs before the getInstance calls so every singleton is rebuilt against this layout
        // rather than reused from an earlier one.
        logout();
        this.setOrientation(VERTICAL);

        // The cast requires the application context to be ApplicationClass; any other type throws
        // ClassCastException while the view is being constructed.
        userData = ((ApplicationClass)getContext().getApplicationContext()).getUserDataInstance();

        /* Crating Different Object Instance of Notifications */
        activeSpeakerNotification = ActiveSpeakerNotification.getInstance(getContext(), this);
        // For the shown classes, getInstance creates an object only when its static field is null,
        // which logout has just ensured, so each one inflates a fresh view bound to this layout.
        firstParticipantNotification = FirstParticipantNotification.getInstance(getContext(), this);
        mobileDataNotification = MobileDataNotification.getInstance(getContext(), this);
        teacherJoinedNotification = TeacherJoinedNotification.getInstance(getContext(), this);
        teacherMuteNotification = TeacherMuteNotification.getInstance(getContext(), this);
        userJoinedNotification = UserJoinedNotification.getInstance(getContext(), this);
        chatMessageNotification = ChatMessageNotification.getInstance(getContext(), this);
        lowInternetNotification = LowInternetNotification.getInstance(getContext(), this);
        teacherToReturnNotification = TeacherToReturnNotification.getInstance(getContext(), this);
        waitToScreenNotification = TeacherToReturnNotification.getScreenInstance(getContext(), this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Each shown notification class calls this once when its view is actually added and once when
     * it is removed, guarded by its own isShowing flag. Any value other than ADD or REMOVE leaves
     * the count unchanged. Example: with two visible, a REMOVE drops the count to 1, so the next
     * add shows instead of queueing.
     */
    public synchronized void notificationAddRemoved(int operation){
        switch (operation){
            case ADD:
                notificationShowing++;
                break;

            case REMOVE:
                notificationShowing--;
                break;
        }
    }

    /**
     * Hide Notification Window to the notification layout, notification layout depend again of Enum Value type
     * @param type NotificationData Enum value Type
     */
    public synchronized void removeNotification(NotificationData.Type type){
        // Delegates to the type's singleton. In the shown classes, removal lowers the count only
        // if the view was visible, so calling this for a hidden type leaves the count as it was.
        switch (type) {
            case ACTIVE_SPEAKER:
                activeSpeakerNotification.removeNotification(this);
                break;

            case FIRST_PARTICIPANT:
                firstParticipantNotification.removeNotification(this);
                break;

            case MOBILE_DATA:
                mobileDataNotification.removeNotification(this);
                break;

            case TEACHER_JOINED:
                teacherJoinedNotification.removeNotification(this);
                break;

            case LOWINTERNET:
                lowInternetNotification.removeNotification(this);
                break;

            case TEACHER_MUTE:
                teacherMuteNotification.removeNotification(this);
                break;

            case USER_JOINED:
                userJoinedNotification.removeNotification(this);
                break;

            case MESSAGE:
                chatMessageNotification.removeNotification(this);
                break;
            case TEACHER_TO_RETURN:
                teacherToReturnNotification.removeNotification(this);
                break;
            case SCREEN_SHARE_WAITING:
                waitToScreenNotification.removeNotification(this);
                break;
            default:
                // An unhandled type is only logged; the queue is still checked below.
                Log.d(TAG, "fun removeNotification default");
                break;
        }

        // Runs on every call, even when the type was not visible, and promotes at most one queued
        // entry. Example: TEACHER_JOINED and MESSAGE are visible and the queue holds
        // [USER_JOINED]. The teacher-joined timer calls this method, the count drops to 1, and
        // USER_JOINED is shown, raising the count back to 2 and leaving the queue empty.
        showNotification();
    }

    /**
     * Show the first queued notification, if any and a slot is free, and take it off the queue
     */
    private void showNotification() {
        // Not synchronized itself; it is reached from the synchronized removeNotification, so it
        // runs while that lock is held.
        if (notificationQueue.size() > 0 && notificationShowing < 2) {
            NotificationData notification = notificationQueue.get(0);
            // Called while the entry is still in the queue, but only with a slot free, so
            // addNotification shows it and no duplicate check such as getTeacherMuteData sees it.
            addNotification(notification.getType(), notification.getText(), notification.getAudioLevelValue());
            // Removed by equality after the add, once it is showing.
            notificationQueue.remove(notification);
        }
    }


    /**
     * Add Notification to the notification layout, notification layout depend again of Enum Value type
     * @param type NotificationData Enum value Type
     */
    public synchronized void addNotification(NotificationData.Type type, String text, float audioLevelValue){

        // Each case follows the same order. If the type is already visible, the new data goes to
        // its showNotification. Otherwise, if fewer than two are visible, it is shown. Otherwise
        // it waits in the queue. A type with no case here is ignored.
        switch (type) {
            case ACTIVE_SPEAKER:
                if (activeSpeakerNotification.isShowing()) {
                    activeSpeakerNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    activeSpeakerNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {

                    // Coalesces active-speaker updates: when one is already queued, its text and
                    // audio level are overwritten in place. Repeated updates therefore do not pile
                    // up, and the latest speaker is shown when the entry is promoted.
                    NotificationData notification = getActiveSpeakerData();

                    if (notification == null) {
                        notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                    } else {
                        notification.setAudioLevelValue(audioLevelValue);
                        notification.setText(text);
                    }

                }
                break;

            // Unlike ACTIVE_SPEAKER, TEACHER_MUTE and USER_JOINED, this type and the remaining
            // ones add a new entry on every call, so repeats can sit in the queue more than once.
            case FIRST_PARTICIPANT:
                if (firstParticipantNotification.isShowing()) {
                    firstParticipantNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    firstParticipantNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;

            case MOBILE_DATA:
                if (mobileDataNotification.isShowing()) {
                    mobileDataNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    mobileDataNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;

            case TEACHER_JOINED:
                if (teacherJoinedNotification.isShowing()) {
                    teacherJoinedNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    teacherJoinedNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;

            case LOWINTERNET:
                if (lowInternetNotification.isShowing()) {
                    lowInternetNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    lowInternetNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;

            case TEACHER_MUTE:
                if (teacherMuteNotification.isShowing()) {
                    teacherMuteNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    teacherMuteNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (getTeacherMuteData() == null) {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;

            case USER_JOINED:
                if (userJoinedNotification.isShowing()) {
                    userJoinedNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    userJoinedNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (getUserJoinedData() == null) {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                } else {
                    userJoinedNotification.update();
                }
                break;

            case MESSAGE:
                if (chatMessageNotification.isShowing()) {
                    chatMessageNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    chatMessageNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;

            // The shown TeacherToReturnNotification starts no timer, so this pop-up holds a slot
            // until removeNotification is called with its type.
            case TEACHER_TO_RETURN:
                if (teacherToReturnNotification.isShowing()) {
                    teacherToReturnNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    teacherToReturnNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;
            // Uses a second instance of the same class, so this pop-up and TEACHER_TO_RETURN can
            // both be visible and each counts separately.
            case SCREEN_SHARE_WAITING:
                if (waitToScreenNotification.isShowing()) {
                    waitToScreenNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else if (notificationShowing < 2) {
                    waitToScreenNotification.showNotification(new NotificationData(text, type, audioLevelValue));
                } else {
                    notificationQueue.add(new NotificationData(text, type, audioLevelValue));
                }
                break;
        }
    }

    /**
     * Get Active Speaker Data in NotificationQueue
     * @return null if Type not exist, NotificationData if Type exist of Active Speaker
     */
    private NotificationData getActiveSpeakerData(){
        // Returns the oldest matching entry, scanning from index 0; the cost grows with the queue
        // length.
        for (NotificationData notificationData: notificationQueue) {
            if (notificationData.getType() == NotificationData.Type.ACTIVE_SPEAKER){
                return notificationData;
            }
        }

        return null;
    }

    /**
     * Get Teacher Mute Data in NotificationQueue
     * @return null if Type not exist, NotificationData if Type exist of Teacher Mute
     */
    private NotificationData getTeacherMuteData(){
        // A non-null result makes addNotification drop the new TEACHER_MUTE event.
        for (NotificationData notificationData: notificationQueue) {
            if (notificationData.getType() == NotificationData.Type.TEACHER_MUTE){
                return notificationData;
            }
        }

        return null;
    }

    /**
     * Get User Joined Data in NotificationQueue
     * @return null if Type not exist, NotificationData if Type exist of User Joined
     */
    private NotificationData getUserJoinedData(){
        // A non-null result makes addNotification call update() instead of queueing another entry.
        for (NotificationData notificationData: notificationQueue) {
            if (notificationData.getType() == NotificationData.Type.USER_JOINED){
                return notificationData;
            }
        }

        return null;
    }

    /**
     * Clear List Data and init values of NotificationLayoutData
     */
    public void logout() {
        ActiveSpeakerNotification.removeInstance();
        FirstParticipantNotification.removeInstance();
        MobileDataNotification.removeInstance();
        TeacherJoinedNotification.removeInstance();
        TeacherMuteNotification.removeInstance();
        UserJoinedNotification.removeInstance();
        ChatMessageNotification.removeInstance();
        LowInternetNotification.removeInstance();
        // This one call clears both the TEACHER_TO_RETURN and the screen-share instances.
        TeacherToReturnNotification.removeInstance();
        // Queued entries are discarded without being shown, and the count restarts at zero.
        notificationQueue.clear();
        notificationShowing = 0;
    }
}
