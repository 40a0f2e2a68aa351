/*
 * Tracks which breakout room each user is in, using two maps that are kept in step: room id to
 * user ids, and user id to room id. Room -1 is the main room and rooms 0 to 3 are breakout rooms.
 * loginData must run first to seed both maps. Later JSON events move users through swapUserData,
 * which then checks whether any room still counts as a breakout and ends the session if none does.
 * After each change HandlingAudio.audioToHear is called, and the registered BreakoutCallback
 * receives the ids the current user should see and whether to show the teacher. A Handler-posted
 * runnable ends the breakout when its time runs out.
 */
package com.torvotro.dc.breakout;

import android.os.Handler;
import android.util.Log;

import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.utils.HandlingAudio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakOutHelper {

	private final static String TAG = BreakOutHelper.class.getSimpleName();
	/**
	 * Key of the main room. Every user starts here and returns here on stop.
	 */
	private static final int defaultRoom = -1;
	/**
	 * Lazily created singleton. getInstance is not synchronized.
	 */
	private static BreakOutHelper breakOutHelper;
	/**
	 * Room id to the ids of the users in it. swapUserWithoutCheck updates this map and
	 * userWithRoom together so they agree.
	 */
	public HashMap<Integer, List<String>> roomListUser = new HashMap<>();
	public HashMap<String, Integer> userWithRoom = new HashMap<>();
	private BreakoutCallback callback;
	private boolean isBreakoutStarted = false;
	private String currentUserId = "";
	private String teacherId = "";
	/**
	 * Bound to the Looper of the thread that first calls getInstance, so stopRunnable runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted by startTimer. It is cancelled by stop, clearBreakoutData and the automatic end in
	 * checkAfterUserChange.
	 */
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	private BreakOutHelper() {

	}

	public static BreakOutHelper getInstance() {
		if (breakOutHelper == null)
			breakOutHelper = new BreakOutHelper();
		return breakOutHelper;
	}

	/**
	 * timeSlot is in minutes: 10 becomes 600 seconds, so stop runs after 600000 ms. If parsing
	 * fails the breakout is still marked started, but with no timer.
	 */
	public void start(JSONObject data) {
		isBreakoutStarted = true;
		try {
			startTimer(data.getJSONObject("data").getInt("timeSlot") * 60);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (callback != null)
			callback.start(getUserToShow(), isTeacherToShow());
		manageAudioInBreakout();
	}

	/**
	 * The callback receives the view computed before stopData resets everyone to room -1, so it
	 * reflects the rooms as they were.
	 */
	public void stop() {
		handler.removeCallbacks(stopRunnable);
		isBreakoutStarted = false;
		if (callback != null)
			callback.stop(getUserToShow(), isTeacherToShow());
		stopData();
		manageAudioInBreakout();
	}

	public boolean isBreakoutStarted() {
		return isBreakoutStarted;
	}

	public void removeUser(JSONObject data) {
		try {
			removeUser(data.getJSONObject("data").getString("user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An id missing from userWithRoom makes unboxing the null Integer throw. The catch swallows it
	 * and both maps stay unchanged.
	 */
	public void removeUser(String id) {
		try {
			int previousRoomId = userWithRoom.get(id);
			swapUserData(id, defaultRoom);
			manageAudioInBreakout();
			if (isBreakoutStarted)
				triggerReorderUserCallback(id, previousRoomId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addUser(JSONObject data) {
		try {
			String id = data.getJSONObject("data").getString("user");
			int newRoomId = data.getJSONObject("data").getInt("room");
			// Read before the move so triggerReorderUserCallback can compare the old room with the
			// current user's room.
			int previousRoomId = userWithRoom.get(id);
			swapUserData(id, newRoomId);
			manageAudioInBreakout();
			if (isBreakoutStarted)
				triggerReorderUserCallback(id, previousRoomId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not check isBreakoutStarted itself. triggerReorderUserCallback checks it.
	 */
	public void swapUser(JSONObject data) {
		try {
			int previousRoomId = userWithRoom.get(data.getJSONObject("data").getString("user"));
			String userId = data.getJSONObject("data").getString("user");
			swapUserData(userId, data.getJSONObject("data").getInt("toRoom"));
			manageAudioInBreakout();
			triggerReorderUserCallback(userId, previousRoomId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null room sends the teacher to room -1. Nothing happens when the teacher is already in the
	 * requested room.
	 */
	public void switchTeacher(JSONObject data) {
		try {
			int previousRoomId = userWithRoom.get(teacherId);
			if (!data.getJSONObject("data").isNull("room")) {
				if (previousRoomId != data.getJSONObject("data").getInt("room")) {
					swapUserData(teacherId, data.getJSONObject("data").getInt("room"));
					manageAudioInBreakout();
					triggerReorderUserCallback(teacherId, previousRoomId);
				}
			} else {
				if (previousRoomId != defaultRoom) {
					swapUserData(teacherId, defaultRoom);
					manageAudioInBreakout();
					triggerReorderUserCallback(teacherId, previousRoomId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a false status is treated as going offline. Missing keys throw JSONException to the
	 * caller.
	 */
	public void userOffline(JSONObject data) throws JSONException {
		if (!data.getJSONObject("data").getBoolean("status")) {
			try {
				int previousRoomId = userWithRoom.get(data.getJSONObject("data").getString("userId"));
				swapUserData(data.getJSONObject("data").getString("userId"), defaultRoom);
				manageAudioInBreakout();
				triggerReorderUserCallback(data.getJSONObject("data").getString("userId"), previousRoomId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Order matters: every student and the teacher are first put in room -1, and rooms 0 to 3 are
	 * created empty, because swapUserWithoutCheck needs both the user's entry and the target list
	 * to exist. Example: students A and B, teacher T, and rooms [{id:0, users:[A]}] end as -1:[B,
	 * T] and 0:[A]. remainingTime is passed to startTimer as seconds.
	 */
	public void loginData(JSONObject data, String userId) throws JSONException {
		currentUserId = userId;
		JSONArray students = data.getJSONObject("data").getJSONObject("dcAppData").getJSONArray("students");
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < students.length(); i++) {
			userWithRoom.put(students.getJSONObject(i).getString("id"), defaultRoom);
			ids.add(students.getJSONObject(i).getString("id"));
		}
		ids.add(data.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id"));
		roomListUser.put(defaultRoom, ids);
		for (int i = 0; i < 4; i++)
			roomListUser.put(i, new ArrayList<>());
		teacherId = data.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("teacher").getString("id");
		userWithRoom.put(teacherId, defaultRoom);
		JSONObject breakout = data.getJSONObject("data").getJSONObject("dcAppData").getJSONObject("wbData").getJSONObject("breakouts");
		JSONArray array = breakout.getJSONArray("rooms");
		for (int i = 0; i < array.length(); i++) {
			JSONArray users = array.getJSONObject(i).getJSONArray("users");
			int roomId = array.getJSONObject(i).getInt("id");
			for (int j = 0; j < users.length(); j++)
				swapUserWithoutCheck(users.getString(j), roomId);
		}
		if (!breakout.isNull("teacherRoom"))
			swapUserWithoutCheck(teacherId, breakout.getInt("teacherRoom"));
		isBreakoutStarted = breakout.getBoolean("isActive");
		if (isBreakoutStarted())
			if (!breakout.isNull("remainingTime"))
				startTimer(breakout.getInt("remainingTime"));
		printData();
		Log.d(TAG, "Login Data Breakout is " + isBreakoutStarted());
	}

	/**
	 * The follow-up check can end the breakout or send the teacher back to room -1.
	 */
	public void swapUserData(String userId, int toRoomId) {
		swapUserWithoutCheck(userId, toRoomId);
		checkAfterUserChange();
	}

	/**
	 * toRoomId must be -1 to 3, otherwise roomListUser has no list for it and the add throws. A
	 * stored room outside that range is removed from the list for room -1 instead.
	 */
	private void swapUserWithoutCheck(String userId, int toRoomId) {
		int previousRoomId = userWithRoom.get(userId);
		if (previousRoomId < 0 || previousRoomId > 3)
			previousRoomId = defaultRoom;
		roomListUser.get(previousRoomId).remove(userId);
		roomListUser.get(toRoomId).add(userId);
		userWithRoom.put(userId, toRoomId);
	}

	/**
	 * Overwriting values of existing keys during iteration does not change the map's structure.
	 * Every list is then emptied and room -1 gets every known id.
	 */
	public void stopData() {
		List<String> ids = new ArrayList<>();
		for (Map.Entry<String, Integer> entry : userWithRoom.entrySet()) {
			userWithRoom.put(entry.getKey(), defaultRoom);
			ids.add(entry.getKey());
		}
		for (Map.Entry<Integer, List<String>> entry : roomListUser.entrySet()) {
			entry.getValue().clear();
			if (entry.getKey() == defaultRoom)
				entry.getValue().addAll(ids);
		}
	}

	public void setCallback(BreakoutCallback callback) {
		this.callback = callback;
	}

	public void removeCallback(BreakoutCallback callback) {
		if (this.callback == callback)
			this.callback = null;
	}

	private void manageAudioInBreakout() {
		HandlingAudio.getInstance().audioToHear();
	}

	/**
	 * In room -1 only the current user is returned. In a breakout room it returns the room's other
	 * users without the teacher, whom isTeacherToShow covers.
	 */
	public List<String> getUserToShow() {
		int currentUserRoom = getCurrentUserRoom();
		List<String> userIds = new ArrayList<>();
		if (currentUserRoom == defaultRoom) {
			userIds.add(currentUserId);
		} else {
			userIds.addAll(roomListUser.get(currentUserRoom));
			userIds.remove(currentUserId);
			userIds.remove(teacherId);
		}
		return userIds;

	}

	/**
	 * In a breakout room this returns the live list, not a copy. Otherwise it gathers everyone in
	 * room -1 and in every room that does not count as a breakout.
	 */
	public List<String> getAudioForUsers() {
		if (getCurrentUserRoom() == defaultRoom || !isRoomInBreakout(getCurrentUserRoom())) {
			List<String> userIds = new ArrayList<>();
			for (int i : roomNotInBreakout()) {
				userIds.addAll(roomListUser.get(i));
			}
			return userIds;
		}
		return roomListUser.get(getCurrentUserRoom());
	}

	public boolean isSelfUserInBreakout() {
		int currentUserRoom = userWithRoom.get(currentUserId);
		return currentUserRoom != defaultRoom && isRoomInBreakout(currentUserRoom);
	}

	// A room is in breakout with at least two users, unless those two are one user and the teacher.
	public boolean isRoomInBreakout(int roomId) {
		List<String> users = roomListUser.get(roomId);
		// Examples: [A, T] gives false, [A, B] gives true, [A, B, T] gives true.
		return (users.size() >= 2) && (users.size() != 2 || !users.contains(teacherId));
	}

	/**
	 * Room -1 is always first, followed by each room from 0 to 3 that fails isRoomInBreakout.
	 */
	public List<Integer> roomNotInBreakout() {
		List<Integer> rooms = new ArrayList<>();
		rooms.add(defaultRoom);
		for (int i = 0; i < 4; i++) {
			if (!isRoomInBreakout(i)) {
				Log.d(TAG, "Not in breakout " + i);
				rooms.add(i);
			}
		}
		return rooms;
	}

	/**
	 * Checked in order: an offline teacher is never shown. A teacher in the current user's room is
	 * shown. A current user in room -1 does not see the teacher. A current user in a non-breakout
	 * room sees the teacher only when the teacher is in room -1.
	 */
	public boolean isTeacherToShow() {
		if (!ApplicationClass.getInstance().getUserDataInstance().isTeacherOnline()) {
			Log.d(TAG, "Teacher Offline");
			return false;
		} else {
			if (userWithRoom.get(teacherId) == getCurrentUserRoom()) {
				Log.d(TAG, "Teacher Self Student in same room");
				return true;
			} else if (getCurrentUserRoom() == defaultRoom) {
				Log.d(TAG, "Self Student in default room");
				return false;
			} else if (!isRoomInBreakout(getCurrentUserRoom())) {
				Log.d(TAG, "Self Student not in breakout Room");
				if (userWithRoom.get(teacherId) == defaultRoom) {
					Log.d(TAG, "Self Student not in breakout Room,Teacher is in default Room");
					return true;
				}
			}
		}
		return false;
	}

	private int getCurrentUserRoom() {
		return userWithRoom.get(currentUserId);
	}

	/**
	 * Refreshes the view only when the move touches the current user's old or new room, or when
	 * checkTriggerTeacherChange holds. While started, onUserChange fires for every move.
	 */
	private void triggerReorderUserCallback(String userId, int previousRoomId) {
		if (isBreakoutStarted) {
			if (previousRoomId == getCurrentUserRoom() || userWithRoom.get(userId) == getCurrentUserRoom() || checkTriggerTeacherChange(userId, previousRoomId)) {
				if (callback != null)
					callback.rearrangeUsers(getUserToShow(), isTeacherToShow());
				Log.d(TAG, "triggerReorderUserCallback Breakout-true Triggered");
			} else {
				Log.d(TAG, "triggerReorderUserCallback Breakout-true Not Triggered");
			}
			if (callback != null)
				callback.onUserChange();
		} else {
			Log.d(TAG, "triggerReorderUserCallback Breakout-false Not Triggered");
		}
		printData();
	}

	/**
	 * True when the teacher left or entered room -1 while the current user's room is not a
	 * breakout. In that case isTeacherToShow's answer can change.
	 */
	private boolean checkTriggerTeacherChange(String userId, int previousRoomId) {
		Log.d(TAG, "isTeacher - " + teacherId.equalsIgnoreCase(userId) + " (previousRoomId == defaultRoom || userWithRoom.get(teacherId) == defaultRoom) - " + (previousRoomId == defaultRoom || userWithRoom.get(teacherId) == defaultRoom) + " !isRoomInBreakout(getCurrentUserRoom()) - " + !isRoomInBreakout(getCurrentUserRoom()));
		return teacherId.equalsIgnoreCase(userId) && (previousRoomId == defaultRoom || userWithRoom.get(teacherId) == defaultRoom) && !isRoomInBreakout(getCurrentUserRoom());
	}

	/**
	 * Builds one text for the file logger while writing each part to Logcat.
	 */
	private void printData() {
		String message = "";
		for (Map.Entry<Integer, List<String>> entry : roomListUser.entrySet()) {
			String msgPart = "";
			for (String user : entry.getValue())
				msgPart = msgPart + user + ", ";
			message = message + "roomListUser\nRoom : " + entry.getKey() + "\nUsers : " + msgPart + "\n";
			Log.d(TAG, "roomListUser\nRoom : " + entry.getKey() + "\nUsers : " + msgPart);
		}
		for (Map.Entry<String, Integer> entry : userWithRoom.entrySet()) {
			Log.d(TAG, "userWithRoom\nRoom : " + entry.getKey() + "\nUsers : " + entry.getValue());
			message = message + "userWithRoom\nRoom : " + entry.getKey() + "\nUsers : " + entry.getValue() + "\n";
		}
		message = message + "Breakout Started is " + isBreakoutStarted();
		Log.d(TAG, "Breakout Started is " + isBreakoutStarted());
		ApplicationClass.fileLogger.i(getClass().getSimpleName(), message);
	}

	/**
	 * Unlike stopData, this empties both maps, so loginData must run again before any user is
	 * moved.
	 */
	public void clearBreakoutData() {
		handler.removeCallbacks(stopRunnable);
		roomListUser.clear();
		userWithRoom.clear();
		isBreakoutStarted = false;
	}

	/**
	 * Outside a breakout every user counts as being in the same room. During one, an unknown id
	 * gives false.
	 */
	public boolean checkUserInSameRoomOfSelf(String userId) {
		if (isBreakoutStarted())
			return userWithRoom.containsKey(userId) && userWithRoom.get(userId) == getCurrentUserRoom();
		else
			return true;
	}

	public boolean checkBreakout() {
		for (int i = 0; i < 4; i++) {
			if (isRoomInBreakout(i))
				return true;
		}
		return false;
	}

	/**
	 * When no room qualifies, the breakout ends: the timer is cancelled and the teacher moves to
	 * room -1. Students stay in their rooms, unlike in stop, which calls stopData.
	 */
	public void checkAfterUserChange() {
		if (isBreakoutStarted()) {
			if (!checkBreakout()) {
				handler.removeCallbacks(stopRunnable);
				isBreakoutStarted = false;
				swapUserWithoutCheck(teacherId, defaultRoom);
				if (callback != null)
					callback.stop(getUserToShow(), isTeacherToShow());
				manageAudioInBreakout();
			} else
				isTeacherRemove();

		}
	}

	/**
	 * A teacher whose room no longer counts as a breakout, for example alone or with one student,
	 * is moved back to room -1.
	 */
	public void isTeacherRemove() {
		int roomId = userWithRoom.get(teacherId);
		if (roomId >= 0) {
			Log.d(TAG, "Teacher in  room " + roomId);
			if (!isRoomInBreakout(roomId)) {
				Log.d(TAG, "Teacher room not in breakout");
				swapUserWithoutCheck(teacherId, defaultRoom);
				if (callback != null)
					callback.rearrangeUsers(getUserToShow(), isTeacherToShow());
			} else {
				Log.d(TAG, "Teacher room has breakout");
			}
		} else {
			Log.d(TAG, "Teacher in default room");
		}
	}

	/**
	 * Zero or a negative value leaves any earlier timer in place. A positive value replaces it.
	 */
	private void startTimer(int seconds) {
		if (seconds > 0) {
			handler.removeCallbacks(stopRunnable);
			handler.postDelayed(stopRunnable, seconds * 1000);
		}
	}

	/**
	 * Does not check for duplicates. An id already listed in a room stays in that list too.
	 */
	public void instantBooking(String studentId) {
		userWithRoom.put(studentId, defaultRoom);
		roomListUser.get(defaultRoom).add(studentId);
	}

	/**
	 * Implemented by the screen. Each view callback gets the user ids to show and whether the
	 * teacher should be shown.
	 */
	public interface BreakoutCallback {
		void start(List<String> user, boolean isTeacher);

		void rearrangeUsers(List<String> user, boolean isTeacher);

		void stop(List<String> user, boolean isTeacher);

		void onUserChange();


	}

}
