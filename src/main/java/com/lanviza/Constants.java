package com.lanviza;

/**
 * Values shared across the crash library.
 */
public class Constants {

    /**
     * Logcat tag for every message of the library.
     */
    public static final String TAG = "Lanviza";
}
