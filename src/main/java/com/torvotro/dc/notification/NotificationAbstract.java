/*
 * Base contract for banner types: a subclass reports whether it is showing, exposes its view, and
 * is shown from NotificationData or removed from a container.
 */
package com.torvotro.dc.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NotificationAbstract {

    public static final String TAG = "Notification";

    public Context context;

    public NotificationAbstract(Context context){
        this.context = context;
    }

    public abstract boolean isShowing();

    public abstract View getView();

    public abstract void removeNotification(ViewGroup parentContainer);

    public abstract void showNotification(NotificationData notificationData) ;

}
