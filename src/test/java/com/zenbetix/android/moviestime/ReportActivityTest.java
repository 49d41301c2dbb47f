/*
 * Robolectric tests of ReportActivity against a local AppServer. Each test starts a server on a
 * copy of the catalogue, with either the app's key or a different one. It launches the screen with
 * or without the movie and category extras, taps Report and reads the message of the dialog that
 * follows. The server records each accepted report in its reports list, which the tests drain and
 * compare field by field. stopServer calls stop without a null check, so every test must assign
 * server.
 */
package com.zenbetix.android.moviestime;

import static com.zenbetix.android.moviestime.Host.key;
import static com.zenbetix.android.moviestime.Host.startServer;
import static com.zenbetix.android.moviestime.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.TextView;

import appserver.AppServer;

import com.zenbetix.android.moviestime.model.Movie;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts ReportActivity as MovieAdapter does, with the movie and its category.
     */
    private static ReportActivity launch(boolean extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        // launch(false) sends no extras, to test the screen without a movie.
        if (extras) {
            intent.putExtra("movie", new Movie("Fast Road", "", "sd", "hd", "Cars"));
            intent.putExtra("category", "Action");
        }
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    /**
     * Taps Report and returns the dialog's message.
     */
    private static String report(ReportActivity activity) throws Exception {
        activity.findViewById(R.id.btnReport).performClick();
        // The dialog appears only after the background work, so the test waits for it instead of
        // reading it at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // android.R.id.message is the TextView that holds the dialog's message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void reportSendsEachReasonAndOkCloses() throws Exception {
        server = startServer(folder.getRoot(), key());
        for (String reason : new String[] {"Not Working", "Inappropriate content"}) {
            // Resetting the dialog record each round makes report() wait for this round's dialog
            // rather than find the previous one.
            ShadowDialog.reset();
            ReportActivity activity = launch(true);
            assertEquals("Fast Road", ((TextView) activity.findViewById(R.id.title)).getText().toString());
            // Not Working is the default reason; only the second round checks the Inappropriate
            // radio button.
            if (reason.startsWith("Inappropriate")) {
                ((RadioButton) activity.findViewById(R.id.radioInappropriate)).setChecked(true);
            }
            assertEquals(activity.getString(R.string.reported), report(activity));
            Map<String, String> expected = new HashMap<>();
            expected.put("title", "Fast Road");
            expected.put("category", "Action");
            expected.put("reason", reason);
            // remove(0) takes the single report of this round, which leaves the list empty for the
            // next one.
            assertEquals(expected, server.reports.remove(0));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void refusedReportSaysError() throws Exception {
        // Under a different key the server refuses the report, and the screen shows reportError.
        server = startServer(folder.getRoot(), "another key");
        ReportActivity activity = launch(true);
        assertEquals(activity.getString(R.string.reportError), report(activity));
    }

    @Test
    public void withoutExtrasButtonDoesNothingAndUpCloses() throws Exception {
        server = startServer(folder.getRoot(), key());
        ReportActivity activity = launch(false);
        activity.findViewById(R.id.btnReport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without extras the button shows no dialog and sends nothing to the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.reports.isEmpty());
        // The Up (home) menu item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
