// Stand-in for the JS-bridge WebView library (com.elvilio.jsbridge), which no registry serves.
// No JavaScript runs here: messages for the page are recorded, and callFromPage plays the page's side.
package com.elvilio.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView that exchanges named messages with its page: callHandler sends to a handler in the
 * page, registerHandler answers calls the page makes.
 */
public class WVJBWebView extends WebView {

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /**
     * Messages waiting for the page to finish loading, as {name, data} pairs.
     */
    private List<String[]> startupQueue = new ArrayList<>();
    private final List<String[]> sentToPage = new ArrayList<>();

    public WVJBWebView(Context context) {
        super(context);
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVJBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers the handler the page calls by this name; a later registration replaces it.
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null);
    }

    /**
     * Sends data to the page's handler of this name. Before the page has finished loading the
     * message is queued and sent from onPageFinished.
     */
    public void callHandler(String handlerName, Object data) {
        String[] message = new String[]{handlerName, data == null ? null : data.toString()};
        if (startupQueue != null) {
            startupQueue.add(message);
        } else {
            sentToPage.add(message);
        }
    }

    /**
     * Every message delivered to the page so far, oldest first, as {handler name, data} pairs.
     */
    public List<String[]> getSentToPage() {
        return sentToPage;
    }

    /**
     * Plays the page calling the registered native handler of this name. A reply through the
     * callback is recorded as sent to the page with a null name. Unknown names are ignored.
     */
    public void callFromPage(String handlerName, Object data) {
        WVJBHandler handler = handlers.get(handlerName);
        if (handler != null) {
            handler.request(data, new WVJBResponseCallback() {
                @Override
                public void callback(Object responseData) {
                    sentToPage.add(new String[]{null, responseData == null ? null : responseData.toString()});
                }
            });
        }
    }

    /**
     * Marks the page loaded and delivers the queued messages in order.
     */
    void pageFinished() {
        if (startupQueue != null) {
            List<String[]> queue = startupQueue;
            startupQueue = null;
            sentToPage.addAll(queue);
        }
    }
}
