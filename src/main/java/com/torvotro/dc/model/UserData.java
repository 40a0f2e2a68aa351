/*
 * Keeps the class payload JSON as received and answers questions about the teacher, the students
 * and the session by walking data.dcAppData on each call. Event updates are written back into the
 * same objects. Callers set the own user id first, then hand in the payload through setUserData,
 * which derives the expelled flag, the joining order and the active screen, pushes the remaining
 * time to SessionEnd and passes this object to UserWelcomeData. Nearly every accessor catches JSON
 * errors, prints the stack trace and returns a default. The expelled and session-end flags are
 * static, so every instance shares them.
 */
package com.torvotro.dc.model;

import android.util.Log;

import com.opentok.android.Subscriber;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.utils.SessionEnd;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
    public static final String TAG = "UserData";
    /**
     * Screen names for currentFragment; AV is its value until the payload supplies activeScreen.
     */
    public static final String SCREEN_SHARE = "screenshare";
    public static final String WHITEBOARD = "whiteboard";
    public static final String AV = "avchat";

    /**
     * Student ids ordered by joinedTime, earliest first. Only updateOrderList rebuilds it, and
     * getJoinedUser shares it with callers.
     */
    private List<String> joiningOrder = new ArrayList<>();
    /**
     * Maps joinedTime to student id. Only getJoiningOrderTime fills it and nothing here clears it,
     * so entries from earlier calls remain.
     */
    public HashMap<Long, String> joiningOrderHashMap = new HashMap<>();
    /**
     * Root of the payload; everything is read from data, mostly data.dcAppData with its teacher,
     * students and session objects.
     */
    private JSONObject jsonObject;
    /**
     * Static, so a value found for one instance is seen by all instances. It persists when a new
     * payload arrives without a matching student.
     */
    private static boolean isUserExpelled;
    private String userId;
    /**
     * Static and shared by all instances; teacherEndedSession is only ever set to true here, never
     * reset.
     */
    private static boolean teacherEndedSession, sessionEnded;
    public enum USER_TYPE{TEACHER, SELF, OTHERS}
    private String currentFragment = AV;

    public UserData() {

    }

    /**
     * True until both the payload and the own user id have been set, in either order.
     */
    public boolean isUnAvailable() {
        if (jsonObject == null || userId == null ) {
            return true;
        }
        return false;
    }

    /**
     * setUserId must come before this call, because the expelled lookup and later own-entry
     * lookups match on userId. The payload is assigned first because each following step reads it.
     */
    public void setUserData(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        setUserExpelled(jsonObject);
        updateOrderList();
        updateCurrentFragment();
        // Passes the raw timeLeft value, or 0 when it is missing.
        SessionEnd.getInstance().setLeftTime(getRemainTimeLeft());
        UserWelcomeData.getInstance().setDataFromUserData(this);
    }

    /**
     * The whole class data, for the parts that import it when the class opens.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setTeacherEndedSession() {
        teacherEndedSession = true;
    }

    public boolean getTeacherEndedSession() {
        return teacherEndedSession;
    }

    public boolean isUserExpelled() {
        return isUserExpelled;
    }

    /**
     * Scans students for the own id, ignoring case; a null userId matches nothing and the flag
     * keeps its earlier value.
     */
    public void setUserExpelled(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userId)) {
                    // If several entries share the id, the last one decides.
                    isUserExpelled = jsonArray.getJSONObject(i).getBoolean("expelled");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean didSessionEnded() {
        return sessionEnded;
    }

    /**
     * Ended when timeLeft is 0, or otherwise when ended is true; for example timeLeft 120 with
     * ended false gives false.
     */
    public void setSessionEnded(JSONObject jsonObject) {
        try {
            if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("timeLeft") == 0) {
                sessionEnded = true;
            } else if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getBoolean("ended")) {
                sessionEnded = true;
            } else {
                sessionEnded = false;
            }
        } catch (Exception e) {
            // A missing key throws before any assignment, so sessionEnded keeps its previous
            // value; a missing timeLeft also skips the ended check.
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns data.id, or null when no payload is set or the key is absent.
     */
    public String getActivityId() {
        try {
            if (jsonObject != null)
                return jsonObject.getJSONObject("data").getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only JSONException is caught, so this and getApiKey need setUserData to have run; a missing
     * key gives null.
     */
    public String getSessionId() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getString("otSessionId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getApiKey() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getString("otKey");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the otToken of the first student whose id matches the own id ignoring case, or null
     * if none matches.
     */
    public String getTokenId() {
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userId)) {
                    return jsonArray.getJSONObject(i).getString("otToken");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the teacher id first, then every student id, all ignoring case. A missing teacher
     * object ends with false without checking the students.
     */
    public boolean doesIdExists(String userId) {
        try {
            if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id").equalsIgnoreCase(userId)) {
                return true;
            }
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The teacher's id, which names the teacher's stream; null when unknown.
     */
    public String getTeacherStreamName() {
        try {
            if (jsonObject != null)
                return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults to 0 on any failure, including no payload.
     */
    public int getLastMsgId() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getInt("lastMsgId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Whether the own entry has a joinedTime key.
     */
    public boolean hasJoinedTime() {
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userId)) {
                    if (jsonArray.getJSONObject(i).has("joinedTime")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns joinedTime values in array order, unsorted, for the students that have one.
     */
    public ArrayList<Long> getJoiningOrderTime() {
        ArrayList<Long> joiningTimeIndex = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has("joinedTime")) {
                    joiningTimeIndex.add(jsonArray.getJSONObject(i).getLong("joinedTime"));
                    // Two students with the same joinedTime share one key, so the later id
                    // replaces the earlier.
                    joiningOrderHashMap.put(jsonArray.getJSONObject(i).getLong("joinedTime"), jsonArray.getJSONObject(i).getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return joiningTimeIndex;
    }

    /**
     * Searches students only, so the teacher is never returned; null when the own id has no entry.
     */
    public JSONObject getUserData() {
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userId)) {
                    return jsonArray.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the teacher first, then the students, ignoring case. The returned object is the entry
     * held in the payload, so puts on it change the stored data.
     */
    public JSONObject getUserData(String userid) {
        try {
            if (jsonObject != null) {
                if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id").equalsIgnoreCase(userid)) {
                    return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher");
                }

                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userid)) {
                        return jsonArray.getJSONObject(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires the own student entry to exist, since only JSONException is caught; an entry
     * lacking camAvailable gives true.
     */
    public boolean isVideoOn() {
        try {
            return getUserData().getBoolean("camAvailable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes into the own payload entry, so isVideoOn sees the new value until a new payload
     * replaces it.
     */
    public void setVideoOn(boolean video) {
        try {
            getUserData().put("camAvailable", video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isAudioOn() {
        try {
            return getUserData().getBoolean("micEnabled");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setAudioOn(boolean audio) {
        try {
            getUserData().put("micEnabled", audio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception is caught, so an unknown id changes nothing. The teacher's entry can also be
     * set because getUserData(String) checks the teacher.
     */
    public void setAudioOn(String userId, boolean audio) {
        try {
            getUserData(userId).put("micEnabled", audio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The own id always reports true; for others, a missing entry or micEnabled key is caught and
     * also gives true.
     */
    public boolean isAudioOn(String userId) {
        try {
            if (this.userId.equalsIgnoreCase(userId))
                return true;
            Log.d(TAG, "isAudioOn UserId : " + userId + " " + getUserData(userId).getBoolean("micEnabled"));
            return getUserData(userId).getBoolean("micEnabled");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True when the teacher has joined, or when any student other than the own user has joined set
     * to true.
     */
    public boolean isStudentsJoined() {
        try {
            if (isTeacherJoined())
                return true;

            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                // A student entry without joined throws, ending the whole scan with false even if
                // a later student joined.
                if (jsonArray.getJSONObject(i).getBoolean("joined") && !jsonArray.getJSONObject(i).getString("id").equalsIgnoreCase(userId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs a payload; only JSONException is caught, and a missing joined key gives false.
     */
    public boolean isTeacherJoined() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getBoolean("joined");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setTeacherJoined(boolean flag) {
        try {
            jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").put("joined", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry must exist: a null result from getUserData throws NullPointerException, which this
     * catch does not handle.
     */
    public void setUserJoined(String userid, boolean flag) {
        try {
            getUserData(userid).put("joined", flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the teacher first, then falls back to getUserData, which checks teacher and
     * students; null when the id is unknown.
     */
    public String getFirstName(String userId) {
        try {
            JSONObject jsonObject = this.jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher");
            if (jsonObject.getString("id").equalsIgnoreCase(userId)) {
                return jsonObject.getString("firstName");
            }
            jsonObject = getUserData(userId);
            if (jsonObject != null)
                return jsonObject.getString("firstName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the fixed label Teacher for the teacher id instead of a name; students get their
     * firstName.
     */
    public String getFirsTeacherName(String userId) {
        try {
            if (jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id").equalsIgnoreCase(userId)) {
                return "Teacher";
            }
            JSONObject jsonObject = getUserData(userId);
            if (jsonObject != null)
                return jsonObject.getString("firstName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins firstName and lastName with one space, so Ana and Lee give Ana Lee; an empty lastName
     * leaves a trailing space.
     */
    public String getFullName(String userId) {
        try {
            JSONObject jsonObject;
            if (this.jsonObject != null) {
                jsonObject = this.jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher");
                if (jsonObject.getString("id").equalsIgnoreCase(userId)) {
                    return jsonObject.getString("firstName") + " " + jsonObject.getString("lastName");
                }
                jsonObject = getUserData(userId);
                if (jsonObject != null)
                    return jsonObject.getString("firstName") + " " + jsonObject.getString("lastName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the first character of each non-empty name: Ana Lee gives AL, Ana with an empty
     * lastName gives A, and two empty names give an empty string.
     */
    public String getInitialsOfFirstNameAndLastName(String userId) {
        try {
            JSONObject jsonObject = getUserData(userId);
            if (jsonObject != null) {
                StringBuilder nameInitialsStringBuilder = new StringBuilder();
                if (jsonObject.getString("firstName").length() > 0)
                    nameInitialsStringBuilder.append(jsonObject.getString("firstName").charAt(0));
                if (jsonObject.getString("lastName").length() > 0)
                    nameInitialsStringBuilder.append(jsonObject.getString("lastName").charAt(0));
                return nameInitialsStringBuilder.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception is caught, so an unknown id is ignored.
     */
    public void updateUserOnlineStatus(String userId, boolean flag) {
        try {
            getUserData(userId).put("online", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False for an unknown id or when online is missing.
     */
    public boolean getUserOnlineStatus(String userId) {
        try {
            JSONObject userObject = getUserData(userId);
            if (userObject != null)
                return userObject.getBoolean("online");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the teacher before self, while the String overload checks self first; they differ
     * only if the teacher id equals the own id. A null teacher name matches nothing.
     */
    public USER_TYPE getUserType(Subscriber subscriber) {
        if (subscriber.getStream().getName().equalsIgnoreCase(getTeacherStreamName()))
            return USER_TYPE.TEACHER;
        else if (subscriber.getStream().getName().equalsIgnoreCase(getUserId()))
            return USER_TYPE.SELF;
        return USER_TYPE.OTHERS;
    }

    public USER_TYPE getUserType(String streamName) {
        if (streamName.equalsIgnoreCase(getUserId()))
            return USER_TYPE.SELF;
        else if (streamName.equalsIgnoreCase(getTeacherStreamName()))
            return USER_TYPE.TEACHER;
        return USER_TYPE.OTHERS;
    }

    /**
     * Creates fresh objects in students-array order, one per student with joinedTime.
     * updateOrderList can then reorder them by swapping fields without touching the payload.
     */
    public List<JoiningOrderStudentVideo> getJoinedStudents() {
        List<JoiningOrderStudentVideo> joiningOrderStudentVideos = new ArrayList<>();
        try {
            JSONArray jsonArray = this.jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");

            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getJSONObject(i).has("joinedTime")) {
                    joiningOrderStudentVideos.add(new JoiningOrderStudentVideo(jsonArray.getJSONObject(i).getLong("joinedTime"), jsonArray.getJSONObject(i).getString("id")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return joiningOrderStudentVideos;
    }

    /**
     * Rebuilds joiningOrder from the current payload; setUserData and setJoiningTime call it.
     */
    public void updateOrderList() {
        List<JoiningOrderStudentVideo> joinedStudents = getJoinedStudents();
        // sort joined students by joining time, earliest first
        for (int i = 0; i < joinedStudents.size(); i++) {
            for (int j = i + 1; j < joinedStudents.size(); j++) {
                // Each position i is compared with every later j, and their fields are swapped
                // when i is later. Times 30, 10, 20 become 10, 30, 20 after i=0, then 10, 20, 30
                // after i=1.
                if (joinedStudents.get(i).getTimestamp() > joinedStudents.get(j).getTimestamp()) {
                    String userId = joinedStudents.get(i).getUserId();
                    long timestamp = joinedStudents.get(i).getTimestamp();
                    joinedStudents.get(i).setUserId(joinedStudents.get(j).getUserId());
                    joinedStudents.get(i).setTimestamp(joinedStudents.get(j).getTimestamp());
                    joinedStudents.get(j).setUserId(userId);
                    joinedStudents.get(j).setTimestamp(timestamp);
                }
            }
        }

        // The same list is cleared and refilled rather than replaced, so a reference from
        // getJoinedUser sees the new order.
        joiningOrder.clear();
        for (JoiningOrderStudentVideo joiningOrderStudentVideo : joinedStudents) {
            joiningOrder.add(joiningOrderStudentVideo.getUserId());
        }
    }


    /**
     * Does nothing without a payload. Otherwise the user entry must exist, since a null entry
     * throws NullPointerException past this catch.
     */
    public void setJoiningTime(String userId, long timestamp) {
        try {
            if (jsonObject != null) {
                getUserData(userId).put("joinedTime", timestamp);
                updateOrderList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index in joiningOrder ignoring case, or -1 when absent; with order b, a the id a gives 1.
     */
    public int getUserOrderPosition(String userId) {
        Log.d("User Data", joiningOrder.toString());
        for (int i = 0; i < joiningOrder.size(); i++) {
            if (joiningOrder.get(i).equalsIgnoreCase(userId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller alter the stored order.
     */
    public List<String> getJoinedUser() {
        return joiningOrder;
    }

    /**
     * A hard mute also turns the mic off, and unmuting turns it back on. The entry must exist,
     * since only JSONException is caught.
     */
    public void setTeacherMuteUser(String userId, boolean flag) {
        try {
            JSONObject jsonObject = getUserData(userId);
            jsonObject.put("micHardMuted", flag);
            jsonObject.put("micEnabled", !flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when micHardMuted is missing; the entry must exist.
     */
    public boolean getTeacherMuteUser(String userId) {
        try {
            return getUserData(userId).getBoolean("micHardMuted");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies only to students whose online is true; offline students keep their mic state.
     */
    public void setTeacherMuteAll(boolean flag) {
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                // A student without online throws and stops the loop, leaving later students
                // unchanged.
                if (jsonArray.getJSONObject(i).getBoolean("online")) {
                    jsonArray.getJSONObject(i).put("micHardMuted", flag);
                    jsonArray.getJSONObject(i).put("micEnabled", !flag);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the hard mute and enables the mic for every student, online or not.
     */
    public void setTeacherOffline() {
        try {
            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonArray.getJSONObject(i).put("micHardMuted", false);
                jsonArray.getJSONObject(i).put("micEnabled", true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        this.currentFragment = currentFragment;
    }

    /**
     * Copies activeScreen into currentFragment; if it is missing, the previous value, AV at first,
     * stays.
     */
    private void updateCurrentFragment() {
        try {
            setCurrentFragment(jsonObject.getJSONObject("data").getJSONObject("dcAppData").getString("activeScreen"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns data.date as text, or an empty string on failure.
     */
    public String getSessionStartTime() {
        try {
        // This log reads session startTime before the return, so a missing startTime also makes
        // the method return an empty string.
        Log.d("", jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("startTime")+"");
            return jsonObject.getJSONObject("data").getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Scales data.duration by 60000, so 45 gives 2,700,000; the int result stays correct for
     * values up to 35,791.
     */
    public int getDuration() {
        try {
            return jsonObject.getJSONObject("data").getInt("duration") * 60 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns timeLeft as stored, without the scaling used in getWaitTimeLeft; 0 on any failure.
     */
    public int getRemainTimeLeft() {
        try {
            int remainTime = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("timeLeft");
            Log.d(TAG, "remainTime " + remainTime);
            return remainTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Scales waitTime by 1000, so 30 gives 30,000; only JSONException is caught, so a payload must
     * be set.
     */
    public int getWaitTimeLeft() {
        try {
            int timeLeft = jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("session").getInt("waitTime") * 1000;
            Log.d(TAG, "timeLeft " + timeLeft);
            return timeLeft;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns data.unit.id, or an empty string when absent.
     */
    public String getUnit() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("unit").getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns data.classTypeName, or an empty string when absent.
     */
    public String getClassType() {
        try {
            return jsonObject.getJSONObject("data").getString("classTypeName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * False once the teacher has joined. Otherwise it is true only if every id in joiningOrder is
     * the own id, and also when the order is empty. An order of self alone gives true; self then
     * another gives false.
     */
    public boolean isStudentJoinFirst() {
        if(isTeacherJoined())
            return false;
        for (int i = 0; i < joiningOrder.size(); i++) {
            if (!joiningOrder.get(i).equalsIgnoreCase(userId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the other id checks here, this match is case-sensitive.
     */
    public boolean isStudentJoinBefore(String userId) {
        return joiningOrder.contains(userId);
    }

    /**
     * Uses getUserData(String), which also matches the teacher; false when the entry or its joined
     * key is missing.
     */
    public boolean isSelfStudentJoined() {
        try {
            if(getUserData(userId) != null)
                return getUserData(userId).getBoolean("joined");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False on any failure, including no payload.
     */
    public boolean isTeacherOnline() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getBoolean("online");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same id as getTeacherStreamName, but the default is an empty string instead of null.
     */
    public String getTeacherId() {
        try {
            return jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Empty string when the user is unknown or has no photoUri; the lookup runs twice on the same
     * payload.
     */
    public String getProfilePictureUrl(String userId) {
        try {
            if(getUserData(userId).has("photoUri"))
                return getUserData(userId).getString("photoUri");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getTeacherProfilePictureUrl() {
            return getProfilePictureUrl(getTeacherId());
    }

    public String getCurrentProfilePictureUrl() {
            return getProfilePictureUrl(userId);
    }

    /**
     * Student ids only, in array order; an empty list when there is no payload.
     */
    public List<String> getUserList() {
        List<String> userList = new ArrayList<>();
        try {
            //creating user list
            JSONArray jsonArray = this.jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
            for (int i = 0; i < jsonArray.length(); i++) {
                    userList.add(jsonArray.getJSONObject(i).getString("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * Appends each incoming student whose id is not yet listed and registers that id with
     * BreakOutHelper.
     */
    public void updateUser(JSONArray jsonArray) {
       List<String> studentArray = getUserList();
       for (int i = 0; i < jsonArray.length(); i++) {
           try {
                // The existing ids are collected once before the loop and matched
                // case-sensitively, so two incoming entries with the same new id are both
                // appended.
                if (!studentArray.contains(jsonArray.getJSONObject(i).getString("id"))) {
                    this.jsonObject.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students").put(jsonArray.getJSONObject(i));
                    BreakOutHelper.getInstance().instantBooking(jsonArray.getJSONObject(i).getString("id"));
                }
           } catch (JSONException e) {
               // A bad incoming entry is skipped and the loop continues with the next.
               e.printStackTrace();
           }
       }
    }

    /**
     * Milliseconds since the epoch for the current moment.
     */
    public static long getCurrentTime() {
        return new Date().getTime();
    }
}
