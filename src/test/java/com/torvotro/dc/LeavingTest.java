/*
 * Tests each way a student leaves the class screen: being expelled by the dialog button or its
 * timeout, the teacher ending the session, the session time running out, logging out, and the back
 * button. It also covers logging out from the welcome screen and how the guide returns. Most tests
 * open the dashboard with open(), inject socket events with send(), and advance the main looper to
 * run posted work and timers. They then check the shared leaving steps in assertLeft and where the
 * app goes next through assertWelcome or the next started activity.
 */
package com.torvotro.dc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.WelcomeScreenActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.guide.GuideActivity;
import com.torvotro.dc.service.LogsToServerService;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WelcomeScreenFn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    /**
     * Runs after every test, including those that call Classroom.close themselves.
     */
    @After
    public void close() {
        Classroom.close();
    }

    /** Signs Ann in, the guide seen, and opens her class. */
    static DashboardActivity open() throws Exception {
        Classroom.start();
        // Marks the guide as seen first, so signing in leads to the class screen and not to the
        // guide; guideGoesBackToTheClassOrOnHome skips this step and lands on GuideActivity.
        new SharedPreference(RuntimeEnvironment.getApplication()).setFirstTimeGuide();
        return Classroom.open(Classroom.signIn("ann", "ann-pass"));
    }

    private static void send(DashboardActivity dashboard, String event, String data) {
        // Wraps the event and its data in the envelope that comes from the page as a "response"
        // message; data is inserted unquoted, so it must already be JSON.
        dashboard.socketBridge.callFromPage("response", "{\"event\":\"" + event + "\",\"data\":" + data + "}");
        // The handlers post their work to the main looper; idling runs it before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The socket, the OpenTok session and the screen are closed. */
    private static void assertLeft(DashboardActivity dashboard) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        // The first element of each message sent to the page is its name, and only the names are
        // compared.
        for (String[] message : dashboard.socketBridge.getSentToPage())
            sent.add(message[0]);
        // The list of names is the failure message, so a failed check shows what was actually
        // sent.
        assertTrue(sent.toString(), sent.contains("appLogout") && sent.contains("endPrimus"));
        // A null connection shows the session was disconnected.
        assertNull(dashboard.mSession.getConnection());
        assertTrue(dashboard.isFinishing());
    }

    /** Goes to the welcome screen with this extra set and shows the matching status. */
    private static void assertWelcome(String extra, int status) throws Exception {
        Intent intent = Classroom.nextStarted();
        assertEquals(WelcomeScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(extra, false));
        WelcomeScreenActivity welcome = Classroom.launch(intent);
        // The status text must equal the string resource passed in.
        assertEquals(welcome.getString(status), ((TextView) welcome.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void expelledByTheDialogButton() throws Exception {
        DashboardActivity dashboard = open();
        Dialog progress = ShadowDialog.getLatestDialog();
        send(dashboard, DashboardActivity.EVENT_EXPEL, "{\"userId\":\"STU2\"}");
        // An expel for another user id is ignored: the latest dialog is still the one shown while
        // opening.
        assertSame(progress, ShadowDialog.getLatestDialog());
        send(dashboard, DashboardActivity.EVENT_EXPEL, "{\"userId\":\"STU1\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The allow button leaves at once, without waiting for the dialog's timer.
        dialog.findViewById(R.id.allow).performClick();
        assertFalse(dialog.isShowing());
        assertLeft(dashboard);
        assertWelcome("intent_expel", R.string.welcome_expelled);
    }

    @Test
    public void expelDialogLeftOpenLeavesAfterItsTime() throws Exception {
        DashboardActivity dashboard = open();
        send(dashboard, DashboardActivity.EVENT_EXPEL, "{\"userId\":\"STU1\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles to 500 ms before DIALOG_TIME_EXPELL, when the dialog must still be up; the next
        // 500 ms reaches the full time, and the dialog closes and leaves as the button would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Const.DIALOG_TIME_EXPELL - 500));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        assertLeft(dashboard);
        assertWelcome("intent_expel", R.string.welcome_expelled);
    }

    @Test
    public void teacherEndsTheSession() throws Exception {
        DashboardActivity dashboard = open();
        send(dashboard, DashboardActivity.EVENT_END_SESSION, "{}");
        assertLeft(dashboard);
        // A static flag is set when the session ends, and the welcome screen shows the
        // session-ended status.
        assertTrue(WelcomeScreenFn.didCurrentSessionEnded);
        assertWelcome("intent_session_ended", R.string.welcome_session_ended);
    }

    @Test
    public void sessionTimeRunsOut() throws Exception {
        DashboardActivity dashboard = open();
        int timeLeft = ApplicationClass.getInstance().getUserDataInstance().getRemainTimeLeft();
        assertTrue(timeLeft > 60);
        // Idles one second short of the remaining time, so the dashboard must still be open; the
        // final second below makes it leave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(timeLeft - 1));
        assertFalse(dashboard.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertLeft(dashboard);
        assertTrue(WelcomeScreenFn.didCurrentSessionEnded);
        assertWelcome("intent_session_ended", R.string.welcome_session_ended);
    }

    /**
     * Clicks the given button of the most recent alert dialog, then runs the work that the click
     * posted.
     */
    private static void answer(int button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutFromTheClassroom() throws Exception {
        DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.btn_logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        List<Map<String, String>> hits = Analytics.getInstance().getDefaultTracker().getSentHits();
        // The last analytics hit must carry "Force logout" under the "&el" key.
        assertEquals("Force logout", hits.get(hits.size() - 1).get("&el"));
        assertLeft(dashboard);
        // Logging out clears the stored access token.
        assertNull(new SharedPreference(dashboard).getAccessToken());
        assertEquals(LoginActivity.class.getName(), Classroom.nextStarted().getComponent().getClassName());
    }

    @Test
    public void backInTheClassroomAsksThenClosesTheApp() throws Exception {
        DashboardActivity dashboard = open();
        dashboard.onBackPressed();
        // The negative answer keeps the dashboard open, and the second back press is answered
        // positively.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        Classroom.close();
        assertLeft(dashboard);
        // Leaving this way also starts the log upload service.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogsToServerService.class.getName(), upload.getComponent().getClassName());
    }

    @Test
    public void logoutFromTheWelcomeScreen() throws Exception {
        Classroom.start();
        new SharedPreference(RuntimeEnvironment.getApplication()).setFirstTimeGuide();
        WelcomeScreenActivity welcome = Classroom.launch(Classroom.signIn("cara", "cara-pass"));
        welcome.findViewById(R.id.btn_logout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(new SharedPreference(welcome).getAccessToken());
        assertEquals(LoginActivity.class.getName(), Classroom.nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void guideGoesBackToTheClassOrOnHome() throws Exception {
        Classroom.start();
        GuideActivity guide = Classroom.launch(Classroom.signIn("ann", "ann-pass"));
        guide.findViewById(R.id.btn_done).performClick();
        Intent home = Classroom.nextStarted();
        // each "Loading..." shown on the way, one within another's answer, is hidden again
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Finishing the guide clears the first-time flag.
        assertFalse(new SharedPreference(guide).isFirstTimeGuide());
        DashboardActivity dashboard = Classroom.open(home);
        dashboard.findViewById(R.id.btn_guide).performClick();
        GuideActivity fromClass = Classroom.launch(Classroom.nextStarted());
        fromClass.findViewById(R.id.btn_done).performClick();
        assertTrue(fromClass.isFinishing());
        // Opened from the class, the guide's done button only finishes it and starts no other
        // activity, so the app returns to the class.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
