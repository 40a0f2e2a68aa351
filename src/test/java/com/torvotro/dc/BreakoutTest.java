/*
 * Robolectric tests that drive DashboardActivity's breakout handling through its event dispatcher,
 * using the send, stream, tile, banners and idle helpers from ClassroomTest. Each test logs in as
 * the student STU1, sends room, start, swap, teacher, remove, online and stop events, and then
 * checks the BreakOutHelper singleton's room map and started flag. They also check which tiles are
 * shown and which subscribers have audio or video turned on. As used here, idle(ms) runs queued
 * work and moves the test clock forward by ms.
 */
package com.torvotro.dc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.opentok.android.Subscriber;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static com.torvotro.dc.ClassroomTest.banners;
import static com.torvotro.dc.ClassroomTest.idle;
import static com.torvotro.dc.ClassroomTest.send;
import static com.torvotro.dc.ClassroomTest.stream;
import static com.torvotro.dc.ClassroomTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BreakoutTest {

    /**
     * Stays null until open(), so close() skips destruction when a test fails before the classroom
     * opens.
     */
    private DashboardActivity d;
    /**
     * A process-wide singleton, so its room map and started flag are read directly rather than
     * through the activity.
     */
    private final BreakOutHelper breakout = BreakOutHelper.getInstance();

    private void open() throws Exception {
        d = Classroom.openClassroom("ann", "ann-pass");
        // With 0 ms, queued start-up work runs without moving the clock forward.
        idle(0);
    }

    @After
    public void close() {
        if (d != null)
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(d);
    }

    private void add(String user, int room) throws Exception {
        send(d, DashboardActivity.EVENT_BREAKOUT_ADD_USER, "user", user, "room", room);
    }

    private int room(String user) {
        // The map value is unboxed, so a user missing from the map would throw a
        // NullPointerException; users who leave a room stay in the map with -1.
        return breakout.userWithRoom.get(user);
    }

    @Test
    public void dispatcherHandsTheBreakoutEventsOn() throws Exception {
        open();
        add("STU1", 0);
        add("STU2", 0);
        add("STU3", 1);
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(room("STU1"), room("STU2"), room("STU3")));
        send(d, DashboardActivity.EVENT_BREAKOUT_START, "timeSlot", 5);
        assertTrue(breakout.isBreakoutStarted());
        send(d, DashboardActivity.EVENT_BREAKOUT_SWAP_USER, "user", "STU3", "toRoom", 0);
        assertEquals(0, room("STU3"));
        send(d, DashboardActivity.EVENT_BREAKOUT_SWITCH_TEACHER, "room", 0);
        assertEquals(0, room("TCH1"));
        // A null room sends the teacher back to the main room, which is stored as -1.
        send(d, DashboardActivity.EVENT_BREAKOUT_SWITCH_TEACHER, "room", JSONObject.NULL);
        assertEquals(-1, room("TCH1"));
        send(d, DashboardActivity.EVENT_BREAKOUT_REMOVE_USER, "user", "STU3");
        assertEquals(-1, room("STU3"));
        add("STU3", 0);
        // A student going offline is taken out of their room.
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "STU3", "status", false);
        assertEquals(-1, room("STU3"));
        // Someone outside the class going offline moves nobody.
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "GUEST1", "status", false);
        assertEquals(Arrays.asList(0, 0), Arrays.asList(room("STU1"), room("STU2")));
        send(d, DashboardActivity.EVENT_BREAKOUT_STOP);
        assertFalse(breakout.isBreakoutStarted());
        // Stopping sets every student back to -1.
        assertEquals(Arrays.asList(-1, -1), Arrays.asList(room("STU1"), room("STU2")));
    }

    @Test
    public void tilesAndSoundFollowTheRooms() throws Exception {
        open();
        // Each stream is tied to a user id; the subscribers are kept so their audio and video
        // flags can be checked.
        Subscriber teacher = stream(d, "room-tch", "TCH1"), ben = stream(d, "room-ben", "STU2"), cara = stream(d, "room-cara", "STU3");
        add("STU1", 0);
        add("STU2", 0);
        add("STU3", 1);
        send(d, DashboardActivity.EVENT_BREAKOUT_START, "timeSlot", 5);
        ViewGroup roomTiles = d.findViewById(R.id.layout_breakout_users);
        // STU1 shares room 0 with STU2 only, so the strip holds just STU2's tile; STU3 in room 1
        // is left out.
        assertEquals(1, roomTiles.getChildCount());
        assertTrue(((VideoView) roomTiles.getChildAt(0)).isVideo() && ben.getSubscribeToVideo());
        assertEquals(tile(d, "STU2"), roomTiles.getChildAt(0));
        // The teacher's tile is hidden and a banner is shown while the teacher is outside the
        // student's room.
        assertEquals(View.GONE, tile(d, "TCH1").getVisibility());
        assertEquals(Collections.singletonList("Teacher will return soon"), banners(d.notificationLayout));
        // Only the own room is heard.
        assertTrue(ben.getSubscribeToAudio());
        assertFalse(teacher.getSubscribeToAudio() || cara.getSubscribeToAudio());
        send(d, DashboardActivity.EVENT_BREAKOUT_SWITCH_TEACHER, "room", 0);
        assertEquals(View.VISIBLE, tile(d, "TCH1").getVisibility());
        assertTrue(teacher.getSubscribeToAudio());
        assertEquals(Collections.emptyList(), banners(d.notificationLayout));

        d.findViewById(R.id.btn_people).performClick();
        idle(0);
        View frame = tile(d, "STU2").findViewById(R.id.frame_breakout_color);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The colour index matches the room number: room 0 uses BREAK_OUT_ROOM_COLOR[0].
        assertEquals(Color.parseColor(Const.BREAK_OUT_ROOM_COLOR[0]), ((ColorDrawable) tile(d, "STU2").findViewById(R.id.breakout_color).getBackground()).getColor());
        // Ben moves to Cara's room: both rooms change, and the tiles follow.
        send(d, DashboardActivity.EVENT_BREAKOUT_SWAP_USER, "user", "STU2", "toRoom", 1);
        assertEquals(Color.parseColor(Const.BREAK_OUT_ROOM_COLOR[1]), ((ColorDrawable) tile(d, "STU2").findViewById(R.id.breakout_color).getBackground()).getColor());
        // Once back at -1, the teacher gets no colour frame.
        assertEquals(View.INVISIBLE, tile(d, "TCH1").findViewById(R.id.frame_breakout_color).getVisibility());
        // Ann's room (Ann and the teacher) no longer qualifies: she hears the main room again.
        assertEquals(-1, room("TCH1"));
        assertTrue(teacher.getSubscribeToAudio());
        assertFalse(ben.getSubscribeToAudio() || cara.getSubscribeToAudio());
    }

    @Test
    public void breakoutEndsWhenItsTimeRunsOutOrNoRoomQualifies() throws Exception {
        // Changes the shared server fixture so that the class opens with a breakout already
        // running: 30 seconds left, and room 0 holding STU1 and STU2. The finally block restores
        // the saved copy even if open() throws, so the other tests see the original data.
        JSONObject breakouts = Classroom.server.data.getJSONArray("classes").getJSONObject(0).getJSONObject("wbData").getJSONObject("breakouts");
        String saved = breakouts.toString();
        breakouts.put("isActive", true).put("remainingTime", 30).put("rooms", new JSONArray()
                .put(new JSONObject().put("id", 0).put("users", new JSONArray().put("STU1").put("STU2"))));
        try {
            open();
        } finally {
            Classroom.server.data.getJSONArray("classes").getJSONObject(0).getJSONObject("wbData").put("breakouts", new JSONObject(saved));
        }
        Subscriber ben = stream(d, "end-ben", "STU2");
        ViewGroup roomTiles = d.findViewById(R.id.layout_breakout_users);
        assertEquals(1, roomTiles.getChildCount());
        assertTrue(ben.getSubscribeToVideo());
        // After 29000 ms of the 30 seconds the breakout is still on; the next 1000 ms reaches the
        // limit, so remainingTime counts seconds.
        idle(29000);
        assertTrue(breakout.isBreakoutStarted());
        idle(1000);
        assertFalse(breakout.isBreakoutStarted());
        // Ending the breakout clears the room tiles, shows the teacher again and turns STU2's
        // video off.
        assertEquals(0, roomTiles.getChildCount());
        assertEquals(View.VISIBLE, tile(d, "TCH1").getVisibility());
        assertFalse(ben.getSubscribeToVideo());

        add("STU1", 2);
        add("STU2", 2);
        add("STU3", 3);
        send(d, DashboardActivity.EVENT_BREAKOUT_START, "timeSlot", 5);
        send(d, DashboardActivity.EVENT_BREAKOUT_SWITCH_TEACHER, "room", 2);
        // Room 2 then holds only STU1 and the teacher, and room 3 only STU3.
        send(d, DashboardActivity.EVENT_BREAKOUT_REMOVE_USER, "user", "STU2");
        // Room 2 is down to Ann and the teacher: no room qualifies, so the breakout ends at once,
        // the teacher goes back to the main room and the students stay where they are.
        assertFalse(breakout.isBreakoutStarted());
        // Only the teacher is reset when no room qualifies; the students keep 2 and 3.
        assertEquals(Arrays.asList(-1, 2, 3), Arrays.asList(room("TCH1"), room("STU1"), room("STU3")));
        assertEquals(0, roomTiles.getChildCount());
        // Five minutes matches the earlier time slot of 5; the rooms are unchanged afterwards, so
        // no timer from that slot is left running.
        idle(5 * 60000);
        assertEquals(Arrays.asList(2, 3), Arrays.asList(room("STU1"), room("STU3")));
        // A breakout started with a time slot of a minute ends after that minute.
        add("STU2", 2);
        // A slot of 1 is 60000 ms: still on at 59000 ms, and over after 1000 ms more.
        send(d, DashboardActivity.EVENT_BREAKOUT_START, "timeSlot", 1);
        idle(59000);
        assertTrue(breakout.isBreakoutStarted());
        idle(1000);
        assertFalse(breakout.isBreakoutStarted());
        // A timed end sets the students back to -1, unlike the end caused by no room qualifying.
        assertEquals(-1, room("STU1"));
        // A class that ends during a timed breakout drops the breakout's own end with it.
        add("STU1", 2);
        send(d, DashboardActivity.EVENT_BREAKOUT_START, "timeSlot", 1);
        send(d, DashboardActivity.EVENT_END_SESSION);
        // Waiting out the full minute checks that nothing fills the cleared room map again.
        idle(60000);
        assertTrue(breakout.userWithRoom.isEmpty());
    }

    @Test
    public void roomRulesDecideWhoIsShownHeardAndSeen() throws Exception {
        open();
        Subscriber teacher = stream(d, "rule-tch", "TCH1"), ben = stream(d, "rule-ben", "STU2"), cara = stream(d, "rule-cara", "STU3");
        ViewGroup roomTiles = d.findViewById(R.id.layout_breakout_users);
        add("STU2", 0);
        add("STU3", 0);
        // STU1 was never added, so STU1 stays in the main room with the teacher.
        send(d, DashboardActivity.EVENT_BREAKOUT_START, "timeSlot", 5);
        // Ann stays in the main room with the teacher: no room tiles, the main room is heard, the
        // others' video stays off.
        assertEquals(0, roomTiles.getChildCount());
        assertEquals(View.VISIBLE, tile(d, "TCH1").getVisibility());
        assertTrue(teacher.getSubscribeToAudio());
        assertFalse(ben.getSubscribeToAudio() || cara.getSubscribeToAudio() || ben.getSubscribeToVideo());
        // Two students and the teacher still make a breakout room; Ann no longer sees the teacher.
        send(d, DashboardActivity.EVENT_BREAKOUT_SWITCH_TEACHER, "room", 0);
        assertEquals(0, room("TCH1"));
        assertEquals(View.GONE, tile(d, "TCH1").getVisibility());
        assertFalse(teacher.getSubscribeToAudio());
        // Alone in room 1 Ann is not in a breakout; the teacher shows again once back in the main room.
        add("STU1", 1);
        assertEquals(View.GONE, tile(d, "TCH1").getVisibility());
        send(d, DashboardActivity.EVENT_BREAKOUT_SWITCH_TEACHER, "room", JSONObject.NULL);
        assertEquals(View.VISIBLE, tile(d, "TCH1").getVisibility());
        assertTrue(teacher.getSubscribeToAudio());
        // A teacher who goes offline is hidden even while in the main room.
        send(d, DashboardActivity.EVENT_USER_ONLINE, "userId", "TCH1", "status", false);
        assertEquals(View.GONE, tile(d, "TCH1").getVisibility());
        // In a room of three students Ann hears and sees the room, also after the people screen.
        add("STU1", 0);
        // STU1 joins STU2 and STU3 in room 0; the strip shows the other two.
        assertEquals(2, roomTiles.getChildCount());
        d.findViewById(R.id.btn_people).performClick();
        // The two clicks open and then close the people screen; the checks below confirm the room
        // subscriptions survive the round trip.
        d.findViewById(R.id.btn_people).performClick();
        idle(0);
        assertTrue(ben.getSubscribeToVideo() && cara.getSubscribeToVideo());
        assertTrue(ben.getSubscribeToAudio() && cara.getSubscribeToAudio());
        // The first entry in the activity's static subscriber list stays muted.
        assertFalse(DashboardActivity.mSubscribers.get(0).getSubscribeToAudio());
    }
}
