/*
 * Sign-in screen whose button click sends the typed username and password to loginIdam. A
 * successful login stores the tokens and then requests userInfo, with this activity as the
 * listener, so the identity answer lands in response below. Every failure in the chain ends in
 * error, which shows only the title under the form.
 */
package com.torvotro.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvotro.dc.R;
import com.torvotro.dc.guide.GuideActivity;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.model.UserIdamData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.ServerTime;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WelcomeScreenFn;
import com.torvotro.dc.webservice.WebService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form: the tokens are stored with their validity, the user's identity is fetched, then
 * the guide (first time) or the schedule opens.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, WebServiceListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText edtUsername, edtPassword;
    private TextView txtError;
    private SharedPreference sharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUsername = findViewById(R.id.edt_username);
        edtPassword = findViewById(R.id.edt_password);
        txtError = findViewById(R.id.txt_error);
        findViewById(R.id.btn_login).setOnClickListener(this);
        sharedPreference = new SharedPreference(this);
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_LOGIN);
    }

    @Override
    public void onClick(View view) {
        // Clears the last attempt's error so only a failure from this attempt is shown.
        txtError.setText("");
        WebService.loginIdam(this, TAG, edtUsername.getText().toString(), edtPassword.getText().toString(), new WebServiceListener() {
            @Override
            public void response(JSONObject jsonObject) {
                // Tokens are stored with the server time, the same clock SplashActivity compares
                // their validity against. They must be stored before the next line reads them
                // back.
                sharedPreference.setIDAMLoginInfo(jsonObject, ServerTime.getInstance().getServerTime());
                // The authorization value is the token type, a space, then the access token; for
                // example, type "Bearer" and token "abc" give "Bearer abc".
                WebService.userInfo(LoginActivity.this, TAG, sharedPreference.getTokenType() + " " + sharedPreference.getAccessToken(), LoginActivity.this);
            }

            @Override
            public void error(String title, String message) {
                LoginActivity.this.error(title, message);
            }
        });
    }

    /**
     * The user's identity has arrived.
     */
    @Override
    public void response(JSONObject jsonObject) throws JSONException {
        UserIdamData.getInstance().setJson(jsonObject);
        // Marks an account sign-in, so WelcomeScreenActivity shows the IDAM full name and later
        // rechecks through openWelcomeScreen instead of getLoginData.
        WelcomeScreenActivity.isIdam = true;
        if (sharedPreference.isFirstTimeGuide()) {
            startActivity(new Intent(this, GuideActivity.class));
            // Finishing removes the form from the back stack.
            finish();
        } else {
            // The listener's response is empty; only an error comes back to this screen. The SSDS
            // id comes from the identity just stored, and the role is the fixed "Student".
            WelcomeScreenFn.openWelcomeScreen(this, UserIdamData.getInstance().getSSDSId(), SplashActivity.ROLE, new WebServiceListener() {
                @Override
                public void response(JSONObject jsonObject) {
                }

                @Override
                public void error(String title, String message) {
                    LoginActivity.this.error(title, message);
                }
            });
        }
    }

    @Override
    public void error(String title, String message) {
        // The message argument is dropped; only the title appears.
        txtError.setText(title);
    }
}
