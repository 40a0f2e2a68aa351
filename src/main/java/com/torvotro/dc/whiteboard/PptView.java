/*
 * A web view that shows a presentation page in a fixed 16:9 box and drives it over a JavaScript
 * bridge. The first measure pass configures the view, loads the page from Const.PPT_URL and
 * registers the "pptLoaded", "stepIndex" and "slideIndex" handlers. Requests to load a deck or
 * move to a slide are stored in fields and sent only after onPageFinished has set isPageLoaded,
 * and a load request made before that is replayed from there. The page's replies are compared with
 * the stored target slide and step, and the view keeps sending "goToSlide" until they match. It
 * then sets isPptReady and notifies the Callback.
 */
package com.torvotro.dc.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.elvilio.jsbridge.WVJBWebView;
import com.elvilio.jsbridge.WVJBWebViewClient;
import com.torvotro.dc.utils.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class PptView extends WVJBWebView {

    private static String TAG = PptView.class.getSimpleName();
    /**
     * Guards assignWebView so that setup, page load and handler registration happen once, even
     * though onMeasure calls it on every measure pass.
     */
    public boolean isLoaded = false;
    /**
     * Set by the first onPageFinished; until then callloadPPT and callgoToSlide only record their
     * arguments.
     */
    public boolean isPageLoaded = false;
    /**
     * Cleared by each callloadPPT and set again only when a bridge reply shows the page has
     * reached the stored target slide and step.
     */
    public boolean isPptReady = false;
    private String url = null;
    /**
     * Target slide and step, kept as strings; the handlers compare them with the page's replies by
     * case-insensitive string equality, so "00" would not match "0".
     */
    private String indexId = "0";
    private String stepIndex = "0";
    private int finalWidth, finalHeight;
    private int mAspectRatioWidth = 16;
    private int mAspectRatioHeight = 9;
    private Callback callback;
    private int currentSlide = 0;
    private int currentStep = 0;

    public PptView(Context context) {
        super(context);
        init();
    }

    public PptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Log.d(TAG, "Created");
    }

    /**
     * Zoom and the wide viewport are turned off so the page renders at the view's measured size.
     * The client is set before loadUrl so the first onPageFinished reaches CustomWebViewClient.
     */
    public void assignWebView() {

        if (!isLoaded) {
            getSettings().setLoadWithOverviewMode(false);
            getSettings().setUseWideViewPort(false);
            getSettings().setBuiltInZoomControls(false);
            getSettings().setDisplayZoomControls(false);
            getSettings().setSupportZoom(false);
            setWebViewClient(new CustomWebViewClient(this));

            loadUrl(Const.PPT_URL);


            Log.d(TAG, "assignWebView");


            assignHandler();

            isLoaded = true;
        } else {
            Log.d(TAG, "assignWebView Already Loaded");
        }
    }

    /**
     * Forces the exact ratio-fitted size computed by init(int,int), then calls assignWebView, so
     * the page is first loaded on the first measure pass rather than at construction.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        init(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(MeasureSpec.makeMeasureSpec(this.finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.finalHeight, MeasureSpec.EXACTLY));
        Log.d(TAG, "onMeasure");
        assignWebView();
    }

    /**
     * Fits the largest 16:9 box inside the offered size using integer division. For example,
     * 1080x1920 gives 1080*9/16 = 607, which fits, so the result is 1080x607. For 1920x1000, 1080
     * exceeds 1000, so the result is 1000*16/9 = 1777 by 1000.
     */
    private void init(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth;
        int finalWidth, finalHeight;
        if (calculatedHeight > originalHeight) {
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight;
            finalHeight = originalHeight;
        } else {
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        }
        this.finalWidth = finalWidth;
        this.finalHeight = finalHeight;
    }

    /**
     * Storing url and the target lets onPageFinished replay this call if the page is not ready
     * yet. A null url throws NullPointerException at equalsIgnoreCase, and an empty url skips
     * canvasClear.
     */
    public void callloadPPT(String url, String indexId, String stepIndex) throws JSONException {
        this.url = url;
        this.indexId = indexId;
        this.stepIndex = stepIndex;
        isPptReady = false;
        if (!url.equalsIgnoreCase("")) {
            if (getCallback() != null) {
                getCallback().canvasClear();
            }
        }

        // The page is always asked for slide 0, step 0, whatever the stored target is; the
        // "pptLoaded" handler then moves it to indexId.
        if (isPageLoaded) {
            JSONObject paramsPPTUrl = new JSONObject();
            paramsPPTUrl.put("url", url);
            paramsPPTUrl.put("index", "0");
            paramsPPTUrl.put("currentStepIndex", "0");
            currentSlide = 0;
            currentStep = 0;
            Log.d(TAG, paramsPPTUrl.toString());
            callHandler("loadPPT", paramsPPTUrl.toString());
        }
    }

    public void callgoToSlide(String indexId, String stepIndex) throws JSONException {
        this.indexId = indexId;
        this.stepIndex = stepIndex;
        Log.d(TAG, "callgoToSlide isPageLoaded:" + isPageLoaded);

        if (isPageLoaded) {
            JSONObject params = new JSONObject();
            params.put("index", indexId);
            params.put("stepIndex", stepIndex);
            Log.d(TAG, params.toString());
            callHandler("goToSlide", params.toString());
        }
    }

    private void assignHandler() {
        Log.d(TAG, "Assign Handler");
        // With a 0/0 target the deck is ready at once. Otherwise it asks for the target slide at
        // step 0, and the "slideIndex" and "stepIndex" replies carry on from there.
        registerHandler("pptLoaded", new WVJBHandler() {
            @Override
            public void request(Object data, final WVJBResponseCallback callback) {
                Log.d(TAG, "pptLoaded " + data.toString());
                try {
                    if (indexId.equalsIgnoreCase("0") && stepIndex.equalsIgnoreCase("0")) {
                        Log.d(TAG, "pptLoaded");
                        isPptReady = true;
                        if (getCallback() != null) {
                            getCallback().pptLoaded();
                        }

                    } else {
                        JSONObject paramsSlide = new JSONObject();
                        paramsSlide.put("index", indexId);
                        paramsSlide.put("stepIndex", "0");
                        Log.d(TAG, paramsSlide.toString());
                        callHandler("goToSlide", paramsSlide.toString());
                        currentStep = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A non-integer reply makes parseInt throw NumberFormatException here. A mismatch re-sends
        // the full target; for example, with target slide 3, step 2, a reply of "0" sends
        // goToSlide(3, 2) again until the page reports "2".
        registerHandler("stepIndex", new WVJBHandler() {
            @Override
            public void request(Object data, final WVJBResponseCallback callback) {
                Log.d(TAG, "stepIndex " + data.toString() + "  to Change Step index " + stepIndex);
                currentStep = Integer.parseInt(data.toString());
                if (stepIndex.equalsIgnoreCase(data.toString())) {
                    isPptReady = true;
                    if (getCallback() != null) {
                        getCallback().slideChanged(indexId);
                    }
                    Log.d(TAG, " Step Index is Changed");
                } else {
                    try {
                        callgoToSlide(indexId, stepIndex);
                        Log.d(TAG, " Step Index is not Changed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Ready only when the slide matches and the target step is "0". A nonzero target step
        // re-sends goToSlide, and the "stepIndex" reply finishes the check.
        registerHandler("slideIndex", new WVJBHandler() {
            @Override
            public void request(Object data, final WVJBResponseCallback callback) {
                Log.d(TAG, "slideIndex " + data.toString());
                currentSlide = Integer.parseInt(data.toString());
                if (indexId.equalsIgnoreCase(data.toString()) && stepIndex.equalsIgnoreCase("0")) {
                    isPptReady = true;
                    if (getCallback() != null) {
                        getCallback().slideChanged(indexId);
                    }
                } else {
                    try {
                        callgoToSlide(indexId, stepIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reporting every touch as unhandled means the page receives no touch input through this
     * method, and the event returns to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Listener for the bridge: pptLoaded fires when a 0/0 target is ready, slideChanged receives
     * the target indexId once it is reached, and canvasClear runs before a load with a non-empty
     * url.
     */
    public interface Callback {
        public void pptLoaded();

        public void slideChanged(String indexId);

        public void canvasClear();


    }

    public class CustomWebViewClient extends WVJBWebViewClient {
        public CustomWebViewClient(WVJBWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d(TAG, "shouldOverrideUrlLoading " + view.getUrl());
            Log.d(TAG, "shouldOverrideUrlLoading isPageLoaded " + isPageLoaded);
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Only the first finished load sets isPageLoaded and replays a stored callloadPPT; later
         * page finishes send nothing.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished " + url);
            Log.d(TAG, "onPageFinished isPageLoaded " + isPageLoaded);
            super.onPageFinished(view, url);
            if (!isPageLoaded) {
                isPageLoaded = true;
                // A null url means callloadPPT has not been called yet, so there is nothing to
                // replay.
                if (PptView.this.url != null) {
                    try {
                        callloadPPT(PptView.this.url, indexId, stepIndex);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Default handling cancels the load on certificate errors
            super.onReceivedSslError(view, handler, error);
        }
    }


}
