/*
 * Checks sign-in from the login screen and what later starts do with the stored tokens. A start
 * uses the access token while it is valid, renews it through the refresh token once it has
 * expired, and returns to login once both have. Expiry is forced either by writing validity times
 * into the DigitalClassRoom preferences or by moving the system clock.
 */
package com.torvotro.dc;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.model.UserIdamData;
import com.torvotro.dc.utils.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.ClassroomServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String next() throws Exception {
        // Class name of the next activity the app started.
        return Classroom.nextStarted().getComponent().getClassName();
    }

    @Test
    public void signInStoresTokensAndLaterStartsUseOrRenewThem() throws Exception {
        ClassroomServer server = Classroom.start();
        SharedPreference prefs = new SharedPreference(app);
        prefs.setFirstTimeGuide();
        Classroom.launch(new Intent(app, SplashActivity.class));
        LoginActivity login = Classroom.launch(Classroom.nextStarted());
        TextView error = login.findViewById(R.id.txt_error);
        ((EditText) login.findViewById(R.id.edt_username)).setText("ann");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password puts the error text on the login screen.
        Classroom.waitFor(() -> error.getText().toString().equals("Invalid username or password"));

        long now = System.currentTimeMillis();
        ((EditText) login.findViewById(R.id.edt_password)).setText("ann-pass");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(DashboardActivity.class.getName(), next());
        // The access token is valid for about an hour, 3600000 ms within 300000. The refresh token
        // is valid for about 30 days, within 4000000 ms.
        assertEquals(3600_000, prefs.getAccessTokenValidity() - now, 300_000);
        assertEquals(30 * 86400_000L, prefs.getRefreshTokenValidity() - now, 4000_000);
        assertEquals("STU1", UserIdamData.getInstance().getSSDSId());
        // Sign-in also fetches STU1's upcoming classes; startsWith lets the stored path carry a
        // query string.
        assertTrue(server.received.stream().anyMatch(r -> r[1].startsWith("/api/classes/upcomingClasses/STU1?")));

        // A later start uses the stored sign-in; an expired access token is renewed first.
        Classroom.launch(new Intent(app, SplashActivity.class));
        assertEquals(DashboardActivity.class.getName(), next());
        String token = prefs.getAccessToken();
        // Writing the access token's validity as now makes it expired for the next start. That
        // start must renew it, giving a new token valid for more than 3000000 ms, 50 minutes, from
        // now.
        app.getSharedPreferences("DigitalClassRoom", 0).edit().putLong("access_token_validity", now).commit();
        Classroom.launch(new Intent(app, SplashActivity.class));
        assertEquals(DashboardActivity.class.getName(), next());
        assertNotEquals(token, prefs.getAccessToken());
        assertTrue(prefs.getAccessTokenValidity() > now + 3000_000);

        // Once the refresh token has expired too, the user signs in again.
        app.getSharedPreferences("DigitalClassRoom", 0).edit().putLong("access_token_validity", now)
                .putLong("refresh_token_validity", now).commit();
        Classroom.launch(new Intent(app, SplashActivity.class));
        // With both validity times at now, the start goes to login.
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void theServerClockKeepsRunningUntilTheAccessTokenExpires() throws Exception {
        Classroom.start();
        SharedPreference prefs = new SharedPreference(app);
        prefs.setFirstTimeGuide();
        assertEquals(DashboardActivity.class.getName(), Classroom.signIn("ann", "ann-pass").getComponent().getClassName());
        String token = prefs.getAccessToken();
        Classroom.launch(new Intent(app, SplashActivity.class));
        assertEquals(DashboardActivity.class.getName(), next());
        // A start within the hour keeps the same token.
        assertEquals(token, prefs.getAccessToken());

        // Moves the clock 61 minutes, past the hour the token is valid, so the next start renews
        // it without any stored value being edited.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        Classroom.launch(new Intent(app, SplashActivity.class));
        assertEquals(DashboardActivity.class.getName(), next());
        assertNotEquals(token, prefs.getAccessToken());
    }
}
