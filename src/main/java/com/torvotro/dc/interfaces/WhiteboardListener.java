/*
 * Callback for whiteboard events: eight of the ten handlers receive the event's JSONObject payload
 * (files, slides, boards, annotations, pointer), while clearing everything and removing the
 * pointer carry no data.
 */
package com.torvotro.dc.interfaces;

import org.json.JSONObject;

public interface WhiteboardListener {
    void onImportFile(JSONObject data);

    void onPPTAction(JSONObject data);

    void onAddBoard(JSONObject data);

    void onOpenBoard(JSONObject data);

    void onCloseBoard(JSONObject data);

    void onAddAnnotation(JSONObject data);

    void onUpdatePointer(JSONObject data);

    void onRemoveAnnotation(JSONObject jsonObject);

    void onClearAll();

    void onRemovePointer();
}
