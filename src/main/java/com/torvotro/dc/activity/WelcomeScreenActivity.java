/*
 * Waiting-room screen rendered from a static bundle. The bundle is first taken from the launching
 * intent and can be swapped through setBundle. showBundle reads its flags in priority order,
 * falling back to the schedule, and starts a one-second countdown from WaitTimeToSessionStart.
 * When the wait reaches zero, checkClass asks WelcomeScreenFn again with this screen as listener,
 * and a null response redraws from whatever bundle is now set. The static activity field exposes
 * the live instance, and logout wipes stored tokens, identity and session data.
 */
package com.torvotro.dc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torvotro.dc.R;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.model.UpcomingClass;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.model.UserIdamData;
import com.torvotro.dc.model.UserWelcomeData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.Dialog;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WaitTimeToSessionStart;
import com.torvotro.dc.utils.WelcomeScreenFn;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The waiting room: the next class and the time left before it opens, or why the user can't join.
 * When the wait is over it asks WelcomeScreenFn again, which opens the class or hands this screen
 * a new bundle.
 */
public class WelcomeScreenActivity extends AppCompatActivity implements WebServiceListener, View.OnClickListener {

    /**
     * True after an account sign-in and false after a class link. It picks both the name source
     * and the recheck call.
     */
    public static boolean isIdam;
    /**
     * The live instance for outside code; onDestroy clears it only while it still points here.
     */
    public static Activity activity;
    /**
     * Static, so setBundle can replace it before response(null) triggers a redraw.
     */
    private static Bundle bundle;
    private TextView txtName, txtStatus, txtClass, txtCountdown;
    private final Handler handler = new Handler();
    /**
     * Each run reads the wait afresh. The "hours:" prefix appears only for a wait of at least an
     * hour: 3,725,000 ms gives hours 1 and prefix "1:". At zero it stops reposting and calls
     * checkClass once.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long waitTime = WaitTimeToSessionStart.getInstance().getWaitTime();
            if (waitTime > 0) {
                long hours = TimeUnit.MILLISECONDS.toHours(waitTime);
                txtCountdown.setText((hours > 0 ? hours + ":" : "") + WelcomeScreenFn.formatRemainingTime(waitTime));
                // Reposts itself every 1000 ms; removeCallbacks in showBundle and onDestroy ends
                // the chain.
                handler.postDelayed(this, 1000);
            } else {
                txtCountdown.setText(WelcomeScreenFn.formatRemainingTime(0));
                checkClass();
            }
        }
    };

    public static void setBundle(Bundle bundle) {
        WelcomeScreenActivity.bundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        activity = this;
        txtName = findViewById(R.id.txt_name);
        txtStatus = findViewById(R.id.txt_status);
        txtClass = findViewById(R.id.txt_class);
        txtCountdown = findViewById(R.id.txt_countdown);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        txtName.setText(isIdam ? UserIdamData.getInstance().getFullName() : UserWelcomeData.getInstance().getName());
        // Overwrites any bundle set earlier through setBundle, so setBundle only affects a screen
        // that is already running.
        bundle = getIntent().getExtras();
        showBundle();
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_WELCOME);
    }

    private void showBundle() {
        // Stops any running countdown first, so a redraw never leaves two tick chains posted.
        handler.removeCallbacks(tick);
        // A null bundle reads as empty: every flag is false and there is no schedule, so "no
        // upcoming class" is shown.
        Bundle extras = bundle == null ? new Bundle() : bundle;
        txtClass.setText("");
        txtCountdown.setText("");
        // The flag order sets priority: expelled beats session ended, which beats no class.
        if (extras.getBoolean("intent_expel")) {
            txtStatus.setText(R.string.welcome_expelled);
        } else if (extras.getBoolean("intent_session_ended")) {
            txtStatus.setText(R.string.welcome_session_ended);
        } else if (extras.getBoolean("intent_no_class_error")) {
            txtStatus.setText(R.string.welcome_no_class);
        } else {
            ArrayList<UpcomingClass> classList = new ArrayList<>();
            try {
                String schedule = extras.getString("intent_schedule_data");
                // A missing, empty or malformed schedule leaves the list empty; malformed JSON is
                // only printed.
                if (schedule != null && !schedule.isEmpty())
                    classList = WelcomeScreenFn.getClassList(new JSONArray(schedule));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (classList.isEmpty()) {
                txtStatus.setText(R.string.welcome_no_upcoming_class);
                return;
            }
            UpcomingClass upcomingClass = WelcomeScreenFn.getNextUpcomingClass(classList);
            // getStartDate must hold epoch milliseconds as digits; Long.parseLong throws
            // NumberFormatException for anything else.
            txtClass.setText(upcomingClass.getClassType() + "\n" + DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(upcomingClass.getStartDate()))));
            if (extras.getBoolean("intent_schedule_unavailable")) {
                txtStatus.setText(R.string.welcome_unavailable);
            } else {
                txtStatus.setText(R.string.welcome_next_class);
                // The countdown starts only when the wait is positive. With zero wait, nothing
                // here triggers checkClass.
                if (WaitTimeToSessionStart.getInstance().getWaitTime() > 0)
                    handler.post(tick);
            }
        }
    }

    /**
     * Asks again where the user belongs now that the wait is over.
     */
    private void checkClass() {
        if (isIdam) {
            WelcomeScreenFn.openWelcomeScreen(this, UserIdamData.getInstance().getSSDSId(), SplashActivity.ROLE, this);
        } else {
            UserData userData = ApplicationClass.getInstance().getUserDataInstance();
            // The class-link recheck reuses the ids kept in the shared UserData.
            WelcomeScreenFn.getLoginData(this, userData.getUserId(), userData.getActivityId(), this);
        }
    }

    /**
     * A null response means WelcomeScreenFn has set a new bundle to show.
     */
    @Override
    public void response(JSONObject jsonObject) {
        // A non-null response is ignored.
        if (jsonObject == null)
            showBundle();
    }

    @Override
    public void error(String title, String message) {
        txtStatus.setText(title);
    }

    @Override
    public void onClick(View view) {
        // logout below is public and does not close this screen itself.
        Dialog.showLogoutMessage(this);
    }

    public void logout() {
        // Clears stored sign-in, then the cached identity, then the shared session data.
        new SharedPreference(this).logout();
        UserIdamData.getInstance().clearUserIdamData();
        ApplicationClass.getInstance().removeUserData();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        // A newer instance may already have replaced this one, so only its own reference is
        // cleared.
        if (activity == this)
            activity = null;
        super.onDestroy();
    }
}
