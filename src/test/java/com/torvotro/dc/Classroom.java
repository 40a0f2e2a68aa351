package com.torvotro.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.LoginActivity;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.utils.WelcomeScreenFn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ClassroomServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server: points Const's URLs at it, puts the device on Wi-Fi,
 * and walks the app's own screens.
 */
public final class Classroom {

    /**
     * Only Const strings that start with one of these are rewritten, and the rest of the value is
     * kept: host + "/login" becomes server URL + "/login".
     */
    private static final String[] PRODUCTION_HOSTS = {"https://digitalclassroom.lingua-school.example",
            "https://world.lingua-school.example", "https://iamapi.lingua-school.example"};
    public static ClassroomServer server;

    public static ClassroomServer start() throws Exception {
        // One server for the whole run; later calls reuse it, along with its data.
        if (server == null)
            server = new ClassroomServer();
        // Only public static String fields are looked at. A matching one declared final would make
        // set throw. Once rewritten, a value no longer starts with a listed host, so calling again
        // changes nothing.
        for (Field field : Const.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                for (String host : PRODUCTION_HOSTS) {
                    if (value != null && value.startsWith(host))
                        field.set(null, server.getUrl() + value.substring(host.length()));
                }
            }
        }
        // Wi-Fi, so no mobile-data banner appears unless a test switches the network itself.
        network(ConnectivityManager.TYPE_WIFI);
        WelcomeScreenFn.didCurrentSessionEnded = false; // as in a new app process
        return server;
    }

    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Lets the main looper run until the condition holds; web answers arrive on other threads.
     */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // 500 tries with 20 ms sleeps wait about 10 s plus idle time. A value counts once it is
        // non-null and not Boolean.FALSE, so a Callable<Boolean> waits while it returns false.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(20);
        }
        fail("timed out");
        // fail always throws; this return only satisfies the compiler.
        return null;
    }

    public static Intent nextStarted() throws Exception {
        // getNextStartedActivity takes the intent off the queue and returns null until something
        // has been started.
        return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name an explicit component, and the caller's T must match it.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Starts the app and signs in on its sign-in screen; returns the screen that it opens next.
     */
    public static Intent signIn(String username, String password) throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The splash screen starts the sign-in screen from a later task, so it is waited for.
        LoginActivity login = launch(nextStarted());
        ((EditText) login.findViewById(R.id.edt_username)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return nextStarted();
    }

    /**
     * Signs in with the guide already seen, follows the schedule into the class and opens it.
     */
    public static DashboardActivity openClassroom(String username, String password) throws Exception {
        // A classroom an earlier test left open still holds the shared screens; close it first.
        if (DashboardActivity.activity != null)
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(DashboardActivity.activity);
        start();
        new SharedPreference(RuntimeEnvironment.getApplication()).setFirstTimeGuide();
        Intent intent = signIn(username, password);
        assertNotNull(intent);
        return launch(intent);
    }

    /**
     * Controllers are kept so close() can take each activity through pause, stop and destroy.
     */
    private static final List<ActivityController<DashboardActivity>> classrooms = new ArrayList<>();

    /**
     * Opens the class from the intent that starts it, with its socket page loaded; close() ends it.
     */
    public static DashboardActivity open(Intent intent) {
        ActivityController<DashboardActivity> classroom = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        classrooms.add(classroom);
        WebView page = classroom.get().socketBridge;
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        return classroom.get();
    }

    /**
     * Ends the classes opened by open(intent) as Android ends finished screens. The app keeps
     * fragments, callbacks and flags in statics, so a class left alive spoils the next test's.
     */
    public static void close() {
        // Same order in which Android ends an activity.
        for (ActivityController<DashboardActivity> classroom : classrooms)
            classroom.pause().stop().destroy();
        classrooms.clear();
        // Reset as in start(), so the next class opens as in a new process.
        WelcomeScreenFn.didCurrentSessionEnded = false;
    }
}
