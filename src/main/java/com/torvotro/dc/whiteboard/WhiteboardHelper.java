/*
 * Keeps a device-side copy of a shared whiteboard session, with boards and their annotations
 * stored through DatabaseAdapter, and redraws the active board onto a CanvasView in front of a
 * PptView deck or a NetworkImageView picture. Most events come in pairs: a *DB method updates
 * stored rows and in-memory state (whiteboardPosition, whiteboardData, pointer fields), and a
 * same-named method without the suffix redraws the views from that state. The view half reads what
 * the DB half left behind, for example openWhiteboard relies on the isBoardChange flag set by
 * openWhiteboardDB, so the DB half runs first. updateLoginData rebuilds everything from a full
 * session snapshot. The PptView callbacks pptLoaded and slideChanged redraw the current slide's
 * annotations once the deck has rendered.
 */
package com.torvotro.dc.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.torvotro.dc.androidsqlite.DatabaseAdapter;
import com.torvotro.dc.model.Textbean;
import com.torvotro.dc.model.WhiteboardData;
import com.torvotro.dc.webservice.VolleyClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardHelper implements PptView.Callback {
    /**
     * File type stored for deck boards. Any type that is neither this nor IMAGE, such as "BLANK",
     * goes through the plain-canvas branches.
     */
    private static final String PPT = "ISPRING";
    private static final String IMAGE = "IMAGE";
    /**
     * Index of the board on screen. Login data, addBoardDB and openWhiteboardDB set it, and
     * closeWhiteboardDB shifts it. The pointer keeps its own board number in boardIndex.
     */
    private int whiteboardPosition = 0;
    /**
     * Created on the first getInstance call. The layout listener and every caller share its fields
     * through it.
     */
    private static WhiteboardHelper whiteboardHelper;
    /**
     * Set by openWhiteboardDB when the active index changes, and cleared by openWhiteboard and
     * setCurrentWhiteboard. It lets openWhiteboard redraw even though whiteboardPosition already
     * equals the index it is given.
     */
    private boolean isBoardChange = false;
    private static String TAG = "WhiteboardHelper";
    private boolean isLayoutChanged = false;
    /**
     * Board the pointer sits on. It is compared with whiteboardPosition, and pointerCloseBoard
     * shifts it when an earlier board is closed.
     */
    public int boardIndex = 0;
    /**
     * Slide the pointer sits on. It only matters on deck boards.
     */
    public int slideIndex = 0;
    private boolean isActivePointer = false;
    /**
     * Stays false until the deck reports it has loaded or changed slide. Until then, layout-driven
     * redraws skip deck boards.
     */
    public boolean isPptLoaded = false;
    /**
     * Cached row of the active board. The DB handlers take its id and current slide to address
     * annotations, so it is reloaded whenever whiteboardPosition changes.
     */
    public WhiteboardData whiteboardData;
    /**
     * Pointer position as sent by the server: x and y, plus ow, the width they were measured
     * against.
     */
    private JSONObject pointerAnotation;
    public boolean isSlideChanged = false;
    private PptView pptView;
    private CanvasView canvasView;
    private DatabaseAdapter databaseAdapter;
    private ImageLoader imageLoader;
    /**
     * Arrow shape for the pointer, in the same units as annotation coordinates; drawPointer
     * multiplies them by the canvas scale. The head is 18 wide and the tail 50, so the arrow
     * reaches 68 units back from its tip.
     */
    private float ptrTailWt = 50f;
    private float ptrHeadWt = 18f;
    private float ptrTotalWt = ptrHeadWt+ptrTailWt;
    private float ptrSegmentHt = 14f;
    private float ptrTotalHt = ptrSegmentHt*3f;


    /**
     * Every handler goes through this shared instance, so board, slide and pointer state survive
     * between socket events.
     */
    public static WhiteboardHelper getInstance() {
        if (whiteboardHelper != null) {
            return whiteboardHelper;
        } else {
            whiteboardHelper = new WhiteboardHelper();
        }
        return whiteboardHelper;
    }

    /**
     * Forgets that the deck was loaded; the stored boards, whiteboardPosition and the pointer stay.
     */
    public void onRemove() {
        isPptLoaded = false;
    }

    public void setCanvasViewPpt(final CanvasView canvasView, PptView pptView, final Context context) {
        // The new PptView has not loaded a deck yet, so layout redraws of a deck board must wait
        // for pptLoaded or slideChanged.
        isPptLoaded = false;
        this.canvasView = canvasView;
        this.pptView = pptView;
        // The PptView callbacks draw on the canvasView and use the databaseAdapter stored here, so
        // this method must run before any deck loads.
        pptView.setCallback(this);
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        whiteboardData = databaseAdapter.getWhiteBoard(whiteboardPosition);
        // Scale depends on the canvas's final size, so annotations are redrawn on every layout
        // change. A null whiteboardData or another error ends in the catch and is only logged.
        canvasView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                try {
                    Log.d(TAG, "onLayoutChange");
                    if (isPptLoaded || !(getInstance().whiteboardData.getFileType().equals(PPT))) {
                        getInstance().updateOnlyWhiteBoard(getInstance().getWhiteboardPosition(), canvasView, pptView, context);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });

    }

    public int getWhiteboardPosition() {
        return whiteboardPosition;
    }


    /**
     * Expects data.dcAppData.wbData holding activeBoard, a boards array and a pointer object.
     * BLANK boards (matched case-insensitively) and IMAGE boards keep their annotations under
     * slide 0. Any other type is stored as a deck, with annotations per slide inside mount.slides.
     */
    public void updateLoginData(JSONObject response, Context context) {
        try {
            if (databaseAdapter == null) {
                databaseAdapter = new DatabaseAdapter(context);
            }
            JSONObject dcAppData = response.getJSONObject("data").getJSONObject("dcAppData");
            whiteboardPosition = dcAppData.getJSONObject("wbData").getInt("activeBoard");
            JSONArray boardData = dcAppData.getJSONObject("wbData").getJSONArray("boards");
            // Stored data is wiped only after activeBoard and boards have parsed. A JSONException
            // later in the loop stops the remaining boards and skips the reload at the end,
            // leaving whiteboardData on the old row.
            databaseAdapter.deleteTableData();
            updatePointerLogin(dcAppData.getJSONObject("wbData"));
            // Local variable that shadows the pointer field of the same name, which
            // updatePointerLogin has just set.
            int boardIndex = 0;
            for (int i = 0; i < boardData.length(); i++) {
                JSONObject boardObj = boardData.getJSONObject(i);
                Log.d(TAG, "TEST :annotations " + boardData.getJSONObject(i));
                boardIndex = boardObj.getInt("index");
                if (boardObj.getString("type").equalsIgnoreCase("BLANK")) {
                    databaseAdapter.insertWhiteBoard(boardIndex, 0, null, "BLANK", 0);
                    // The row is read back after inserting to get its database id, which the
                    // annotation rows reference.
                    WhiteboardData whiteboardData = databaseAdapter.getWhiteBoard(boardIndex);
                    JSONArray annotations = boardObj.getJSONArray("annotations");
                    for (int j = 0; j < annotations.length(); j++) {
                        try {
                            Log.d(TAG, j + " " + annotations.isNull(j));
                            // isNull filters JSON null entries. The try around each item means one
                            // bad annotation only skips itself.
                            if (annotations.get(j) != null && !annotations.isNull(j)) {
                                JSONObject annotationObj = annotations.getJSONObject(j);
                                Log.d(TAG, "annotations new " + annotationObj);
                                databaseAdapter.insertAnnotation(whiteboardData.getId(), 0, annotationObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (boardObj.getString("type").equals(IMAGE)) {
                    databaseAdapter.insertWhiteBoard(boardIndex, 0, boardObj.getJSONObject("mount").getString("url"), boardObj.getString("type"), 0);
                    WhiteboardData whiteboardData = databaseAdapter.getWhiteBoard(boardIndex);
                    JSONArray annotations = boardObj.getJSONArray("annotations");
                    for (int j = 0; j < annotations.length(); j++) {
                        try {
                            Log.d(TAG, j + " " + annotations.isNull(j));
                            if (annotations.get(j) != null && !annotations.isNull(j)) {
                                JSONObject annotationObj = annotations.getJSONObject(j);
                                Log.d(TAG, "annotations new " + annotationObj);
                                databaseAdapter.insertAnnotation(whiteboardData.getId(), 0, annotationObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // mount carries the deck's saved slide and step, so reopening the board shows
                    // the same place in the deck.
                    databaseAdapter.insertWhiteBoard(boardIndex, boardObj.getJSONObject("mount").getInt("activeSlide"), boardObj.getJSONObject("mount").getString("url"), boardObj.getString("type"), boardObj.getJSONObject("mount").getInt("stepIndex"));
                    WhiteboardData whiteboardData = databaseAdapter.getWhiteBoard(boardIndex);
                    JSONArray slides = boardObj.getJSONObject("mount").getJSONArray("slides");
                    for (int j = 0; j < slides.length(); j++) {
                        try {
                            if (slides.get(j) != null) {
                                // Annotations are keyed by the slide's own index field, not by its
                                // position j in the array.
                                int slideIndex = slides.getJSONObject(j).getInt("index");
                                JSONArray annotations = slides.getJSONObject(j).getJSONArray("annotations");
                                for (int k = 0; k < annotations.length(); k++) {
                                    if (annotations.get(k) != null) {
                                        try {
                                            JSONObject annotationObj = annotations.getJSONObject(k);
                                            Log.d(TAG, "Slide Index : " + slideIndex + " Slide Annotation : " + annotationObj);
                                            databaseAdapter.insertAnnotation(whiteboardData.getId(), slideIndex, annotationObj);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reloaded only after all inserts, because the row for activeBoard exists only once
            // the loop has run.
            whiteboardData = databaseAdapter.getWhiteBoard(whiteboardPosition);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Reads wbData.pointer. A missing key stops at that point, keeping the fields assigned before
     * it, so the annotation may be new while slideIndex is old.
     */
    private void updatePointerLogin(JSONObject response) {
        try {
            pointerAnotation = response.getJSONObject("pointer").getJSONObject("annotation");
            slideIndex = response.getJSONObject("pointer").getInt("slideIndex");
            boardIndex = response.getJSONObject("pointer").getInt("boardIndex");
            isActivePointer = response.getJSONObject("pointer").getBoolean("isActive");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Socket payloads use the keys slide and board under data. Unlike the login variant, parse
     * errors go to the caller.
     */
    public void updatePointerSocket(JSONObject response) throws JSONException {
        pointerAnotation = response.getJSONObject("data").getJSONObject("annotation");
        slideIndex = response.getJSONObject("data").getInt("slide");
        boardIndex = response.getJSONObject("data").getInt("board");
        isActivePointer = response.getJSONObject("data").getBoolean("isActive");
    }

    public void deletePointer() {
        isActivePointer = false;
    }

    /**
     * Clearing a slide hides the pointer only when it sits on that same slide of the active board.
     */
    private void pointerClearAll() {
        if (isActivePointer) {
            if (slideIndex == whiteboardData.getCurrentSlide()) {
                if (boardIndex == whiteboardPosition) {
                    isActivePointer = false;
                }
            }
        }
    }

    /**
     * A pointer on the closed board is switched off. A pointer on a later board moves down one so
     * it follows the same board, for example boardIndex 3 becomes 2 when board 1 closes.
     */
    private void pointerCloseBoard(int index) {
        if (isActivePointer) {
            if (index == boardIndex) {
                isActivePointer = false;
            }
        }
        if (isActivePointer) {
            if (index < boardIndex) {
                boardIndex = boardIndex - 1;
            }
        }
    }

    /**
     * Importing replaces the board's content, so a pointer on that board is switched off.
     */
    private void pointerRemoveImportPpt(int index) {
        if (isActivePointer) {
            if (index == boardIndex) {
                isActivePointer = false;
            }
        }
    }

    private void updatePointerCanvas(CanvasView canvasView) {
        Log.d(TAG, "isActivePointer" + isActivePointer);
        Log.d(TAG, "slideIndex" + slideIndex);
        Log.d(TAG, "whiteboardData.getCurrentSlide()" + whiteboardData.getCurrentSlide());
        Log.d(TAG, "boardIndex" + boardIndex);
        Log.d(TAG, "whiteboardPosition" + whiteboardPosition);
        // Draws only when the pointer is active and on the active board. On deck boards its slide
        // must also match the current slide; on other boards the slide is ignored. Every other
        // case removes any pointer left on the canvas.
        if (isActivePointer && boardIndex == whiteboardPosition && ((whiteboardData.getFileType().equals(PPT) && slideIndex == whiteboardData.getCurrentSlide()) || !whiteboardData.getFileType().equals(PPT))) {
            Log.d(TAG, "updatePointerCanvas inside if");
            drawPointer(canvasView);
        } else {
            Log.d(TAG, "updatePointerCanvas inside else");
            canvasView.deletePointer();
        }
    }

    /**
     * Creates a blank board if the index has no row, so whiteboardData is never null here. In the
     * PPT branch the annotations are drawn later by pptLoaded.
     */
    public void setCurrentWhiteboard(int activeBoard, CanvasView canvasView, NetworkImageView networkImageView, PptView pptView, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        isBoardChange = false;
        if (!databaseAdapter.hasWhiteBoard(activeBoard)) {
            databaseAdapter.insertWhiteBoard(activeBoard, 0, null, "BLANK", 0);
        }
        whiteboardData = databaseAdapter.getWhiteBoard(activeBoard);
        try {
            // Cleared first so strokes from the previous board do not remain under the new one.
            canvasView.clear();
            if (whiteboardData.getFileType().equals(PPT)) {
                // Slide and step are passed as strings.
                pptView.callloadPPT(whiteboardData.getPptUrl(), whiteboardData.getCurrentSlide() + "", whiteboardData.getCurrentStep() + "");
                pptView.setVisibility(View.VISIBLE);
                networkImageView.setVisibility(View.INVISIBLE);

            } else if (whiteboardData.getFileType().equals(IMAGE)) {
                // Picture boards get their annotations and pointer at once, since there is no load
                // callback to wait for.
                imageLoader = VolleyClass.getImageLoader(context);
                networkImageView.setImageUrl(VolleyClass.encodeUrl(whiteboardData.getPptUrl()), imageLoader);
                networkImageView.setVisibility(View.VISIBLE);
                pptView.setVisibility(View.INVISIBLE);
                JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                for (int j = 0; j < annotations.length(); j++) {
                    JSONObject annotationObj = annotations.getJSONObject(j);
                    addAnnotation(annotationObj, canvasView);
                }
                updatePointerCanvas(canvasView);
            } else if (!whiteboardData.getFileType().equals(PPT) && !whiteboardData.getFileType().equals(IMAGE)) {
                networkImageView.setVisibility(View.INVISIBLE);
                pptView.setVisibility(View.INVISIBLE);
                JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                for (int j = 0; j < annotations.length(); j++) {
                    JSONObject annotationObj = annotations.getJSONObject(j);
                    addAnnotation(annotationObj, canvasView);
                }
                updatePointerCanvas(canvasView);
            }
            canvasView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws only the canvas and leaves both background views alone; the layout listener uses it.
     * A missing row becomes a blank board. On a deck board it does nothing until isPptLoaded is
     * set.
     */
    public void updateOnlyWhiteBoard(int activeBoard, CanvasView canvasView, PptView pptView, Context context) {
        Log.d(TAG, "updateOnlyWhiteBoard");
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        if (!databaseAdapter.hasWhiteBoard(activeBoard)) {
            databaseAdapter.insertWhiteBoard(activeBoard, 0, null, "BLANK", 0);
        }
        whiteboardData = databaseAdapter.getWhiteBoard(activeBoard);
        if (isPptLoaded || !(whiteboardData.getFileType().equals(PPT))) {
            try {
                // Annotations are read before the canvas is cleared, and the pointer is redrawn
                // after them so it sits on top.
                JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                canvasView.clear();
                for (int j = 0; j < annotations.length(); j++) {
                    JSONObject annotationObj = annotations.getJSONObject(j);
                    addAnnotation(annotationObj, canvasView);
                }
                updatePointerCanvas(canvasView);
                canvasView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * View half of adding a board: clears the canvas and hides both backgrounds without reading
     * the database. The pointer check uses the whiteboardData and whiteboardPosition that
     * addBoardDB has just set.
     */
    public void addBoard(CanvasView canvasView, NetworkImageView networkImageView, PptView pptView, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            canvasView.clear();
            networkImageView.setVisibility(View.INVISIBLE);
            pptView.setVisibility(View.INVISIBLE);
            updatePointerCanvas(canvasView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addBoardDB(Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            // The current count becomes the new index, so with boards 0 to 2 stored the new board
            // is 3, and it becomes the active one.
            whiteboardPosition = databaseAdapter.getWhiteboardCount();
            databaseAdapter.insertWhiteBoard(whiteboardPosition, 0, null, "BLANK", 0);
            Log.d(TAG, "addBoardDB " + whiteboardPosition);
            whiteboardData = databaseAdapter.getWhiteBoard(whiteboardPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws the cached whiteboardData rather than loading the row for index, so openWhiteboardDB
     * must have refreshed it first. When nothing changed and index equals whiteboardPosition, it
     * only resets the flag.
     */
    public void openWhiteboard(int index, CanvasView canvasView, NetworkImageView networkImageView, PptView pptView, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        if (isBoardChange || whiteboardPosition != index) {
            if (canvasView != null) {
                try {
                    canvasView.clear();
                    if (whiteboardData != null) {
                        // A null file type falls through to the blank branch instead of throwing.
                        if (whiteboardData.getFileType() != null && whiteboardData.getFileType().equals(PPT)) {
                            pptView.callloadPPT(whiteboardData.getPptUrl(), whiteboardData.getCurrentSlide() + "", whiteboardData.getCurrentStep() + "");
                            networkImageView.setVisibility(View.INVISIBLE);
                            pptView.setVisibility(View.VISIBLE);
                        } else if (whiteboardData.getFileType() != null && whiteboardData.getFileType().equals(IMAGE)) {
                            imageLoader = VolleyClass.getImageLoader(context);
                            networkImageView.setImageUrl(VolleyClass.encodeUrl(whiteboardData.getPptUrl()), imageLoader);
                            pptView.setVisibility(View.INVISIBLE);
                            networkImageView.setVisibility(View.VISIBLE);
                            JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                            for (int j = 0; j < annotations.length(); j++) {
                                JSONObject annotationObj = annotations.getJSONObject(j);
                                addAnnotation(annotationObj, canvasView);
                            }
                            updatePointerCanvas(canvasView);
                        } else {
                            networkImageView.setVisibility(View.INVISIBLE);
                            pptView.setVisibility(View.INVISIBLE);
                            JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                            for (int j = 0; j < annotations.length(); j++) {
                                JSONObject annotationObj = annotations.getJSONObject(j);
                                addAnnotation(annotationObj, canvasView);
                            }
                            updatePointerCanvas(canvasView);
                        }
                    }
                    canvasView.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reset here so a repeated open of the same board does not redraw again.
        isBoardChange = false;
    }

    /**
     * Acts only when the index differs; a same-index event changes neither isBoardChange nor
     * whiteboardData.
     */
    public void openWhiteboardDB(JSONObject response, Context context) {
        try {
            if (whiteboardPosition != response.getJSONObject("data").getInt("index")) {
                whiteboardPosition = response.getJSONObject("data").getInt("index");
                isBoardChange = true;
                if (databaseAdapter == null) {
                    databaseAdapter = new DatabaseAdapter(context);
                }
                whiteboardData = databaseAdapter.getWhiteBoard(whiteboardPosition);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the row at whiteboardPosition, which closeWhiteboardDB has already adjusted, and
     * redraws it like setCurrentWhiteboard.
     */
    public void closeWhiteboard(CanvasView canvasView, NetworkImageView networkImageView, PptView pptView, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            whiteboardData = databaseAdapter.getWhiteBoard(whiteboardPosition);
            canvasView.clear();
            if (whiteboardData.getFileType().equals(PPT)) {
                pptView.callloadPPT(whiteboardData.getPptUrl(), whiteboardData.getCurrentSlide() + "", whiteboardData.getCurrentStep() + "");
                pptView.setVisibility(View.VISIBLE);
                networkImageView.setVisibility(View.INVISIBLE);

            } else if (whiteboardData.getFileType().equals(IMAGE)) {
                imageLoader = VolleyClass.getImageLoader(context);
                networkImageView.setImageUrl(VolleyClass.encodeUrl(whiteboardData.getPptUrl()), imageLoader);
                networkImageView.setVisibility(View.VISIBLE);
                pptView.setVisibility(View.INVISIBLE);
                JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                for (int j = 0; j < annotations.length(); j++) {
                    JSONObject annotationObj = annotations.getJSONObject(j);
                    addAnnotation(annotationObj, canvasView);
                }
                updatePointerCanvas(canvasView);
            } else {
                networkImageView.setVisibility(View.INVISIBLE);
                pptView.setVisibility(View.INVISIBLE);
                JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
                for (int j = 0; j < annotations.length(); j++) {
                    JSONObject annotationObj = annotations.getJSONObject(j);
                    addAnnotation(annotationObj, canvasView);
                }
                updatePointerCanvas(canvasView);
            }
            Log.d(TAG, whiteboardPosition + " ");
            canvasView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeWhiteboardDB(JSONObject response, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            // The pointer and the active position are adjusted after the delete, using the same
            // closed index; closing an earlier board shifts the active one down like the pointer.
            databaseAdapter.deleteWhiteBoard(response.getJSONObject("data").getInt("index"));
            pointerCloseBoard(response.getJSONObject("data").getInt("index"));
            if (response.getJSONObject("data").getInt("index") < whiteboardPosition)
                whiteboardPosition = whiteboardPosition - 1;
            // Clamps the position to the last remaining board. For example, with boards 0 to 2 and
            // board 2 both active and closed, the position stays 2, the count is 2, and the
            // position becomes 1.
            int boards = databaseAdapter.getWhiteboardCount();
            Log.d(TAG, whiteboardPosition + " " + boards);
            if (boards != 0) {
                if (whiteboardPosition > (databaseAdapter.getWhiteboardCount() - 1)) {
                    whiteboardPosition = boards - 1;
                }
            } else {
                // Closing the only board recreates an empty board 0, so there is always a row to
                // load below.
                whiteboardPosition = 0;
                if (!databaseAdapter.hasWhiteBoard(whiteboardPosition)) {
                    databaseAdapter.insertWhiteBoard(whiteboardPosition, 0, null, "BLANK", 0);
                }
            }
            whiteboardData = databaseAdapter.getWhiteBoard(whiteboardPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one incoming annotation without storing it; onAddAnnotationDB stores the same payload.
     */
    public void onAddAnnotation(JSONObject response, CanvasView canvasView) {
        try {
            JSONObject annotationObj = response.getJSONObject("data").getJSONObject("annotation");
            addAnnotation(annotationObj, canvasView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAddAnnotationDB(JSONObject response, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            // Filed under the active board's cached current slide; the payload carries no slide
            // number.
            databaseAdapter.insertAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide(), response.getJSONObject("data").getJSONObject("annotation"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClearAll(CanvasView canvasView) {
        canvasView.clear();
    }

    public void onClearAllDB(Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        // Only the current slide's annotations are deleted. Other slides of a deck keep theirs.
        databaseAdapter.deleteAllSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
        pointerClearAll();
    }

    public void onRemoveAnnotation(JSONObject response, CanvasView canvasView) {
        try {
            // Here data.annotation is an integer annotation index. The canvas erases the path with
            // that index, and onRemoveAnnotationDB deletes the stored row with the same index.
            int num = response.getJSONObject("data").getInt("annotation");
            canvasView.pathEraser(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRemoveAnnotationDB(JSONObject response, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            databaseAdapter.deleteAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide(), response.getJSONObject("data").getInt("annotation"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onImportFile(JSONObject response, CanvasView canvasView, PptView pptView, NetworkImageView networkImageView, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            canvasView.clear();
            // Anything not IMAGE is loaded as a deck, starting at slide 0, step 0.
            if (response.getJSONObject("data").getString("type").equals(IMAGE)) {
                if (imageLoader == null) {
                    imageLoader = VolleyClass.getImageLoader(context);
                }
                networkImageView.setImageUrl(VolleyClass.encodeUrl(response.getJSONObject("data").getString("url")), imageLoader);
                networkImageView.setVisibility(View.VISIBLE);
                pptView.setVisibility(View.INVISIBLE);
            } else {
                pptView.callloadPPT(response.getJSONObject("data").getString("url"), "0", "0");
                pptView.setVisibility(View.VISIBLE);
                networkImageView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onImportFileDB(JSONObject response, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            // Both the stored row and the cached copy move to the new file at slide 0, step 0.
            // Every annotation of the board is dropped on all slides, so old drawings do not show
            // over the new file.
            databaseAdapter.updateWhiteBoardSlide(response.getJSONObject("data").getString("url"), response.getJSONObject("data").getString("type"), whiteboardData.getId(), 0, 0);
            whiteboardData.setCurrentStep(0);
            whiteboardData.setCurrentSlide(0);
            whiteboardData.setFileType(response.getJSONObject("data").getString("type"));
            whiteboardData.setPptUrl(response.getJSONObject("data").getString("url"));
            databaseAdapter.deleteAllWhiteAnnotation(whiteboardData.getId());
            pointerRemoveImportPpt(whiteboardPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPPTAction(JSONObject response, CanvasView canvasView, PptView pptView, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            Log.d(TAG, "onPPTAction");
            // Only moves the deck; the canvas is left as it is.
            pptView.callgoToSlide(response.getJSONObject("data").getString("slide"), response.getJSONObject("data").getString("stepIndex"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPPTActionDB(JSONObject response, Context context) {
        if (databaseAdapter == null) {
            databaseAdapter = new DatabaseAdapter(context);
        }
        try {
            Log.d(TAG, "onPPTActionDB Action valid");
            // Redraws started by slideChanged read the cached slide, so they show the new slide's
            // annotations only once this has run.
            databaseAdapter.updateWhiteBoardSlide(whiteboardData.getId(), response.getJSONObject("data").getInt("slide"), response.getJSONObject("data").getInt("stepIndex"));
            whiteboardData.setCurrentStep(response.getJSONObject("data").getInt("stepIndex"));
            whiteboardData.setCurrentSlide(response.getJSONObject("data").getInt("slide"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUpdatePointer(CanvasView canvasView) {
        Log.d(TAG, "onUpdatePointer");
        updatePointerCanvas(canvasView);
        canvasView.invalidate();
    }

    public void onRemovePointer(CanvasView canvasView) {
        canvasView.deletePointer();
        canvasView.invalidate();
    }


    /**
     * Coordinates arrive measured against a source width ow. They are scaled by the canvas's
     * longer side divided by ow. For example, a 1920x1080 canvas with ow 960 gives scale 2, so x
     * 100 draws at 200. A portrait 1080x1920 canvas also gives 1920/ow.
     */
    private void addAnnotation(JSONObject response, CanvasView canvasView) throws JSONException {
        float scale = 1;
        if (canvasView.finalWidth > canvasView.finalHeight) {
            scale = (float) (canvasView.finalWidth / response.getDouble("ow"));
        } else {
            scale = (float) (canvasView.finalHeight / response.getDouble("ow"));
        }
        // Accepts rgb(r,g,b) or rgba(r,g,b,a). "rgba(255, 0, 0, 0.5)" splits into four parts, of
        // which only the first three are used, so alpha is dropped. A color in any other form
        // makes parseInt throw.
        String color[] = response.getString("color").replace("rgba(", "").replace("rgb(", "").replace(")", "").split(",");
        canvasView.setPaintFillColor(Color.rgb(Integer.parseInt(color[0].trim()), Integer.parseInt(color[1].trim()), Integer.parseInt(color[2].trim())));
        canvasView.setPaintStrokeColor(Color.rgb(Integer.parseInt(color[0].trim()), Integer.parseInt(color[1].trim()), Integer.parseInt(color[2].trim())));
        // Opacity is reset for every annotation so a preceding marker stroke does not leave later
        // ones translucent.
        canvasView.setOpacity(CanvasView.NORMAL);
        // An unknown tool draws nothing, although the paint colors have already been changed.
        switch (response.getString("tool").trim()) {
            case "rectangle":
                drawRectangle(response.getDouble("x"), response.getDouble("y"), response.getDouble("w"), response.getDouble("h"), response.getInt("size"), scale, response.getInt("index"), canvasView);
                break;
            case "circle":
                drawCircle(response.getDouble("x"), response.getDouble("y"), response.getDouble("rX"), response.getDouble("rY"), response.getDouble("centerX"), response.getDouble("centerY"), response.getInt("size"), scale, response.getInt("index"), canvasView);
                break;
            case "line":
                // x2 and y2 are passed first, and drawLine receives them in that order.
                drawLine(response.getDouble("x2"), response.getDouble("y2"), response.getDouble("x1"), response.getDouble("y1"), response.getInt("size"), scale, response.getInt("index"), canvasView);
                break;
            case "pencil":
                drawPencil(response.getJSONArray("path"), response.getInt("size"), scale, response.getInt("index"), canvasView);
                break;
            case "marker":
                canvasView.setOpacity(CanvasView.MARKER);
                drawPencil(response.getJSONArray("path"), response.getInt("size"), scale, response.getInt("index"), canvasView);
                break;
            case "eraser-free":
                drawFreeErase(response.getJSONArray("path"), response.getInt("size"), scale, response.getInt("index"), canvasView);
                break;
            case "textbox":
                drawText(response, color, scale, response.getInt("index"), canvasView);
                break;
        }
        canvasView.invalidate();
    }

    private void drawRectangle(double x, double y, double w, double h, int size, float scale, int index, CanvasView view) {
        // Rectangle from the scaled top-left corner plus the scaled width and height.
        float left = (float) x * scale;
        float top = (float) y * scale;
        view.setMode(CanvasView.Mode.DRAW);
        view.drawRect(left, top, left + ((float) w * scale), top + ((float) h * scale), size, index);
    }

    /**
     * The bounding box comes from the scaled centre plus or minus the scaled radii; x and y are
     * only logged. For example, centre (10,20), rX 5, rY 3 and scale 2 give the box 10..30 by
     * 34..46.
     */
    private void drawCircle(double x, double y, double rX, double rY, double centerX, double centerY, int size, float scale, int index, CanvasView view) {
        float rx = (float) rX * scale;
        float ry = (float) rY * scale;
        float cx = (float) centerX * scale;
        float cy = (float) centerY * scale;
        view.setMode(CanvasView.Mode.DRAW);
        Log.d(TAG, " x1 : " + x + " , y1 : " + y + " , x2 : " + rX + " , y2 : " + rY + " Center : ( " + centerX + " , " + centerY + " )");
        view.drawCircle(cx - rx, cy - ry, cx + rx, cy + ry, size, index);
    }

    private void drawLine(double x2, double y2, double x1, double y1, int size, float scale, int index, CanvasView view) {
        view.setDrawer(CanvasView.Drawer.PEN);
        view.setMode(CanvasView.Mode.DRAW);
        view.drawLine((float) x2 * scale, (float) y2 * scale, (float) x1 * scale, (float) y1 * scale, size, index);
    }

    private void drawPencil(JSONArray path, int size, float scale, int index, CanvasView view) {
        view.setDrawer(CanvasView.Drawer.PEN);
        view.setMode(CanvasView.Mode.DRAW);
        view.freeHandDrawing(path, scale, size, index);
    }

    /**
     * Same freehand path as the pencil, but in ERASER mode, so it removes earlier strokes along
     * the path.
     */
    private void drawFreeErase(JSONArray path, int size, float scale, int index, CanvasView view) {
        view.setDrawer(CanvasView.Drawer.PEN);
        view.setMode(CanvasView.Mode.ERASER);
        view.freeHandDrawing(path, scale, size, index);
    }

    /**
     * Each element of text is one line. The 30-pixel downward offset is added after scaling and is
     * not scaled itself.
     */
    private void drawText(JSONObject response, String[] color, float scale, int index, CanvasView view) throws JSONException {
        float left = (float) response.getDouble("x") * scale;
        float top = (float) response.getDouble("y") * scale;
        JSONArray jText = response.getJSONArray("text");
        Textbean textbean = new Textbean();
        String[] text = new String[jText.length()];
        for (int k = 0; k < jText.length(); k++) {
            text[k] = jText.getString(k);
        }
        textbean.setText(text);
        textbean.setTextX(left);
        textbean.setTextY(top + 30);//offset from top
        textbean.setPaintTextColor(Color.rgb(Integer.parseInt(color[0].trim()), Integer.parseInt(color[1].trim()), Integer.parseInt(color[2].trim())));
        view.drawText(textbean, index, scale);
    }

    /**
     draw pointer
     */
    public void drawPointer(CanvasView canvasView) {
        // Builds a closed outline of eight points, starting and ending at the tip, for an arrow
        // pointing toward +x. With scale 2 and the tip at (300,200), the head's back edge is at x
        // 264 spanning y 158..242, and the tail runs to x 164 spanning y 186..214.
        try {
            Log.d(TAG, "drawPointer " + pointerAnotation + " slide : " + slideIndex + " boardIndex : " + boardIndex);
            // Same longer-side-over-ow scale as addAnnotation, so the pointer lines up with the
            // annotations.
            float scale = (float) (Math.max(canvasView.finalWidth, canvasView.finalHeight) / pointerAnotation.getDouble("ow"));
            double x = pointerAnotation.getDouble("x") * scale;//left
            double y = pointerAnotation.getDouble("y") * scale;//top
            JSONArray jPathList = new JSONArray();
            //Tip
            JSONObject jPath1 = new JSONObject();
            jPath1.put("x", x);//left
            jPath1.put("y", y);//top
            jPathList.put(jPath1);
            //1st Rt Corner
            JSONObject jPath2 = new JSONObject();
            jPath2.put("x", x - ((ptrHeadWt)*scale));
            jPath2.put("y", y + (ptrSegmentHt*1.5*scale));
            jPathList.put(jPath2);
            //2nd Rt Corner
            JSONObject jPath3 = new JSONObject();
            jPath3.put("x", x - ((ptrHeadWt)*scale));
            jPath3.put("y", y + (ptrSegmentHt*0.5*scale));
            jPathList.put(jPath3);
            //3rd Rt end Corner
            JSONObject jPath4 = new JSONObject();
            jPath4.put("x", x - ((ptrTotalWt)*scale));
            jPath4.put("y", y + (ptrSegmentHt*0.5*scale));
            jPathList.put(jPath4);
            //3rd Lt end Corner
            JSONObject jPath5 = new JSONObject();
            jPath5.put("x", x - ((ptrTotalWt)*scale));
            jPath5.put("y", y - (ptrSegmentHt*0.5*scale));
            jPathList.put(jPath5);
            //2nd Lt Corner
            JSONObject jPath6 = new JSONObject();
            jPath6.put("x", x - ((ptrHeadWt)*scale));
            jPath6.put("y", y - (ptrSegmentHt*0.5*scale));
            jPathList.put(jPath6);
            //1st Lt Corner
            JSONObject jPath7 = new JSONObject();
            jPath7.put("x", x - ((ptrHeadWt)*scale));
            jPath7.put("y", y - (ptrSegmentHt*1.5*scale));
            jPathList.put(jPath7);
            //Tip
            JSONObject jPath8 = new JSONObject();
            jPath8.put("x", x);//left
            jPath8.put("y", y);//top
            jPathList.put(jPath8);
            canvasView.setDrawer(CanvasView.Drawer.PEN);
            canvasView.setMode(CanvasView.Mode.DRAW);
            canvasView.updatePointer(jPathList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The deck has finished loading, so the current slide's annotations and the pointer can be
     * drawn over it. This uses the canvasView and databaseAdapter from setCanvasViewPpt.
     */
    @Override
    public void pptLoaded() {
        Log.d(TAG, "pptLoaded");
        if (whiteboardData.getFileType().equals(PPT)) {
            // isPptLoaded is set here only when the deck opened on slide 0; on other slides it
            // waits for slideChanged. The redraw below runs either way.
            if (whiteboardData.getCurrentSlide() == 0) {
                isPptLoaded = true;
            }
        }
        Log.d(TAG, "pptLoaded Inside Condition " + whiteboardData.getCurrentSlide() + " Board:" + whiteboardData.getBoardIndex());
        try {

            canvasView.clear();
            JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
            for (int j = 0; j < annotations.length(); j++) {
                JSONObject annotationObj = annotations.getJSONObject(j);
                addAnnotation(annotationObj, canvasView);
            }
            updatePointerCanvas(canvasView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canvasView.invalidate();
    }

    /**
     * Clears the canvas only when setCanvasViewPpt has supplied one.
     */
    @Override
    public void canvasClear() {
        if (canvasView != null) {
            canvasView.clear();
        }
    }

    /**
     * The slide argument is only logged. The redraw uses whiteboardData's cached current slide,
     * which onPPTActionDB keeps up to date.
     */
    @Override
    public void slideChanged(String slideIndex) {
        Log.d(TAG, "slideChanged slide Index " + slideIndex);
        isPptLoaded = true;
        updateAnnotationAll();
    }

    /**
     * Synchronized on the shared instance so overlapping calls cannot interleave one call's clear
     * with another's drawing.
     */
    private synchronized void updateAnnotationAll() {
        canvasView.clear();
        try {
            JSONArray annotations = databaseAdapter.getSlideAnnotation(whiteboardData.getId(), whiteboardData.getCurrentSlide());
            for (int j = 0; j < annotations.length(); j++) {
                JSONObject annotationObj = annotations.getJSONObject(j);
                addAnnotation(annotationObj, canvasView);
            }
            updatePointerCanvas(canvasView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        canvasView.invalidate();
    }
}
