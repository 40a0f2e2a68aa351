// Stand-in for the JS-bridge WebView library (com.elvilio.jsbridge), which no registry serves.
package com.elvilio.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client a WVJBWebView needs: when its page has finished loading the bridge is ready and the
 * queued messages go out.
 */
public class WVJBWebViewClient extends WebViewClient {

    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.pageFinished();
    }
}
