/*
 * Decides which subscribed streams the user hears. A single shared instance refreshes its user
 * data on every getInstance call. audioToHear reapplies the rule to every subscriber in
 * DashboardActivity.mSubscribers, and audioStreamReceive applies the same rule to one newly
 * received subscriber. With background audio enabled, everything is muted. During a breakout, only
 * streams named in BreakOutHelper's audio list are heard. Otherwise every stream is heard. In all
 * cases the user's own stream is muted.
 */
package com.torvotro.dc.utils;

import com.opentok.android.Subscriber;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.model.UserData;

import java.util.List;

public class HandlingAudio {
	private static HandlingAudio handleAudio;
	private UserData userData;

	public static HandlingAudio getInstance() {
		handleAudio = handleAudio == null ? new HandlingAudio() : handleAudio;
		handleAudio.userData = ApplicationClass.getInstance().getUserDataInstance();
		return handleAudio;
	}
	
	public void audioToHear(){
		if(DashboardActivity.isBackGroundAudioEnable) {
			for(Subscriber subscriber : DashboardActivity.mSubscribers){
				setAudioSubscriber(subscriber, false);
			}
		} else{
			// The breakout check uses List.contains, which is case-sensitive, unlike the
			// own-stream check, which ignores case. A participant listed as "abc" does not unmute
			// a stream named "ABC".
			if(BreakOutHelper.getInstance().isBreakoutStarted()){
                List<String> mParticipants = BreakOutHelper.getInstance().getAudioForUsers();
                for(Subscriber subscriber : DashboardActivity.mSubscribers){
                    if (mParticipants.contains(subscriber.getStream().getName())) {
                        setAudioSubscriber(subscriber, true);
                    } else {
                        setAudioSubscriber(subscriber, false);
                    }
                }
			}
			else {
                for(Subscriber subscriber : DashboardActivity.mSubscribers){
                    setAudioSubscriber(subscriber, true);
                }
			}
		}
	}
	
	public void audioStreamReceive(Subscriber subscriber){
		if(DashboardActivity.isBackGroundAudioEnable){
			setAudioSubscriber(subscriber, false);
		}else{
			if(BreakOutHelper.getInstance().isBreakoutStarted()){
                List<String> mParticipants = BreakOutHelper.getInstance().getAudioForUsers();
                if (mParticipants.contains(subscriber.getStream().getName())) {
                    setAudioSubscriber(subscriber, true);
                } else {
                    setAudioSubscriber(subscriber, false);
                }
			}
			else {
				setAudioSubscriber(subscriber, true);
			}
		}
	}

	/**Enables the subscriber's audio when flag is true, except for the user's own stream.
	 * When flag is false the audio is disabled.
	 */
	private void setAudioSubscriber(Subscriber subscriber, boolean flag){
		if(flag){
			// The user's own stream is found by comparing the user id with the stream name,
			// ignoring case.
			if(userData.getUserId().equalsIgnoreCase(subscriber.getStream().getName()))
				subscriber.setSubscribeToAudio(false);
			else
				subscriber.setSubscribeToAudio(true);
		} else
			subscriber.setSubscribeToAudio(false);
	}
}
