/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android): an error reported to a listener.
 */
package com.opentok.android;

public class OpentokError {
    private final String message;

    public OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
