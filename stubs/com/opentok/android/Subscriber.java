/*
 * Stand-in for OpenTok's Android SDK (com.opentok.android): the subscriber the app builds for each
 * stream.
 */
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {
    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
