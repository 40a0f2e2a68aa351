/*
 * Checks each public WebService call against the server. It checks that each call reaches its path
 * and hands its JSON to the listener, that calls are held back on mobile data until the user
 * allows it, and which error title each kind of failure gives. Calls report through listeners made
 * by record, which store the JSON or the error title in a map under a path or case name, so a test
 * can wait on the map's size. The error test points several static Const URLs at local sockets and
 * at a page that answers with HTML, and restores them in a finally block.
 */
package com.torvotro.dc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.SplashActivity;
import com.torvotro.dc.guide.GuideActivity;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SharedPreference;
import com.torvotro.dc.webservice.WebService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

import standin.ClassroomServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * Error title expected when mobile data is not allowed or a connection is refused.
     */
    private static final String NO_INTERNET = "Please check your internet connection and try again.";
    private final Application app = RuntimeEnvironment.getApplication();
    /** What each call handed its listener: the JSON, or the error title. */
    private final Map<String, Object> results = new ConcurrentHashMap<>();

    private WebServiceListener record(final String name) {
        return new WebServiceListener() {
            @Override
            public void response(JSONObject jsonObject) {
                results.put(name, jsonObject);
            }

            @Override
            public void error(String title, String message) {
                // Only the title is kept, and a second result under the same name would replace
                // the first.
                results.put(name, title);
            }
        };
    }

    /** Makes every public call, each recorded under the path it should reach. */
    private void callAll(Context context) {
        // The refresh and access tokens come from the stored sign-in, so a sign-in must come
        // first.
        SharedPreference prefs = new SharedPreference(app);
        // Twelve calls under twelve distinct keys; the tests count the results up to 12, so adding
        // a call means changing those counts.
        WebService.login(context, "T", "C1", record("/api/activity/C1"));
        WebService.forceUpdate(context, "T", "2.0", record("/api/mobile/fetchVersion/android/2.0"));
        WebService.publicChat(context, "T", "C1", record("/api/chat/getPublicChat/C1"));
        WebService.notificationCount(context, "T", "STU1", "C1", record("/api/chat/getNotificationCount/STU1/C1"));
        WebService.schedule(context, "T", "STU1", record("/api/classes/upcomingClasses/STU1"));
        WebService.loginIdam(context, "T", "ann", "ann-pass", record("/api/connect/token"));
        WebService.refresh(context, "T", prefs.getRefreshToken(), record("/api/connect/renewtoken"));
        WebService.userInfo(context, "T", "Bearer " + prefs.getAccessToken(), record("/api/connect/userinfo"));
        WebService.validateServerTime(context, "T", record("/api/data/validateTime"));
        WebService.setDeviceType(context, "C1", "STU1", "T", record("/api/auth/check"));
        WebService.validateClass(context, "C1", "STU1", "T", record("/api/auth/validateUser"));
        WebService.updateIdamLoginToNse(context, "STU1", "T", record("/snb/scheduledClass/STU1/Student/Url"));
    }

    @Test
    public void mobileDataNeedsTheUsersConsent() throws Exception {
        ClassroomServer server = Classroom.start();
        new SharedPreference(app).setFirstTimeGuide();
        Classroom.signIn("ann", "ann-pass");
        Classroom.network(ConnectivityManager.TYPE_MOBILE);
        // Requests the server has seen so far; denying mobile data must add none.
        int sent = server.received.size();
        callAll(app);
        // On mobile data without consent every call has already failed with the no-internet title,
        // so the results are counted without waiting.
        assertEquals(12, results.size());
        assertTrue(results.values().stream().allMatch(NO_INTERNET::equals));

        Activity splash = Classroom.launch(new Intent(app, SplashActivity.class));
        // The splash screen asks about mobile data in a dialog; denying leaves the no-internet
        // status on the splash screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.deny).performClick();
        assertEquals(NO_INTERNET, ((TextView) splash.findViewById(R.id.txt_status)).getText().toString());
        assertEquals(sent, server.received.size());

        Classroom.launch(new Intent(app, SplashActivity.class));
        // Allowing stores the choice, and the start carries on to the dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.allow).performClick();
        assertTrue(new SharedPreference(app).shouldUseMobileDataInDC());
        assertEquals(DashboardActivity.class.getName(), Classroom.nextStarted().getComponent().getClassName());
    }

    @Test
    public void everyCallReachesItsUrlAndHandsOnTheJson() throws Exception {
        ClassroomServer server = Classroom.start();
        new SharedPreference(app).setFirstTimeGuide();
        Classroom.signIn("ann", "ann-pass");
        callAll(app);
        // The answers arrive later, so the test waits until all twelve listeners have been called.
        Classroom.waitFor(() -> results.size() == 12);
        for (Map.Entry<String, Object> result : results.entrySet()) {
            assertTrue(result.getKey() + " " + result.getValue(), result.getValue() instanceof JSONObject);
            // Each key must be the start of a path the server received; startsWith lets the
            // request carry a query string.
            assertTrue(result.getKey(), server.received.stream().anyMatch(r -> r[1].startsWith(result.getKey())));
        }
        // The userinfo answer carries STU1 as the user's ssdsRefId.
        assertEquals("STU1", ((JSONObject) results.get("/api/connect/userinfo")).getString("ssdsRefId"));

        // The time check shows "Loading..." on other screens than these two, and hides it again.
        WebService.validateServerTime(Robolectric.buildActivity(GuideActivity.class).setup().get(), "T", record("guide"));
        Classroom.waitFor(() -> results.containsKey("guide"));
        // The latest dialog is no longer showing once the time check's answer has come.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void errorsReachTheListenerWithTheirTexts() throws Exception {
        Classroom.start();
        // Bound but never accepted, so a connection to it waits in the queue with no answer.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Closed at once, so nothing listens on its port and connections to it are refused.
        closed.close();
        // a page that answers every sign-in call with HTML, as a captive portal does
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            // Six bytes, the length of <html>, with status 200, so only the body's content differs
            // from JSON.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        portal.start();
        // These URLs are static and shared with other tests, so the old values are kept and put
        // back in finally.
        String time = Const.VALIDATE_TIME, version = Const.FORCE_UPDATE, login = Const.Login_Idam, renew = Const.Refresh_URL, user = Const.User_info;
        Const.VALIDATE_TIME = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        Const.FORCE_UPDATE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        try {
            // Each result is stored under a name for its case; the asserts below give the title
            // each case must produce.
            WebService.login(app, "T", "NONE", record("404"));
            WebService.updateIdamLoginToNse(app, "STU1", "T", record("401"));
            WebService.refresh(app, "T", "unknown", record("refresh 400"));
            WebService.forceUpdate(app, "T", "2.0", record("refused"));
            WebService.validateServerTime(app, "T", record("no answer"));
            // The chained assignment points all three sign-in URLs at the HTML page.
            Const.Login_Idam = Const.Refresh_URL = Const.User_info = "http://127.0.0.1:" + portal.getAddress().getPort() + "/";
            WebService.loginIdam(app, "T", "ann", "ann-pass", record("html sign-in"));
            WebService.refresh(app, "T", "unknown", record("html renewal"));
            WebService.userInfo(app, "T", "Bearer none", record("html user"));
            // Eight calls were made, so eight results mean every listener has been called.
            Classroom.waitFor(() -> results.size() == 8);
        } finally {
            Const.VALIDATE_TIME = time;
            Const.FORCE_UPDATE = version;
            Const.Login_Idam = login;
            Const.Refresh_URL = renew;
            Const.User_info = user;
            silent.close();
            portal.stop(0);
        }
        // Under 404 the general problem title is expected, and under 401 and the rejected renewal,
        // AuthFailure.
        assertEquals("There was a problem communicating with the server. Please try again.", results.get("404"));
        assertEquals("AuthFailure", results.get("401"));
        assertEquals("AuthFailure", results.get("refresh 400"));
        // A refused connection counts as no internet, and a connection that never answers as too
        // slow.
        assertEquals(NO_INTERNET, results.get("refused"));
        assertEquals("Internet is too slow", results.get("no answer"));
        // An HTML answer where JSON is expected gives the general problem title for all three
        // sign-in calls.
        for (String call : new String[]{"html sign-in", "html renewal", "html user"})
            assertEquals(call, "There was a problem communicating with the server. Please try again.", results.get(call));
    }
}
