/*
 * Keeps a set of log-file path strings in the private "file_logger" SharedPreferences store under
 * one string-set key. A process-wide instance is created lazily from the first Context passed in,
 * and later calls return it and ignore their Context. Callers add or drop a path through
 * onAddDelete, which rewrites the whole set, and read the current set through getAllUrls.
 */
package com.torvotro.dc.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Save the information in SharedPerference.
 */
public class FileLoggerSharePreference {

    private static FileLoggerSharePreference instance;

    private Context context;

    private SharedPreferences sharedPreferences;

    private static final String PREF_NAME = "file_logger";
    private static final String PREF_URL_SETS = "file_log_url";

    private FileLoggerSharePreference() {
    }

    private FileLoggerSharePreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static FileLoggerSharePreference getInstance(Context context) {
        if (instance == null)
            instance = new FileLoggerSharePreference(context);
        return instance;
    }

    public enum DO_ACTION {

        DELETE, CREATE
    }

    /**
     * Add or Delete Key From SharePreference
     *
     * @param url
     * @param doActionEnum
     */
    public synchronized void onAddDelete(String url, DO_ACTION doActionEnum) {

        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> list = new HashSet<String>(sharedPreferences.getStringSet(PREF_URL_SETS,
                new HashSet<String>()));
        switch (doActionEnum) {
            case DELETE:
                list.remove(url);
                break;
            case CREATE:
                // A Set already ignores duplicates, so this check only skips a redundant add.
                if (!list.contains(url))
                    list.add(url);
                break;

        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(PREF_URL_SETS, list);
        // commit writes synchronously and the method is synchronized, so overlapping add and
        // delete calls on this instance each start from the previous result.
        editor.commit();

    }

    /**
     * Getting List of Files Path
     *
     * @return Set type
     */
    public Set<String> getAllUrls() {
        // Gives an empty set when the key has never been written.
        return sharedPreferences.getStringSet(PREF_URL_SETS,
                new HashSet<String>());
    }
}
