/*
 * Checks which screen each way into the app ends on. The app reads class R1's session code and
 * start time, and its ended, joined and expelled flags, from the server. Each case rewrites R1 and
 * the schedule in the server's data and launches the start. It then takes either the next screen's
 * class name or, when the welcome screen opens, the status text that screen shows.
 */
package com.torvotro.dc;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.activity.WelcomeScreenActivity;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WelcomeScreenFn;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the start, a class link and the welcome screen lead, by the schedule and the class data.
 * Dan (STU4) has one class, R1, which each case sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * Expected value for the cases that end on the dashboard rather than on the welcome screen.
     */
    private static final String DASHBOARD = DashboardActivity.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void r1(String code, int startsInMinutes, boolean ended, boolean joined, boolean expelled) throws JSONException {
        // The joined and expelled lists are never empty: with a flag off, TCH1 or an empty string
        // stands where STU4 would, so only STU4's presence changes between cases.
        Classroom.server.findClass("R1").put("sessionTimeCode", code).put("startsInMinutes", startsInMinutes).put("ended", ended)
                .put("joined", new JSONArray().put(joined ? "STU4" : "TCH1")).put("expelled", new JSONArray().put(expelled ? "STU4" : ""));
        // Makes R1 STU4's only scheduled class.
        Classroom.server.data.getJSONObject("schedule").put("STU4", new JSONArray().put("R1"));
    }

    private Intent splash() {
        return new Intent(app, SplashActivity.class);
    }

    /**
     * Runs the start; gives the screen it opens, or for the welcome screen the status it shows.
     */
    private String next(Intent start) throws Exception {
        Classroom.launch(start);
        Intent next = Classroom.nextStarted();
        // Any screen other than the welcome screen is returned by name; the welcome screen is
        // launched so its status can be read.
        if (!next.getComponent().getClassName().equals(WelcomeScreenActivity.class.getName()))
            return next.getComponent().getClassName();
        return ((TextView) Classroom.launch(next).findViewById(R.id.txt_status)).getText().toString();
    }

    @Test
    public void startRoutesBySessionCode() throws Exception {
        Classroom.start();
        new SharedPreference(app).setFirstTimeGuide();
        r1("STC04", -30, false, false, false);
        Classroom.signIn("dan", "dan-pass");
        // Each row holds the session code, minutes until start, ended, joined, expelled and the
        // expected status string id, with 0 meaning the dashboard. For example, STC03 at two
        // minutes past start opens the dashboard, but the same code with ended set shows the ended
        // text.
        Object[][] cases = {
                {"STC01", 1440, false, false, false, R.string.welcome_next_class},
                {"STC02", 10, false, false, false, R.string.welcome_next_class},
                {"STC03", -2, false, false, false, 0},
                {"STC03", -2, true, false, false, R.string.welcome_session_ended},
                {"STC03", -2, false, false, true, R.string.welcome_expelled},
                {"STC04", -30, false, true, false, 0},
                {"STC04", -30, false, false, false, R.string.welcome_unavailable},
                {"STC05", -50, false, false, false, R.string.welcome_next_class}};
        for (Object[] c : cases) {
            r1((String) c[0], (Integer) c[1], (Boolean) c[2], (Boolean) c[3], (Boolean) c[4]);
            // The message names the code and minutes, so a failing row can be found.
            assertEquals(c[0] + " " + c[1], (Integer) c[5] == 0 ? DASHBOARD : app.getString((Integer) c[5]), next(splash()));
        }
        r1("STC01", 95, false, false, false);
        Classroom.launch(splash());
        TextView countdown = Classroom.launch(Classroom.nextStarted()).findViewById(R.id.txt_countdown);
        // 95 minutes ahead is 1 hour 35, so the countdown text starts with the hour, as in 1:.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("1:"));
        // With an empty schedule for STU4 the welcome screen reports no upcoming class.
        Classroom.server.data.getJSONObject("schedule").put("STU4", new JSONArray());
        assertEquals(app.getString(R.string.welcome_no_upcoming_class), next(splash()));
    }

    @Test
    public void classLinkRoutesByWaitAndClassCheck() throws Exception {
        Classroom.start();
        new SharedPreference(app).setFirstTimeGuide();
        Classroom.signIn("ann", "ann-pass");
        r1("STC04", -30, false, false, false);
        // With STU1 signed in, a link to class C2 gives the next-class status and keeps the stored
        // sign-in.
        assertEquals(app.getString(R.string.welcome_next_class), next(link("STU1", "C2")));
        assertNotNull("the same user's sign-in is kept", new SharedPreference(app).getAccessToken());
        // STU4's link to R1, which STU4 has not joined under STC04, gives the unavailable status,
        // as the matching start case did.
        assertEquals(app.getString(R.string.welcome_unavailable), next(link("STU4", "R1")));
        assertEquals(DASHBOARD, next(link("STU1", "C1")));
        // A link for TCH1 and C1 gives the no-class status.
        assertEquals(app.getString(R.string.welcome_no_class), next(link("TCH1", "C1")));
    }

    private Intent link(String userId, String classId) {
        return splash().putExtra(Const.USER_ID, userId).putExtra(Const.ACTIVITY_ID, classId);
    }

    @Test
    public void welcomeScreenAsksAgainWhenItsCountdownEnds() throws Exception {
        Classroom.start();
        new SharedPreference(app).setFirstTimeGuide();
        r1("STC01", 1, false, false, false);
        // R1 starts in one minute, so the welcome screen shows the next-class status with its
        // countdown running.
        WelcomeScreenActivity welcome = Classroom.launch(Classroom.signIn("dan", "dan-pass"));
        TextView status = welcome.findViewById(R.id.txt_status);
        assertEquals(app.getString(R.string.welcome_next_class), status.getText().toString());
        r1("STC04", -30, false, false, false);
        // Running the main looper for 61 seconds takes the countdown past zero. The screen then
        // asks again and finds R1 under STC04, which gives the unavailable status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Classroom.waitFor(() -> status.getText().toString().equals(app.getString(R.string.welcome_unavailable)));
        // getLoginData runs the class check directly for another user and class, here giving the
        // no-class status.
        WelcomeScreenFn.getLoginData(welcome, "TCH1", "C1", welcome);
        Classroom.waitFor(() -> status.getText().toString().equals(app.getString(R.string.welcome_no_class)));
    }
}
