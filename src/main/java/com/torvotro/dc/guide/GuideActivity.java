/*
 * Shows the classroom guide layout and wires its done button from one boolean intent extra. On the
 * non-dashboard path the guide is marked as seen in SharedPreference, then WelcomeScreenFn is
 * asked to open the welcome screen with this activity as its listener. A failure reported back
 * hides the spinner and shows the error title.
 */
package com.torvotro.dc.guide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvotro.dc.R;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.model.UserIdamData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WelcomeScreenFn;

import org.json.JSONObject;

/**
 * The classroom guide. Its button goes back to the class when opened from it, and otherwise on to
 * the schedule.
 */
public class GuideActivity extends AppCompatActivity implements WebServiceListener {

    /**
     * Intent extra key; a missing extra reads as false.
     */
    public static final String FROM_DASHBOARD = "fromDashboard";
    private static final String TAG = GuideActivity.class.getSimpleName();
    private boolean fromDashboard;
    private ProgressBar progressBar;
    private TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        fromDashboard = getIntent().getBooleanExtra(FROM_DASHBOARD, false);
        progressBar = findViewById(R.id.progressBar);
        txtError = findViewById(R.id.txt_error);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromDashboard) {
                    onBackPressed();
                } else {
                    // The spinner stays visible until error() hides it; response() leaves it as it
                    // is.
                    progressBar.setVisibility(View.VISIBLE);
                    launchHomeScreen();
                }

            }
        });
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_GUIDE);
    }

    private void launchHomeScreen() {
        // The guide is marked as seen before the request is made, so it stays marked even when
        // error() follows.
        new SharedPreference(this).setFirstTimeGuide();
        // Passing this as the listener routes a failed request to error() below.
        WelcomeScreenFn.openWelcomeScreen(this, UserIdamData.getInstance().getSSDSId(), SplashActivity.ROLE, this);
    }

    @Override
    public void response(JSONObject jsonObject) {
    }

    @Override
    public void error(String title, String message) {
        progressBar.setVisibility(View.GONE);
        // Only the title is shown; the message argument is not displayed.
        txtError.setText(title);
    }
}
