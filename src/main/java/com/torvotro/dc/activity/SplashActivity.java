/*
 * Launch router. onCreate may first hold the user at a mobile-data prompt, then start tries four
 * routes in order: class-link extras, a still-valid access token, a still-valid refresh token, and
 * otherwise the sign-in screen. The two token routes both end in userInfo, which loads the
 * identity and passes this activity to openWelcomeScreen; that call's response is ignored and its
 * error text lands in txtStatus.
 */
package com.torvotro.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.torvotro.dc.R;
import com.torvotro.dc.broardcastreceiver.ConnectivityReceiver;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.model.UserIdamData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.Dialog;
import com.torvotro.dc.utils.ServerTime;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WelcomeScreenFn;
import com.torvotro.dc.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a class link goes to the class, a stored sign-in goes to the schedule, anything
 * else to the sign-in screen. On mobile data it first asks whether the app may use it.
 */
public class SplashActivity extends AppCompatActivity implements WebServiceListener {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Role sent with the SSDS id to openWelcomeScreen, here and by LoginActivity and
     * WelcomeScreenActivity.
     */
    public static final String ROLE = "Student";
    private SharedPreference sharedPreference;
    private TextView txtStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        txtStatus = findViewById(R.id.txt_status);
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_SPLASH);
        sharedPreference = new SharedPreference(this);
        // Asks only when the active network is mobile data and the user has not yet allowed it.
        // Accepting stores the permission, so later launches skip the dialog.
        if (ConnectivityReceiver.isMobileDataConnected() && !sharedPreference.shouldUseMobileDataInDC()) {
            Dialog.MobileDataAttentionDialog(this, "", new Dialog.Listener() {
                @Override
                public void positive() {
                    sharedPreference.setUseMobileDataInDC(true);
                    start();
                }

                @Override
                public void negative() {
                    // Declining never calls start, so the splash stays with this text in its
                    // status line.
                    error("Please check your internet connection and try again.", "");
                }

                @Override
                public void neutral() {
                }
            });
        } else {
            start();
        }
    }

    private void start() {
        String userId = getIntent().getStringExtra(Const.USER_ID);
        String activityId = getIntent().getStringExtra(Const.ACTIVITY_ID);
        // Token validity is compared with server time, the clock used when the tokens were stored.
        long now = ServerTime.getInstance().getServerTime();
        // Both extras are required, and a class link wins over any stored tokens. isIdam false
        // makes the welcome screen show the UserWelcomeData name and recheck with getLoginData.
        if (userId != null && activityId != null) {
            WelcomeScreenActivity.isIdam = false;
            WelcomeScreenFn.getLoginData(this, userId, activityId, this);
        } else if (sharedPreference.getAccessToken() != null && sharedPreference.getAccessTokenValidity() > now) {
            userInfo();
        } else if (sharedPreference.getRefreshToken() != null && sharedPreference.getRefreshTokenValidity() > now) {
            WebService.refresh(this, TAG, sharedPreference.getRefreshToken(), new WebServiceListener() {
                @Override
                public void response(JSONObject jsonObject) {
                    // New tokens must be stored before userInfo reads them to build its header.
                    sharedPreference.setIDAMLoginInfo(jsonObject, ServerTime.getInstance().getServerTime());
                    userInfo();
                }

                @Override
                public void error(String title, String message) {
                    // Any refresh failure sends the user to sign in instead of showing an error.
                    openLogin();
                }
            });
        } else {
            openLogin();
        }
    }

    private void userInfo() {
        WebService.userInfo(this, TAG, sharedPreference.getTokenType() + " " + sharedPreference.getAccessToken(), new WebServiceListener() {
            @Override
            public void response(JSONObject jsonObject) {
                UserIdamData.getInstance().setJson(jsonObject);
                WelcomeScreenActivity.isIdam = true;
                // This activity is the listener: its response is empty and its error writes to
                // txtStatus.
                WelcomeScreenFn.openWelcomeScreen(SplashActivity.this, UserIdamData.getInstance().getSSDSId(), ROLE, SplashActivity.this);
            }

            @Override
            public void error(String title, String message) {
                SplashActivity.this.error(title, message);
            }
        });
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    @Override
    public void response(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public void error(String title, String message) {
        txtStatus.setText(title);
    }
}
