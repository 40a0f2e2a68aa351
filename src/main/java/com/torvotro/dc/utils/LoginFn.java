package com.torvotro.dc.utils;

import android.content.Context;
import android.util.Log;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.webservice.WebService;

import org.json.JSONObject;

/**
 * Loads a class session for a user into the shared UserData and reports whether the user can enter
 * it.
 */
public class LoginFn {

    private static final String TAG = LoginFn.class.getSimpleName();

    public enum ERROR {INVALID_DATA, USER_NOT_IN_CLASS}

    /**
     * The user id is stored before the session JSON, because the expelled check and the welcome
     * data read it while the JSON is applied; the session-ended flag is refreshed on every login.
     */
    public static void loginSplash(Context context, final String userId, String activityId, final LoginSplashInterface loginSplashInterface) {
        WebService.login(context, TAG, activityId, new WebServiceListener() {
            @Override
            public void response(JSONObject jsonObject) {
                // A null response, or one whose "data" is missing or not an object, is reported
                // before anything is written to UserData.
                if (jsonObject == null || jsonObject.optJSONObject("data") == null) {
                    Log.e(TAG, "login response without data");
                    loginSplashInterface.error(ERROR.INVALID_DATA);
                    return;
                }
                UserData userData = ApplicationClass.getInstance().getUserDataInstance();
                userData.setUserId(userId);
                userData.setUserData(jsonObject);
                userData.setSessionEnded(jsonObject);
                // This check runs after the session JSON has been stored, so on USER_NOT_IN_CLASS
                // the shared UserData already holds this session.
                if (!userData.doesIdExists(userId)) {
                    Log.e(TAG, "user " + userId + " is not in class");
                    loginSplashInterface.error(ERROR.USER_NOT_IN_CLASS);
                    return;
                }
                loginSplashInterface.success();
            }

            @Override
            public void error(String title, String message) {
                // Transport failures go to internet() with the web service's title and message,
                // never to error().
                loginSplashInterface.internet(title, message);
            }
        });
    }

    public interface LoginSplashInterface {
        void success();

        void error(LoginFn.ERROR error);

        void internet(String title, String description);
    }
}
