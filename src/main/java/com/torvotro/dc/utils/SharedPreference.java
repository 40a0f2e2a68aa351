/*
 * Stores the app's settings and login tokens in one private SharedPreferences file, with a getter
 * and setter per value. One-time flags for login and the guide screen read as true until their
 * setter writes false. setIDAMLoginInfo copies the token fields out of a JSON response and stores
 * two computed expiry times, which the validity getters return. logout and setClearIDAMLoginInfo
 * remove those same six token keys and leave the other settings in place.
 */
package com.torvotro.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreference {

    private static final String TAG = SharedPreference.class.getSimpleName();
    //Shared Preferences
    private SharedPreferences sharedPreferences ;

    private Context context;
    /**
     * Every value lives in this one preference file, so renaming it would make previously saved
     * values unreachable.
     */
    private static final String MyPREFERENCES = "DigitalClassRoom";
    private static final String LOGINFIRSTTIME = "loginFirstTime";
    private static final String LOGINID = "userid";
    private static final String SHOULDUSEMOBILEDATAINDC = "shouldUseMobileDataInDC";
    private static final String GUIDEFIRSTTIME = "guideFirstTime";
    private static final String USERFIRSTTIMEJOINED = "userFirstTimeJoinInSession";

    /**
     * These four key names are also the JSON field names that setIDAMLoginInfo reads from the
     * response.
     */
    private final String KEY_ACCESS_TOKEN = "access_token";
    private final String KEY_EXPIRES_IN = "expires_in";
    private final String KEY_TOKEN_TYPE = "token_type";
    private final String KEY_REFRESH_TOKEN = "refresh_token";

    /**
     * These two keys hold expiry times in epoch milliseconds that setIDAMLoginInfo computes; they
     * are not read from the JSON.
     */
    private final String KEY_ACCESS_TOKEN_VALIDITY = "access_token_validity";
    private final String KEY_REFRESH_TOKEN_VALIDITY = "refresh_token_validity";

    public SharedPreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns true until setFirstTimeLogin has run; nothing in this class sets the flag back to
     * true.
     */
    public boolean isFirstTimeLogin() {
        return sharedPreferences.getBoolean(LOGINFIRSTTIME, true);
    }

    public void setFirstTimeLogin() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOGINFIRSTTIME, false);
        // commit writes to disk synchronously before returning, unlike apply.
        editor.commit();
    }

    /**
     *
     * @return the stored login id, or an empty string
     */
    public String getLoginId() {
        return sharedPreferences.getString(LOGINID, "");
    }
    public void setLoginId(String loginid) {
        Log.d(TAG, "login" + loginid);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOGINID, loginid);
        editor.commit();
    }

    /**
     *
     * @return boolean
     */
    public boolean shouldUseMobileDataInDC() {
        // Defaults to false when the user has never chosen.
        return sharedPreferences.getBoolean(SHOULDUSEMOBILEDATAINDC, false);
    }
    public void setUseMobileDataInDC(boolean useMobileData) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOULDUSEMOBILEDATAINDC, useMobileData);
        editor.commit();
    }

    /**
     * Dc guide screen
     * @return boolean
     */
    public boolean isFirstTimeGuide() {
        // Same one-way pattern as the login flag: true until setFirstTimeGuide stores false.
        return sharedPreferences.getBoolean(GUIDEFIRSTTIME, true);
    }
    public void setFirstTimeGuide() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(GUIDEFIRSTTIME, false);
        editor.commit();
    }

    /**
     * timestamp is the base time in epoch milliseconds. The access expiry is the base plus
     * expires_in seconds, and the refresh expiry is the base plus 30 calendar days.
     */
    public void setIDAMLoginInfo(JSONObject jsonObject, long timestamp) {
        try {

            Date date = new Date(timestamp);
            Log.d("TEST", "timestamp -> date " +date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // For example, a base of 1,000,000 ms with expires_in 3600 gives 1,000,000 + 3,600,000
            // = 4,600,000 ms as the access token validity.
            calendar.add(Calendar.SECOND, jsonObject.getInt(KEY_EXPIRES_IN));
            Log.d("TEST", "10 th date " + calendar.getTimeInMillis());

            timestamp = calendar.getTimeInMillis();
            Log.d("TEST", "date -> timestamp " +timestamp);

            // A fresh calendar restarts from the original date, so the 30 days count from the base
            // time and not from the access expiry.
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 30);
            long expiryTimestamp = calendar.getTimeInMillis();

            Log.d("TEST", "date -> timestamp " +expiryTimestamp);


            // A missing field makes getInt or getString throw before commit runs, so a bad
            // response stores none of the six values.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_ACCESS_TOKEN, jsonObject.getString(KEY_ACCESS_TOKEN));
            editor.putString(KEY_EXPIRES_IN, jsonObject.getString(KEY_EXPIRES_IN));
            editor.putString(KEY_TOKEN_TYPE, jsonObject.getString(KEY_TOKEN_TYPE));
            editor.putString(KEY_REFRESH_TOKEN, jsonObject.getString(KEY_REFRESH_TOKEN));
            editor.putLong(KEY_ACCESS_TOKEN_VALIDITY, timestamp);
            editor.putLong(KEY_REFRESH_TOKEN_VALIDITY, expiryTimestamp);
            editor.commit();


            Log.d(TAG, "IDAM login info saved");
        } catch (JSONException e) {
            // The failure is only printed; the caller gets no signal and any previously stored
            // tokens remain.
            e.printStackTrace();
        }
    }
    /**
     * Removes the same six token keys as logout; the first-time flags, login id and mobile data
     * setting survive.
     */
    public void setClearIDAMLoginInfo() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_EXPIRES_IN);
        editor.remove(KEY_TOKEN_TYPE);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.remove(KEY_ACCESS_TOKEN_VALIDITY);
        editor.remove(KEY_REFRESH_TOKEN_VALIDITY);
        editor.commit();
    }

    public String getAccessToken() {
        // These string getters return null when no login info is stored.
        return sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public String getRefreshToken() {
        return sharedPreferences.getString(KEY_REFRESH_TOKEN, null);
    }

    public String getExpriesIn() {
        return sharedPreferences.getString(KEY_EXPIRES_IN, null);
    }

    public String getTokenType() {
        return sharedPreferences.getString(KEY_TOKEN_TYPE, null);
    }

    public long getAccessTokenValidity(){
        // Returns 0 when nothing is stored, so callers comparing against the current time see the
        // token as expired.
        return sharedPreferences.getLong(KEY_ACCESS_TOKEN_VALIDITY,0);
    }

    public long getRefreshTokenValidity(){
        Log.d(TAG, "getRefreshTokenValidity " + sharedPreferences.getLong(KEY_REFRESH_TOKEN_VALIDITY,0));
        return sharedPreferences.getLong(KEY_REFRESH_TOKEN_VALIDITY,0);
    }

    /**
     * Only token data is cleared here; the login id and the first-time flags remain stored.
     */
    public void logout() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_EXPIRES_IN);
        editor.remove(KEY_TOKEN_TYPE);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.remove(KEY_ACCESS_TOKEN_VALIDITY);
        editor.remove(KEY_REFRESH_TOKEN_VALIDITY);
        editor.commit();
    }
}
