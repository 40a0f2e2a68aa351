/*
 * Shows the shared whiteboard and hands each whiteboard event to WhiteboardHelper together with
 * this fragment's canvas, slide and image views. show makes this the dashboard's whiteboard
 * listener, sets the bars to auto-hide and, once the views exist, gives them to the helper and
 * restores the board at the helper's stored position. remove releases the listener and tells the
 * helper.
 */
package com.torvotro.dc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.interfaces.WhiteboardListener;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.BottomTopBarHandling;
import com.torvotro.dc.whiteboard.CanvasView;
import com.torvotro.dc.whiteboard.PptView;
import com.torvotro.dc.whiteboard.WhiteboardHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shared whiteboard: an image or slide deck under the annotations, drawn by WhiteboardHelper
 * from what it has stored. The classroom hands it each whiteboard event after storing it.
 */
public class WhiteboardFragment extends Fragment implements WhiteboardListener {

    private CanvasView canvasView;
    private PptView pptView;
    private NetworkImageView networkImageView;
    /**
     * The helper is a shared instance, so the board's state lives there and outlives this
     * fragment.
     */
    private final WhiteboardHelper helper = WhiteboardHelper.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whiteboard, container, false);
        canvasView = view.findViewById(R.id.canvas_view);
        pptView = view.findViewById(R.id.ppt_view);
        networkImageView = view.findViewById(R.id.img_board);
        // A tap brings the hidden bars back for a while.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomTopBarHandling.getInstance().triggerBottomBar();
            }
        });
        show();
        Analytics.getInstance().sendScreenName(getContext(), Analytics.SCREEN_WHITEBOARD);
        return view;
    }

    private void show() {
        // Needs DashboardActivity.activity to be set; it is read without a check here.
        DashboardActivity.activity.whiteboardListener = this;
        BottomTopBarHandling.getInstance().bottomTopBar(BottomTopBarHandling.BOTTOM_BAR_STATE.AUTO_HIDE);
        // Before the view exists there is nothing to draw on; onCreateView calls show again.
        if (canvasView != null) {
            // The views are handed over before the stored board is restored onto them.
            helper.setCanvasViewPpt(canvasView, pptView, getActivity());
            helper.setCurrentWhiteboard(helper.getWhiteboardPosition(), canvasView, networkImageView, pptView, getActivity());
        }
    }

    public void remove() {
        // Clears the listener only if it still points here.
        if (DashboardActivity.activity != null && DashboardActivity.activity.whiteboardListener == this)
            DashboardActivity.activity.whiteboardListener = null;
        helper.onRemove();
    }

    /**
     * Rebuilds the board in place; before the view exists only the listener is set.
     */
    public void add(DashboardActivity dashboardActivity) {
        show();
    }

    @Override
    public void onImportFile(JSONObject data) {
        // Each handler passes this fragment's views, so the helper draws onto whatever is on
        // screen.
        helper.onImportFile(data, canvasView, pptView, networkImageView, getActivity());
    }

    @Override
    public void onPPTAction(JSONObject data) {
        helper.onPPTAction(data, canvasView, pptView, getActivity());
    }

    @Override
    public void onAddBoard(JSONObject data) {
        helper.addBoard(canvasView, networkImageView, pptView, getActivity());
    }

    @Override
    public void onOpenBoard(JSONObject data) {
        try {
            // The board index is read from the nested "data" object; if it is missing the stack
            // trace is printed and no board is opened.
            helper.openWhiteboard(data.getJSONObject("data").getInt("index"), canvasView, networkImageView, pptView, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCloseBoard(JSONObject data) {
        helper.closeWhiteboard(canvasView, networkImageView, pptView, getActivity());
    }

    @Override
    public void onAddAnnotation(JSONObject data) {
        helper.onAddAnnotation(data, canvasView);
    }

    @Override
    public void onUpdatePointer(JSONObject data) {
        // Only the canvas is handed on; the helper draws the pointer from what it has stored.
        helper.onUpdatePointer(canvasView);
    }

    @Override
    public void onRemoveAnnotation(JSONObject jsonObject) {
        helper.onRemoveAnnotation(jsonObject, canvasView);
    }

    @Override
    public void onClearAll() {
        // Clears the annotations through the helper on this canvas.
        helper.onClearAll(canvasView);
    }

    @Override
    public void onRemovePointer() {
        helper.onRemovePointer(canvasView);
    }
}
