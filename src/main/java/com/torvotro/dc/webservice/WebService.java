/*
 * Entry points that screens call for server work. Each request method first checks connectivity;
 * when offline it passes a fixed no-connection message to the listener and returns without
 * sending. Otherwise it builds an endpoint URL from Const plus its arguments and delegates to
 * VolleyClass. Most GET URLs carry the current epoch milliseconds as a query value. Shared tags
 * let groups of requests be cancelled together, and the static client id and secret are added to
 * the token calls here.
 */
package com.torvotro.dc.webservice;

import android.content.Context;
import android.util.Log;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.broardcastreceiver.ConnectivityReceiver;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SharedPreference;

import java.util.Date;
import java.util.HashMap;

public class WebService {

    private static final String TAG = "WebService";
    /**
     * Shared tag for six of the GET calls below, so removeLoginCallback cancels all of them at
     * once.
     */
    private static String loginTAG = "LOGIN";
    /**
     * Public and non-final, so other code can assign them before loginIdam or refresh sends them
     * as form fields.
     */
    public static String clientId = "YOUR_CLIENT_ID",
            clientSecret = "YOUR_CLIENT_SECRET";
    /**
     * Rebuilt on every isConnectedToInternet call, so it holds only the most recent context's
     * instance.
     */
    private static SharedPreference sharedPreference;
    /**
     * Tag for setDeviceType and validateClass, so cancelling the login tag leaves them queued.
     */
    private static String SET_DEVICE_TAG = "SET_DEVICE_TAG";
    /////LOGIN////

    public static void login(final Context mContext, final String TAG, final String activityId, final WebServiceListener listener) {
        // Example: activityId 42 at millis 1234 requests Const.LOGIN + "42?1234"; the timestamp is
        // a bare query value with no name.
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        VolleyClass.getJsonRequest(mContext, TAG, Const.LOGIN + activityId + "?" + getCurrentTime(), loginTAG, listener);
    }

    /**
     * Cancels every pending request tagged LOGIN, not only the login call. That covers
     * forceUpdate, publicChat, notificationCount, schedule and updateIdamLoginToNse as well.
     */
    public static void removeLoginCallback() {
        ApplicationClass.getInstance().cancelPendingRequests(loginTAG);
    }

    ////FORCE UPDATE////

    public static void forceUpdate(final Context mContext, final String TAG, final String version, final WebServiceListener listener) {

        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        VolleyClass.getJsonRequest(mContext, TAG, Const.FORCE_UPDATE + version + "?" + getCurrentTime(), loginTAG, listener);
    }

    public static void publicChat(final Context mContext, final String TAG, final String activityId, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        VolleyClass.getJsonRequest(mContext, TAG, Const.PUBLIC_CHAT + activityId + "?" + getCurrentTime(), loginTAG, listener);
    }

    public static void notificationCount(final Context mContext, final String TAG, final String userId, final String activityId, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        // User and activity ids become two path segments; for example, 7 and 42 give
        // NOTIFCATION_COUNT + "7/42?" + millis.
        VolleyClass.getJsonRequest(mContext, TAG, Const.NOTIFCATION_COUNT + userId + "/" + activityId + "?" + getCurrentTime(), loginTAG, listener);
    }

    public static void schedule(final Context mContext, final String TAG, final String userId, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        VolleyClass.getJsonRequest(mContext, TAG, Const.SCHEDULE_WEBSERVICE + userId + "?" + getCurrentTime(), loginTAG, listener);
    }

    /**
     * True on Wi-Fi; on mobile data, true only when the stored preference allows mobile data. Any
     * other state counts as offline.
     */
    public static boolean isConnectedToInternet(Context mContext) {
        sharedPreference = new SharedPreference(mContext);
        return ((ConnectivityReceiver.isWifiConnected()) || (ConnectivityReceiver.isMobileDataConnected() && sharedPreference.shouldUseMobileDataInDC()));
    }

    ////IDAM LOGIN////

    public static void loginIdam(final Context mContext, final String TAG, final String username, final String password, final WebServiceListener listener) {
        // Adds the stored client id and secret to the username and password; the POST itself shows
        // no dialog.
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        VolleyClass.postJsonRequest(mContext, TAG, username, password, clientId, clientSecret, listener);
    }

    ////REFRESH TOKEN////

    public static void refresh(final Context mContext, final String TAG, final String refreshToken, final WebServiceListener listener) {

        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }

        VolleyClass.refreshJsonRequest(mContext, TAG, refreshToken, clientId, clientSecret, listener);
    }

    /*
     * Jwt token
     */
    public static void userInfo(final Context mContext, final String TAG,final  String authorization, final WebServiceListener listener) {

        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        // The authorization string is forwarded unchanged as the Authorization header.
        VolleyClass.userJsonRequest(mContext, TAG, authorization, listener);

    }

    public static void validateServerTime(final Context mContext, final String TAG, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        // Only the timestamp forms the query, for example VALIDATE_TIME + "?1234".
        VolleyClass.validateServerTime(mContext, TAG, Const.VALIDATE_TIME + "?" + getCurrentTime(), listener);

    }

    public static void setDeviceType(final Context mContext, final String activityId, String studentId, final String TAG, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }

        // Example: activity 42, student 7 and millis 1234 give SET_DEVICE_TYPE +
        // "?activityId=42&userId=7&ts=1234&deviceType=mobile". The ids are inserted without URL
        // encoding.
        VolleyClass.getJsonRequest(mContext, TAG, Const.SET_DEVICE_TYPE + "?activityId=" + activityId + "&userId=" + studentId + "&ts=" + getCurrentTime() + "&deviceType=mobile", SET_DEVICE_TAG, listener);
    }

    /**
     * Epoch milliseconds as decimal text; two calls in the same millisecond return the same
     * string.
     */
    private static String getCurrentTime() {
        long millis = new Date().getTime();
        Log.d(TAG, "long milliseconds" + millis);
        return millis + "";
    }

    public static void validateClass(final Context mContext, final String activityId, String studentId, final String TAG, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        // Unlike the other device-tag call, no timestamp is added to this URL.
        VolleyClass.getJsonRequest(mContext, TAG, Const.VALIDATE_CLASS + "?activityId=" + activityId + "&userId=" + studentId, SET_DEVICE_TAG, listener);
    }

    public static void updateIdamLoginToNse(final Context mContext, final String studentId, final String TAG, final WebServiceListener listener) {
        if (!isConnectedToInternet(mContext)) {
            listener.error("Please check your internet connection and try again.", "");
            return;
        }
        HashMap<String, String> authorizationHeader = new HashMap<>();
        // The value is token type, a space, then access token, both read from stored preferences;
        // type T and token X give "T X". It is merged over the two fixed cache headers.
        authorizationHeader.put("Authorization", ApplicationClass.getInstance().getSharedPreferenceInstance(mContext).getTokenType() + " " + ApplicationClass.getInstance().getSharedPreferenceInstance(mContext).getAccessToken());
        // studentId sits between two Const parts. The call is queued under the login tag, so
        // removeLoginCallback also cancels it.
        VolleyClass.getJsonRequest(mContext, TAG, Const.UPDATE_NSE_SNB + studentId + Const.UPDATE_NSE_STUDENT_URL, loginTAG, listener, authorizationHeader);
    }
}
