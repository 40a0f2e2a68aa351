package com.torvotro.dc;

import com.lanviza.example.CrashExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.ClassroomServer;

/**
 * Runs the crash library's example against the stand-in crash service: a thread crashes, its
 * crash is saved, posted and deleted once the service has it, so the next start has none to
 * resend. Prints the requests the service received.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashStart {

    @Test
    public void run() throws Exception {
        ClassroomServer server = new ClassroomServer();
        // A fresh directory, so the counts printed below cover only this run's files.
        String dataDir = Files.createTempDirectory("crashes").toString();
        // Android's own handler would end the app here
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> System.out.println("Passed on: " + e));
        // Starting before the crash installs the handler that saves and posts it.
        CrashExample.start(server.getUrl() + "/services/", dataDir, "session-1");
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("example crash");
        });
        thread.start();
        thread.join();
        // Expected to be 0: the crash was posted and its file deleted.
        System.out.println("Saved after the post: " + new File(dataDir).list().length);
        CrashExample.start(server.getUrl() + "/services/", dataDir, "session-1");
        System.out.println("Saved after the next start: " + new File(dataDir).list().length);
        for (String[] request : server.received)
            System.out.println(request[0] + " " + request[1] + " " + ClassroomServer.form(request[3]));
        // This server is created by this test alone, so it is stopped here.
        server.stop();
    }
}
