/*
 * Switches incoming video on or off for the subscribers in DashboardActivity.mSubscribers when the
 * people view is opened or left. A single shared instance holds the current user data and a
 * Handler. streamEnableOnlyPeopleScreen posts an EnableDisableStream task to that handler, so the
 * change runs later on the handler's thread, not during the caller's call. That task never changes
 * the teacher's stream or the user's own stream. removeInstance drops the instance so the next
 * getInstance builds a new one.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.opentok.android.Subscriber;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.model.UserData;

public class HandlingVideo {
	private static HandlingVideo handlingVideo;
	/**
	 * Handler() binds to the looper of the thread that builds the instance, so the first
	 * getInstance call must come from a thread with a looper, such as the main thread.
	 */
	private Handler handler = new Handler();
	private UserData userData;
	public static boolean isVideoOn;
	private HandlingVideo(Context mContext){
		// mContext must be an Activity, or this cast throws.
		userData = ((ApplicationClass)((Activity)mContext).getApplication()).getUserDataInstance();
	}

	public static HandlingVideo getInstance(Context mContext) {
		// The context is used only on first creation; the user data is re-read on every call so
		// a new login is picked up by the shared instance.
		handlingVideo = handlingVideo == null ? new HandlingVideo(mContext) : handlingVideo;
		handlingVideo.userData = ApplicationClass.getInstance().getUserDataInstance();
		return handlingVideo;
	}

	public static void removeInstance(){
		handlingVideo = null;
	}

	public void enableDisableVideo(final Subscriber subscriber, final boolean flag){
		subscriber.setSubscribeToVideo(flag);
	}

	public void streamEnableOnlyPeopleScreen(boolean isPeopleClicked) {
		handler.post(new EnableDisableStream(isPeopleClicked));
	}

	class EnableDisableStream implements Runnable{
		boolean isPeopleClicked;
		public EnableDisableStream(boolean isPeopleClicked) {
			this.isPeopleClicked = isPeopleClicked;
		}

		@Override
		public void run() {
			// When the people view is left, video is turned off for the other streams. If a
			// breakout is running and the user is in it, the last test is true for every
			// subscriber, so nothing changes.
			if(!isPeopleClicked){
				if (DashboardActivity.mSubscribers.size() > 0) {
					for (Subscriber subscriber : DashboardActivity.mSubscribers) {
						// The null test comes first so getStream is never called on a null entry.
						if (subscriber == null
								|| userData.getTeacherStreamName().equalsIgnoreCase(
								subscriber.getStream().getName())
								|| userData.getUserId().equalsIgnoreCase(
								subscriber.getStream().getName())
								|| (BreakOutHelper.getInstance().isBreakoutStarted() && BreakOutHelper.getInstance().isSelfUserInBreakout()))
							continue;
						enableDisableVideo(subscriber, false);
					}
				}
			} else{
				// When the people view is opened, video is turned back on for every stream except
				// the teacher's and the user's own. This branch has no breakout check.
				if (DashboardActivity.mSubscribers.size() > 0) {
					for (Subscriber subscriber : DashboardActivity.mSubscribers) {
						if (subscriber == null
								|| userData.getTeacherStreamName().equalsIgnoreCase(subscriber.getStream().getName())
								|| userData.getUserId().equalsIgnoreCase(subscriber.getStream().getName()))
							continue;
						enableDisableVideo(subscriber, true);
					}
				}
			}
		}
	}
}
