package com.torvotro.dc.chat;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.opentok.android.Connection;
import com.opentok.android.Session;
import com.opentok.android.Subscriber;
import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.androidsqlite.DatabaseAdapter;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.fragment.ChatFragment;
import com.torvotro.dc.fragment.ChatListFragment;
import com.torvotro.dc.interfaces.ChatInterface;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.notification.NotificationData;
import com.torvotro.dc.utils.Const;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper implements Session.SignalListener {


    private static String TAG = ChatHelper.class.getSimpleName();
    private static HashMap<String, Integer> notificationCount;
    /**
     * Singleton class reference
     */
    private static ChatHelper ourInstance;
    private static HashMap<String, String> messageBackUp;

    public static void removeMessageBackUp() {
        messageBackUp = null;
    }

    public static ChatHelper getInstance(Context context) {


        if (ourInstance == null) {
            ourInstance = new ChatHelper(context);
        }
        ourInstance.context = context;
        ourInstance.userData = ((ApplicationClass) context
                .getApplicationContext()).getUserDataInstance();
        return ourInstance;
    }

    public static void removeInstance() {
        ourInstance = null;
    }

    public void updateDatabaseContext(Context context) {
        this.databaseAdapter = new DatabaseAdapter(context);
        this.context = context;
    }

    /**
     * DatabaseAdapter object to manage sqlite database
     */

    private DatabaseAdapter databaseAdapter;

    /**
     * Context
     */
    private Context context;
    /**
     * user data persistence
     */
    private UserData userData;
    /**
     * interface will be called when two user chats
     */
    private ChatInterface chatInserted;
    /**
     * True while insertChat retries a failed insert
     */
    private boolean retryingInsert;


    private ChatHelper() {


    }

    private ChatHelper(Context context) {
        this.databaseAdapter = new DatabaseAdapter(context);
        this.notificationCount = new HashMap<String, Integer>();
    }

    private HashMap<String, String> getMessageBackUp() {
        if (messageBackUp == null) {
            messageBackUp = new HashMap<String, String>();
        }
        return messageBackUp;
    }

    /**
     * This will erase the object
     */
    public void erase() {
        ourInstance = null;
        databaseAdapter.close();
        databaseAdapter = null;
    }

    /**
     * This method insert the chat
     *
     * @param jsonObject
     */
    public void insertChat(JSONObject jsonObject) {
        try {
            if (databaseAdapter == null) {
                this.databaseAdapter = new DatabaseAdapter(context);
            }
            databaseAdapter.insertMessage(jsonObject.getString("recipient"),
                    jsonObject.getJSONObject("sender").getString("id"), jsonObject.getString("text"),
                    jsonObject.getString("taggedTo"), jsonObject.getLong("sentOn"));
        } catch (Exception e) {
            // A failed insert is tried once more on a fresh adapter; one that fails again, like a
            // chat missing a field, is given up.
            if (!retryingInsert) {
                retryingInsert = true;
                this.databaseAdapter = new DatabaseAdapter(context);
                insertChat(jsonObject);
                retryingInsert = false;
            }
            e.printStackTrace();
        }


    }

    /**
     * This method will return the message curcor form two different user
     *
     * @param recipient
     * @return
     */
    public Cursor getChat(String recipient) {
        if (databaseAdapter == null) {
            this.databaseAdapter = new DatabaseAdapter(context);

        }
        return databaseAdapter.getMessage(recipient, userData.getUserId());
    }


    /**
     * This method return true if one of the user have some notifications
     *
     * @return
     */
    public boolean hasNotification() {
        for (Integer i : notificationCount.values()) {
            if (i > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method return the number notifications specfic to user
     *
     * @param recipient
     * @return
     */
    public int notificationCount(String recipient) {
        try {
            if (notificationCount != null && notificationCount.containsKey(recipient)) {
                Log.d(TAG, recipient + " " + notificationCount.get(recipient));
                return notificationCount.get(recipient);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }


    }

    /**
     * This will increase the notification count
     *
     * @param recipient
     */
    public synchronized void incrementNotificationCount(String recipient) {
        Log.d(TAG, "incrementNotificationCount " + recipient);
        if (notificationCount
                .containsKey(recipient)) {
            notificationCount.put(
                    recipient,
                    notificationCount.get(recipient) + 1);
        } else {
            notificationCount.put(recipient, 1);
        }
        Log.d(TAG, "incrementNotificationCount " + recipient + notificationCount(recipient));
    }

    /**
     * This will remove the notification count
     *
     * @param recipient
     */
    public void removeNotificationCount(String recipient) {
        notificationCount.put(recipient, 0);
    }

    /**
     * This returns last message
     *
     * @param recipient
     * @return
     */
    public String getLastMessage(String recipient) {
        if (databaseAdapter == null) {
            return "";
        }
        return databaseAdapter.getLastMessage(recipient,
                userData.getUserId());
    }

    /**
     * This will return the user Id to whom last message was taggged
     *
     * @param recipient
     * @return
     */
    public String getTaggedUserIdFromLastMessage(String recipient) {
        if (databaseAdapter == null) {
            return "";
        }
        return databaseAdapter
                .getLastTaggedUserId(recipient, userData.getUserId());
    }

    /**
     * This will return the message if user linked to that chat has been opened without sending
     *
     * @param recipient
     * @return
     */
    public String getMessage(String recipient) {
        if (getMessageBackUp().containsKey(recipient)) {
            return getMessageBackUp().get(recipient);
        } else {
            getMessageBackUp().put(recipient, "");
            return "";
        }


    }

    /**
     * This backup the message to that specific user if chat window has been opened
     *
     * @param recipient
     * @param message
     */
    public void setMessage(String recipient, String message) {
        getMessageBackUp().put(recipient, message);
    }

    /**
     * Loads the stored chats and notification counts for the given user
     *
     * @param context
     * @param jsonObject
     * @param userId
     */
    public void setChatDataUserData(Context context, JSONObject jsonObject, String userId) {

        try {
            this.context = context;
            JSONObject chatData = jsonObject.getJSONObject("data").getJSONObject("dcAppData")
                    .getJSONObject("chatData");
            JSONArray chats = chatData.getJSONArray("publicChat");
            Log.d(TAG, "publicChat " + chats.toString());
            /**
             * Creating a database Adapter instnce
             */
            databaseAdapter = new DatabaseAdapter(context);

            /**
             * Inserting the chat information of above array
             */
            for (int i = 0; i < chats.length(); i++) {
                insertChat(chats.getJSONObject(i));
            }
            /**
             * Getting the private chat data
             */
            insertPrivateChat(chatData.getJSONObject("privateChat"), userId);
            /**
             * This set the notification information
             */
            JSONObject notification = chatData.getJSONObject("notificationCount").getJSONObject(userId);
            notificationCount.clear();
            for (Iterator<String> iterator = notification.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Log.d(TAG, " key : " + key + " : " + notification.getInt(key));
                notificationCount.put(key, notification.getInt(key));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Inserts the private chats involving the given user, ordered by send time
     *
     * @param users
     * @param userId
     * @throws JSONException
     */


    private void insertPrivateChat(JSONObject users, String userId) throws JSONException {

        List<JSONObject> privateChats = new ArrayList<JSONObject>();
        for (Iterator<String> iterator = users.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Log.d(TAG, " key : " + key);
            JSONArray userSendJsonArray = users.getJSONArray(key);
            Log.d(TAG, " userSendJsonArray : " + userSendJsonArray.toString());
            for (int loop = 0; loop < userSendJsonArray.length(); loop++) {
                JSONObject currentObject = userSendJsonArray.getJSONObject(loop);
                if (isChatCurrentUser(currentObject, userId)) {
                    Log.d(TAG, "private Chat inserted " + currentObject.toString());
                    privateChats.add(currentObject);
                }
            }
        }

        /**
         * Below compare operator set the private chat in order
         */
        Collections.sort(privateChats, new Comparator<JSONObject>() {
            private static final String KEY_TIME = "sentOn";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = "";
                String valB = "";

                try {
                    valA = a.getString(KEY_TIME);
                    valB = b.getString(KEY_TIME);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return valA.compareTo(valB);
            }
        });
        /**
         * Inserting the List
         */
        for (JSONObject jsonObject : privateChats) {
            insertChat(jsonObject);
        }
    }

    /**
     * The method to check if it is current user
     *
     * @param currentObject Current JSON arrary object
     * @param userId        userId for needed to be checked
     * @return
     * @throws JSONException
     */
    private boolean isChatCurrentUser(JSONObject currentObject, String userId) throws JSONException {
        if (currentObject.getString("recipient").equalsIgnoreCase(userId) || currentObject.getJSONObject("sender").getString("id").equalsIgnoreCase(userId)) {
            return true;
        }
        return false;
    }


    /**
     * This will be called if any signal get received
     *
     * @param session
     * @param type    type of signal
     * @param data    data regarding signal
     */
    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        Log.d(TAG, "data :" + data + " type : " + type);
        ApplicationClass.fileLogger.i(getClass().getSimpleName(), "data : " + data + " type : " + type);

        try {
            JSONObject jsonObject = new JSONObject(data);
            if (type.equalsIgnoreCase("textChat") && !jsonObject.getJSONObject("sender").getString("id").equalsIgnoreCase(userData.getUserId())) {

                /**
                 * Inserting the chat into database
                 */
                ChatHelper.getInstance(context).insertChat(jsonObject);

                /**
                 * getting the senderId
                 */
                String recipient = getRecipient(jsonObject);
                /**
                 * @chatInserted is created so that we can signal the chat fragment to show users for which chat has been created.
                 * Recipient has to be original sender of signal
                 */
                if (chatInserted != null) {
                    chatInserted.chatInserted(recipient);
                }
                triggerNotificationChat(recipient);
                DashboardActivity.activity.updateNotification();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * This is the throw notification to the user if two users are chatting
     *
     * @param recipient
     */
    private void triggerNotificationChat(String recipient) {

        /**
         * If user is not in any chat text fragment - add notification(business logic)
         */
        Fragment fragment = DashboardActivity.activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_container);
        if (fragment != null) {

            if ((fragment instanceof ChatFragment) || (fragment instanceof ChatListFragment)) {
                if ((fragment instanceof ChatFragment)) {
                    ChatFragment chatFragment = (ChatFragment) fragment;

                    if (chatFragment.type.equalsIgnoreCase(recipient)) {
                        ChatHelper.getInstance(DashboardActivity.activity).removeNotificationCount(recipient);
                        DashboardActivity.activity.socketBridge.updateNotificationCountInServerDB(userData.getActivityId(), userData.getUserId(), recipient, 0);

                        if (chatInserted == null) {
                            chatFragment.toScrollBottom();
                        }
                    } else {
                        /**
                         * This will add notification from chat list
                         */
                        incrementNotificationCount(recipient);
                        DashboardActivity.activity.notificationLayout
                                .addNotification(NotificationData.Type.MESSAGE, "", 0f);
                    }

                } else {
                    incrementNotificationCount(recipient);
                }
            } else {
                incrementNotificationCount(recipient);
                /**
                 * This will add notification from dashboard
                 */
                DashboardActivity.activity.notificationLayout
                        .addNotification(NotificationData.Type.MESSAGE, "", 0f);
            }
        }
    }

    /**
     * This method will return the recipient if Public chat return public chat
     *
     * @param jsonObject
     * @return
     */
    private String getRecipient(JSONObject jsonObject) {
        try {
            if (jsonObject.getString("recipient").equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
                return Const.KEY_PUBLIC_CHAT;
            }
            return jsonObject.getJSONObject("sender").getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Const.KEY_PUBLIC_CHAT;

    }

    /**
     * This will send message
     *
     * @param context
     * @param recipient
     * @param message
     * @param taggedTo
     */
    public void sendMessage(Context context, String recipient, String message, String taggedTo) {
        this.context = context;
        sendSignal(recipient, taggedTo, userData.getUserId(), message);
        /**
         * chat saved in db
         */
        DashboardActivity.activity.socketBridge.storeMessageSentInServerDB(userData.getActivityId(), taggedTo, userData.getUserId(), message, recipient);
    }

    /**
     * This will send the chat as a session signal
     *
     * @param recipient
     * @param taggedTo
     * @param senderId
     * @param message
     */
    private void sendSignal(String recipient, String taggedTo, String senderId, String message) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("publish", true);
            obj.put("sentOn", Calendar.getInstance().getTimeInMillis());
            obj.put("recipient", recipient);
            obj.put("taggedTo", taggedTo);
            JSONObject sender = new JSONObject();
            sender.put("id", senderId);
            obj.put("sender", sender);
            obj.put("text", message);
            /**
             * Insert chat at own end
             */
            insertChat(obj);
            if (recipient.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
                DashboardActivity.activity.mSession.sendSignal("textChat", obj.toString());
            } else {
                /**
                 * if it is private chat
                 */
                DashboardActivity.activity.mSession.sendSignal("textChat", obj.toString(), getConnection(recipient));
            }

            ApplicationClass.fileLogger.i(getClass().getSimpleName(), "Send message " + obj.toString());
        } catch (Exception error) {
            error.printStackTrace();

        }

    }

    /**
     * This method is used to remove notification
     */
    public void removeNotification(String recipient) {
        removeNotificationCount(recipient);
        /**
         * This will update notification count to server
         */
        DashboardActivity.activity.socketBridge.updateNotificationCountInServerDB(userData.getActivityId(), userData.getUserId(), recipient, 0);

    }

    /**
     * interface will be returned if chat will be inserted
     *
     * @return
     */
    public ChatInterface getChatInserted() {
        return chatInserted;
    }

    /**
     * set the interface of chat which we need to notify if chat inserted
     *
     * @param chatInserted
     */
    public void setChatInserted(ChatInterface chatInserted) {
        this.chatInserted = chatInserted;
    }

    private Connection getConnection(String recipient) {
        for (Subscriber subscriber : DashboardActivity.mSubscribers) {
            if (subscriber.getStream().getName().equalsIgnoreCase(recipient)) {
                return subscriber.getStream().getConnection();
            }
        }
        return null;
    }

    /**
     * This will tell the availablity of user with whom we want to chat
     *
     * @param recipient
     * @return
     */
    public boolean isChatEnable(String recipient) {
        if (recipient.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            return true;
        }
        if (userData.getUserOnlineStatus(recipient)) {
            for (Subscriber subscriber : DashboardActivity.mSubscribers) {
                if (subscriber.getStream().getName().equalsIgnoreCase(recipient)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
