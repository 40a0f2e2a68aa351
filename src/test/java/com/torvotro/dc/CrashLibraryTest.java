/*
 * Checks a crash-reporting library under Robolectric against a local service, covering crashes
 * with and without a session, crashes saved while the service is out of reach, and an NV21-to-ARGB
 * conversion. Before each test, setUp starts the service and resets the library's static handling
 * flag. It also swaps the JVM default uncaught handler for one that records each throwable it
 * receives, so a test can check both the report and what was passed on. Reports are read back from
 * the requests the service recorded, and saved crashes are read as files in the app cache
 * directory.
 */
package com.torvotro.dc;

import com.lanviza.core.SessionManager;
import com.lanviza.crash.CrashHandler;
import com.lanviza.crash.SavedCrashSender;
import com.lanviza.data.ProjectInfo;
import com.lanviza.data.SessionInfo;
import com.lanviza.example.CrashExample;
import com.lanviza.j.YuvConverter;
import com.lanviza.network.rest.CrashSender;
import com.lanviza.storage.SessionStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.ClassroomServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashLibraryTest {

    /**
     * Throwables that reached the replacement default handler, in arrival order: index 0 is a
     * test's first crash and index 1 its second.
     */
    private final List<Throwable> passedOn = new ArrayList<>();
    /**
     * The default handler in place before setUp; tearDown restores it so that later tests in the
     * same JVM get it back.
     */
    private Thread.UncaughtExceptionHandler before;
    private String services;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Base URL of the working crash endpoint; tests that need the post to fail use "/missing/"
        // on the same server instead.
        services = Classroom.start().getUrl() + "/services/";
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Clears requests left by earlier tests, which reports() would otherwise count.
        Classroom.server.received.clear();
        // the JVM has no default handler for CrashHandler to pass a crash on to, as Android has
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        // static and never reset: only the first crash of a process is reported
        Field handling = CrashHandler.class.getDeclaredField("handling");
        handling.setAccessible(true);
        // Without this reset, every test after the first in the process would find the flag
        // already set, and its crash would be neither saved nor posted.
        handling.set(null, false);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /**
     * Throws on a new thread so the exception goes uncaught and reaches the default handler, which
     * runs on that thread before it ends; join therefore returns only after the handler is done.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    /** The crash reports the service received, as form fields. */
    private static List<Map<String, String>> reports() {
        List<Map<String, String>> reports = new ArrayList<>();
        // The list is locked while it is read, since the server records requests on its own
        // threads.
        synchronized (Classroom.server.received) {
            // request[1] holds the path with its query and request[3] the body; only posts to the
            // crash method count, so other traffic to the server is ignored.
            for (String[] request : Classroom.server.received)
                if (request[1].equals("/services/?method=crash"))
                    reports.add(ClassroomServer.form(request[3]));
        }
        return reports;
    }

    private String[] saved() {
        return dir.list((folder, name) -> name.startsWith("lanviza-stacktrace"));
    }

    @Test
    public void crashWithASessionIsSavedPostedAndResentAtTheNextStart() throws Exception {
        // the crash service is out of reach, so the crash stays saved
        CrashExample.start(Classroom.server.getUrl() + "/missing/", dir.getPath(), "tok");
        crash("boom");
        // The flag stays set after the first crash, which is why the second crash below goes
        // straight on without being saved.
        assertTrue(CrashHandler.isHandling());
        assertEquals("boom", passedOn.get(0).getMessage());
        String[] saved = saved();
        assertEquals(1, saved.length);
        // The file name is the prefix, then the session token, then a run of digits.
        assertTrue(saved[0], saved[0].matches("lanviza-stacktrace\\.tok\\.\\d+"));
        JSONObject file = new JSONObject(new String(Files.readAllBytes(new File(dir, saved[0]).toPath()), StandardCharsets.UTF_8));
        assertEquals("tok", file.getString("sessionToken"));
        assertEquals("java.lang.IllegalStateException: boom", file.getJSONObject("data").getString("message"));
        // Nothing reached the crash method, because the post went to the missing path.
        assertEquals(0, reports().size());
        // a later crash goes straight on to the handler that was there before
        crash("again");
        assertEquals("again", passedOn.get(1).getMessage());

        // The next start, pointed at the working endpoint, resends the saved file with the same
        // data JSON and deletes it once the post succeeds.
        CrashExample.start(services, dir.getPath(), "tok");
        assertEquals(1, reports().size());
        assertEquals("tok", reports().get(0).get("sessionToken"));
        assertEquals(file.getJSONObject("data").toString(), reports().get(0).get("data"));
        assertEquals(0, saved().length);
    }

    @Test
    public void crashWithoutASessionIsPosted() throws Exception {
        // A SessionInfo with a null token means no session, so the report carries the project,
        // build and tester ids (7, 8, 9) and the device data instead of a token.
        SessionManager manager = new SessionManager(new ProjectInfo(services, 7, 8, 9), new SessionInfo(null),
                dir.getPath(), false, new JSONObject().put("model", "robo"));
        new CrashHandler(new SessionStorage(System.out), manager).installHandler();
        crash("early");
        assertEquals("early", passedOn.get(0).getMessage());
        Map<String, String> report = reports().get(0);
        assertEquals(Arrays.asList("7", "8", "9", "{\"model\":\"robo\"}", "early"), Arrays.asList(report.get("projectId"),
                report.get("buildId"), report.get("testerId"), report.get("deviceData"), report.get("message")));
        assertTrue(report.get("stackTrace").startsWith("java.lang.IllegalStateException: early"));
        // Nothing is saved once the post has succeeded.
        assertEquals(0, saved().length);
    }

    @Test
    public void reportedCrashIsKeptUntilTheServiceHasIt() throws Exception {
        SavedCrashSender away = new SavedCrashSender(new CrashSender(Classroom.server.getUrl() + "/missing/"), dir.getPath());
        away.reportCrash("tok", new IllegalArgumentException("handled"));
        assertEquals(1, saved().length);
        // Adds a second file whose name has no token part and whose data is empty; the failed send
        // below keeps both files.
        Files.write(new File(dir, "lanviza-stacktrace.none").toPath(), "{\"data\":{}}".getBytes());
        away.sendSavedCrashes();
        assertEquals(2, saved().length);

        // Against the working service only the reported crash is posted and removed; the
        // hand-written file is neither reported nor deleted.
        new SavedCrashSender(new CrashSender(services), dir.getPath()).sendSavedCrashes();
        assertEquals(1, reports().size());
        assertTrue(reports().get(0).get("data").contains("\"message\":\"java.lang.IllegalArgumentException: handled\""));
        assertArrayEquals(new String[]{"lanviza-stacktrace.none"}, saved());
    }

    @Test
    public void nv21FrameToArgb() {
        // 4x2: the left pair of columns is grey (white, black; Y below 16 clamps), the right pair red
        byte[] frame = {(byte) 235, 16, 81, 81, 0, (byte) 235, 81, 81, (byte) 128, (byte) 128, (byte) 240, 90};
        // One int per pixel: 4 × 2 = 8.
        int[] argb = new int[8];
        YuvConverter.nv21ToArgb(argb, frame, 4, 2);
        int white = 0xfffefefe, black = 0xff000000, red = 0xfffe0000;
        assertArrayEquals(new int[]{white, black, red, red, black, white, red, red}, argb);
    }
}
