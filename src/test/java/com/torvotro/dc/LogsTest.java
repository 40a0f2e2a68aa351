/*
 * Checks the file log, the crash handler, the archiving and upload of a class's log, and the
 * screen and event hits sent to the analytics tracker. Each test writes through FileLogger or
 * drives the app, then reads the files under the app's files directory. The live log is in
 * logs/loggers, and the per-class copies are in logs/app_loggers/<classId>. The upload test swaps
 * the static Const.LOG for a path the server does not serve and puts it back in a finally block,
 * so later tests see the real address.
 */
package com.torvotro.dc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.torvotro.dc.activity.AboutActivity;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.activity.ScheduleActivity;
import com.torvotro.dc.activity.SessionEndActivity;
import com.torvotro.dc.activity.SettingsMenu;
import com.torvotro.dc.activity.WelcomeScreenActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.guide.GuideActivity;
import com.torvotro.dc.log.FileLogger;
import com.torvotro.dc.log.LogApplication;
import com.torvotro.dc.service.LogsToServerService;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    /**
     * Used in the patterns so that each logged line must end with the platform's line separator.
     */
    private static final String NL = System.lineSeparator();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        // @After runs even when a test fails, so Classroom.close is called after every test in
        // this class.
        Classroom.close();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File live() {
        // Path of the log being written now; the archive test checks that a copy leaves it holding
        // only a fresh header.
        return new File(app.getFilesDir(), "logs/loggers/logger_file.txt");
    }

    private File[] archived(String classId) {
        // listFiles gives null when the class folder does not exist, so callers that index the
        // result expect an archive to be there.
        return new File(app.getFilesDir(), "logs/app_loggers/" + classId).listFiles();
    }

    @Test
    public void linesGoToTheLiveLogWithTheirLevels() throws Exception {
        FileLogger log = ApplicationClass.fileLogger;
        // Each call is written one level above its method's name: v as D, d as I, i as W, w as E
        // and e as A, as the second pattern checks.
        log.v("T", "v");
        log.d("T", "d");
        log.i("T", "i");
        log.w("T", "w");
        log.e("T", "e");
        String text = read(live());
        // the new log's header is written in the log's own format, not as XML
        assertTrue(text, text.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W/Device Info: Version (?s).*"));
        // With (?s) each .* may run over line ends, so the pattern needs the five lines in this
        // order, each ending in NL. Because matches takes the whole text, the last line must also
        // close the file.
        assertTrue(text, text.matches("(?s).* D/T: v" + NL + ".* I/T: d" + NL + ".* W/T: i" + NL
                + ".* E/T: w" + NL + ".* A/T: e" + NL));
    }

    @Test
    public void aCrashIsLoggedAndEachArchiveStartsAFreshLog() throws Exception {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // the JVM has no default handler for LogApplication to pass the crash on to
        Field next = LogApplication.class.getDeclaredField("mDefaultUncaughtExceptionHandler");
        next.setAccessible(true);
        // The field is static, so it is set on null; a crash passed on then stops at a handler
        // that does nothing.
        next.set(null, (Thread.UncaughtExceptionHandler) (thread, e) -> { });
        // Calls the installed default handler directly on this thread, as the runtime would for an
        // uncaught exception.
        appHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(read(live()).contains(" A/Crash: java.lang.IllegalStateException: boom" + NL));
        // The crash is written into the live log without rolling it over into a numbered file.
        assertFalse(new File(live().getPath() + ".1").exists());

        // Archiving class C1 for user STU1 copies the live log into logs/app_loggers/C1 and
        // returns true.
        assertTrue(FileLogger.copyLogFolder(app, "C1", "STU1"));
        File[] copies = archived("C1");
        assertEquals(1, copies.length);
        // The copy is named STU1_android_ followed by digits and .txt.
        assertTrue(copies[0].getName(), copies[0].getName().matches("STU1_android_\\d+\\.txt"));
        assertTrue(read(copies[0]).contains("boom"));
        String fresh = read(live());
        // split gives one more piece than there are matches, so this counts the headers: the new
        // live log holds exactly one header and none of the crash.
        assertEquals(fresh, 1, fresh.split("Device Info").length - 1);
        assertFalse(fresh.contains("boom"));

        FileLogger.deleteLogFile(app, copies[0].getPath());
        assertFalse(copies[0].exists());
    }

    @Test
    public void leavingTheClassUploadsItsLogUntilTheServerTakesIt() throws Exception {
        DashboardActivity dashboard = LeavingTest.open();
        ApplicationClass.fileLogger.i("T", "in class");
        // The page's endSession event leaves the class's log archived and starts the upload
        // service.
        dashboard.socketBridge.callFromPage("response", "{\"event\":\"endSession\",\"data\":{}}");
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(LogsToServerService.class.getName(), upload.getComponent().getClassName());
        File copy = archived("C1")[0];
        assertTrue(copy.getName().startsWith("STU1_android_"));

        // Const.LOG is a static field shared with every test, so it is restored in finally even
        // when an assertion fails.
        String url = Const.LOG;
        try {
            Const.LOG = Classroom.server.getUrl() + "/api/missing";
            // handleIntent runs the service's work on this thread, with the intent the app sent.
            Robolectric.buildIntentService(LogsToServerService.class, upload).create().handleIntent();
            Classroom.waitFor(() -> received("/api/missing").size() > 0);
            Classroom.waitFor(() -> true);
            // An upload to a path the server does not serve leaves the archive in place, so it can
            // be sent again.
            assertTrue(copy.exists());
        } finally {
            Const.LOG = url;
        }
        Robolectric.buildIntentService(LogsToServerService.class, upload).create().handleIntent();
        // Against the real upload address the archive is deleted once the server has taken it, and
        // the body carries the line logged in class.
        Classroom.waitFor(() -> !copy.exists());
        assertTrue(received("/api/logger/uploadLogFile").get(0).contains("in class"));
    }

    private static List<String> received(String path) {
        List<String> bodies = new ArrayList<>();
        // The server adds requests from its own threads, so the list is read under its lock; index
        // 1 is the path and index 3 the body.
        synchronized (Classroom.server.received) {
            for (String[] request : Classroom.server.received)
                if (request[1].equals(path))
                    bodies.add(request[3]);
        }
        return bodies;
    }

    @Test
    public void screensAndEventsReachTheTracker() throws Exception {
        List<Map<String, String>> hits = Analytics.getInstance().getDefaultTracker().getSentHits();
        // Hits from earlier launches would be in the same list, so it is emptied before the
        // dashboard opens.
        hits.clear();
        DashboardActivity dashboard = LeavingTest.open();
        dashboard.findViewById(R.id.btn_mic).performClick();
        List<String> sent = new ArrayList<>();
        for (Map<String, String> hit : hits)
            sent.add(hit.get("&t") + " " + hit.get("&cd") + " " + hit.get("&el"));
        assertEquals("[screenview Screen_Splash null, screenview Screen_Login null, screenview Screen_Av null, "
                + "event Screen_Av Toggle Microphone]", sent.toString());

        Object[][] screens = {{WelcomeScreenActivity.class, Analytics.SCREEN_WELCOME}, {GuideActivity.class, Analytics.SCREEN_GUIDE},
                {ScheduleActivity.class, Analytics.SCREEN_SCHEDULE}, {SettingsMenu.class, Analytics.SCREEN_SETTINGS},
                {AboutActivity.class, Analytics.SCREEN_ABOUT}, {SessionEndActivity.class, Analytics.SCREEN_SESSION_END}};
        for (Object[] screen : screens) {
            // Sets up each screen on its own and expects the newest hit to carry that screen's
            // constant.
            Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
            assertEquals(screen[1], hits.get(hits.size() - 1).get("&cd"));
        }
    }
}
