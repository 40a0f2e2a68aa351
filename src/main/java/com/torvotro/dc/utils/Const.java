/*
 * Holds the app's shared constants: base URLs for each server environment, endpoint URLs built
 * from the chosen bases, intent and key strings, breakout room colours and a fixed list of
 * quick-slot user ids. Three private selectors each switch on a constant environment label and
 * pick one base, and the endpoint fields append paths to those picks during static initialization.
 * Static fields initialize in textual order, so each selector call must stay below the base
 * constants it returns, and each endpoint field must stay below the base it uses.
 */
package com.torvotro.dc.utils;

import android.support.annotation.RawRes;

import com.torvotro.dc.R;

public class Const {

    public static String
            FORCE_UPDATE_DATA = "force_update_data";

    public static String SERVER_URL_PROD = "https://digitalclassroom.lingua-school.example";

    public static String WALL_STREET_URL = "https://world.lingua-school.example";

    public static String SERVER_DOMAIN_NAME = "devevenclass.lingua-school.example/";

    public static String SNB_URL_PROD = "https://world.lingua-school.example";

    /**
     * Raw resource id of a bundled certificate; the RawRes annotation lets lint check that only
     * raw resource ids are assigned here.
     */
    @RawRes
    public static int SSL_CERTIFICATE=R.raw.world_torvotro_com_cert;

    public static String SERVER_URL_QUAL = "https://digitalclassroom-qual.lingua-school.example";

    public static String SNB_URL_QA = "https://qualworld.lingua-school.example";

    public static String SERVER_URL_STG = "https://digitalclassroom-stg.lingua-school.example";

    public static String SNB_URL_STG = "https://stageworld.lingua-school.example";

    public static String SERVER_URL_TEST = "https://digitalclassroom-test.lingua-school.example";

    public static String SERVER_URL_DEV = "https://digitalclassroom-dev.lingua-school.example";

    public static String SERVER_URL_LOCAL = "https://10.98.182.41:2000";

    /**
     * Evaluated once when the class loads, after the server base constants above it. Because
     * getServerUrl always takes the prod case, every endpoint built from this field uses the prod
     * base. Moving this line above those constants would leave it null.
     */
    public static String SERVER_URL = getServerUrl();

    /**
     * Each endpoint is concatenated once at load time, so assigning SERVER_URL later at runtime
     * does not change the endpoints already built from it.
     */
    public static String LOGIN = SERVER_URL + "/api/activity/";

    public static String FORCE_UPDATE = SERVER_URL + "/api/mobile/fetchVersion/android/";

    public static String PPT_URL = SERVER_URL + "/mobile/android_ppt_frame_new.html";

    public static String PRIMUS = SERVER_URL + "/mobile/androidprimus.html";

    public static String PUBLIC_CHAT = SERVER_URL + "/api/chat/getPublicChat/";

    public static String NOTIFCATION_COUNT = SERVER_URL + "/api/chat/getNotificationCount/";

    public static String PRIVACY_POLICY = SERVER_URL + "/mobile/privacy-policy.html";

    public static String TERMS_CONDITIONS = SERVER_URL + "/mobile/terms-and-condition.html";

    public static int DIALOG_TIME_EXPELL = 5000;

    public static String SCHEDULE_WEBSERVICE = SERVER_URL + "/api/classes/upcomingClasses/";

    public static String VALIDATE_TIME = SERVER_URL + "/api/data/validateTime";

    public static String SET_DEVICE_TYPE = SERVER_URL + "/api/auth/check";

    public static String VALIDATE_CLASS = SERVER_URL + "/api/auth/validateUser";

    public static String LOG = SERVER_URL + "/api/logger/uploadLogFile";

    /**
     * Holds only a path with no host, unlike the endpoints around it.
     */
    public static String UPDATE_NSE_STUDENT_URL = "/Student/Url";

    public static String LOGIN_IDAM_URL_PROD = "https://iamapi.lingua-school.example";

    public static String LOGIN_IDAM_URL_QA = "https://iamapi-qa.lingua-school.example";

    public static String LOGIN_IDAM_URL_STG = "https://iamapi-stg.lingua-school.example";

    /**
     * Picked at load time from the identity-service bases declared just above, so those must stay
     * earlier in the file. With the fixed label this resolves to the prod base, and the token,
     * renew and user-info endpoints below are built on it.
     */
    public static String LOGIN_IDAM_URL = getIDAMUrl();

    /**
     * Also resolves to the prod base at load time; UPDATE_NSE_SNB below needs this field to be
     * initialized first.
     */
    public static String SNB_URL = getSnBUrl();

    public static String UPDATE_NSE_SNB = SNB_URL + "/snb/scheduledClass/";

    public static String Login_Idam = LOGIN_IDAM_URL + "/api/connect/token";

    public static String Refresh_URL = LOGIN_IDAM_URL + "/api/connect/renewtoken";

    public static String User_info = LOGIN_IDAM_URL + "/api/connect/userinfo";

    public static String USER_ID = "user_id";

    public static String ACTIVITY_ID = "activity_id";

    public static String FROM_WELCOME = "fromWelcome";

    public static String KEY_PUBLIC_CHAT = "EVERYONE";


    /**
     * Four colour strings in #RRGGBB form.
     */
    public static String[] BREAK_OUT_ROOM_COLOR = {"#F12C3E", "#F69022", "#6DBD46", "#713E97"};

    /**
     * Ids checked by checkQuickSlotUser, where matching ignores case.
     */
    public static String[] QUICK_SLOT_USERS = {"USTUDENT1","USTUDENT2","USTUDENT3","USTUDENT4","USTUDENT5","USTUDENT6","USTUDENT7","USTUDENT8"};


    // The build environment is fixed to "prod"
    private static String getServerUrl() {
        switch ("prod") {
            case "prod":
                return SERVER_URL_PROD;

            case "stage":
                return SERVER_URL_STG;

            case "qual":
                return SERVER_URL_QUAL;

            case "envtest":
                return SERVER_URL_TEST;

            case "dev":
                return SERVER_URL_DEV;

            case "local":
                return SERVER_URL_LOCAL;

            // Unknown labels fall back to the local server base. The SNB and identity selectors
            // instead fall back to their QA bases.
            default:
                return SERVER_URL_LOCAL;
        }
    }

    /**
     * get which urls are using to get SNB Url
     * @return
     * Prod: SNB_URL_PROD
     * Stage: SNB_URL_STG
     * QA: SNB_URL_QA(default)
     */
    private static String getSnBUrl() {
        switch ("prod") {
            case "prod":
                return SNB_URL_PROD;

            case "stage":
                return SNB_URL_STG;

            case "qual":
                return SNB_URL_QA;
            // Any label other than prod or stage, including qual, returns the QA base.
            default:
                return SNB_URL_QA;
        }
    }

    /**
     * get which urls are using to get idam Url
     * @return
     * Prod: LOGIN_IDAM_URL_PROD
     * Stage: LOGIN_IDAM_URL_STG
     * QA: LOGIN_IDAM_URL_QA (default)
     */
    private static String getIDAMUrl() {
        switch ("prod") {
            case "prod":
                return LOGIN_IDAM_URL_PROD;

            case "stage":
                return LOGIN_IDAM_URL_STG;

            case "qual":
                return LOGIN_IDAM_URL_QA;
            default:
                return LOGIN_IDAM_URL_QA;
        }
    }


    /**
     * Returns true at the first entry equal to userId ignoring case, so "ustudent3" matches
     * "USTUDENT3". A null userId matches nothing because equalsIgnoreCase returns false for null,
     * and the method then returns false.
     */
    public static boolean checkQuickSlotUser(String userId){
        for(int i=0;i<QUICK_SLOT_USERS.length;i++){
            if(QUICK_SLOT_USERS[i].equalsIgnoreCase(userId))
                return true;
        }
        return false;
    }

}
