/*
 * Decides, after launch or login, whether the user goes to the welcome screen, the dashboard or
 * the session-end screen, and passes class schedule data to the welcome screen. There are two ways
 * in. openWelcomeScreen either routes at once from the cached user data and server time
 * (non-IDAM), or fetches a schedule whose first element's sessionTimeCode picks the route after
 * the server time is checked (IDAM). getLoginData routes a link-based entry from login data and a
 * class check. Static state (userData, isFromUrl, didCurrentSessionEnded) is shared across these
 * calls. When the caller is already WelcomeScreenActivity, results go through
 * WelcomeScreenActivity.setBundle plus listener.response(null) instead of a new activity.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvotro.dc.Adapter.ScheduleAdapter;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.SessionEndActivity;
import com.torvotro.dc.activity.WelcomeScreenActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.model.UpcomingClass;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.model.UserIdamData;
import com.torvotro.dc.webservice.WebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one copy of the routing state below.
 */
public class WelcomeScreenFn {

    final private static String TAG = WelcomeScreenFn.class.getSimpleName();
    public static int index = 0;
    /**
     * Set to true by getLoginData and back to false by openWelcomeScreen and clearUrl.
     * getClassList reads it to choose between parsing a schedule JSON array and building a
     * one-entry list from userData.
     */
    private static boolean isFromUrl = false;
    /**
     * Public flag that is only read in the code shown here. When true, STC03/STC04 routing goes to
     * updateUpcomingClassAfterSessionEnd, and getNextUpcomingClass may skip the first class.
     */
    public static boolean didCurrentSessionEnded = false;
    private static final ArrayList<String> classType = new ArrayList<>();
    /**
     * Assigned only in openWelcomeScreen and getLoginData, so it keeps the reference read there
     * even after ApplicationClass.removeUserData is called later. Methods that use it
     * (redirect(Context), getUpcomingClassFromJson, getNextUpcomingClass, the
     * getCurrentClassDetails methods) need one of those two entry points to have run first.
     */
    private static UserData userData;

    /**
     * The IDAM flag on WelcomeScreenActivity picks the branch. The non-IDAM branch makes no
     * network call, and the IDAM branch reports only through webServiceListener. The urlRole
     * parameter is not read.
     */
    public static void openWelcomeScreen(final Context context, final String ssdsUserId, final String urlRole,
                                         final WebServiceListener webServiceListener) {
        Log.d(TAG, "opening welcome screen: is idam" + WelcomeScreenActivity.isIdam);
        // Reset here so any later getClassList call during this flow parses the schedule JSON
        // rather than building a list from userData.
        isFromUrl = false;
        userData = ApplicationClass.getInstance().getUserDataInstance();
        // Anything thrown by redirect(Context) is printed and swallowed, for example a non-numeric
        // session start time. The user then stays on the current screen and no listener callback
        // is made.
        if (!WelcomeScreenActivity.isIdam) {
            try {
                redirect(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A successful schedule response is handed to redirect(...). Errors are forwarded with
            // their original title and description, unlike the later steps, which replace them
            // with a fixed message.
            WebService.schedule(context, TAG,
                    ssdsUserId, new WebServiceListener() {
                        @Override
                        public void response(JSONObject response) throws JSONException {
                            WelcomeScreenFn.redirect(context, response, ssdsUserId, webServiceListener);
                        }

                        @Override
                        public void error(String title, String description) {
                            webServiceListener.error(title, description);
                        }
                    });
        }
    }

    /**
     * Goes on only when status is 200 and msg matches the expected text, ignoring case. Any other
     * response returns without navigating or calling the listener. Missing keys throw
     * JSONException to the caller.
     */
    public static void redirect(Context context, JSONObject response, String ssdsUserId,
                                WebServiceListener webServiceListener) throws JSONException {
        JSONArray array = new JSONArray();
        if (response.getInt("status") == 200) {
            if (response.getString("msg").equalsIgnoreCase("Status code returned by SnB api")) {
                // A count of zero leaves the array empty, which checkCurrentClass treats as "no
                // current class". Otherwise the loop copies every entry of elements: for example,
                // three elements give a three-entry array, whatever totalItemCount says beyond
                // being positive.
                if (response.getJSONObject("data").getInt("totalItemCount") > 0) {
                    JSONArray jsonArray = response.getJSONObject("data").getJSONArray("elements");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        array.put(jsonArray.getJSONObject(i));
                    }
                } else {
                    Log.d(TAG, "No schedule Class");
                }
                checkCurrentClass(context, array, ssdsUserId, webServiceListener);
            }
        }
    }

    /**
     * Shows the welcome screen with the full schedule and with the schedule-unavailable,
     * session-ended and expel flags all false. The stored user data is removed first.
     */
    public static void updateUpcomingClassAfterSessionEnd(Context context, JSONArray jsonArray,
                                                          WebServiceListener webServiceListener) throws JSONException {
        if (ApplicationClass.getInstance().getUserDataInstance() != null)
            ApplicationClass.getInstance().removeUserData();

        // The same delivery pattern repeats throughout the file. From any other screen, start
        // WelcomeScreenActivity with extras and finish the caller if it is an Activity. On the
        // welcome screen itself, put the same keys in a Bundle for setBundle and signal with
        // response(null). The keys must match in both branches.
        if (!(context instanceof WelcomeScreenActivity)) {
            Intent intent = new Intent(context, WelcomeScreenActivity.class);
            intent.putExtra("intent_schedule_data", jsonArray.toString());
            intent.putExtra("intent_schedule_unavailable", false);
            intent.putExtra("intent_session_ended", false);
            intent.putExtra("intent_expel", false);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("intent_schedule_data", jsonArray.toString());
            bundle.putBoolean("intent_schedule_unavailable", false);
            bundle.putBoolean("intent_session_ended", false);
            bundle.putBoolean("intent_expel", false);

            WelcomeScreenActivity.setBundle(bundle);
            // The listener receives null, not a JSON object, so its response implementation must
            // not dereference the argument on this path.
            webServiceListener.response(null);
        }
    }

    /**
     * Checks the first schedule entry with getCurrentClass. A null result goes straight to the
     * welcome screen. Otherwise it works out the class start, syncs server time, and then branches
     * on the entry's sessionTimeCode.
     */
    public static void checkCurrentClass(final Context context, final JSONArray jsonArray, final String ssdsUserId,
                                         final WebServiceListener webServiceListener) throws JSONException {
        final JSONObject jsonObject = WelcomeScreenFn.getCurrentClass(jsonArray);

        if (jsonObject != null) {
            // The start comes from getDate, which goes through getClassList and
            // getNextUpcomingClass. It is therefore the first parsed entry, or the second when
            // didCurrentSessionEnded is set and the first entry's classId matches userData's
            // activity id, which needs userData to be non-null.
            final Date classStartTime = WelcomeScreenFn.getDate(jsonArray);
            Log.d(TAG, "start time" + classStartTime.getTime());

            // The server timestamp replaces the running ServerTime value, with its timer stopped
            // first. The wait computed below is therefore measured against server time, not the
            // device clock.
            WebService.validateServerTime(context, TAG, new WebServiceListener() {
                @Override
                public void response(JSONObject response) throws JSONException {
                    Log.d(TAG, "validateServerTime " + response.toString());
                    long serverTime = response.getLong("timestamp");

                    ServerTime.getInstance().stopTimer();
                    ServerTime.getInstance().setServerTime(serverTime);

                    Log.d(TAG, "current time response" + ServerTime.getInstance().getServerTime());

                    // getting time left to open session
                    long timeLeftToStartSession = classStartTime.getTime() - ServerTime.getInstance().getServerTime();
                    Log.d(TAG, "timeLeftToStartSession" + timeLeftToStartSession);
                    // Example: a start of 1,000,000 ms with server time 940,000 ms stores a 60,000
                    // ms wait. A start already passed gives a negative difference, which is stored
                    // as 0.
                    if (timeLeftToStartSession > 0) {
                        WaitTimeToSessionStart.getInstance().setWaitTime(timeLeftToStartSession);
                    } else WaitTimeToSessionStart.getInstance().setWaitTime(0);

                    // getting current class
                    String sessionTimeCode = jsonObject.getString("sessionTimeCode");
                    // getCurrentClass returns an object only for STC01 to STC04, so every non-null
                    // jsonObject reaching here matches one of the four cases.
                    switch (sessionTimeCode) {

                        // Welcome screen with the schedule marked available. Only the schedule
                        // keys are set, so any session-ended or expel extras are absent rather
                        // than false.
                        case "STC01":
                            Log.e(TAG, "ST01 To welcome screen");
                            if (ApplicationClass.getInstance().getUserDataInstance() != null)
                                ApplicationClass.getInstance().removeUserData();

                            if (!(context instanceof WelcomeScreenActivity)) {
                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                intent.putExtra("intent_schedule_data", jsonArray.toString());
                                intent.putExtra("intent_schedule_unavailable", false);
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("intent_schedule_data", jsonArray.toString());
                                bundle.putBoolean("intent_schedule_unavailable", false);
                                WelcomeScreenActivity.setBundle(bundle);

                                webServiceListener.response(null);
                            }
                            break;

                        // Handled exactly like STC01.
                        case "STC02":
                            Log.d(TAG, "ST02 To welcome screen");
                            if (ApplicationClass.getInstance().getUserDataInstance() != null)
                                ApplicationClass.getInstance().removeUserData();

                            if (!(context instanceof WelcomeScreenActivity)) {
                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                intent.putExtra("intent_schedule_data", jsonArray.toString());
                                intent.putExtra("intent_schedule_unavailable", false);
                                context.startActivity(intent);
                                if (context instanceof Activity) {
                                    ((Activity) context).finish();
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("intent_schedule_data", jsonArray.toString());
                                bundle.putBoolean("intent_schedule_unavailable", false);
                                WelcomeScreenActivity.setBundle(bundle);
                                webServiceListener.response(null);
                            }
                            break;

                        // Logs in for the class first, then routes using the user data that the
                        // login fills in. Existing user data is not cleared beforehand, unlike
                        // STC04.
                        case "STC03":
                            Log.d(TAG, "To Dashboard printing current time" + WelcomeScreenFn.getCurrentTime());

                            // The user data instance is dereferenced with no null check. Any
                            // exception inside success is printed, and then neither navigation nor
                            // a listener callback happens.
                            LoginFn.loginSplash(context, ssdsUserId, jsonObject.getString("classId"), new LoginFn.LoginSplashInterface() {
                                @Override
                                public void success() {
                                    try {
                                        // The checks run in order: session ended, then expelled,
                                        // then didCurrentSessionEnded, then the dashboard. The
                                        // ended and expelled intents do not finish the calling
                                        // activity, while the dashboard path does.
                                        if (ApplicationClass.getInstance().getUserDataInstance().didSessionEnded()) {
                                            if (!(context instanceof WelcomeScreenActivity)) {
                                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                                intent.putExtra("intent_session_ended", true);
                                                context.startActivity(intent);
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("intent_session_ended", true);

                                                WelcomeScreenActivity.setBundle(bundle);
                                                webServiceListener.response(null);
                                            }
                                        } else if (ApplicationClass.getInstance().getUserDataInstance().isUserExpelled()) {
                                            if (!(context instanceof WelcomeScreenActivity)) {
                                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                                intent.putExtra("intent_expel", true);
                                                context.startActivity(intent);
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("intent_expel", true);

                                                WelcomeScreenActivity.setBundle(bundle);
                                                webServiceListener.response(null);
                                            }
                                        } else {

                                            // After a session has ended, the refreshed schedule
                                            // goes to the welcome screen instead of reopening the
                                            // dashboard.
                                            if (didCurrentSessionEnded) {
                                                Log.d(TAG, "updating after session end");
                                                updateUpcomingClassAfterSessionEnd(context, jsonArray, webServiceListener);
                                            } else {
                                                Log.d(TAG, "not updating after session end");
                                                Intent intent = new Intent(context, DashboardActivity.class);
                                                context.startActivity(intent);
                                                if (context instanceof Activity) {
                                                    ((Activity) context).finish();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Both failure callbacks drop the login error details and report
                                // the same fixed connection message with an empty description.
                                @Override
                                public void error(LoginFn.ERROR error) {
                                    webServiceListener.error("Please check your internet connection and try again.", "");
                                }

                                @Override
                                public void internet(String title, String description) {
                                    webServiceListener.error("Please check your internet connection and try again.", "");
                                }
                            });
                            break;

                        // Unlike STC03, the stored user data is removed before logging in, so the
                        // checks below see only what this login returns.
                        case "STC04":
                            Log.d(TAG, "To Check and get login data");
                            if (ApplicationClass.getInstance().getUserDataInstance() != null) {
                                ApplicationClass.getInstance().removeUserData();
                            }

                            // Success checks, in order: session ended, expelled,
                            // didCurrentSessionEnded, self-joined (dashboard), and otherwise the
                            // welcome screen with the schedule flagged unavailable.
                            LoginFn.loginSplash(context, ssdsUserId, jsonObject.getString("classId"), new LoginFn.LoginSplashInterface() {
                                @Override
                                public void success() {
                                    try {
                                        if (ApplicationClass.getInstance().getUserDataInstance().didSessionEnded()) {
                                            if (!(context instanceof WelcomeScreenActivity)) {
                                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                                intent.putExtra("intent_session_ended", true);
                                                context.startActivity(intent);
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("intent_session_ended", true);
                                                WelcomeScreenActivity.setBundle(bundle);
                                                webServiceListener.response(null);
                                            }
                                        } else if (ApplicationClass.getInstance().getUserDataInstance().isUserExpelled()) {
                                            if (!(context instanceof WelcomeScreenActivity)) {
                                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                                intent.putExtra("intent_expel", true);
                                                context.startActivity(intent);
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("intent_expel", true);
                                                WelcomeScreenActivity.setBundle(bundle);
                                                webServiceListener.response(null);
                                            }
                                        } else if (didCurrentSessionEnded) {
                                            Log.d(TAG, "STC04 session ended");
                                            updateUpcomingClassAfterSessionEnd(context, jsonArray, webServiceListener);
                                        } else if (ApplicationClass.getInstance().getUserDataInstance().isSelfStudentJoined()) {
                                            Log.d(TAG, "STC04 self joined");
                                            Intent intent = new Intent(context, DashboardActivity.class);
                                            context.startActivity(intent);
                                            if (context instanceof Activity)
                                                ((Activity) context).finish();
                                        } else {
                                            // The user data from this login is removed again
                                            // before the schedule is shown as unavailable.
                                            Log.d(TAG, "STC04 welcome");
                                            ApplicationClass.getInstance().removeUserData();

                                            if (!(context instanceof WelcomeScreenActivity)) {
                                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                                intent.putExtra("intent_schedule_data", jsonArray.toString());
                                                intent.putExtra("intent_schedule_unavailable", true);
                                                context.startActivity(intent);
                                                if (context instanceof Activity) {
                                                    ((Activity) context).finish();
                                                }
                                            } else {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("intent_schedule_data", jsonArray.toString());
                                                bundle.putBoolean("intent_schedule_unavailable", true);
                                                WelcomeScreenActivity.setBundle(bundle);
                                                webServiceListener.response(null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void error(LoginFn.ERROR error) {
                                    webServiceListener.error("Please check your internet connection and try again.", "");
                                }

                                @Override
                                public void internet(String title, String description) {
                                    webServiceListener.error("Please check your internet connection and try again.", "");
                                }
                            });
                            break;
                    }
                }

                // A server-time failure replaces the original error with the fixed connection
                // message, and no navigation happens.
                @Override
                public void error(String title, String description) {
                    webServiceListener.error("Please check your internet connection and try again.", "");
                }
            });
        } else {
            // Reached for an empty schedule, a first entry coded STC05, or any other unrecognised
            // code. The welcome screen gets the schedule, possibly an empty array, marked
            // available.
            Log.e(TAG, "inside else jsonobject null ");
            if (!(context instanceof WelcomeScreenActivity)) {
                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                intent.putExtra("intent_schedule_data", jsonArray.toString());
                intent.putExtra("intent_schedule_unavailable", false);
                context.startActivity(intent);
                if (context instanceof Activity)
                    ((Activity) context).finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("intent_schedule_data", jsonArray.toString());
                bundle.putBoolean("intent_schedule_unavailable", false);
                WelcomeScreenActivity.setBundle(bundle);
                webServiceListener.response(null);
            }
        }
    }

    /**
     * Looks only at index 0. It returns that object for STC01 to STC04, and null for an empty
     * array, STC05 or any other code. A missing sessionTimeCode throws JSONException.
     */
    public static JSONObject getCurrentClass(JSONArray jsonArray) throws JSONException {
        if (jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            switch (jsonObject.getString("sessionTimeCode")) {
                case "STC01":
                    Log.d(TAG, "To welcome screen");
                    return jsonObject;

                case "STC02":
                    Log.d(TAG, "To welcome screen");
                    return jsonObject;

                case "STC03":
                    Log.d(TAG, "To Dashboard");
                    return jsonObject;

                case "STC04":
                    Log.d(TAG, "To Check and get login data");
                    return jsonObject;

                case "STC05":
                    Log.d(TAG, "To welcome screen");
                    break;
            }
        }
        return null;
    }

    /**
     * With isFromUrl set, the JSON argument is ignored and the list holds a single class built
     * from userData.
     */
    public static ArrayList<UpcomingClass> getClassList(JSONArray schedule) {
        Log.d(TAG, " inside getclasslist isFromUrl" + isFromUrl);
        if (!isFromUrl) {
            return getClassListIdam(schedule);
        } else {
            ArrayList<UpcomingClass> arrayList = new ArrayList<UpcomingClass>();
            arrayList.add(getCurrentClassDetailsFromGoToClass());
            return arrayList;
        }
    }

    /**
     * A null schedule gives an empty list. An exception on element k stops the loop and returns
     * the entries before it: for example, if the second of three lacks classId, only the first is
     * returned.
     */
    public static ArrayList<UpcomingClass> getClassListIdam(JSONArray schedule) {
        ArrayList<UpcomingClass> arrayList = new ArrayList<UpcomingClass>();

        if (schedule != null) {
            try {
                for (int i = 0; i < schedule.length(); i++) {
                    // The static welcome-screen activity, which may be null, is passed so
                    // getUpcomingClassFromJson can choose where the start time comes from.
                    arrayList.add(getUpcomingClassFromJson(schedule.getJSONObject(i), WelcomeScreenActivity.activity));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Builds the same fields as getUpcomingClassFromJson, except that startDate is copied as the
     * raw string rather than converted to epoch milliseconds. The activity parameter is not read.
     */
    public static UpcomingClass convertJsonToObject(JSONObject jsonObject, Activity activity)
            throws JSONException {
        UpcomingClass upcomingClass = new UpcomingClass();

        List<String> days = new ArrayList<>();
        JSONArray categoryArray = jsonObject.getJSONArray("categories");
        for (int i = 0; i < categoryArray.length(); i++) {
            days.add(categoryArray.getString(i));
        }
        upcomingClass.setCategories(days);
        upcomingClass.setClassId(jsonObject.getString("classId"));
        upcomingClass.setClassType(jsonObject.getString("classType"));
        upcomingClass.setDuration(jsonObject.getInt("duration"));
        upcomingClass.setSessionTimeCode(jsonObject.getString("sessionTimeCode"));
        upcomingClass.setStartDate(jsonObject.getString("startDate"));

        // The class type is compared ignoring case. "Online Encounter" classes must carry a unit
        // key, or getString throws. Other types get their categories rebuilt with the same
        // contents.
        if ("Online Encounter".equalsIgnoreCase(jsonObject.getString("classType"))) {
            upcomingClass.setUnit(jsonObject.getString("unit"));
        } else {
            JSONArray array = jsonObject.getJSONArray("categories");
            ArrayList<String> newArray = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                newArray.add(array.getString(i));
                Log.d(TAG, "category" + array.getString(i));
            }

            upcomingClass.setCategories(newArray);
        }
        return upcomingClass;
    }

    /**
     * Missing categories, classId, classType, duration or sessionTimeCode keys throw
     * JSONException, which getClassListIdam catches.
     */
    public static UpcomingClass getUpcomingClassFromJson(JSONObject jsonObject, Activity activity)
            throws JSONException {
        UpcomingClass upcomingClass = new UpcomingClass();

        List<String> days = new ArrayList<>();
        JSONArray categoryArray = jsonObject.getJSONArray("categories");
        for (int i = 0; i < categoryArray.length(); i++) {
            days.add(categoryArray.getString(i));
        }
        upcomingClass.setCategories(days);
        upcomingClass.setClassId(jsonObject.getString("classId"));
        Log.d(TAG, "classId" + upcomingClass.getClassId());

        upcomingClass.setClassType(jsonObject.getString("classType"));
        upcomingClass.setDuration(jsonObject.getInt("duration"));
        upcomingClass.setSessionTimeCode(jsonObject.getString("sessionTimeCode"));

        // On the welcome screen with userData present and not marked unavailable, the start is
        // taken from userData. Every entry in that schedule then gets the same start time.
        if (activity != null && (activity instanceof WelcomeScreenActivity) && (userData != null) &&
                (!userData.isUnAvailable()))
            upcomingClass.setStartDate(userData.getSessionStartTime());
        else {
            try {
                // Otherwise startDate is parsed with " GMT" appended, using the adapter's shared
                // format, and stored as epoch milliseconds in a string. On a parse failure
                // setStartDate is skipped and the entry is still returned.
                upcomingClass.setStartDate(String.valueOf(ScheduleAdapter.webServiceDateFormat.parse(jsonObject.getString("startDate") + " GMT").getTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if ("Online Encounter".equalsIgnoreCase(jsonObject.getString("classType"))) {
            upcomingClass.setUnit(jsonObject.getString("unit"));
        } else {
            JSONArray array = jsonObject.getJSONArray("categories");
            ArrayList<String> newArray = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                newArray.add(array.getString(i));
                Log.d(TAG, "category" + array.getString(i));
            }

            upcomingClass.setCategories(newArray);
        }
        return upcomingClass;
    }

    /**
     * Needs a non-empty list, or get(0) throws. userData is needed when didCurrentSessionEnded is
     * true. The caller's list is changed in place. Example: [A, B] with activity id A and the flag
     * set returns B after removing A, while [A] alone still returns A.
     */
    public static UpcomingClass getNextUpcomingClass(ArrayList<UpcomingClass> classList) {
        if ((didCurrentSessionEnded) && ((classList.get(0).getClassId()).equalsIgnoreCase(userData.getActivityId()))) {
            if (classList.size() > 1)
                classList.remove(0);
        }

        return classList.get(0);
    }

    /**
     * Hours are dropped by the modulo: 3,725,000 ms is 62 min 5 s and formats as "02:05". Negative
     * input carries a minus sign into the output.
     */
    public static String formatRemainingTime(long millis) {
        long minute = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long second = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return String.format("%02d", minute) + ":" + String.format("%02d", second);
    }

    /**
     * Time-zone settings do not change an instant, so this is simply the device clock in epoch
     * milliseconds.
     */
    public static long getCurrentTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);

        return (calendar.getTime()).getTime();
    }

    /**
     * Non-IDAM routing, using only data already held. It works out the time to the session start,
     * then picks the welcome screen or the dashboard.
     */
    private static void redirect(Context context) {
        Log.d(TAG, "validateServerTime " + ServerTime.getInstance().getServerTime());
        long timeLeftToStart = 0, currentTime = 0;
        try {
            currentTime = ServerTime.getInstance().getServerTime();
            Log.d(TAG, "inside try current time " + currentTime);

            // The time remaining until the session starts, in milliseconds (start minus server
            // time).
            timeLeftToStart = Long.parseLong(userData.getSessionStartTime()) -
                    ServerTime.getInstance().getServerTime();
            Log.d(TAG, "inside try" + timeLeftToStart);

        } catch (Exception e) {
            e.printStackTrace();
            timeLeftToStart = Long.parseLong(userData.getSessionStartTime()) - WelcomeScreenFn.getCurrentTime();
            Log.d(TAG, "inside catch" + timeLeftToStart);
        }

        Calendar timeInMillisCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        timeInMillisCalendar.setTimeInMillis(timeLeftToStart);

        Log.e(TAG, "time left for class " + Long.parseLong(userData.getSessionStartTime()));
        // The calendar adds nothing: it is set from timeLeftToStart and read straight back, so
        // this value is the raw milliseconds left until the session starts, and it can be negative
        // once the start has passed.
        Log.e(TAG, "time left for class " + timeInMillisCalendar.getTime().getTime() + " < 60000");
        Log.e(TAG, "isSelfStudentJoined() " + ApplicationClass.getInstance().getUserDataInstance().isSelfStudentJoined());

        // The welcome screen is used only for a user who has not self-joined and has at least
        // 60,000 ms (one minute) to wait. Example: 120,000 ms left goes to welcome, while 30,000
        // ms or a negative value goes to the dashboard. That dashboard branch does not finish the
        // caller.
        if ((!ApplicationClass.getInstance().getUserDataInstance().isSelfStudentJoined()) &&
                (timeInMillisCalendar.getTime().getTime() >= 60000)) {
            Intent intent = new Intent(context, WelcomeScreenActivity.class);
            // The schedule sent is a one-entry array describing the session held in userData.
            JSONArray array = generateJsonForCurrentClass();
            intent.putExtra("intent_schedule_data", array.toString());
            intent.putExtra("intent_schedule_unavailable", false);
            context.startActivity(intent);
            if (context instanceof Activity)
                ((Activity) context).finish();
        } else {
            Log.e(TAG, "time left for class" + timeInMillisCalendar.getTime().getTime());
            Intent intent = new Intent(context, DashboardActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Wraps the quick-slot class from userData in a one-element array for the intent_schedule_data
     * extra.
     */
    public static JSONArray generateJsonForCurrentClass() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(WelcomeScreenFn.getCurrentClassDetailsForQuickslot());
        return jsonArray;
    }

    /**
     * Same as generateJsonForCurrentClass, but the entry keeps userData's own class type and unit.
     */
    public static JSONArray generateJsonForGoToClass() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(WelcomeScreenFn.getCurrentClassDetailsFromGoToClass());
        return jsonArray;
    }

    /**
     * Duration, categories and sessionTimeCode are not set. The class type is fixed to "Online
     * Encounter" and the unit to "1", whatever userData holds.
     */
    public static UpcomingClass getCurrentClassDetailsForQuickslot() {
        UpcomingClass upcomingClass = new UpcomingClass();
        Log.d(TAG, "class id " + userData.getActivityId() + " userid:" + userData.getUserId()
                + " startTime:" + userData.getSessionStartTime());

        upcomingClass.setClassId(userData.getActivityId());
        upcomingClass.setClassType("Online Encounter");
        upcomingClass.setUnit("1");

        try {
            upcomingClass.setStartDate(userData.getSessionStartTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upcomingClass;
    }

    /**
     * Copies the class id, type, unit and start time straight from userData. Used for the
     * link-based flow when isFromUrl is set.
     */
    private static UpcomingClass getCurrentClassDetailsFromGoToClass() {
        UpcomingClass upcomingClass = new UpcomingClass();

        upcomingClass.setClassId(userData.getActivityId());
        upcomingClass.setClassType(userData.getClassType());
        upcomingClass.setUnit(userData.getUnit());
        upcomingClass.setStartDate(userData.getSessionStartTime());
        return upcomingClass;
    }

    /**
     * The start string must be epoch milliseconds, or parseLong throws. The UTC Calendar step
     * keeps the instant unchanged: "5000" gives a Date 5,000 ms after the epoch.
     */
    private static Date getDate(JSONArray jsonArray) {
        Log.d(TAG, "inside get date");

        ArrayList<UpcomingClass> classList = getClassList(jsonArray);
        UpcomingClass upcomingClass = getNextUpcomingClass(classList);
        long startDateTime = Long.parseLong(upcomingClass.getStartDate());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(startDateTime);
        return calendar.getTime();
    }

    /**
     * Link-based entry. It flags isFromUrl, takes userData from the context's Application, logs in
     * for the given class, and routes from the result. The context must be an Activity, or the
     * cast throws and the outer catch ends the call with no callback.
     */
    public static void getLoginData(final Context context, final String ssdsUserId, final String classId, final WebServiceListener webServiceListener) {
        try {
            isFromUrl = true;
            userData = ((ApplicationClass) ((Activity) context).getApplication()).getUserDataInstance();
            // Read before clearUserIdamData so the comparison further down still sees the previous
            // id. If that id is null, equals throws and the surrounding catch ends the flow
            // silently.
            final String idamSsdsId = UserIdamData.getInstance().getSSDSId();
            UserIdamData.getInstance().clearUserIdamData();

            LoginFn.loginSplash(context, ssdsUserId, classId, new LoginFn.LoginSplashInterface() {
                @Override
                public void success() {
                    try {
                        // Here an ended session opens SessionEndActivity and finishes the caller,
                        // instead of flagging the welcome screen as the schedule path does.
                        if (userData.didSessionEnded()) {
                            context.startActivity(new Intent(context, SessionEndActivity.class));
                            ((Activity) context).finish();
                        } else if (userData.isUserExpelled()) {
                            if (!(context instanceof WelcomeScreenActivity)) {
                                Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                intent.putExtra("intent_expel", true);
                                context.startActivity(intent);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("intent_expel", true);

                                WelcomeScreenActivity.setBundle(bundle);
                                webServiceListener.response(null);
                            }
                        } else {
                            // Stored IDAM login info is cleared when the SSDS id from the URL
                            // differs from the one UserIdamData held before it was cleared, so an
                            // earlier user's login is not reused.
                            if (!idamSsdsId.equals(ssdsUserId)) {
                                ApplicationClass.getInstance().getSharedPreferenceInstance(context).setClearIDAMLoginInfo();
                            }

                            try {
                                // A positive wait starts the countdown. Zero or negative stops it.
                                if (userData.getWaitTimeLeft() > 0) {
                                    WaitTimeToSessionStart.getInstance().setWaitTime(userData.getWaitTimeLeft());
                                } else {
                                    WaitTimeToSessionStart.getInstance().stopTimer();
                                }

                                Log.d(TAG, "userData.getWaitTimeLeft()" + userData.getWaitTimeLeft());
                                Log.d(TAG, "userData.getDuration()" + userData.getDuration());
                                Log.d(TAG, " userData.getRemainTimeLeft()" + userData.getRemainTimeLeft());
                                Log.d(TAG, " userData.isSelfStudentJoined()" + userData.isSelfStudentJoined());
                                Log.d(TAG, "( (userData.getDuration() - ( userData.getRemainTimeLeft() * 1000)) < 2400000)" + (userData.getDuration() - (userData.getRemainTimeLeft() * 1000)));

                                // More than 60,000 ms to wait sends the user to the welcome screen
                                // with the class marked available. The inner check is always true
                                // at this point and re-sets the same wait.
                                if (userData.getWaitTimeLeft() > 60000) {
                                    if (userData.getWaitTimeLeft() > 0)
                                        WaitTimeToSessionStart.getInstance().setWaitTime(userData.getWaitTimeLeft());

                                    Log.d(TAG, "userData.getWaitTimeLeft() > 1");
                                    if (!(context instanceof WelcomeScreenActivity)) {
                                        Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                        JSONArray array = WelcomeScreenFn.generateJsonForGoToClass();
                                        intent.putExtra("intent_schedule_data", array.toString());
                                        intent.putExtra("intent_schedule_unavailable", false);
                                        context.startActivity(intent);
                                        if (context instanceof Activity)
                                            ((Activity) context).finish();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        JSONArray array = WelcomeScreenFn.generateJsonForGoToClass();
                                        bundle.putString("intent_schedule_data", array.toString());
                                        bundle.putBoolean("intent_schedule_unavailable", false);
                                        WelcomeScreenActivity.setBundle(bundle);

                                        webServiceListener.response(null);
                                    }

                                } else if (!userData.isSelfStudentJoined()
                                        && (userData.getDuration() -
                                        (userData.getRemainTimeLeft() * 1000)) >=
                                        ((userData.getDuration() - 1200000))
                                        && (userData.getWaitTimeLeft() <= 0)) {
                                    // The condition reduces to getRemainTimeLeft() * 1000 <=
                                    // 1,200,000, combined with no self-join and no wait left. For
                                    // example, 900 gives 900,000 and matches, while 1,500 does
                                    // not. Such users see the class marked unavailable.
                                    Log.d(TAG, "inside else 20 mins later");

                                    if (!(context instanceof WelcomeScreenActivity)) {
                                        Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                        JSONArray array = WelcomeScreenFn.generateJsonForGoToClass();
                                        intent.putExtra("intent_schedule_data", array.toString());
                                        intent.putExtra("intent_schedule_unavailable", true);
                                        context.startActivity(intent);
                                        if (context instanceof Activity)
                                            ((Activity) context).finish();
                                    } else {
                                        Bundle bundle = new Bundle();
                                        JSONArray array = WelcomeScreenFn.generateJsonForGoToClass();
                                        bundle.putString("intent_schedule_data", array.toString());
                                        bundle.putBoolean("intent_schedule_unavailable", true);
                                        WelcomeScreenActivity.setBundle(bundle);
                                        webServiceListener.response(null);
                                    }
                                } else {
                                    // Otherwise the class is checked with the server. A data value
                                    // of 200, or a quick-slot user, opens the dashboard. Anything
                                    // else shows the welcome screen with intent_no_class_error
                                    // set.
                                    Log.d(TAG, "iniside else if");
                                    WebService.validateClass(context, classId, ssdsUserId, " ", new WebServiceListener() {
                                        @Override
                                        public void response(JSONObject response) throws JSONException {
                                            // The data field is read as an int here. A non-numeric
                                            // value throws JSONException out of this callback.
                                            if ((response.getInt("data")) == 200 || Const.checkQuickSlotUser(ssdsUserId)) {
                                                Intent intent = new Intent(context, DashboardActivity.class);
                                                context.startActivity(intent);
                                                if (context instanceof Activity)
                                                    ((Activity) context).finish();
                                            } else {
                                                if (!(context instanceof WelcomeScreenActivity)) {
                                                    Intent intent = new Intent(context, WelcomeScreenActivity.class);
                                                    JSONArray array = WelcomeScreenFn.generateJsonForGoToClass();
                                                    intent.putExtra("intent_schedule_data", array.toString());
                                                    intent.putExtra("intent_no_class_error", true);
                                                    context.startActivity(intent);
                                                    if (context instanceof Activity)
                                                        ((Activity) context).finish();
                                                } else {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("intent_schedule_data", WelcomeScreenFn.generateJsonForGoToClass().toString());
                                                    bundle.putBoolean("intent_no_class_error", true);
                                                    WelcomeScreenActivity.setBundle(bundle);
                                                    webServiceListener.response(null);
                                                }
                                            }
                                        }

                                        @Override
                                        public void error(String title, String description) {
                                            // A class-check failure only reports the fixed
                                            // connection message, and no screen changes.
                                            webServiceListener.error("Please check your internet connection and try again.", "");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(LoginFn.ERROR error) {
                    // Both login failure callbacks report the same fixed message and drop the
                    // error details.
                    webServiceListener.error("Please check your internet connection and try again.", "");
                }

                @Override
                public void internet(String title, String description) {
                    webServiceListener.error("Please check your internet connection and try again.", "");
                }
            });
        } catch (Exception e) {
            // Catches setup failures such as a non-Activity context. The user stays where they
            // are, with no listener callback.
            e.printStackTrace();
        }
    }

    /**
     * Returns getClassList to parsing schedule JSON once the link-based flow is done.
     */
    public static void clearUrl() {
        isFromUrl = false;
        Log.d(TAG, "isFromUrl cleared" + isFromUrl);
    }
}
