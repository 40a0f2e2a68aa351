package com.lanviza.network.rest;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.network.http.ResponseCallback;

import java.io.File;

/**
 * Deletes saved crash files once the report made from them has been sent, so they are not sent
 * again.
 */
public class CrashFilesCallback implements ResponseCallback {

    /**
     * Stored as given, not copied.
     */
    private final String[] files;

    /**
     * @param files absolute paths of the saved crash files
     */
    public CrashFilesCallback(String[] files) {
        this.files = files;
    }

    @Override
    public void onResponse(String response) {
        for (String file : files) {
            Log.v(Constants.TAG, "Crash report sent, deleting " + file);
            // The result of delete is not checked, and no error is logged if the file stays.
            new File(file).delete();
        }
    }
}
