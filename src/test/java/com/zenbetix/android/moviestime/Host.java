/*
 * Helpers shared by the Robolectric tests. startServer copies the sample catalogue into a folder,
 * starts an AppServer on that folder with a key, and publishes the server's address in the
 * moviestime.server property; the tests call it before launching any screen. waitFor pumps the
 * main looper between short sleeps so that results posted from background threads are delivered.
 * snackbarText reads the text of the Snackbar on screen.
 */
package com.zenbetix.android.moviestime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The host's part in the tests: the stand-in server that the moviestime.server setting points
 * at, and waiting for the app's background work.
 */
final class Host {

    static final File CATALOGUE = new File("stubs/server/catalogue");

    /**
     * Serves a copy of the sample catalogue, which a test may change, with the given key.
     */
    static AppServer startServer(File folder, String key) throws IOException {
        // Files.copy without a replace option fails if a file of the same name already exists, so
        // each test needs a fresh folder.
        for (File file : CATALOGUE.listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        AppServer server = new AppServer(folder, key);
        System.setProperty("moviestime.server", server.address());
        return server;
    }

    static String key() {
        // Null when the property is not set.
        return System.getProperty("moviestime.key");
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with 10 ms sleeps give about ten seconds, plus the time each idle and check
        // takes, before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null means no Snackbar is shown yet.
        return text == null ? null : text.getText().toString();
    }
}
