/*
 * Shows the session-ended layout and, on creation, raises a static flag on WelcomeScreenFn before
 * reporting the screen to analytics.
 */
package com.torvotro.dc.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvotro.dc.R;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.WelcomeScreenFn;

/**
 * Tells the user that the class session has ended.
 */
public class SessionEndActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_end);
        // A static field, so other code can read it without a reference to this screen.
        WelcomeScreenFn.didCurrentSessionEnded = true;
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_SESSION_END);
    }
}
