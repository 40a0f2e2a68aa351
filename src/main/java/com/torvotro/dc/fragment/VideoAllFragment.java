/*
 * Builds a grid with one tile per present person and keeps it current. show registers this as the
 * video listener and breakout callback, then rebuilds the grid from the session data; a user
 * joining triggers a full rebuild. Breakout start, rearrange and stop only recolour the existing
 * tiles.
 */
package com.torvotro.dc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.torvotro.dc.R;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.VideoView;

import java.util.List;

/**
 * The people screen: a tile for the teacher once joined and for each joined student, in joining
 * order, framed in their breakout room's colour.
 */
public class VideoAllFragment extends VideoTilesFragment implements BreakOutHelper.BreakoutCallback {

    private GridLayout gridPeople;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_all, container, false);
        gridPeople = view.findViewById(R.id.grid_people);
        show();
        Analytics.getInstance().sendScreenName(getContext(), Analytics.SCREEN_MUS);
        return view;
    }

    private void show() {
        register();
        BreakOutHelper.getInstance().setCallback(this);
        // Before the view exists only the registrations happen; onCreateView calls show again.
        if (gridPeople == null)
            return;
        // The tile map and grid are emptied together so a rebuild never leaves stale or duplicate
        // tiles.
        tiles.clear();
        gridPeople.removeAllViews();
        UserData userData = userData();
        if (userData.isTeacherJoined())
            addTile(userData.getTeacherId());
        for (String id : userData.getJoinedUser()) {
            addTile(id);
        }
    }

    private void addTile(String id) {
        VideoView tile = new VideoView(getContext());
        tile.setInMultiUser(true);
        // Weight 1 in both specs with width 0 makes the tiles share rows and columns equally.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        gridPeople.addView(tile, params);
        bindTile(tile, id);
    }

    public void remove() {
        unregister();
        BreakOutHelper.getInstance().removeCallback(this);
    }

    /**
     * Called right after the fragment is committed, so its view may not exist yet.
     */
    public void add() {
        show();
    }

    @Override
    public void userJoined(String mOptUserID) {
        // A join rebuilds every tile rather than adding one.
        show();
    }

    @Override
    public void start(List<String> user, boolean isTeacher) {
        onUserChange();
    }

    @Override
    public void rearrangeUsers(List<String> user, boolean isTeacher) {
        onUserChange();
    }

    @Override
    public void stop(List<String> user, boolean isTeacher) {
        onUserChange();
    }

    @Override
    public void onUserChange() {
        // Each mapped tile recolours itself, the teacher's included.
        for (VideoView tile : tiles.values()) {
            tile.updateBreakoutColor();
        }
    }
}
