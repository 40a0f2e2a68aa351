/*
 * Thread that posts a crash report synchronously as a URL-encoded form through Apache HttpClient,
 * used for crashes before a session exists. run picks a server URL, adds project ids when project
 * info is present, device data when it is non-empty, and always a timestamp, version, message and
 * stack trace. Any exception during sending is logged and swallowed, so nothing escapes the thread
 * and the caller's join always returns.
 */
package com.lanviza.crash;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.data.ProjectInfo;
import com.lanviza.network.rest.CrashSender;
import com.lanviza.yuv.ApiParams;
import com.lanviza.yuv.StackTraces;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CrashReportSender extends Thread {

    private final Throwable throwable;
    private final Thread thread;
    private final ProjectInfo projectInfo;
    private final JSONObject deviceData;
    private final CrashSender sender;

    /**
     * Delegates with a null sender, so the URL comes from project info or the fixed default.
     */
    public CrashReportSender(Thread thread, Throwable throwable, ProjectInfo projectInfo, JSONObject deviceData) {
        this(thread, throwable, projectInfo, deviceData, null);
    }

    /**
     * A non-null sender overrides the project's server URL; null project info and device data are
     * allowed and just leave their fields out.
     */
    public CrashReportSender(Thread thread, Throwable throwable, ProjectInfo projectInfo, JSONObject deviceData,
                             CrashSender sender) {
        this.thread = thread;
        this.throwable = throwable;
        this.projectInfo = projectInfo;
        this.deviceData = deviceData;
        this.sender = sender;
    }

    @Override
    public void run() {
        try {
            // The fixed URL is used only when there is neither a sender nor project info.
            String serverUrl = "https://app.lanviza.com/services/";
            // A sender's endpoint wins over project info; with both null the fixed URL is used,
            // and the method parameter is appended to whichever base was chosen.
            if (sender == null) {
                if (projectInfo != null) {
                    serverUrl = projectInfo.getServerUrl();
                }
            } else {
                serverUrl = sender.endpoint;
            }

            // The method name travels in the query string while every other field goes in the form
            // body.
            serverUrl += "?method=" + ApiParams.METHOD;

            Log.d(Constants.TAG, "Sending crash to " + serverUrl);

            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(serverUrl);
            // 16 is only the initial capacity; at most eight pairs are added here.
            List<NameValuePair> params = new ArrayList<NameValuePair>(16);

            if (projectInfo != null) {
                params.add(new BasicNameValuePair("projectId", String.valueOf(projectInfo.getProjectId())));
                params.add(new BasicNameValuePair("buildId", String.valueOf(projectInfo.getBuildId())));
                params.add(new BasicNameValuePair("testerId", String.valueOf(projectInfo.getTesterId())));
            }

            if (deviceData != null && deviceData.length() > 0) {
                params.add(new BasicNameValuePair("deviceData", deviceData.toString()));
            }

            // Seconds, not milliseconds: 1234567 ms becomes 1234 after integer division.
            long timestamp = System.currentTimeMillis() / 1000L;
            params.add(new BasicNameValuePair("timestamp", String.valueOf(timestamp)));
            params.add(new BasicNameValuePair(ApiParams.VERSION, "20180719-bf5753b"));
            params.add(new BasicNameValuePair("message", throwable.getMessage()));
            params.add(new BasicNameValuePair("stackTrace", StackTraces.getStackTrace(throwable)));

            post.setEntity(new UrlEncodedFormEntity(params));
            // The response is not read; a failed request is only visible as the logged exception
            // below.
            client.execute(post);

        } catch (Exception e) {
            Log.v(Constants.TAG, "Exception within a crash, how unfortunate", e);
        }
    }
}
