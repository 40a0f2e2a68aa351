package com.lanviza.storage;

import android.util.Log;

import com.lanviza.Constants;

import java.io.Flushable;
import java.io.IOException;

/**
 * Where the session's data is written; flush pushes out what is still buffered, e.g. before a
 * crashing process ends.
 */
public class SessionStorage {

    private final Flushable out;

    /**
     * A null out makes flush throw NullPointerException, which is not caught there.
     */
    public SessionStorage(Flushable out) {
        this.out = out;
    }

    /**
     * Write errors are logged, not thrown, since this runs while a crash is handled.
     */
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            Log.e(Constants.TAG, "Could not flush session data", e);
        }
    }
}
