/*
 * Each intent handled on the service's worker thread sends every log file that FileManager lists
 * to the server through VolleyClass. A file is deleted only when its upload returns a response; on
 * error it stays on disk for a later run.
 */
package com.torvotro.dc.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torvotro.dc.interfaces.WebServiceListener;
import com.torvotro.dc.utils.FileManager;
import com.torvotro.dc.webservice.VolleyClass;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogsToServerService extends IntentService {
    /**
     * The tag comes from LogSchedulerService, so this service's log lines appear under that class
     * name.
     */
    private static final String TAG = LogSchedulerService.class.getSimpleName();
    private Context mContext = this;

    public LogsToServerService() {
        super("LogsToServerService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Log.d(TAG, "logger do in background");
        final List<File> files = FileManager.getInstance(mContext).getLogFiles();
        Log.d(TAG, "logger before if" + files.size());
        if (files != null && files.size() > 0) {
            for (final File file : files) {
                Log.d(TAG, "logger inside for" + file);
                VolleyClass.uploadLogFilesToServer(getApplicationContext(), TAG, file, new WebServiceListener() {
                    @Override
                    public void response(JSONObject response) throws JSONException {
                        Log.d(TAG, "logger file uploaded");
                        // Deleting only here keeps a failed upload's file for the next time the
                        // service runs.
                        file.delete();
                    }

                    @Override
                    public void error(String error, String errorCode) {
                        Log.d(TAG, "file not uploaded");
                    }
                });
            }
        }
    }
}
