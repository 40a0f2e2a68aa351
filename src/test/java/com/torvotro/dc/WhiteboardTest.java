/*
 * Drives the whiteboard of class C1 with the page events a teacher's actions produce. After each
 * event it checks both the annotation rows stored in the database and the annotation indexes the
 * CanvasView holds. Each test sets C1's active screen and, where given, its whiteboard data on the
 * server, then opens the classroom as user ann. It sends events through send, which idles the main
 * looper so their UI work is done before any check. The SwitchFragmentManager and WhiteboardHelper
 * instances are cleared before and after each test, and C1's activeScreen and wbData are put back
 * afterwards, so neither carries into the next test.
 */
package com.torvotro.dc;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.androidsqlite.DatabaseAdapter;
import com.torvotro.dc.model.CommonData;
import com.torvotro.dc.utils.SwitchFragmentManager;
import com.torvotro.dc.whiteboard.CanvasView;
import com.torvotro.dc.whiteboard.PptView;
import com.torvotro.dc.whiteboard.WhiteboardHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The whiteboard of Ann's class C1, fed through the socket bridge stand-in the way the teacher's
 * events arrive; checks the stored rows and what the CanvasView holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WhiteboardTest {

    /**
     * The pointer's arrow at (500,200) on a width of 1000; the scaling test shows coordinates are
     * drawn against ow.
     */
    private static final String ARROW = "{'ow':1000,'x':500,'y':200}";
    /**
     * lesson is the server's live C1 object, and saved is a copy made by reparsing its text, so
     * later edits to lesson do not reach it.
     */
    private JSONObject lesson, saved;

    @Before
    public void start() throws Exception {
        reset();
        lesson = Classroom.start().findClass("C1");
        saved = new JSONObject(lesson.toString());
    }

    @After
    public void restore() throws Exception {
        // Only the two keys that open changes are put back.
        lesson.put("activeScreen", saved.get("activeScreen")).put("wbData", saved.get("wbData"));
        reset();
    }

    /**
     * The screens and the whiteboard state are singletons that would outlive the class they were
     * made for.
     */
    private static void reset() throws Exception {
        // Only a field typed as its own class is cleared, which picks out the held instance and
        // leaves other fields alone. Setting with a null target requires that field to be static.
        for (Class<?> type : new Class<?>[]{SwitchFragmentManager.class, WhiteboardHelper.class})
            for (Field field : type.getDeclaredFields())
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
    }

    /**
     * Opens class C1 on this screen; wbData's keys, when given, replace the data file's.
     */
    private void open(String screen, String wbData) throws Exception {
        lesson.put("activeScreen", screen);
        if (wbData != null) {
            JSONObject fixture = new JSONObject(wbData);
            // Each top-level key of the given data replaces the same key of wbData whole, so a
            // boards array given here replaces all stored boards.
            for (Iterator<String> keys = fixture.keys(); keys.hasNext(); ) {
                String key = keys.next();
                lesson.getJSONObject("wbData").put(key, fixture.get(key));
            }
        }
        // The classroom opens only after the data is set, so it loads this screen and these
        // boards.
        Classroom.openClassroom("ann", "ann-pass");
    }

    /**
     * Puts the pointer, active, on slide 0 of pointerBoard; for example, wbData(2, 2, ...) makes
     * board 2 active with the pointer on it.
     */
    private static String wbData(int activeBoard, int pointerBoard, String... boards) {
        return "{'activeBoard':" + activeBoard + ",'pointer':{'annotation':" + ARROW + ",'slideIndex':0,'boardIndex':"
                + pointerBoard + ",'isActive':true},'boards':[" + String.join(",", boards) + "]}";
    }

    private static String board(int index, String type, String mount) {
        // Each board starts with one line whose index equals the board's own, so board 2 holds [2]
        // and the checks can tell boards apart after renumbering.
        return "{'index':" + index + ",'type':'" + type + "','annotations':[" + line(index) + "],'mount':" + mount + "}";
    }

    private static String line(int index) {
        // A line from (100,100) to (400,250) against a width of 1000.
        return "{'index':" + index + ",'tool':'line','ow':1000,'color':'rgb(198,40,40)','size':4,'x1':100,'y1':100,'x2':400,'y2':250}";
    }

    private static String stroke(int index, String tool) {
        // A free stroke of two points; tool sets pencil or eraser.
        return "{'annotation':{'index':" + index + ",'tool':'" + tool + "','ow':1000,'color':'rgba(0,0,0,1)','size':8,'path':[{'x':100,'y':100},{'x':300,'y':120}]}}";
    }

    private static String pointer(int board, int slide, boolean active) {
        // Event form of the pointer, whose board and slide keys differ from the boardIndex and
        // slideIndex of the stored data.
        return "{'annotation':" + ARROW + ",'slide':" + slide + ",'board':" + board + ",'isActive':" + active + "}";
    }

    private static void send(String event, String data) {
        DashboardActivity.activity.socketBridge.callFromPage("response", "{'event':'" + event + "','data':" + data + "}");
        // Idling runs the UI work the event posted, so checks after send see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T view(int id) {
        return DashboardActivity.activity.findViewById(id);
    }

    private static CanvasView canvas() {
        return view(R.id.canvas_view);
    }

    private static DatabaseAdapter database() {
        return new DatabaseAdapter(RuntimeEnvironment.getApplication());
    }

    /**
     * The annotation indexes stored for this board and slide and those the canvas holds must both
     * be these.
     */
    private static void check(String indexes, int board, int slide) throws Exception {
        DatabaseAdapter database = database();
        // Rows are found by the board's database id rather than its index, then by slide.
        JSONArray rows = database.getSlideAnnotation(database.getWhiteBoard(board).getId(), slide);
        List<Integer> stored = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++)
            stored.add(rows.getJSONObject(i).getInt("index"));
        assertEquals(indexes, stored.toString());
        // Both lists must match, so a change that is stored but not drawn, or drawn but not
        // stored, fails.
        assertEquals(indexes, canvas().getIndexes().toString());
    }

    /**
     * The canvas's drawn elements, or with "pointer" its arrow, as CanvasView keeps them.
     */
    @SuppressWarnings("unchecked")
    private static <T> T drawn(String name) throws Exception {
        // Reads a private field of the shown CanvasView by name, for example annotations or
        // pointer.
        Field field = CanvasView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(canvas());
    }

    private static String bounds(CommonData element) {
        RectF bounds = new RectF();
        // computeBounds with true takes the path's exact bounds; rounding gives text such as
        // [32,32][128,80].
        element.path.computeBounds(bounds, true);
        Rect rounded = new Rect();
        bounds.round(rounded);
        return rounded.toShortString();
    }

    @Test
    public void eventsAreStoredAndDrawn() throws Exception {
        open(SwitchFragmentManager.WHITEBOARD, null);
        // Board 0 opens with one stored line, index 0.
        check("[0]", 0, 0);
        // A new board, index 1 and empty, becomes the shown one.
        send("wbAddBoard", "{}");
        check("[]", 1, 0);
        send("wbAddAnnotation", "{'annotation':" + line(7) + "}");
        check("[7]", 1, 0);
        // Opening board 0 shows its own stored line again.
        send("wbOpenBoard", "{'index':0}");
        check("[0]", 0, 0);
        send("wbAddAnnotation", "{'annotation':" + line(8) + "}");
        // Removing takes out only annotation 0, leaving 8.
        send("wbRemoveAnnotation", "{'annotation':0}");
        check("[8]", 0, 0);
        send("wbClearAll", "{}");
        check("[]", 0, 0);
        send("wbUpdatePointer", pointer(0, 0, true));
        assertTrue(canvas().hasPointer());
        send("wbRemovePointer", "{}");
        assertFalse(canvas().hasPointer());
        String image = Classroom.server.getUrl() + "/board.png";
        // Importing an image stores its type and url on the board and shows the image view.
        send("wbImportFile", "{'type':'IMAGE','url':'" + image + "'}");
        assertEquals("IMAGE " + image, database().getWhiteBoard(0).getFileType() + " " + database().getWhiteBoard(0).getPptUrl());
        assertEquals(View.VISIBLE, view(R.id.img_board).getVisibility());
        send("wbCloseBoard", "{'index':0}");
        check("[7]", 0, 0);
        assertEquals(1, database().getWhiteboardCount());
        assertEquals(View.INVISIBLE, view(R.id.img_board).getVisibility());
    }

    @Test
    public void slidesFollowThePage() throws Exception {
        open(SwitchFragmentManager.WHITEBOARD, null);
        String deck = Classroom.server.getUrl() + "/deck";
        // Importing a deck empties the board's annotations on slide 0.
        send("wbImportFile", "{'type':'ISPRING','url':'" + deck + "'}");
        check("[]", 0, 0);
        PptView ppt = view(R.id.ppt_view);
        assertEquals(View.VISIBLE, ppt.getVisibility());
        // Calls the page-finished hook by hand, which makes the view send loadPPT with the url and
        // the slide and step as strings.
        shadowOf(ppt).getWebViewClient().onPageFinished(ppt, ppt.getUrl());
        List<String[]> sent = ppt.getSentToPage();
        assertEquals("loadPPT " + new JSONObject().put("url", deck).put("index", "0").put("currentStepIndex", "0"),
                sent.get(sent.size() - 1)[0] + " " + sent.get(sent.size() - 1)[1]);
        // The page reports the deck as loaded.
        ppt.callFromPage("pptLoaded", "{}");
        send("wbAddAnnotation", "{'annotation':" + line(3) + "}");
        check("[3]", 0, 0);
        // The pointer is on slide 2 while slide 0 is shown, so it is not drawn.
        send("wbUpdatePointer", pointer(0, 2, true));
        assertFalse(canvas().hasPointer());

        // The action stores slide 2, step 1 on the board and tells the page to go there.
        send("wbPPTAction", "{'slide':2,'stepIndex':1}");
        assertEquals("2 1", database().getWhiteBoard(0).getCurrentSlide() + " " + database().getWhiteBoard(0).getCurrentStep());
        assertEquals("goToSlide {\"index\":\"2\",\"stepIndex\":\"1\"}", sent.get(sent.size() - 1)[0] + " " + sent.get(sent.size() - 1)[1]);
        ppt.callFromPage("slideIndex", "2");
        // With step 1, the slide report alone does not yet switch the canvas; the step report
        // does, showing slide 2's empty list and the pointer.
        assertEquals("[3]", canvas().getIndexes().toString());
        ppt.callFromPage("stepIndex", "1");
        check("[]", 0, 2);
        assertTrue(canvas().hasPointer());
        send("wbAddAnnotation", "{'annotation':" + line(4) + "}");
        check("[4]", 0, 2);

        send("wbPPTAction", "{'slide':0,'stepIndex':0}");
        ppt.callFromPage("slideIndex", "0");
        check("[3]", 0, 0);
        assertFalse(canvas().hasPointer());
    }

    @Test
    public void leavingAndComingBackShowsTheStoredBoards() throws Exception {
        String image = "{'url':'" + Classroom.server.getUrl() + "/board.png'}";
        // C1 opens on the audio-video screen with two boards: board 0 blank and active, and board
        // 1 an image with the pointer on it.
        open(SwitchFragmentManager.AV, wbData(0, 1, board(0, "BLANK", "{}"), board(1, "IMAGE", image)));
        // Stored on the active board while the whiteboard is not shown.
        send("wbAddAnnotation", "{'annotation':" + line(5) + "}");
        send("screenChange", "{'screen':'whiteboard'}");
        check("[0, 5]", 0, 0);
        assertFalse(canvas().hasPointer());
        send("screenChange", "{'screen':'avchat'}");
        // Leaving the whiteboard removes the dashboard's whiteboard listener.
        assertNull(DashboardActivity.activity.whiteboardListener);
        // Board 1 is opened while the whiteboard is hidden; showing the whiteboard then draws
        // board 1's line, the pointer and the image.
        send("wbOpenBoard", "{'index':1}");
        send("screenChange", "{'screen':'whiteboard'}");
        check("[1]", 1, 0);
        assertTrue(canvas().hasPointer());
        assertEquals(View.VISIBLE, view(R.id.img_board).getVisibility());
        // A reconnect rebuilds the shown board in place, and it goes on following the events.
        DashboardActivity.activity.socketBridge.callFromPage("reconnected", "{}");
        send("wbAddAnnotation", "{'annotation':" + line(6) + "}");
        // After the reconnect, new annotations still reach the shown board.
        check("[1, 6]", 1, 0);
        assertTrue(canvas().hasPointer());
    }

    @Test
    public void closingRenumbersTheBoardsAndThePointer() throws Exception {
        // Three blank boards, with board 2 active and holding the pointer.
        open(SwitchFragmentManager.WHITEBOARD, wbData(2, 2, board(0, "BLANK", "{}"), board(1, "BLANK", "{}"), board(2, "BLANK", "{}")));
        check("[2]", 2, 0);
        assertTrue(canvas().hasPointer());
        send("wbCloseBoard", "{'index':0}");
        assertEquals(2, database().getWhiteboardCount());
        check("[2]", 1, 0);
        assertTrue(canvas().hasPointer());
        send("wbCloseBoard", "{'index':1}");
        check("[1]", 0, 0);
        assertFalse(canvas().hasPointer());
        // Closing the last board leaves one empty board, so the count stays 1.
        send("wbCloseBoard", "{'index':0}");
        check("[]", 0, 0);
        assertEquals(1, database().getWhiteboardCount());
        // Closing a board before the active one keeps the active one shown.
        send("wbAddBoard", "{}");
        send("wbAddBoard", "{}");
        send("wbOpenBoard", "{'index':1}");
        send("wbAddAnnotation", "{'annotation':" + line(9) + "}");
        send("wbCloseBoard", "{'index':0}");
        check("[9]", 0, 0);
    }

    @Test
    public void pointerShowsOnlyWhereItIs() throws Exception {
        open(SwitchFragmentManager.WHITEBOARD, null);
        // A pointer on board 1 is not drawn while board 0 is shown, and neither is one marked
        // inactive.
        send("wbUpdatePointer", pointer(1, 0, true));
        assertFalse(canvas().hasPointer());
        send("wbUpdatePointer", pointer(0, 0, true));
        assertTrue(canvas().hasPointer());
        send("wbUpdatePointer", pointer(0, 0, false));
        assertFalse(canvas().hasPointer());
        // A clear-all and an import on its board take the pointer away.
        send("wbUpdatePointer", pointer(0, 0, true));
        send("wbClearAll", "{}");
        send("wbAddBoard", "{}");
        send("wbOpenBoard", "{'index':0}");
        // After a clear-all, leaving and reopening board 0 does not bring the pointer back.
        assertFalse(canvas().hasPointer());
        send("wbUpdatePointer", pointer(0, 0, true));
        send("wbImportFile", "{'type':'IMAGE','url':'" + Classroom.server.getUrl() + "/board.png'}");
        send("wbOpenBoard", "{'index':1}");
        send("wbOpenBoard", "{'index':0}");
        // The same holds after an image import on board 0.
        assertFalse(canvas().hasPointer());
    }

    @Test
    public void removingAnEraserStrokeGivesBackWhatItErased() throws Exception {
        open(SwitchFragmentManager.WHITEBOARD, null);
        send("wbAddAnnotation", stroke(1, "pencil"));
        send("wbAddAnnotation", stroke(2, "eraser-free"));
        check("[0, 1, 2]", 0, 0);
        List<CommonData> elements = drawn("annotations");
        assertNull(elements.get(1).paint.getXfermode());
        // The eraser stroke is drawn with a transfer mode set on its paint, and the pencil stroke
        // without one.
        assertNotNull(elements.get(2).paint.getXfermode());
        send("wbRemoveAnnotation", "{'annotation':2}");
        // Removing the eraser stroke leaves the pencil stroke both stored and drawn.
        check("[0, 1]", 0, 0);
    }

    @Test
    public void drawingIsScaledToTheCanvas() throws Exception {
        open(SwitchFragmentManager.WHITEBOARD, null);
        send("wbUpdatePointer", pointer(0, 0, true));
        // The login line (100,100)-(400,250) and the arrow's tip (500,200) in a width of 1000.
        assertEquals(320, canvas().finalWidth);
        List<CommonData> elements = drawn("annotations");
        // The line (100,100)-(400,250) becomes (32,32)-(128,80).
        assertEquals("[32,32][128,80]", bounds(elements.get(0)));
        // The arrow's tip (500,200) becomes (160,64); the arrow reaches left to 138 and spans 57
        // to 71 around that tip.
        assertEquals("[138,57][160,71]", bounds(drawn("pointer")));
    }

    @Test
    public void aDeckAndAnImageHideTheBoardBefore() throws Exception {
        String image = "{'url':'" + Classroom.server.getUrl() + "/board.png'}";
        String deck = "{'url':'" + Classroom.server.getUrl() + "/deck','activeSlide':0,'stepIndex':0,'slides':[]}";
        // Board 0 is an image and board 1 a deck, and board 0 is shown.
        open(SwitchFragmentManager.WHITEBOARD, wbData(0, 0, board(0, "IMAGE", image), board(1, "ISPRING", deck)));
        assertEquals(View.VISIBLE, view(R.id.img_board).getVisibility());
        // Switching to the deck through WhiteboardHelper hides the image view and shows the deck
        // view.
        WhiteboardHelper.getInstance().setCurrentWhiteboard(1, canvas(), view(R.id.img_board), view(R.id.ppt_view), DashboardActivity.activity);
        assertEquals(View.INVISIBLE, view(R.id.img_board).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ppt_view).getVisibility());
        // and an image hides the deck.
        WhiteboardHelper.getInstance().setCurrentWhiteboard(0, canvas(), view(R.id.img_board), view(R.id.ppt_view), DashboardActivity.activity);
        assertEquals(View.VISIBLE, view(R.id.img_board).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ppt_view).getVisibility());
    }
}
