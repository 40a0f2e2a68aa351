/*
 * Sends slide-presentation commands to the JavaScript handlers of the wrapped bridge web view,
 * each as a JSON string built from the given values.
 */
package com.torvotro.dc.socket;

import android.util.Log;

import com.elvilio.jsbridge.WVJBWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PPTSocketBridge {

    private WVJBWebView webView;
    private static final String TAG = PPTSocketBridge.class.getSimpleName();

    public PPTSocketBridge(WVJBWebView webView) {
        this.webView = webView;
    }

    /**
     * Asks the page's "loadPPT" handler to open the deck at pptURL at the given slide and step;
     * indices are passed on as the strings given.
     */
    public void callloadPPT(String pptURL, String slideIndex, String stepIndex) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("url",pptURL);
        data.put("index",slideIndex);
        data.put("currentStepIndex",stepIndex);
        Log.d(TAG,data.toString());
        webView.callHandler("loadPPT",data.toString());
    }
    /**
     * Moves the loaded deck; note the step key here is "stepIndex", while loadPPT uses
     * "currentStepIndex".
     */
    public void callgoToSlide(String slide,String stepIndex) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("index",slide);
        data.put("stepIndex",stepIndex);
        Log.d(TAG,data.toString());
        webView.callHandler("goToSlide",data.toString());

    }


}
