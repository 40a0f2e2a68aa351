/*
 * A web view that loads the Const.PRIMUS page and talks to it through the JavaScript bridge.
 * Construction runs init, which reads the activity, user and last message ids from UserData,
 * installs CustomWebViewClient and loads the page; once the page finishes, that client calls
 * callOpenSocket. Outgoing calls build JSON from the cached ids and call named page handlers,
 * while incoming "response" and "reconnected" events are passed as JSON to videoListener. A
 * main-frame load error runs init again, reloading the page and reopening the socket.
 */
package com.torvotro.dc.socket;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.elvilio.jsbridge.WVJBWebView;
import com.elvilio.jsbridge.WVJBWebViewClient;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.Const;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketBridge extends WVJBWebView {
    /**
     * Receiver for incoming socket events, handed each event as a parsed JSONObject.
     */
    public interface WebServiceHandlerListener {
        void response(JSONObject data) throws JSONException;
    }
    private static final String TAG = SocketBridge.class.getSimpleName();
    /**
     * The three ids are cached from UserData at page load, and every outgoing payload uses these
     * cached values.
     */
    private String activityId;
    private String studentId;
    private int lastMsgId;
    /**
     * When unset, incoming "response" and "reconnected" events are dropped.
     */
    private WebServiceHandlerListener videoListener;
    CustomWebViewClient customWebViewClient;
    Context mContext;

    public SocketBridge(Context context) {
        super(context);
        // init sets mContext itself, so the assignment after it only repeats the value.
        init(context);
        mContext = context;
    }

    public SocketBridge(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
        mContext = context;
    }

    public SocketBridge(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        init(context);
        mContext = context;
    }

    /**
     * Init the webView
     */
    public void init(Context context) {
        mContext =context;
        loadReconnectOpenSocketUrl(context);
        addHandler();
    }

    /**
     * Calling this again reloads the page with a new client and refreshed ids; the socket opens
     * only after the page finishes, in onPageFinished.
     */
    public void loadReconnectOpenSocketUrl(Context context) {
        mContext =context;
        Log.d(TAG, "loadReconnectOpenSocketUrl ");
        // The cast requires the application object to be ApplicationClass, otherwise it throws
        // ClassCastException.
        ApplicationClass applicationClass = (ApplicationClass) context.getApplicationContext();
        UserData userData = applicationClass.getUserDataInstance();
        this.activityId = userData.getActivityId();
        this.studentId = userData.getUserId();
        this.lastMsgId = userData.getLastMsgId();
        customWebViewClient = new CustomWebViewClient(this);
        setWebViewClient(customWebViewClient);
        loadUrl(Const.PRIMUS);
        Log.d(TAG, "load callOpenSocket Activity Id : " + userData.getUserId() + " StudentId : " + userData.getLastMsgId());
    }

    /**
     * For the handrshake with the server, connect student to server
     */
    public void callOpenSocket(){
        Log.d(TAG, "callOpenSocket Activity Id : " + activityId + " StudentId : " + studentId + " LastMsgId : " + lastMsgId);
        final JSONObject data = new JSONObject();
        try {
            data.put("activityId", activityId);
            data.put("studentId", studentId);
            data.put("lastMsgId", lastMsgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApplicationClass.fileLogger.i(this.getClass().getName(),"openSocket "+data.toString());
        callHandler( "openSocket", data.toString() );
    }

    public void callJoinMe(){
        Log.d(TAG,"callJoinMe Activity Id : "+activityId+" StudentId : "+studentId);
        final JSONObject data = new JSONObject();
        try {
            data.put("activityId",activityId);
            data.put("studentId",studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"joinMe "+data.toString());

        callHandler( "joinMe", data.toString() );
    }

    public void callAudioMute(boolean status){
        Log.d(TAG,"callAudioMute Activity Id : "+activityId+" StudentId : "+studentId+" status : "+status);
        final JSONObject data = new JSONObject();
        try {
            data.put("activityId",activityId);
            data.put("studentId",studentId);
            data.put("status",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"muteMic "+data.toString());

        callHandler( "muteMic", data.toString() );
    }

    public void callVideoOnOff(boolean status){
        Log.d(TAG,"callVideoOnOff Activity Id : "+activityId+" StudentId : "+studentId+" status : "+status);
        final JSONObject data = new JSONObject();
        try {
            data.put("activityId",activityId);
            data.put("studentId",studentId);
            data.put("status",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"muteCam "+data.toString());

        callHandler( "muteCam", data.toString() );
    }

    /**
     * The same student id is sent here under the key "uid".
     */
    public void callLogout(){
        Log.d(TAG, "callLogout ");
        final JSONObject data = new JSONObject();
        try {
            data.put("uid",studentId);
            data.put("activityId",activityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"appLogout "+data.toString());

        callHandler( "appLogout", data.toString() );
    }

    /**
     * streamAvailable goes out as "shouldPublish" and isEnable as "status".
     */
    public void callHandrise(boolean isEnable,boolean streamAvailable){
        Log.d(TAG, "callHandrise");
        Log.d(TAG," callHandrise  -  student id:"+studentId+" activity id :"+activityId);
        final JSONObject data = new JSONObject();
        try {
            data.put("uid",studentId);
            data.put("activityId",activityId);
            data.put("shouldPublish",streamAvailable);
            data.put("status",isEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"handrise "+data.toString());

        callHandler( "handrise", data.toString());
    }

    /**
     * Sends the same three fields as openSocket, but to the "subscribe" handler and without a
     * file-log entry.
     */
    public void subscribeUser() {
        Log.d(TAG,"SubscribeUser- activity id : "+activityId+" User Id : "+studentId+" last msg id:"+lastMsgId);

        final JSONObject data = new JSONObject();
        try {
            data.put("activityId", activityId);
            data.put("studentId", studentId);
            data.put("lastMsgId", lastMsgId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        callHandler("subscribe", data.toString());
    }

    /**
     * Send message to server
     */
    public void storeMessageSentInServerDB(String activityId, String taggedTo, String senderId, String msgText, String recipient) {
        Log.d(TAG,"storePublicMessageSentInServerDB - sentOn"+ Calendar.getInstance().getTimeInMillis()+" taggedTo-"+taggedTo
                +" senderId-"+senderId+" msgText-"+msgText);
        final JSONObject data = new JSONObject();
        try {
            data.put("activityId", activityId);

            JSONObject chattData = new JSONObject();
            chattData.put("publish",true);
            // sentOn is the device clock in milliseconds at the time the payload is built.
            chattData.put("sentOn",System.currentTimeMillis());
            chattData.put("recipient",recipient);
            chattData.put("taggedTo",taggedTo);
            JSONObject senderData = new JSONObject();

            senderData.put("id",senderId);
            chattData.put("sender",senderData);
            chattData.put("text",msgText);
            data.put("chatData",chattData);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(recipient.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            callHandler("chat:public", data.toString());
        }else {
            callHandler("chat:private", data.toString());
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"chat:recipient "+data.toString());

    }
    /**
     * Uses the given activityId rather than the cached one and nests the counts under "chatData",
     * as chat messages do.
     */
    public void updateNotificationCountInServerDB(String activityId, String senderId, String receiverId, int unreadMsgCount) {
        Log.d(TAG,"updateNotificationCounttInServerDB senderId-"+senderId+" receiverId-"+receiverId+" notificationCount-"+unreadMsgCount);
        final JSONObject data = new JSONObject();
        try {
            data.put("activityId", activityId);

            JSONObject chattData = new JSONObject();

            chattData.put("senderId",senderId);
            chattData.put("receiverId",receiverId);
            chattData.put("notificationCount",unreadMsgCount);
            data.put("chatData",chattData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ApplicationClass.fileLogger.i(this.getClass().getName(),"chat:notification "+data.toString());
        callHandler("chat:notification", data.toString());
    }

    public void callEndSocket(){
        Log.d(TAG, "callEndSocket ");
        // Sends no payload, only the handler name.
        callHandler("endPrimus");
    }


    /**
     * Add the handler for communication from server
     */
    private void addHandler() {
        assignHandler("response");
        assignReconnectHandler("reconnect");
        assignReconnectedHandler("reconnected");

    }

    /**
     * Websocket response for video details
     * @param  handlerName  Name of the handler event
     **/
    private void assignHandler(String handlerName) {
        Log.d(TAG, "Assign Handler "+handlerName);

        // The incoming data is turned into text and parsed; text that is not a JSON object throws
        // JSONException, which is printed, and the listener is skipped.
        registerHandler(handlerName, new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback wvjbResponseCallback) {
                if (data != null && videoListener != null) {
                    try {
                        Log.d(TAG, data.toString());
                        ApplicationClass.fileLogger.i(this.getClass().getName(),data.toString());

                        videoListener.response(new JSONObject(data.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }
    private void assignReconnectHandler(String handlerName) {
        Log.d(TAG, "Assign Handler"+handlerName);

        registerHandler(handlerName, new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback wvjbResponseCallback) {
                if (data != null) {
                    ApplicationClass.fileLogger.i(this.getClass().getName(),data.toString());

                }

            }
        });

    }

    private void assignReconnectedHandler(String handlerName) {
        Log.d(TAG, "Assign Handler"+handlerName);


        // The incoming payload is ignored; a fixed event with key and event "reconnected" goes to
        // the listener, so it can handle reconnection like any other event.
        registerHandler(handlerName, new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback wvjbResponseCallback) {
                if (data != null && videoListener != null) {
                    try {
                        ApplicationClass.fileLogger.i(this.getClass().getName(),"{\"key\":\"reconnected\",\"event\":\"reconnected\"}");

                        videoListener.response(new JSONObject("{\"key\":\"reconnected\",\"event\":\"reconnected\"}"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }
    public void setVideoListener(WebServiceHandlerListener videoListener) {
        this.videoListener = videoListener;
    }

    public class CustomWebViewClient extends WVJBWebViewClient {
        private boolean isOpen = false;

        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Opens the socket only for pages loaded in this bridge view.
            if(webView == SocketBridge.this)
                callOpenSocket();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }



        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e(TAG,error.toString());
            // Only a failure of the page itself reinitialises the view: it reloads the page and
            // registers the handlers again. A page that keeps failing will keep reloading; a part
            // of the page that fails to load does not reload it.
            if (request.isForMainFrame())
                init(mContext);

            // The error code and description getters need API level 23 or later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Log.e(TAG, "" + error.getErrorCode());
                Log.e(TAG, error.getDescription().toString());
            }

        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Reject pages whose certificate fails validation
            handler.cancel();
            super.onReceivedSslError(webView, handler, error);
        }
    }
}
