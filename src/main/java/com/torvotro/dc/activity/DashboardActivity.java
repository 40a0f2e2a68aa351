/*
 * Runs a live class: onCreate either joins, building a new OpenTok Session and Publisher from
 * UserData, or takes over the ones kept in static fields from an instance destroyed by a
 * recreation. OpenTok callbacks subscribe every stream into the static mSubscribers list and feed
 * stats and audio levels to CheckSubscriber and ActiveSpeakerDetection. Socket events come in
 * through response and are written to UserData, BreakOutHelper or WhiteboardHelper, then passed to
 * whichever screen has set videoListener or whiteboardListener. The own buttons flip UserData's
 * choices and push them to the publisher and the socket. Expel, logout and session end all go
 * through leaveClass, which tears down the session and clears the shared static state.
 */
package com.torvotro.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.torvotro.dc.R;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.broardcastreceiver.ConnectivityReceiver;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.fragment.ChatFragment;
import com.torvotro.dc.fragment.VideoTilesFragment;
import com.torvotro.dc.guide.GuideActivity;
import com.torvotro.dc.interfaces.VideoListener;
import com.torvotro.dc.interfaces.WhiteboardListener;
import com.torvotro.dc.log.FileLogger;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.notification.NotificationData;
import com.torvotro.dc.notification.NotificationLayout;
import com.torvotro.dc.opentok.CheckSubscriber;
import com.torvotro.dc.service.LogsToServerService;
import com.torvotro.dc.socket.SocketBridge;
import com.torvotro.dc.utils.ActiveSpeakerDetection;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.ApplicationLifeCycleCallback;
import com.torvotro.dc.utils.BottomTopBarHandling;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.Dialog;
import com.torvotro.dc.utils.HandlingAudio;
import com.torvotro.dc.utils.HandlingVideo;
import com.torvotro.dc.utils.SessionEnd;
import com.torvotro.dc.utils.SwitchFragmentManager;
import com.torvotro.dc.utils.WelcomeScreenFn;
import com.torvotro.dc.whiteboard.WhiteboardHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The classroom. It joins the class's OpenTok session and socket, shows the screen the teacher
 * chooses, and hands every socket event (names below, payload under "data") to the part it is
 * about.
 */
public class DashboardActivity extends AppCompatActivity implements SocketBridge.WebServiceHandlerListener,
        Session.SessionListener, Publisher.PublisherListener, SubscriberKit.VideoStatsListener,
        SubscriberKit.VideoListener, SubscriberKit.AudioLevelListener, CheckSubscriber.Callback,
        ActiveSpeakerDetection.ActiveSpeakerListener, ApplicationLifeCycleCallback.AppLifecycle,
        BottomTopBarHandling.Trigger, SessionEnd.SessionEndListener, View.OnClickListener {

    /**
     * Socket events, by their "event" name.
     */
    public static final String EVENT_RECONNECTED = "reconnected";
    public static final String EVENT_SCREEN_CHANGE = "screenChange";
    public static final String EVENT_AUDIO_ON_OFF = "audioOnOff";
    public static final String EVENT_VIDEO_ON_OFF = "videoOnOff";
    public static final String EVENT_TEACHER_MUTE = "teacherMute";
    public static final String EVENT_TEACHER_MUTE_ALL = "teacherMuteAll";
    public static final String EVENT_USER_JOINED = "userJoined";
    public static final String EVENT_USER_ONLINE = "userOnline";
    public static final String EVENT_NEW_USERS = "newUsers";
    public static final String EVENT_EXPEL = "expel";
    public static final String EVENT_END_SESSION = "endSession";
    /**
     * Breakout events are handed whole, not just their data object, to BreakOutHelper.
     */
    public static final String EVENT_BREAKOUT_START = "breakoutStart";
    public static final String EVENT_BREAKOUT_STOP = "breakoutStop";
    public static final String EVENT_BREAKOUT_ADD_USER = "breakoutAddUser";
    public static final String EVENT_BREAKOUT_REMOVE_USER = "breakoutRemoveUser";
    public static final String EVENT_BREAKOUT_SWAP_USER = "breakoutSwapUser";
    public static final String EVENT_BREAKOUT_SWITCH_TEACHER = "breakoutSwitchTeacher";
    /**
     * Each whiteboard event goes first to WhiteboardHelper, then to whiteboardListener when one is
     * set; the helper is updated even when no whiteboard screen is shown.
     */
    public static final String EVENT_WB_IMPORT_FILE = "wbImportFile";
    public static final String EVENT_WB_PPT_ACTION = "wbPPTAction";
    public static final String EVENT_WB_ADD_BOARD = "wbAddBoard";
    public static final String EVENT_WB_OPEN_BOARD = "wbOpenBoard";
    public static final String EVENT_WB_CLOSE_BOARD = "wbCloseBoard";
    public static final String EVENT_WB_ADD_ANNOTATION = "wbAddAnnotation";
    public static final String EVENT_WB_REMOVE_ANNOTATION = "wbRemoveAnnotation";
    public static final String EVENT_WB_UPDATE_POINTER = "wbUpdatePointer";
    public static final String EVENT_WB_CLEAR_ALL = "wbClearAll";
    public static final String EVENT_WB_REMOVE_POINTER = "wbRemovePointer";

    private static final String TAG = DashboardActivity.class.getSimpleName();
    /**
     * Milliseconds the bars stay visible after autoHideTopBottomBar, since Handler.postDelayed
     * takes milliseconds.
     */
    private static final int AUTO_HIDE_DELAY = 3000;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at the instance being
     * destroyed, so a newer instance created before an older one's onDestroy keeps its place.
     */
    public static DashboardActivity activity;
    /**
     * Static so it outlives a recreation: join and leaveClass clear it, subscribe adds to it and
     * unsubscribe removes from it.
     */
    public static List<Subscriber> mSubscribers = new ArrayList<>();
    /**
     * True while the app is in the background; background and foreground set it before each
     * HandlingAudio.audioToHear call.
     */
    public static boolean isBackGroundAudioEnable;
    /**
     * Kept across a recreation, so turning the screen does not leave and join the class again.
     */
    private static Session keptSession;
    /**
     * Paired with keptSession: both are written at the end of every onCreate and set to null in
     * leaveClass.
     */
    private static Publisher keptPublisher;

    public SocketBridge socketBridge;
    public NotificationLayout notificationLayout;
    public Session mSession;
    /**
     * The screen currently showing videos, if any; every use in this class checks it for null or
     * with instanceof first.
     */
    public VideoListener videoListener;
    /**
     * Set by the whiteboard screen when one is shown; each whiteboard event is passed to it only
     * when it is not null.
     */
    public WhiteboardListener whiteboardListener;

    private Publisher publisher;
    private UserData userData;
    private SwitchFragmentManager switchFragmentManager;
    private ActiveSpeakerDetection activeSpeakerDetection;
    private View topBar, bottomBar, btnChat, btnPeople, btnMic, btnCamera, btnHand, chatBadge;
    /**
     * Toggled by the hand button; each toggle sends the new state to the socket.
     */
    private boolean isHandRaised;
    /**
     * Created with the activity on the main thread, so it runs on that thread's looper; it runs
     * autoHide and the expel timeout, and leaveClass drops everything posted to it.
     */
    private final Handler handler = new Handler();
    /**
     * Hides both bars; posted by autoHideTopBottomBar, and removed by every hideTopBottomBar call,
     * so showing the bars again restarts the countdown.
     */
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideTopBottomBar(true);
        }
    };

    /**
     * Finds the views and registers this instance with the shared helpers, then either joins
     * afresh or reuses the kept session and publisher; on both paths the chat signal listener is
     * set and the pair is kept for the next recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are put back by SwitchFragmentManager, not restored by the fragment manager.
        super.onCreate(null);
        setContentView(R.layout.activity_dashboard);
        activity = this;
        userData = ApplicationClass.getInstance().getUserDataInstance();
        switchFragmentManager = SwitchFragmentManager.getInstance();
        notificationLayout = findViewById(R.id.notification_layout);
        socketBridge = findViewById(R.id.socket_bridge);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        btnChat = findViewById(R.id.btn_chat);
        btnPeople = findViewById(R.id.btn_people);
        btnMic = findViewById(R.id.btn_mic);
        btnCamera = findViewById(R.id.btn_camera);
        btnHand = findViewById(R.id.btn_hand);
        chatBadge = findViewById(R.id.img_chat_badge);
        // Chat, people, mic, camera, hand, guide and logout buttons all go to onClick, which tells
        // them apart by view id.
        for (View view : new View[]{btnChat, btnPeople, btnMic, btnCamera, btnHand,
                findViewById(R.id.btn_guide), findViewById(R.id.btn_logout)}) {
            view.setOnClickListener(this);
        }

        socketBridge.setVideoListener(this);
        ApplicationLifeCycleCallback.getInstance().addCallback(this);
        BottomTopBarHandling.getInstance().setTrigger(this);
        CheckSubscriber.getInstance().setCallback(this);
        SessionEnd.getInstance().setListener(this);
        // getActiveSpeakerInstance is called on a fresh ActiveSpeakerDetection and given the frame
        // container; its result is what this class keeps and uses.
        activeSpeakerDetection = new ActiveSpeakerDetection().getActiveSpeakerInstance(this, findViewById(R.id.frame_container));
        activeSpeakerDetection.setListener(this);

        // Joins when there is no saved state or no kept session, e.g. a first start, or a new
        // process in which the static fields start out null; otherwise the recreation reuses the
        // connected session and publisher and only points their listeners at this instance.
        if (savedInstanceState == null || keptSession == null) {
            join();
            // Shows the screen UserData last recorded, without any condition being checked.
            switchFragmentManager.withoutCondition(R.id.frame_container, getSupportFragmentManager(), userData.getCurrentFragment(), this);
        } else {
            mSession = keptSession;
            publisher = keptPublisher;
            mSession.setSessionListener(this);
            publisher.setPublisherListener(this);
            // Puts back the screen SwitchFragmentManager holds, since super.onCreate got null and
            // the fragment manager restores nothing.
            switchFragmentManager.refreshFragment(R.id.frame_container, getSupportFragmentManager(), this);
        }
        // Set on both paths, so chat signals reach ChatHelper whichever way the session was
        // obtained.
        mSession.setSignalListener(ChatHelper.getInstance(this));
        // Kept after every create, so a following recreation finds them; onDestroy compares
        // keptSession with mSession to tell a recreation from leaving the class.
        keptSession = mSession;
        keptPublisher = publisher;
        // A selected button shows the off state, so each button takes the negation of the user's
        // own choice; e.g. audio on gives an unselected mic button.
        btnMic.setSelected(!userData.isAudioOn());
        btnCamera.setSelected(!userData.isVideoOn());
        // Shows or hides the chat badge from ChatHelper's notification state.
        updateNotification();
    }

    /**
     * Takes in the class data, then connects to the class's session and publishes under the own
     * user id. The whiteboard import goes first: it starts a new database, which the chat history
     * is then written to.
     */
    private void join() {
        // The same class JSON is handed in turn to the whiteboard, chat and breakout helpers.
        JSONObject classData = userData.getJsonObject();
        WhiteboardHelper.getInstance().updateLoginData(classData, this);
        ChatHelper.getInstance(this).setChatDataUserData(this, classData, userData.getUserId());
        // A JSON error in the breakout data is only printed, so the join still goes on.
        try {
            BreakOutHelper.getInstance().loginData(classData, userData.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Subscribers of an earlier class are dropped before the new session can deliver streams.
        mSubscribers.clear();
        mSession = new Session(this, userData.getApiKey(), userData.getSessionId());
        mSession.setSessionListener(this);
        // The publisher is named with the own user id, which becomes its stream name, the key
        // speaker detection uses.
        publisher = new Publisher(this, userData.getUserId());
        publisher.setPublisherListener(this);
        // Publishing starts with the user's saved mic and camera choices.
        publisher.setPublishAudio(userData.isAudioOn());
        publisher.setPublishVideo(userData.isVideoOn());
        // Connects asynchronously; publishing waits until onConnected.
        mSession.connect(userData.getTokenId());
        // Shows the mobile-data notice once per join, when ConnectivityReceiver reports mobile
        // data.
        if (ConnectivityReceiver.isMobileDataConnected())
            notificationLayout.addNotification(NotificationData.Type.MOBILE_DATA, "", 0f);
    }

    // ---- OpenTok

    @Override
    public void onConnected(Session session) {
        // Publishes only now that the session is connected, then announces this user on the
        // socket.
        session.publish(publisher);
        socketBridge.callJoinMe();
        // Shows the first-participant notice when UserData's isStudentJoinFirst holds.
        if (userData.isStudentJoinFirst())
            notificationLayout.addNotification(NotificationData.Type.FIRST_PARTICIPANT, "", 0f);
    }

    @Override
    public void onDisconnected(Session session) {
        Log.d(TAG, "session disconnected");
    }

    /**
     * OpenTok reports other clients' streams here and the own stream through onStreamCreated, so
     * both paths subscribe.
     */
    @Override
    public void onStreamReceived(Session session, Stream stream) {
        subscribe(stream);
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        unsubscribe(stream);
    }

    @Override
    public void onError(Session session, OpentokError error) {
        // Session errors are only written to the file log.
        ApplicationClass.fileLogger.e(TAG, "session error " + error.getMessage());
    }

    @Override
    public void onStreamCreated(Publisher publisher, Stream stream) {
        subscribe(stream);
    }

    @Override
    public void onStreamDestroyed(Publisher publisher, Stream stream) {
        // The own stream's end unsubscribes it like any other stream.
        unsubscribe(stream);
    }

    /**
     * Every stream is subscribed, the own one included (HandlingAudio keeps that one silent).
     */
    private void subscribe(Stream stream) {
        // Listeners are set before subscribing, so stats, video changes and audio levels reach
        // CheckSubscriber and ActiveSpeakerDetection from the first update.
        Subscriber subscriber = new Subscriber(this, stream);
        subscriber.setVideoStatsListener(this);
        subscriber.setVideoListener(this);
        subscriber.setAudioLevelListener(this);
        mSession.subscribe(subscriber);
        mSubscribers.add(subscriber);
        HandlingAudio.getInstance().audioStreamReceive(subscriber);
        // Calls HandlingVideo again with the people-screen flag now that another subscriber
        // exists.
        HandlingVideo.getInstance(this).streamEnableOnlyPeopleScreen(switchFragmentManager.isPeopleClicked);
        if (videoListener != null)
            videoListener.onStreamReceive(subscriber);
    }

    private void unsubscribe(Stream stream) {
        // Loops over a copy so a match can be removed from the shared list mid-loop; streams are
        // matched by reference, and each match is dropped from the session, CheckSubscriber,
        // speaker detection (by stream name) and the video screen.
        for (Subscriber subscriber : new ArrayList<>(mSubscribers)) {
            if (subscriber.getStream() == stream) {
                mSubscribers.remove(subscriber);
                mSession.unsubscribe(subscriber);
                CheckSubscriber.getInstance().onStreamDestroyed(subscriber);
                activeSpeakerDetection.streamDestroy(stream.getName());
                if (videoListener != null)
                    videoListener.onStreamDrop(subscriber);
            }
        }
    }

    @Override
    public void onVideoStats(SubscriberKit subscriber, SubscriberKit.SubscriberVideoStats stats) {
        // Every video stats report is forwarded to CheckSubscriber.
        CheckSubscriber.getInstance().setSubscriberPackage(subscriber, stats);
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriber, String reason) {
        // Only quality-driven video changes are passed on; other reasons, such as a publisher
        // turning video off, are ignored here.
        if (SubscriberKit.VIDEO_REASON_QUALITY.equals(reason))
            CheckSubscriber.getInstance().setStreamQuality(subscriber, false);
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriber, String reason) {
        if (SubscriberKit.VIDEO_REASON_QUALITY.equals(reason))
            CheckSubscriber.getInstance().setStreamQuality(subscriber, true);
    }

    @Override
    public void onAudioLevelUpdated(SubscriberKit subscriber, float audioLevel) {
        // Speaker detection is keyed by stream name, with the level as reported.
        activeSpeakerDetection.getActiveSpeaker(subscriber.getStream().getName(), audioLevel);
    }

    /**
     * A stream whose video has stalled shows the low-internet state until it flows again.
     */
    @Override
    public void statusChange(SubscriberKit subscriberKit, boolean isAlive) {
        if (videoListener != null) {
            if (isAlive)
                videoListener.onConnect((Subscriber) subscriberKit);
            else
                videoListener.onLowInternet(false, (Subscriber) subscriberKit);
        }
        // The low-internet notice is added on each stall, whether or not a video screen is
        // listening.
        if (!isAlive)
            notificationLayout.addNotification(NotificationData.Type.LOWINTERNET, "", 0f);
    }

    @Override
    public void notify(String name, float audioLevel) {
        // A new active speaker is sent to three places: detection, a notification carrying name
        // and level, and the tile screen when it is the listener.
        activeSpeakerDetection.notifyActiveSpeaker(name, audioLevel);
        notificationLayout.addNotification(NotificationData.Type.ACTIVE_SPEAKER, name, audioLevel);
        if (videoListener instanceof VideoTilesFragment)
            ((VideoTilesFragment) videoListener).setActiveSpeaker(name, audioLevel);
    }

    @Override
    public void remove() {
        // Clears the same three places; the tile screen gets a null name and level 0.
        activeSpeakerDetection.removeActiveSpeaker();
        notificationLayout.removeNotification(NotificationData.Type.ACTIVE_SPEAKER);
        if (videoListener instanceof VideoTilesFragment)
            ((VideoTilesFragment) videoListener).setActiveSpeaker(null, 0);
    }

    // ---- Socket events

    @Override
    public void response(JSONObject event) throws JSONException {
        // A missing event name throws JSONException to the caller; optJSONObject gives null when
        // there is no data object, so the cases that read data need it present.
        String name = event.getString("event");
        JSONObject data = event.optJSONObject("data");
        FragmentManager manager = getSupportFragmentManager();
        WhiteboardHelper whiteboardHelper = WhiteboardHelper.getInstance();
        BreakOutHelper breakOutHelper = BreakOutHelper.getInstance();
        String selfId = userData.getUserId();
        // A switch on a String compares names with equals; names not listed are logged and
        // dropped.
        switch (name) {
            case EVENT_RECONNECTED:
                // Flags the reconnect to SwitchFragmentManager, then shows the recorded screen
                // again.
                switchFragmentManager.isInternetReconnected = true;
                switchFragmentManager.setScreenChange(R.id.frame_container, manager, userData.getCurrentFragment(), this);
                break;
            case EVENT_SCREEN_CHANGE:
                // The teacher's screen is stored in UserData first, so a later reconnect shows it
                // again.
                userData.setCurrentFragment(data.getString("screen"));
                switchFragmentManager.setScreenChange(R.id.frame_container, manager, userData.getCurrentFragment(), this);
                break;
            case EVENT_AUDIO_ON_OFF:
                // Stores the state, then tells the video screen whether the change is the own
                // user's; ids are compared ignoring case.
                userData.setAudioOn(data.getString("userId"), data.getBoolean("status"));
                if (videoListener != null)
                    videoListener.onAudioOnOff(data.getBoolean("status"), data.getString("userId"), selfId.equalsIgnoreCase(data.getString("userId")));
                break;
            case EVENT_VIDEO_ON_OFF:
                if (videoListener != null)
                    videoListener.onVideoOnOff(data.getBoolean("status"), data.getString("userId"));
                break;
            case EVENT_TEACHER_MUTE:
                // Stored per user; when it names this user, the own publisher is muted or given
                // back its own choice.
                userData.setTeacherMuteUser(data.getString("userId"), data.getBoolean("status"));
                boolean isSelf = selfId.equalsIgnoreCase(data.getString("userId"));
                if (isSelf)
                    teacherMutedSelf(data.getBoolean("status"));
                if (videoListener != null)
                    videoListener.onTeacherMute(data.getString("userId"), isSelf);
                break;
            case EVENT_TEACHER_MUTE_ALL:
                userData.setTeacherMuteAll(data.getBoolean("status"));
                // After a mute-all the own state is read back from UserData, so the result follows
                // what setTeacherMuteAll stored.
                teacherMutedSelf(userData.getTeacherMuteUser(selfId));
                if (videoListener != null)
                    videoListener.onTeacherMuteAll();
                break;
            case EVENT_USER_JOINED:
                // The teacher's join sets a flag and a notice; anyone else gets joined state,
                // joining time and a notice unless it is the own user.
                String joinedId = data.getString("userId");
                if (joinedId.equalsIgnoreCase(userData.getTeacherId())) {
                    userData.setTeacherJoined(true);
                    notificationLayout.addNotification(NotificationData.Type.TEACHER_JOINED, joinedId, 0f);
                } else {
                    userData.setUserJoined(joinedId, true);
                    userData.setJoiningTime(joinedId, data.getLong("joinedTime"));
                    if (!joinedId.equalsIgnoreCase(selfId))
                        notificationLayout.addNotification(NotificationData.Type.USER_JOINED, joinedId, 0f);
                }
                if (videoListener != null)
                    videoListener.userJoined(joinedId);
                break;
            // The teacher going offline resets teacher state in UserData and lifts any teacher
            // mute on the own mic; coming back removes the waiting notice.
            case EVENT_USER_ONLINE:
                String onlineId = data.getString("userId");
                boolean online = data.getBoolean("status");
                userData.updateUserOnlineStatus(onlineId, online);
                if (onlineId.equalsIgnoreCase(userData.getTeacherId())) {
                    if (online) {
                        notificationLayout.removeNotification(NotificationData.Type.TEACHER_TO_RETURN);
                    } else {
                        userData.setTeacherOffline();
                        teacherMutedSelf(false);
                        notificationLayout.addNotification(NotificationData.Type.TEACHER_TO_RETURN, "", 0f);
                    }
                }
                // BreakOutHelper gets the whole event on every online change, for the teacher or
                // anyone else.
                breakOutHelper.userOffline(event);
                if (videoListener != null)
                    videoListener.userOnline(online, onlineId);
                break;
            case EVENT_NEW_USERS:
                // Hands the students array to UserData.
                userData.updateUser(data.getJSONArray("students"));
                break;
            case EVENT_EXPEL:
                // Expels that name another user are ignored here.
                if (selfId.equalsIgnoreCase(data.getString("userId")))
                    Dialog.expelledDialog(this);
                break;
            case EVENT_END_SESSION:
                // Records the teacher's end in UserData before sessionEnded leaves the class.
                userData.setTeacherEndedSession();
                sessionEnded();
                break;
            case EVENT_BREAKOUT_START:
                breakOutHelper.start(event);
                break;
            case EVENT_BREAKOUT_STOP:
                breakOutHelper.stop();
                break;
            case EVENT_BREAKOUT_ADD_USER:
                breakOutHelper.addUser(event);
                break;
            case EVENT_BREAKOUT_REMOVE_USER:
                breakOutHelper.removeUser(event);
                break;
            case EVENT_BREAKOUT_SWAP_USER:
                breakOutHelper.swapUser(event);
                break;
            case EVENT_BREAKOUT_SWITCH_TEACHER:
                breakOutHelper.switchTeacher(event);
                break;
            case EVENT_WB_IMPORT_FILE:
                whiteboardHelper.onImportFileDB(event, this);
                if (whiteboardListener != null) whiteboardListener.onImportFile(event);
                break;
            case EVENT_WB_PPT_ACTION:
                whiteboardHelper.onPPTActionDB(event, this);
                if (whiteboardListener != null) whiteboardListener.onPPTAction(event);
                break;
            case EVENT_WB_ADD_BOARD:
                whiteboardHelper.addBoardDB(this);
                if (whiteboardListener != null) whiteboardListener.onAddBoard(event);
                break;
            case EVENT_WB_OPEN_BOARD:
                whiteboardHelper.openWhiteboardDB(event, this);
                if (whiteboardListener != null) whiteboardListener.onOpenBoard(event);
                break;
            case EVENT_WB_CLOSE_BOARD:
                whiteboardHelper.closeWhiteboardDB(event, this);
                if (whiteboardListener != null) whiteboardListener.onCloseBoard(event);
                break;
            case EVENT_WB_ADD_ANNOTATION:
                whiteboardHelper.onAddAnnotationDB(event, this);
                if (whiteboardListener != null) whiteboardListener.onAddAnnotation(event);
                break;
            case EVENT_WB_REMOVE_ANNOTATION:
                whiteboardHelper.onRemoveAnnotationDB(event, this);
                if (whiteboardListener != null) whiteboardListener.onRemoveAnnotation(event);
                break;
            case EVENT_WB_UPDATE_POINTER:
                whiteboardHelper.updatePointerSocket(event);
                if (whiteboardListener != null) whiteboardListener.onUpdatePointer(event);
                break;
            case EVENT_WB_CLEAR_ALL:
                whiteboardHelper.onClearAllDB(this);
                if (whiteboardListener != null) whiteboardListener.onClearAll();
                break;
            case EVENT_WB_REMOVE_POINTER:
                whiteboardHelper.deletePointer();
                if (whiteboardListener != null) whiteboardListener.onRemovePointer();
                break;
            default:
                Log.d(TAG, "unhandled event " + name);
        }
    }

    /**
     * A teacher's mute silences the own microphone; lifting it gives back the user's own choice.
     */
    private void teacherMutedSelf(boolean muted) {
        // Audio is sent only when not muted and the user has it on; e.g. muted false with audio
        // off keeps it off, and the button is then selected.
        publisher.setPublishAudio(!muted && userData.isAudioOn());
        btnMic.setSelected(muted || !userData.isAudioOn());
        if (muted)
            notificationLayout.addNotification(NotificationData.Type.TEACHER_MUTE, "", 0f);
    }

    // ---- Own controls and screens

    @Override
    public void onClick(View view) {
        FragmentManager manager = getSupportFragmentManager();
        switch (view.getId()) {
            case R.id.btn_chat:
                switchFragmentManager.clickedChat(R.id.frame_container, manager, this);
                break;
            case R.id.btn_people:
                switchFragmentManager.clickedPeople(R.id.frame_container, manager, this);
                break;
            case R.id.btn_mic:
                // While the teacher mutes this user, the mic button only repeats the mute notice
                // and changes nothing.
                if (userData.getTeacherMuteUser(userData.getUserId())) {
                    notificationLayout.addNotification(NotificationData.Type.TEACHER_MUTE, "", 0f);
                    break;
                }
                // Flips the saved choice, then the publisher, socket, button and video screen
                // follow it; the socket and button get the negated value, i.e. whether it is now
                // off.
                boolean audioOn = !userData.isAudioOn();
                userData.setAudioOn(audioOn);
                publisher.setPublishAudio(audioOn);
                socketBridge.callAudioMute(!audioOn);
                btnMic.setSelected(!audioOn);
                if (videoListener != null)
                    videoListener.onAudioOnOff(audioOn, userData.getUserId(), true);
                Analytics.getInstance().sendEvent(this, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.TOGGLE_MICROPHONE);
                break;
            case R.id.btn_camera:
                // The camera has no teacher check; otherwise the same flip as the mic.
                boolean videoOn = !userData.isVideoOn();
                userData.setVideoOn(videoOn);
                publisher.setPublishVideo(videoOn);
                socketBridge.callVideoOnOff(!videoOn);
                btnCamera.setSelected(!videoOn);
                if (videoListener != null)
                    videoListener.onVideoOnOff(videoOn, userData.getUserId());
                Analytics.getInstance().sendEvent(this, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.TOGGLE_CAMERA);
                break;
            case R.id.btn_hand:
                isHandRaised = !isHandRaised;
                // The second argument tells the socket whether the own stream exists yet, i.e.
                // whether publishing has begun.
                socketBridge.callHandrise(isHandRaised, publisher.getStream() != null);
                btnHand.setSelected(isHandRaised);
                Analytics.getInstance().sendEvent(this, Analytics.Category.USER_INTERACTION, Analytics.Action.TAP, Analytics.HAND_RAISE);
                break;
            case R.id.btn_guide:
                // Opens the guide with its FROM_DASHBOARD extra set to true.
                startActivity(new Intent(this, GuideActivity.class).putExtra(GuideActivity.FROM_DASHBOARD, true));
                break;
            case R.id.btn_logout:
                Dialog.showLogoutMessage(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the chat screen is handled by SwitchFragmentManager; on any other screen it
        // asks before leaving.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ChatFragment)
            switchFragmentManager.backPress(this, R.id.frame_container, getSupportFragmentManager());
        else
            Dialog.showExitMessage(this);
    }

    public void updateNotification() {
        chatBadge.setVisibility(ChatHelper.getInstance(this).hasNotification() ? View.VISIBLE : View.GONE);
    }

    /**
     * Brings the bars, the people button and the saved videos in line with the screen shown.
     */
    public void checkFragment() {
        // The people button's enabled state is set only when a screen is current.
        if (switchFragmentManager.currentFragment != null)
            btnPeople.setEnabled(switchFragmentManager.isPeopleClickable());
        updateChatIcon(switchFragmentManager.isChatClicked);
        updatePeopleIcon(switchFragmentManager.isPeopleClicked);
        // Calls HandlingVideo with the people flag after the icons are updated.
        HandlingVideo.getInstance(this).streamEnableOnlyPeopleScreen(switchFragmentManager.isPeopleClicked);
    }

    public void disablePeople(boolean disable) {
        btnPeople.setEnabled(!disable);
    }

    public void hideTopBottomBar(boolean hide) {
        // A pending auto-hide is dropped first, so an explicit show or hide is not undone by an
        // older timer.
        handler.removeCallbacks(autoHide);
        topBar.setVisibility(hide ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the bars, then hides them after a while.
     */
    public void autoHideTopBottomBar() {
        hideTopBottomBar(false);
        // E.g. a second call 2000 ms after the first removes the first timer, so the bars hide
        // 3000 ms after the latest call.
        handler.postDelayed(autoHide, AUTO_HIDE_DELAY);
    }

    public void updateChatIcon(boolean selected) {
        btnChat.setSelected(selected);
    }

    public void updatePeopleIcon(boolean selected) {
        btnPeople.setSelected(selected);
    }

    @Override
    public void trigger(BottomTopBarHandling.BOTTOM_BAR_STATE bottomBarState) {
        // A null state is ignored.
        if (bottomBarState != null)
            BottomTopBarHandling.getInstance().triggerFromActivity(this, bottomBarState);
    }

    @Override
    public void foreground() {
        // Only the flag differs between foreground and background; audioToHear is called after it
        // is set.
        isBackGroundAudioEnable = false;
        HandlingAudio.getInstance().audioToHear();
    }

    @Override
    public void background() {
        isBackGroundAudioEnable = true;
        HandlingAudio.getInstance().audioToHear();
    }

    // ---- Leaving the class

    /**
     * Closes an expel dialog that is left open, which also takes the user out of the class.
     */
    public void callHandler(final android.app.Dialog dialog) {
        // After Const.DIALOG_TIME_EXPELL ms a dialog still showing is dismissed and the user
        // leaves; it is posted on handler, so leaveClass cancels it if the class is left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing())
                    moveToExpelledPage(dialog);
            }
        }, Const.DIALOG_TIME_EXPELL);
    }

    public void moveToExpelledPage(android.app.Dialog dialog) {
        dialog.dismiss();
        // Leaves the class before the welcome screen starts.
        logoutWhenExpelled();
        Intent intent = new Intent(this, WelcomeScreenActivity.class);
        intent.putExtra("intent_schedule_data", "");
        intent.putExtra("intent_schedule_unavailable", false);
        // Tells the welcome screen it opens after an expel, with empty schedule data.
        intent.putExtra("intent_expel", true);
        startActivity(intent);
        // Finishing makes onDestroy see a finishing activity whose kept session is already
        // cleared, so leaveClass is not run again.
        finish();
    }

    public void logoutWhenExpelled() {
        leaveClass();
    }

    public void logout() {
        // Leaves the class first, while the session and user data are still in place, then clears
        // stored login, screen state, notices and user data before the login screen opens.
        leaveClass();
        ApplicationClass.getInstance().getSharedPreferenceInstance(this).logout();
        switchFragmentManager.logout();
        notificationLayout.logout();
        ApplicationClass.getInstance().removeUserData();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * The session's time has run out or the teacher has ended it.
     */
    @Override
    public void sessionEnded() {
        leaveClass();
        // Marks in WelcomeScreenFn that the current session ended, and also passes it as an extra.
        WelcomeScreenFn.didCurrentSessionEnded = true;
        startActivity(new Intent(this, WelcomeScreenActivity.class).putExtra("intent_session_ended", true));
        finish();
    }

    /**
     * Leaves the socket and the session, forgets the class's rooms and people, and sends this
     * class's log to the server.
     */
    private void leaveClass() {
        // Drops every pending Runnable on handler, the auto-hide and expel timeout included, so
        // none runs after leaving.
        handler.removeCallbacksAndMessages(null);
        // Logs out on the socket before closing it.
        socketBridge.callLogout();
        socketBridge.callEndSocket();
        // Unpublishes before disconnecting the session.
        mSession.unpublish(publisher);
        mSession.disconnect();
        // Clearing the kept pair makes onDestroy's check fail, so leaving through logout, expel or
        // session end does not run leaveClass twice.
        keptSession = null;
        keptPublisher = null;
        mSubscribers.clear();
        BreakOutHelper.getInstance().clearBreakoutData();
        ChatHelper.removeMessageBackUp();
        // Sets SessionEnd's left time back to 0.
        SessionEnd.getInstance().setLeftTime(0);
        // The log service starts only when copyLogFolder reports that the copy succeeded.
        if (FileLogger.copyLogFolder(this, userData.getActivityId(), userData.getUserId()))
            startService(new Intent(this, LogsToServerService.class));
    }

    @Override
    protected void onDestroy() {
        // Exit closes the screen without leaving the class; a recreation keeps the session.
        if (isFinishing() && keptSession == mSession)
            leaveClass();
        // Removed on every destroy, since every onCreate adds the new instance.
        ApplicationLifeCycleCallback.getInstance().removeCallback(this);
        // Only the current instance clears the static field and the SessionEnd listener; an older
        // instance destroyed after a newer one was created leaves both to it.
        if (activity == this) {
            activity = null;
            SessionEnd.getInstance().setListener(null);
        }
        super.onDestroy();
    }
}
