/*
 * Stores whiteboards, their slide annotations and chat messages in a local SQLite database through
 * one adapter object. A private SQLiteOpenHelper creates the three tables from the schema strings,
 * and on any version change drops and recreates them. Each public method first checks the shared
 * db handle and calls open() when it is null or closed; writing methods also reopen when it is
 * read-only, so callers need not call open() first. Whiteboards are addressed two ways: by their
 * position index, for lookups and renumbering, and by the generated whiteboard_id, which is the
 * key that slide updates and annotation rows use.
 */
package com.torvotro.dc.androidsqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvotro.dc.model.WhiteboardData;
import com.torvotro.dc.utils.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapter {

    private static final String TAG = "DatabaseAdapter";

    // table whiteboard list
    private static final String TABLE_WHITEBOARD_LIST = "whiteboard_list";
    /**
     * Autoincrement primary key of a whiteboard row; annotation rows refer to a board by this
     * value, not by its position index.
     */
    private static final String KEY_WHITEBOARD_ID = "whiteboard_id";
    /**
     * Position of the board in the list; deleteWhiteBoard keeps these contiguous by shifting later
     * boards down.
     */
    private static final String KEY_WHITEBOARD_INDEX = "whiteboard_index";
    private static final String KEY_CURRENT_SLIDE = "current_slide";
    private static final String KEY_CURRENT_STEP = "current_step";
    private static final String KEY_PPT_URL = "ppt_url";
    /**
     * Read back into WhiteboardData.setFileType by getWhiteBoard, so it holds a file type string
     * rather than a flag.
     */
    private static final String KEY_HAS_PPT = "has_ppt";

    // table annotation
    private static final String TABLE_SLIDE_ANNOTATION = "slide_annotation";
    private static final String KEY_SLIDE_ID = "slide_id";
    /**
     * Taken from the annotation's "index" field and used as the sort and delete key within a
     * slide.
     */
    private static final String KEY_ANNOTATION_INDEX = "annotation_index";
    /**
     * Holds the whole annotation JSON object as text, parsed back into a JSONObject on read.
     */
    private static final String KEY_SLIDE_ANNOTATION = "slide_annotation";

    // table message
    private static final String TABLE_MESSAGE = "message";
    private static final String KEY_MESSAGE_ID = "message_id";
    /**
     * The message column names are public so callers can look up columns in the cursor returned by
     * getMessage.
     */
    public static final String KEY_MESSAGE_SENDER_ID = "message_sender_id";
    public static final String KEY_MESSAGE_TEXT = "message_text";
    public static final String KEY_MESSAGE_SEND_ON = "message_send_on";
    public static final String KEY_MESSAGE_RECIPIENT = "message_recipient";
    public static final String KEY_MESSAGE_TAGGED_TO = "message_tagged_to";


    public static final String DATABASE_NAME = "DC_Database";
    /**
     * Raising this makes the helper run onUpgrade, which drops every table, so all stored data is
     * lost on that upgrade.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Shared handle reused by every method; it is replaced by open() whenever a method finds it
     * null, closed or, for writes, read-only.
     */
    public SQLiteDatabase db;
    private final Context context;
    public DatabaseHelper DBHelper;

    public DatabaseAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Opens first so db is non-null for the final close, then deletes the whole database file.
     * Later calls find the handle closed and reopen through open(), which lets the helper create
     * fresh tables.
     */
    public void deleteTableData() {
        if (db == null || !db.isOpen()) {
            this.open();
        }
        context.deleteDatabase(DATABASE_NAME);
        db.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three statements run in order inside one try, so a failure in one skips the ones
            // after it and is only printed.
            try {
                // Create whiteboard list table
                db.execSQL(TABLE_CREATE_WHITEBOARD_LIST);

                // Create slide annotation table
                db.execSQL(TABLE_CREATE_SLIDE_ANNOTATION);

                // Create message table
                db.execSQL(TABLE_CREATE_MESSAGE);
            } catch (SQLException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // The annotation table is dropped before the whiteboard list; all three are removed
            // whatever the old and new versions are, then rebuilt empty by onCreate.
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAdapter.TABLE_SLIDE_ANNOTATION);

            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAdapter.TABLE_WHITEBOARD_LIST);

            db.execSQL("DROP TABLE IF EXISTS " + DatabaseAdapter.TABLE_MESSAGE);

            onCreate(db);
        }
    }

    //*** open the database
    public DatabaseAdapter open() throws SQLException {
        // getWritableDatabase creates the file and tables or runs the upgrade as needed before
        // returning the handle; it returns this so calls can be chained.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    // close the database
    public void close() {
        // Closes through the helper; the db field is left as is, and later method calls reopen
        // because isOpen() then reports false.
        DBHelper.close();
    }

    private static final String TABLE_CREATE_WHITEBOARD_LIST = "create table "
            + TABLE_WHITEBOARD_LIST
            + " ( "
            + KEY_WHITEBOARD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_WHITEBOARD_INDEX + " INTEGER,"
            + KEY_CURRENT_SLIDE + " INTEGER DEFAULT 0,"
            + KEY_CURRENT_STEP + " INTEGER DEFAULT 0,"
            + KEY_PPT_URL + " TEXT,"
            + KEY_HAS_PPT + " TEXT"
            + ");";

    /**
     * No primary key, so several rows may share a board, slide and annotation index; each
     * insertAnnotation adds a new row.
     */
    private static final String TABLE_CREATE_SLIDE_ANNOTATION = "create table "
            + TABLE_SLIDE_ANNOTATION
            + " ( "
            + KEY_WHITEBOARD_ID + " INTEGER,"
            + KEY_SLIDE_ID + " INTEGER,"
            + KEY_ANNOTATION_INDEX + " INTEGER,"
            + KEY_SLIDE_ANNOTATION + " TEXT"
            + ");";

    /**
     * insertMessage never sets message_id, so it stays null; send time is stored as an integer
     * from a long.
     */
    private static final String TABLE_CREATE_MESSAGE = "create table "
            + TABLE_MESSAGE
            + " ( "
            + KEY_MESSAGE_ID + " INTEGER,"
            + KEY_MESSAGE_SENDER_ID + " TEXT,"
            + KEY_MESSAGE_TEXT + " TEXT,"
            + KEY_MESSAGE_SEND_ON + " INTEGER,"
            + KEY_MESSAGE_RECIPIENT + " TEXT,"
            + KEY_MESSAGE_TAGGED_TO + " TEXT"
            + ");";

    //Whiteboard List manager
    public long insertWhiteBoard(int boardIndex, int currentSlide, String pptUrl, String hasPpt, int currentStep) {
        // Returns the new row id, which is the whiteboard_id later used by updateWhiteBoardSlide
        // and the annotation methods, or -1 if SQLite rejects the insert.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_WHITEBOARD_INDEX, boardIndex);
        initialValues.put(KEY_CURRENT_SLIDE, currentSlide);
        initialValues.put(KEY_CURRENT_STEP, currentStep);
        initialValues.put(KEY_HAS_PPT, hasPpt);
        initialValues.put(KEY_PPT_URL, pptUrl);
        return db.insert(TABLE_WHITEBOARD_LIST, null, initialValues);
    }

    /**
     * Counts distinct whiteboard ids; since the id is the primary key this equals the number of
     * board rows.
     */
    public int getWhiteboardCount() {
        int count = 0;
        if (db == null || !db.isOpen()) {
            open();
        }
        Cursor c = db.query(true, TABLE_WHITEBOARD_LIST,
                new String[]{KEY_WHITEBOARD_ID},
                null, null, null, null, null, null);
        count = c.getCount();
        c.close();
        return count;
    }

    /**
     * True when at least one row has the given position index; the cursor is closed in finally
     * before the result leaves.
     */
    public boolean hasWhiteBoard(int boardIndex){
        if (db == null || !db.isOpen()) {
            open();
        }
        Cursor c = db.query(true, TABLE_WHITEBOARD_LIST,
                new String[]{KEY_WHITEBOARD_ID},
                KEY_WHITEBOARD_INDEX + "=" + boardIndex, null, null, null, null, null);
        try {
            return c.getCount() != 0;
        } finally {
            c.close();
        }
    }

    /**
     * Removes the board at a position, its annotations, and renumbers later boards. The id must be
     * read before the row is deleted, because annotations are keyed by id and the id is only
     * reachable through that row.
     */
    public void deleteWhiteBoard(int boardIndex) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        Cursor c = db.query(true, TABLE_WHITEBOARD_LIST,
                new String[]{KEY_WHITEBOARD_ID},
                KEY_WHITEBOARD_INDEX + "=" + boardIndex, null, null, null, null, null);
        if(c.moveToFirst() ) {
            db.delete(TABLE_SLIDE_ANNOTATION, KEY_WHITEBOARD_ID + "=" + c.getInt(c.getColumnIndex(KEY_WHITEBOARD_ID)), null);
        }
        c.close();
        // Deletes every row with this index; when none match nothing is removed, but the shift
        // below still runs.
        db.delete(TABLE_WHITEBOARD_LIST, KEY_WHITEBOARD_INDEX + "=" + boardIndex, null);

        // Reads the distinct remaining indexes so each board above the deleted one can be moved
        // down by one.
        c = db.query(true, TABLE_WHITEBOARD_LIST,
                new String[]{KEY_WHITEBOARD_INDEX},
                null, null, null, null, null, null);

        // shift down the indexes of the boards after the deleted one
        if (c.moveToFirst()) {
            do {
                Log.d(TAG, boardIndex + " " + c.getInt(c.getColumnIndex(KEY_WHITEBOARD_INDEX)));
                // Example: with boards 0 to 4 and boardIndex 2, board 3 becomes 2 and board 4
                // becomes 3, while boards 0 and 1 keep their index.
                if (boardIndex < c.getInt(c.getColumnIndex(KEY_WHITEBOARD_INDEX))) {
                    updateWhiteBoard(c.getInt(c.getColumnIndex(KEY_WHITEBOARD_INDEX)), c.getInt(c.getColumnIndex(KEY_WHITEBOARD_INDEX)) - 1);
                }
            } while (c.moveToNext());
        }
        c.close();

    }

    //---update the current slide and step of a whiteboard---
    public boolean updateWhiteBoardSlide(int boardId, int currentSlide, int currentStep) {
        // Matches on the generated whiteboard_id, not the position index; returns true when at
        // least one row changed.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        Log.d(TAG, "updateWhiteBoard currentSlide : " + currentSlide + " currentStep : " + currentStep);
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CURRENT_SLIDE, currentSlide);
        initialValues.put(KEY_CURRENT_STEP, currentStep);
        return db.update(TABLE_WHITEBOARD_LIST, initialValues,
                KEY_WHITEBOARD_ID + " = " + boardId, null) > 0;
    }

    /**
     * Same as the shorter overload but also replaces the file URL and type; both are written even
     * when null is passed.
     */
    public boolean updateWhiteBoardSlide(String pptUrl, String hasPpt, int boardId, int currentSlide, int currentStep) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        Log.d(TAG, "updateWhiteBoard currentSlide : " + currentSlide + " currentStep : " + currentStep);
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CURRENT_SLIDE, currentSlide);
        initialValues.put(KEY_CURRENT_STEP, currentStep);
        initialValues.put(KEY_PPT_URL, pptUrl);
        initialValues.put(KEY_HAS_PPT, hasPpt);

        return db.update(TABLE_WHITEBOARD_LIST, initialValues,
                KEY_WHITEBOARD_ID + " = " + boardId, null) > 0;
    }

    /**
     * Renames a position: every row whose index equals boardIndex gets newBoardIndex. Used by
     * deleteWhiteBoard to close the gap after a removal.
     */
    public boolean updateWhiteBoard(int boardIndex, int newBoardIndex) {
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        Log.d(TAG, "updateWhiteBoard " + boardIndex + " " + newBoardIndex);
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_WHITEBOARD_INDEX, newBoardIndex);
        return db.update(TABLE_WHITEBOARD_LIST, initialValues,
                KEY_WHITEBOARD_INDEX + " = " + boardIndex, null) > 0;
    }

    /**
     * Returns null when no board has this index, so callers must check for it; when several match
     * only the first row is used.
     */
    public WhiteboardData getWhiteBoard(int boardIndex) {
        if (db == null || !db.isOpen()) {
            open();
        }
        WhiteboardData result = null;
        Cursor c = db.query(true, TABLE_WHITEBOARD_LIST,
                new String[]{KEY_WHITEBOARD_ID, KEY_CURRENT_SLIDE, KEY_PPT_URL, KEY_HAS_PPT, KEY_CURRENT_STEP},
                KEY_WHITEBOARD_INDEX + "=" + boardIndex, null, null, null, null, null);
        if (c.moveToFirst()) {
            WhiteboardData data = new WhiteboardData();
            data.setCurrentSlide(c.getInt(c.getColumnIndex(KEY_CURRENT_SLIDE)));
            data.setFileType(c.getString(c.getColumnIndex(KEY_HAS_PPT)));
            data.setPptUrl(c.getString(c.getColumnIndex(KEY_PPT_URL)));
            data.setId(c.getInt(c.getColumnIndex(KEY_WHITEBOARD_ID)));
            data.setCurrentStep(c.getInt(c.getColumnIndex(KEY_CURRENT_STEP)));
            // The index is not among the selected columns, so the argument itself is stored on the
            // result.
            data.setBoardIndex(boardIndex);
            result = data;
        } else {
            Log.e(TAG, "Whiteboard is empty " + boardIndex);
        }
        c.close();
        return result;
    }

    //annotation manager
    public long insertAnnotation(int whiteBoardId, int slideId, JSONObject annotation) throws JSONException {
        // Throws JSONException before inserting if the annotation has no integer "index" field.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        Cursor c = db.query(true, TABLE_SLIDE_ANNOTATION,
                new String[]{KEY_WHITEBOARD_ID},
                KEY_WHITEBOARD_ID + "=" + whiteBoardId +
                        " AND " + KEY_SLIDE_ID + " = " + slideId, null, null, null, null, null);
        c.close();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_WHITEBOARD_ID, whiteBoardId);
        initialValues.put(KEY_SLIDE_ID, slideId);
        initialValues.put(KEY_ANNOTATION_INDEX, annotation.getInt("index"));
        // The full JSON text is stored, so fields beyond the index survive the round trip through
        // getSlideAnnotation.
        initialValues.put(KEY_SLIDE_ANNOTATION, annotation.toString());
        return db.insert(TABLE_SLIDE_ANNOTATION, null, initialValues);
    }

    /**
     * Builds a JSON array of one slide's annotations in ascending annotation index; an empty array
     * means none are stored. A JSON parse failure propagates, but the finally still closes the
     * cursor.
     */
    public JSONArray getSlideAnnotation(int whiteBoardId, int slideId) throws JSONException {
        if (db == null || !db.isOpen()) {
            open();
        }
        Cursor c = db.query(true, TABLE_SLIDE_ANNOTATION,
                new String[]{KEY_SLIDE_ANNOTATION},
                KEY_WHITEBOARD_ID + "= '" + whiteBoardId + "' AND " + KEY_SLIDE_ID + " = '" + slideId + "'",
                null, null, null, KEY_ANNOTATION_INDEX + " ASC", null);
        JSONArray result = new JSONArray();
        try {
            if (c.moveToFirst()) {
                do {
                    JSONObject annotation = new JSONObject(c.getString(c.getColumnIndex(KEY_SLIDE_ANNOTATION)));
                    result.put(annotation);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Collects every annotation of one board across all slides, ordered only by annotation index,
     * so annotations from different slides may interleave.
     */
    public JSONArray getAllAnnotationWhiteboard(int whiteBoardId) throws JSONException {
        if (db == null || !db.isOpen()) {
            open();
        }
        Cursor c = db.query(true, TABLE_SLIDE_ANNOTATION,
                new String[]{KEY_SLIDE_ANNOTATION},
                KEY_WHITEBOARD_ID + "= '" + whiteBoardId + "'",
                null, null, null, KEY_ANNOTATION_INDEX + " ASC", null);
        JSONArray result = new JSONArray();
        try {
            if (c.moveToFirst()) {
                do {
                    JSONObject annotation = new JSONObject(c.getString(c.getColumnIndex(KEY_SLIDE_ANNOTATION)));
                    result.put(annotation);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Removes the annotation rows matching board, slide and index, returning how many rows were
     * deleted; 0 means none matched.
     */
    public long deleteAnnotation(int whiteBoardId, int slideId, int index) {
        if (db == null || !db.isOpen()) {
            open();
        }
        return db.delete(TABLE_SLIDE_ANNOTATION,
                KEY_WHITEBOARD_ID + " = " + whiteBoardId +
                        " AND " + KEY_SLIDE_ID + " = " + slideId +
                        " AND " + KEY_ANNOTATION_INDEX + " = " + index, null);

    }

    /**
     * Clears one slide of a board and returns the number of rows removed.
     */
    public long deleteAllSlideAnnotation(int whiteBoardId, int slideId) {
        if (db == null || !db.isOpen()) {
            open();
        }
        return db.delete(TABLE_SLIDE_ANNOTATION,
                KEY_WHITEBOARD_ID + " = " + whiteBoardId +
                        " AND " + KEY_SLIDE_ID + " = " + slideId, null);

    }

    /**
     * Clears every slide of a board, as deleteWhiteBoard does when removing the board itself.
     */
    public long deleteAllWhiteAnnotation(int whiteBoardId) {
        if (db == null || !db.isOpen()) {
            open();
        }
        return db.delete(TABLE_SLIDE_ANNOTATION,
                KEY_WHITEBOARD_ID + " = " + whiteBoardId, null);
    }

    /**
     * Unlike the other methods this does not open the database, so db must already be open; the
     * caller must close the returned cursor.
     */
    public Cursor getAllSlide() {
        return db.query(true, TABLE_SLIDE_ANNOTATION,
                new String[]{KEY_SLIDE_ANNOTATION}, null, null, null, null, null, null);
    }

    //message manager
    public long insertMessage(String recipient, String senderId, String text, String taggedTo, long sendOn) {
        // Returns the new row id, or -1 if SQLite rejects the insert.
        if (db == null || !db.isOpen() || db.isReadOnly()) {
            open();
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MESSAGE_SENDER_ID, senderId);
        initialValues.put(KEY_MESSAGE_TEXT, text);
        initialValues.put(KEY_MESSAGE_TAGGED_TO, taggedTo);
        initialValues.put(KEY_MESSAGE_RECIPIENT, recipient);
        initialValues.put(KEY_MESSAGE_SEND_ON, sendOn);
        return db.insert(TABLE_MESSAGE, null, initialValues);
    }

    /**
     * recipient must be non-null since it is compared first. The caller owns and must close the
     * returned cursor.
     */
    public Cursor getMessage(String recipient, String user) {
        if (db == null || !db.isOpen()) {
            open();
        }
        Cursor c = null;
        // The public chat is selected by recipient alone, so every message sent to it is returned
        // regardless of sender.
        if (recipient.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            c = db.query(false, TABLE_MESSAGE,
                    new String[]{KEY_MESSAGE_SENDER_ID, KEY_MESSAGE_TAGGED_TO, KEY_MESSAGE_TEXT},
                    KEY_MESSAGE_RECIPIENT + "= ?", new String[]{recipient}, null, null, null, null);
        } else {
            // Args fill the four placeholders in order, giving both directions of a private chat:
            // for recipient "a" and user "b" it matches sender a to b and sender b to a.
            String[] args = {recipient, String.valueOf(user), String.valueOf(user), recipient};
            c = db.query(false, TABLE_MESSAGE,
                    new String[]{KEY_MESSAGE_SENDER_ID, KEY_MESSAGE_TAGGED_TO, KEY_MESSAGE_TEXT},
                    "(" + KEY_MESSAGE_SENDER_ID + " = ? AND " + KEY_MESSAGE_RECIPIENT + " = ?) OR ("
                            + KEY_MESSAGE_SENDER_ID + " = ? AND " + KEY_MESSAGE_RECIPIENT + " = ?)", args, null, null, null, null);
        }
        return c;
    }

    /**
     * Uses the same filters as getMessage but only the text column, returning the final row's
     * text, or an empty string when the conversation has no messages.
     */
    public String getLastMessage(String recipient, String user) {
        if (db == null || !db.isOpen()) {
            open();
        }
        String result = "";
        Cursor c = null;
        if (recipient.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            c = db.query(false, TABLE_MESSAGE,
                    new String[]{KEY_MESSAGE_TEXT},
                    KEY_MESSAGE_RECIPIENT + "= ?", new String[]{recipient}, null, null, null, null);
        } else {
            String[] args = {recipient, String.valueOf(user), String.valueOf(user), recipient};
            c = db.query(false, TABLE_MESSAGE,
                    new String[]{KEY_MESSAGE_TEXT},
                    "(" + KEY_MESSAGE_SENDER_ID + " = ? AND " + KEY_MESSAGE_RECIPIENT + " = ?) OR ("
                            + KEY_MESSAGE_SENDER_ID + " = ? AND " + KEY_MESSAGE_RECIPIENT + " = ?)", args, null, null, null, null);
        }
        // column 0 is the only selected column, the message text.
        if (c.moveToLast()) {
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    /**
     * Only the public chat is queried; for any other recipient the cursor stays null and an empty
     * string is returned.
     */
    public String getLastTaggedUserId(String recipient, String user) {
        if (db == null || !db.isOpen()) {
            open();
        }
        Cursor c = null;
        if (recipient.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            c = db.query(false, TABLE_MESSAGE,
                    new String[]{KEY_MESSAGE_TAGGED_TO},
                    KEY_MESSAGE_RECIPIENT + "= ?", new String[]{recipient}, null, null, null, null);
        }
        if (c != null) {
            String result = "";
            // Returns the tagged_to value of the final row, which may be null if that message was
            // inserted without one; an empty result set gives "".
            if (c.moveToLast()) {
                result = c.getString(0);
            }
            c.close();
            return result;
        } else {
            return "";
        }
    }
}
