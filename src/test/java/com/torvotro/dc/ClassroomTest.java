/*
 * Tests the classroom screen as a whole under Robolectric: joining, socket-event routing, video
 * tiles, audio and video subscriptions, stall detection, the own controls, navigation, banners and
 * the audio meter's drawing. Each test calls open() to sign in and launch a fresh dashboard, then
 * drives it through static helpers. send plays an event arriving at the page's "response" handler,
 * stream delivers a remote stream and returns the subscriber made for it, and screen and tile read
 * the fragment in frame_container. idle(ms) moves the main looper's clock forward, which is how
 * timed banners and bar hiding are reached. close() destroys the activity after each test because
 * the app keeps subscribers, fragments and flags in statics.
 */
package com.torvotro.dc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.androidsqlite.DatabaseAdapter;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.fragment.ChatFragment;
import com.torvotro.dc.fragment.ChatListFragment;
import com.torvotro.dc.fragment.ScreenShareFragment;
import com.torvotro.dc.fragment.VideoAllFragment;
import com.torvotro.dc.fragment.VideoTilesFragment;
import com.torvotro.dc.fragment.VideoTwoFragment;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.AudioMeter;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SwitchFragmentManager;
import com.torvotro.dc.utils.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassroomTest {

    /**
     * Null until open() runs; tests that never open a classroom leave it null.
     */
    private DashboardActivity d;
    /**
     * The app-wide user data instance that the activity updates, read here to check flags after
     * events.
     */
    private UserData user;

    private void open() throws Exception {
        d = Classroom.openClassroom("ann", "ann-pass");
        user = ApplicationClass.getInstance().getUserDataInstance();
        // idle(0) runs what is due now without moving the clock.
        idle(0);
    }

    /**
     * Leaves the screen as the app does when the class closes, so the next test's classroom
     * starts from released screens.
     */
    @After
    public void close() {
        // The null check covers tests that never open a classroom, such as the audio meter test.
        if (d != null)
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(d);
        d = null;
    }

    static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs, in order, every task falling due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Plays the socket page sending an event to the app's "response" handler.
     */
    static void send(DashboardActivity d, String event, Object... data) throws Exception {
        // data is read as alternating key and value, so ("userId", "STU2", "status", false)
        // becomes {"userId":"STU2","status":false}; an odd count throws
        // ArrayIndexOutOfBoundsException.
        JSONObject payload = new JSONObject();
        for (int i = 0; i < data.length; i += 2)
            payload.put((String) data[i], data[i + 1]);
        // The event name goes in both key and event, wrapped the way the page's response handler
        // receives it.
        d.socketBridge.callFromPage("response", new JSONObject().put("key", event).put("event", event).put("data", payload).toString());
        idle(0);
    }

    static Subscriber stream(DashboardActivity d, String id, String name) {
        // The stream name is the user id, which is how tiles and the subscriber list are matched
        // to people; the connection is null.
        d.mSession.receiveStream(new Stream(id, name, true, true, null));
        idle(0);
        // Searches the static subscriber list by stream id and fails the test when the app did not
        // subscribe to the stream.
        for (Subscriber subscriber : DashboardActivity.mSubscribers)
            if (subscriber.getStream().getStreamId().equals(id))
                return subscriber;
        throw new AssertionError("not subscribed: " + id);
    }

    static Fragment screen(DashboardActivity d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static VideoView tile(DashboardActivity d, String id) {
        // The cast fails when the current screen is not a tiles fragment.
        return ((VideoTilesFragment) screen(d)).getTile(id);
    }

    static List<String> banners(ViewGroup layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++)
            texts.add(((TextView) layout.getChildAt(i).findViewById(R.id.txt_alert)).getText().toString());
        return texts;
    }

    private List<String> sentToPage(String handler) {
        List<String> sent = new ArrayList<>();
        for (String[] message : d.socketBridge.getSentToPage())
            if (handler.equals(message[0]))
                sent.add(message[1]);
        return sent;
    }

    private void pageLoaded() {
        // Reports the socket page as loaded from the PRIMUS URL, which triggers what the activity
        // sends once the page is ready.
        shadowOf(d.socketBridge).getWebViewClient().onPageFinished(d.socketBridge, Const.PRIMUS);
    }

    @Test
    public void joinImportsTheClassConnectsAndShowsTheFirstScreen() throws Exception {
        open();
        // The activity joins the session whose id came from the signed-in user's data.
        assertEquals(user.getSessionId(), d.mSession.getSessionId());
        // The whiteboard import (which starts a new database) ran before the chat history went in.
        assertEquals(1, new DatabaseAdapter(d).getMessage(Const.KEY_PUBLIC_CHAT, "STU1").getCount());
        // After the join, STU2 appears in the breakout room map with the value -1.
        assertEquals(Integer.valueOf(-1), BreakOutHelper.getInstance().userWithRoom.get("STU2"));
        // The own stream is published under the own id and subscribed, like every other stream.
        assertEquals("STU1", DashboardActivity.mSubscribers.get(0).getStream().getName());
        stream(d, "join-tch", "TCH1");
        // 2 is the own stream plus the teacher's.
        assertEquals(2, DashboardActivity.mSubscribers.size());
        d.mSession.receiveSignal("textChat", new JSONObject().put("recipient", "EVERYONE").put("sender", new JSONObject().put("id", "TCH1"))
                .put("text", "hi").put("taggedTo", "").put("sentOn", 1700000002000L).toString(), null);
        idle(0);
        // 2 is the one history message plus the signal just received.
        assertEquals(2, ChatHelper.getInstance(d).getChat(Const.KEY_PUBLIC_CHAT).getCount());
        pageLoaded();
        // A part of the page that fails to load does not load the page again.
        WebViewClient client = shadowOf(d.socketBridge).getWebViewClient();
        // The proxy request answers false to isForMainFrame and null to every other method, so
        // only a subframe failure is played.
        client.onReceivedError(d.socketBridge, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null),
                new WebResourceError() {
                    public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                    public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
                });
        // The client is unchanged, showing the page was not loaded again.
        assertSame(client, shadowOf(d.socketBridge).getWebViewClient());
        // The page is told which class to open and which student joins.
        assertEquals("C1", new JSONObject(sentToPage("openSocket").get(0)).getString("activityId"));
        assertEquals("STU1", new JSONObject(sentToPage("joinMe").get(0)).getString("studentId"));
        // An audio-off event for STU2 updates the user data without changing the two-video screen.
        send(d, DashboardActivity.EVENT_AUDIO_ON_OFF, "userId", "STU2", "status", false);
        assertFalse(user.isAudioOn("STU2"));
        assertTrue(screen(d) instanceof VideoTwoFragment);

        // Turning the screen recreates the activity: same session, the screen is put back.
        Object session = d.mSession;
        // close() destroys the activity; the new one gets a saved-state Bundle, keeps the static
        // session, puts the two-video screen back and binds videoListener to that restored
        // fragment.
        close();
        d = Robolectric.buildActivity(DashboardActivity.class).setup(new Bundle()).get();
        idle(0);
        assertSame(session, d.mSession);
        assertTrue(screen(d) instanceof VideoTwoFragment);
        assertSame(d.videoListener, screen(d));
    }

    @Test
    public void dispatcherRoutesSocketEvents() throws Exception {
        open();
        stream(d, "route-tch", "TCH1");
        // A video-off event for the teacher turns the teacher's tile off video.
        assertTrue(tile(d, "TCH1").isVideo());
        send(d, DashboardActivity.EVENT_VIDEO_ON_OFF, "userId", "TCH1", "status", false);
        assertFalse(tile(d, "TCH1").isVideo());
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "STU1", "status", true);
        // Muting the own id sets the teacher-mute flag, turns the own stream's audio off and marks
        // the mic button selected.
        send(d, DashboardActivity.EVENT_TEACHER_MUTE, "userId", "STU1", "status", true);
        assertTrue(user.getTeacherMuteUser("STU1"));
        assertFalse(DashboardActivity.mSubscribers.get(0).getStream().hasAudio());
        assertTrue(d.findViewById(R.id.btn_mic).isSelected());
        // Mute-all with status false brings the own audio back.
        send(d, DashboardActivity.EVENT_TEACHER_MUTE_ALL, "status", false);
        assertTrue(DashboardActivity.mSubscribers.get(0).getStream().hasAudio());
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "STU2", "status", false);
        assertFalse(user.getUserOnlineStatus("STU2"));
        send(d, DashboardActivity.EVENT_USER_JOINED, "userId", "STU3", "joinedTime", System.currentTimeMillis());
        assertTrue(user.getJoinedUser().contains("STU3"));
        // New students get first names from the event and are entered in the breakout map with -1,
        // as at join.
        send(d, DashboardActivity.EVENT_NEW_USERS, "students", new JSONArray().put(new JSONObject().put("id", "STU9").put("firstName", "Dan")));
        assertEquals("Dan", user.getFirstName("STU9"));
        assertEquals(Integer.valueOf(-1), BreakOutHelper.getInstance().userWithRoom.get("STU9"));
        send(d, DashboardActivity.EVENT_SCREEN_CHANGE, "screen", "screenshare");
        assertTrue(screen(d) instanceof ScreenShareFragment);
        assertEquals(UserData.SCREEN_SHARE, user.getCurrentFragment());
        send(d, DashboardActivity.EVENT_SCREEN_CHANGE, "screen", "avchat");
        Fragment av = screen(d);
        assertTrue(av instanceof VideoTwoFragment);
        // Reconnecting builds a new instance of the same screen type.
        send(d, DashboardActivity.EVENT_RECONNECTED);
        assertTrue(screen(d) instanceof VideoTwoFragment);
        assertNotSame(av, screen(d));
    }

    @Test
    public void tilesShowTheTeacherSelfPeopleAndSharedScreen() throws Exception {
        open();
        Subscriber teacher = stream(d, "tiles-tch", "TCH1");
        Subscriber self = DashboardActivity.mSubscribers.get(0);
        // Each tile holds its subscriber's view as its first child.
        assertSame(teacher.getView(), tile(d, "TCH1").getChildAt(0));
        assertSame(self.getView(), tile(d, "STU1").getChildAt(0));
        // The own tile is labelled "Me" rather than with a name.
        assertEquals("Me", ((TextView) tile(d, "STU1").findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_bar).getVisibility());
        // The people button shows every present class member's tile; STU3 has no tile.
        d.findViewById(R.id.btn_people).performClick();
        idle(0);
        assertTrue(screen(d) instanceof VideoAllFragment);
        assertTrue(tile(d, "TCH1") != null && tile(d, "STU2") != null);
        assertEquals(null, tile(d, "STU3"));
        d.findViewById(R.id.btn_people).performClick();
        // The screen-share screen also gives the teacher a tile, and the teacher going offline
        // detaches the subscriber's view.
        send(d, DashboardActivity.EVENT_SCREEN_CHANGE, "screen", "screenshare");
        assertSame(teacher.getView(), tile(d, "TCH1").getChildAt(0));
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "TCH1", "status", false);
        assertEquals(null, teacher.getView().getParent());
        // After 3000 ms without a touch both bars hide; tapping a tile shows the bottom bar, while
        // the top bar stays hidden.
        idle(3000);
        assertEquals(View.GONE, d.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.top_bar).getVisibility());
        tile(d, "TCH1").performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.bottom_bar).getVisibility());
        idle(3000);
        assertEquals(View.GONE, d.findViewById(R.id.top_bar).getVisibility());
    }

    @Test
    public void soundAndVideoFollowAppStateAndScreen() throws Exception {
        open();
        Subscriber teacher = stream(d, "sound-tch", "TCH1");
        Subscriber ben = stream(d, "sound-ben", "STU2");
        Subscriber self = DashboardActivity.mSubscribers.get(0);
        // Remote streams play audio; the own stream is subscribed without audio.
        assertTrue(teacher.getSubscribeToAudio() && ben.getSubscribeToAudio());
        assertFalse(self.getSubscribeToAudio());
        d.findViewById(R.id.btn_people).performClick();
        idle(0);
        // STU2's video is subscribed only while the all-people screen shows; the teacher's and own
        // video stay on after leaving it.
        assertTrue(ben.getSubscribeToVideo());
        d.findViewById(R.id.btn_people).performClick();
        idle(0);
        assertFalse(ben.getSubscribeToVideo());
        assertTrue(teacher.getSubscribeToVideo() && self.getSubscribeToVideo());
        // Pausing the activity stops remote audio and resuming brings it back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        assertFalse(teacher.getSubscribeToAudio() || ben.getSubscribeToAudio());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        assertTrue(teacher.getSubscribeToAudio() && ben.getSubscribeToAudio());
    }

    @Test
    public void stalledVideoShowsLowInternetAndTheLoudestSpeakerIsShown() throws Exception {
        open();
        Subscriber teacher = stream(d, "stall-tch", "TCH1");
        VideoView tile = tile(d, "TCH1");
        // With the first two values unchanged, a third value 2999 higher keeps the video on, while
        // 3000 higher turns it off and shows the low-internet state and banner.
        teacher.reportVideoStats(new SubscriberKit.SubscriberVideoStats(10, 1000, 10000));
        teacher.reportVideoStats(new SubscriberKit.SubscriberVideoStats(10, 1000, 12999));
        assertTrue(tile.isVideo());
        teacher.reportVideoStats(new SubscriberKit.SubscriberVideoStats(10, 1000, 13000));
        assertFalse(tile.isVideo());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.linear_low_internet_bg).getVisibility());
        assertTrue(banners(d.notificationLayout).contains("Your internet connection is slow"));
        // Reports with the first two values risen bring the video back and hide the low-internet
        // state.
        teacher.reportVideoStats(new SubscriberKit.SubscriberVideoStats(11, 1100, 14000));
        assertTrue(tile.isVideo());
        assertEquals(View.GONE, tile.findViewById(R.id.linear_low_internet_bg).getVisibility());
        // Video turned off for quality shows the same state (the first report only sets the flag).
        teacher.reportVideoEnabled(SubscriberKit.VIDEO_REASON_QUALITY);
        teacher.reportVideoDisabled(SubscriberKit.VIDEO_REASON_QUALITY);
        assertFalse(tile.isVideo());
        teacher.reportVideoEnabled(SubscriberKit.VIDEO_REASON_QUALITY);
        assertTrue(tile.isVideo());

        // A speaker above 0.2 for more than a second becomes the active speaker.
        teacher.reportAudioLevel(0.5f);
        // The test sleeps in real time rather than moving the looper clock, so that more than a
        // second passes between the two level reports.
        Thread.sleep(1100);
        teacher.reportAudioLevel(0.6f);
        idle(0);
        // The active speaker gets a banner with the teacher's first name and a visible audio meter
        // on the tile.
        assertTrue(banners(d.notificationLayout).contains("Tina"));
        assertEquals(View.VISIBLE, tile.findViewById(R.id.audio_meter).getVisibility());
        // Dropping the speaker's stream removes that banner.
        d.mSession.dropStream(teacher.getStream());
        idle(0);
        assertFalse(banners(d.notificationLayout).contains("Tina"));
    }

    @Test
    public void ownControlsTellTheClassAndThePublisher() throws Exception {
        open();
        pageLoaded();
        List<Map<String, String>> hits = Analytics.getInstance().getDefaultTracker().getSentHits();
        // Hits before this point are skipped, so only the ones from the clicks below are compared.
        int before = hits.size();
        Stream own = DashboardActivity.mSubscribers.get(0).getStream();
        View mic = d.findViewById(R.id.btn_mic);
        // A mic click turns off both the own stream's audio and the user flag and selects the
        // button; a second click turns them back on.
        mic.performClick();
        assertFalse(own.hasAudio() || user.isAudioOn());
        assertTrue(mic.isSelected());
        mic.performClick();
        assertTrue(own.hasAudio() && user.isAudioOn());
        // The camera click turns off the stream's video, the user flag and the own tile's video
        // together.
        d.findViewById(R.id.btn_camera).performClick();
        assertFalse(own.hasVideo() || user.isVideoOn() || tile(d, "STU1").isVideo());
        d.findViewById(R.id.btn_hand).performClick();
        // Each control also sends its status to the page, and a hand raise asks for it to be
        // published.
        assertEquals(true, new JSONObject(sentToPage("muteMic").get(0)).getBoolean("status"));
        assertEquals(false, new JSONObject(sentToPage("muteMic").get(1)).getBoolean("status"));
        assertEquals(true, new JSONObject(sentToPage("muteCam").get(0)).getBoolean("status"));
        JSONObject hand = new JSONObject(sentToPage("handrise").get(0));
        assertTrue(hand.getBoolean("status") && hand.getBoolean("shouldPublish"));
        List<String> labels = new ArrayList<>();
        for (Map<String, String> hit : hits.subList(before, hits.size()))
            labels.add(hit.get("&el"));
        assertEquals(Arrays.asList(Analytics.TOGGLE_MICROPHONE, Analytics.TOGGLE_MICROPHONE, Analytics.TOGGLE_CAMERA, Analytics.HAND_RAISE), labels);
        // While the teacher holds the mute, the microphone stays off.
        send(d, DashboardActivity.EVENT_TEACHER_MUTE, "userId", "STU1", "status", true);
        // With the teacher's mute held, a mic click changes nothing and sends no third muteMic.
        mic.performClick();
        assertFalse(own.hasAudio());
        assertEquals(2, sentToPage("muteMic").size());
    }

    @Test
    public void chatAndPeopleToggleAndBackLeavesAChatOrAsksToExit() throws Exception {
        open();
        View chat = d.findViewById(R.id.btn_chat), people = d.findViewById(R.id.btn_people);
        // The chat button toggles the list: the first click shows it and the second returns to the
        // two-video screen.
        chat.performClick();
        idle(0);
        assertTrue(screen(d) instanceof ChatListFragment);
        assertTrue(chat.isSelected());
        chat.performClick();
        idle(0);
        assertTrue(screen(d) instanceof VideoTwoFragment);
        assertFalse(chat.isSelected());
        people.performClick();
        idle(0);
        assertTrue(screen(d) instanceof VideoAllFragment);
        // Chat opened from the people screen switches to the list and unselects the people button.
        chat.performClick();
        idle(0);
        assertTrue(screen(d) instanceof ChatListFragment);
        assertFalse(people.isSelected());
        SwitchFragmentManager.getInstance().individualChat(d, R.id.frame_container, "TCH1", d.getSupportFragmentManager());
        idle(0);
        assertTrue(screen(d) instanceof ChatFragment);
        // Back from a conversation returns to the list, and back from the list asks to exit.
        d.onBackPressed();
        idle(0);
        assertTrue(screen(d) instanceof ChatListFragment);
        d.onBackPressed();
        assertEquals("Are you sure want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bannersTellWhatHappens() throws Exception {
        open();
        // Two banners show at once.
        send(d, DashboardActivity.EVENT_USER_JOINED, "userId", "STU3", "joinedTime", System.currentTimeMillis());
        send(d, DashboardActivity.EVENT_TEACHER_MUTE, "userId", "STU1", "status", true);
        assertEquals(Arrays.asList("Cara Joined", "Teacher has muted you"), banners(d.notificationLayout));
        // A third waits, and shows when a timed one hides.
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "TCH1", "status", false);
        assertEquals(2, d.notificationLayout.getChildCount());
        idle(2000);
        assertEquals(Arrays.asList("Teacher will return soon"), banners(d.notificationLayout));
        // The teacher coming online, joining and starting screen share each add banners in that
        // order.
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "TCH1", "status", true);
        send(d, DashboardActivity.EVENT_USER_JOINED, "userId", "TCH1");
        send(d, DashboardActivity.EVENT_SCREEN_CHANGE, "screen", "screenshare");
        assertEquals(Arrays.asList("Teacher Joined", "Teacher will be sharing the screen now"), banners(d.notificationLayout));
        // The teacher's stream arriving takes the screen-share banner away.
        stream(d, "banner-tch", "TCH1");
        assertEquals(Arrays.asList("Teacher Joined"), banners(d.notificationLayout));
        // A public chat message adds "New message" after the remaining banner.
        d.mSession.receiveSignal("textChat", new JSONObject().put("recipient", "EVERYONE").put("sender", new JSONObject().put("id", "STU2"))
                .put("text", "hi").put("taggedTo", "").put("sentOn", 1700000003000L).toString(), null);
        idle(0);
        assertEquals(Arrays.asList("Teacher Joined", "New message"), banners(d.notificationLayout));
        // A mute waiting behind both stays queued when a banner not on screen is taken away.
        send(d, DashboardActivity.EVENT_TEACHER_MUTE, "userId", "STU1", "status", true);
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "TCH1", "status", true);
        idle(2000);
        assertEquals(Arrays.asList("Teacher has muted you"), banners(d.notificationLayout));
    }

    @Test
    public void firstParticipantAndMobileDataBanners() throws Exception {
        // The server's class data is changed only while the classroom opens, and the finally block
        // restores it so later tests see the original joined list.
        JSONObject lesson = Classroom.server.data.getJSONArray("classes").getJSONObject(0);
        Object joined = lesson.get("joined");
        lesson.put("joined", new JSONArray());
        try {
            open();
        } finally {
            lesson.put("joined", joined);
        }
        // With nobody joined, the first-participant banner shows, and after 1500 ms it gives way
        // to the waiting text.
        assertEquals(Arrays.asList("You are the first participant for this class"), banners(d.notificationLayout));
        idle(1500);
        assertEquals(Arrays.asList("Please wait other to join\u2026"), banners(d.notificationLayout));
        // The classroom opened again, now on mobile data, warns on its own banner layout.
        close();
        // On mobile data, the reopened activity adds its own warning banner.
        Classroom.network(ConnectivityManager.TYPE_MOBILE);
        d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle(0);
        assertTrue(banners(d.notificationLayout).contains("You are connected to mobile data!"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void audioMeterKeepsItsLevelWhenMeasured() {
        // At level 0.5 in a 140 by 20 box the meter draws 14 paths; path 6 has the colour rgb(109,
        // 189, 70) and path 7 is white, so the coloured and white parts meet between them. LEGACY
        // graphics mode lets the shadow canvas record these paints.
        AudioMeter meter = new AudioMeter(RuntimeEnvironment.getApplication());
        meter.setAudioLevel(0.5f);
        meter.measure(View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        meter.layout(0, 0, 140, 20);
        Canvas canvas = new Canvas();
        meter.draw(canvas);
        assertEquals(14, shadowOf(canvas).getPathPaintHistoryCount());
        assertEquals(Color.rgb(109, 189, 70), shadowOf(canvas).getDrawnPathPaint(6).getColor());
        assertEquals(Color.WHITE, shadowOf(canvas).getDrawnPathPaint(7).getColor());
    }
}
