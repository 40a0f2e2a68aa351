package com.lanviza.network.http;

/**
 * Told the response body after a request succeeded; failures are not reported.
 */
public interface ResponseCallback {

    /**
     * In CrashSender this runs on the posting thread, after the whole body has been read.
     */
    void onResponse(String response);
}
