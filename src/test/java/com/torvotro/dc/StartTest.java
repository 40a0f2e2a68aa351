/*
 * Checks that a start with no stored sign-in, on a Wi-Fi network, goes from the splash screen
 * straight to the login screen.
 */
package com.torvotro.dc;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutSignInShowsLogin() {
        Classroom.network(ConnectivityManager.TYPE_WIFI);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reads the intent the splash activity started.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
