/*
 * Callback contract for a video session built on the OpenTok SDK: implementers receive per-user
 * audio and video toggles, stream and connection events carrying an OpenTok Subscriber, and
 * presence, mute and menu-hide notices keyed by user-id strings.
 */
package com.torvotro.dc.interfaces;

import com.opentok.android.Subscriber;

public interface VideoListener {

    void onVideoOnOff(boolean is_on, String from_id);

    void onAudioOnOff(boolean is_on, String from_id, boolean isPublisher);

    void onStreamDrop(Subscriber subscriber);

    void onStreamReceive(Subscriber subscriber);

    void onConnect(Subscriber subscriber);

    void onDisconnect(Subscriber subscriber);

    void onAutoHideMenu(boolean isPublisher, int screenRole);

    void onLowInternet(boolean isPublisher, Subscriber subscriber);

    void userOnline(boolean isOnline, String mOptUserID);

    void onTeacherMute(String mOptUserID, boolean isPublisher);

    void onTeacherMuteAll();

    void userJoined(String mOptUserID);
}
