/*
 * Keeps a map from lower-cased user id to tile and routes the video listener events to the
 * matching tile. Subclasses build their tiles and call bindTile, which records the tile and brings
 * it up to date from the session data and the dashboard's current subscribers. register and
 * unregister hold this fragment in the dashboard's single videoListener slot. Events for ids
 * without a tile are ignored.
 */
package com.torvotro.dc.fragment;

import android.support.v4.app.Fragment;

import com.opentok.android.Subscriber;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.interfaces.VideoListener;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen of participant tiles, one VideoView per user id (ids match ignoring case). It hands
 * the classroom's stream and status events to the tile they are about.
 */
public abstract class VideoTilesFragment extends Fragment implements VideoListener {

    /**
     * Keys are lower-cased ids, so "AbC" and "abc" share one entry.
     */
    protected final HashMap<String, VideoView> tiles = new HashMap<>();

    /**
     * Shows the user on the tile, with the stream already received for the user.
     */
    protected void bindTile(VideoView tile, String id) {
        UserData userData = userData();
        // Binding an id again replaces its earlier tile in the map.
        tiles.put(id.toLowerCase(), tile);
        tile.setTextView(id);
        // The own user is always shown online; others follow the session's online status.
        tile.setOnline(id.equalsIgnoreCase(userData.getUserId()) || userData.getUserOnlineStatus(id));
        // Streams already received are attached now, since their receive events came before this
        // tile existed.
        for (Subscriber subscriber : DashboardActivity.mSubscribers) {
            if (subscriber.getStream().getName().equalsIgnoreCase(id))
                tile.addVideo(subscriber);
        }
        // Binding only sets the muted state; a tile that is not muted keeps its current state.
        if (userData.getTeacherMuteUser(id))
            tile.setTeacherMuted(true);
    }

    protected UserData userData() {
        return ApplicationClass.getInstance().getUserDataInstance();
    }

    public VideoView getTile(String id) {
        // A null id gives no tile instead of failing in toLowerCase.
        return id == null ? null : tiles.get(id.toLowerCase());
    }

    protected void register() {
        // The dashboard holds one listener, so registering replaces the previous screen.
        if (DashboardActivity.activity != null)
            DashboardActivity.activity.videoListener = this;
    }

    protected void unregister() {
        // Clears only if this is still the listener, so a newer screen stays registered.
        if (DashboardActivity.activity != null && DashboardActivity.activity.videoListener == this)
            DashboardActivity.activity.videoListener = null;
    }

    @Override
    public void onVideoOnOff(boolean is_on, String from_id) {
        VideoView tile = getTile(from_id);
        if (tile != null) tile.setVideoOn(is_on);
    }

    @Override
    public void onAudioOnOff(boolean is_on, String from_id, boolean isPublisher) {
        VideoView tile = getTile(from_id);
        if (tile != null) tile.setAudioOn(is_on);
    }

    @Override
    public void onStreamDrop(Subscriber subscriber) {
        // A dropped stream is handled like a disconnect: the tile loses its video.
        onDisconnect(subscriber);
    }

    @Override
    public void onStreamReceive(Subscriber subscriber) {
        onConnect(subscriber);
    }

    @Override
    public void onConnect(Subscriber subscriber) {
        VideoView tile = getTile(subscriber.getStream().getName());
        if (tile != null) {
            // A reconnect clears any low-internet state before the video is attached again.
            tile.setLowInternet(false);
            tile.addVideo(subscriber);
        }
    }

    @Override
    public void onDisconnect(Subscriber subscriber) {
        VideoView tile = getTile(subscriber.getStream().getName());
        if (tile != null) tile.removeVideo();
    }

    @Override
    public void onAutoHideMenu(boolean isPublisher, int screenRole) {
    }

    /**
     * The stalled stream's tile shows the low-internet state instead of its video.
     */
    @Override
    public void onLowInternet(boolean isPublisher, Subscriber subscriber) {
        VideoView tile = getTile(subscriber.getStream().getName());
        if (tile != null) {
            tile.setLowInternet(true);
            tile.addVideo(subscriber);
        }
    }

    @Override
    public void userOnline(boolean isOnline, String mOptUserID) {
        VideoView tile = getTile(mOptUserID);
        if (tile != null) tile.setOnline(isOnline);
    }

    @Override
    public void onTeacherMute(String mOptUserID, boolean isPublisher) {
        VideoView tile = getTile(mOptUserID);
        // The muted state is read from the session data rather than passed with the event.
        if (tile != null) tile.setTeacherMuted(userData().getTeacherMuteUser(mOptUserID));
    }

    @Override
    public void onTeacherMuteAll() {
        for (Map.Entry<String, VideoView> tile : tiles.entrySet()) {
            // Each tile is recomputed from the session data, so unmuted users are cleared as well.
            tile.getValue().setTeacherMuted(userData().getTeacherMuteUser(tile.getKey()));
        }
    }

    public void setActiveSpeaker(String id, float audioLevel) {
        for (Map.Entry<String, VideoView> tile : tiles.entrySet()) {
            // Only the tile whose id matches gets the level; every other tile is cleared, and an
            // unknown id clears them all.
            if (tile.getKey().equalsIgnoreCase(id))
                tile.getValue().setActiveSpeaker(audioLevel);
            else
                tile.getValue().removeActiveSpeaker();
        }
    }
}
