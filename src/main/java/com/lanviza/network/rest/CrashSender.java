package com.lanviza.network.rest;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.network.http.RequestParams;
import com.lanviza.network.http.ResponseCallback;
import com.lanviza.yuv.ApiParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts crash reports to the crash service. Each post blocks until the server has answered, so a
 * crashing process can wait for it.
 */
public class CrashSender {

    /**
     * Base URL of the crash service; the method query is appended to it.
     */
    public String endpoint;

    /**
     * endpoint is public and read on each post, so changing it affects only later posts.
     */
    public CrashSender(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Sends one crash under a session token: the fields sessionToken and data (the crash as JSON
     * text). The callback, which may be null, is told when the server accepted it.
     */
    public void sendCrash(String data, String sessionToken, CrashFilesCallback callback) {
        RequestParams params = new RequestParams();
        // Put order fixes the body's order: sessionToken, then data. A null token is sent as the
        // bare key "sessionToken".
        params.put("sessionToken", sessionToken);
        params.put("data", data);
        postCrash(params, callback);
    }

    /**
     * Form POST of the params to endpoint?method=ApiParams.METHOD. On a 2xx answer the callback, if
     * any, gets the response body; any other answer or an IO error is only logged.
     */
    public void postCrash(RequestParams params, ResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            // A base ending in /services/ gives /services/?method=crash.
            String url = endpoint + "?method=" + ApiParams.METHOD;
            Log.d(Constants.TAG, "Sending crash to " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is encoded once so that its byte length, not its char count, sets the fixed
            // length.
            byte[] body = params.getParamString().getBytes("UTF-8");
            // This must come before getOutputStream. The body is sent with a Content-Length
            // instead of being buffered or chunked.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // This blocks until the server answers, which makes the whole post synchronous.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                // The callback runs only after the full body is read; an IOException while reading
                // skips it.
                String response = read(connection.getInputStream());
                if (callback != null) {
                    callback.onResponse(response);
                }
            } else {
                Log.e(Constants.TAG, "Crash report refused with HTTP " + code);
            }
        } catch (IOException e) {
            // A malformed URL lands here too, since MalformedURLException is an IOException;
            // runtime exceptions are not caught.
            Log.e(Constants.TAG, "Could not send crash report", e);
        } finally {
            if (connection != null) {
                // Runs on every path, so the connection is released even when sending fails.
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end of the stream and decodes the body as UTF-8, whatever charset the response
     * names.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
