/*
 * Robolectric tests of SplashActivity's start-up paths. They cover the network check and its retry
 * Snackbar, and the login path through ActivationActivity (request code 301) that downloads the
 * server catalogue. They also cover the open path through OpenUrlActivity (request code 101) that
 * loads a movie list from an address. Results from the child screens are fed back with
 * receiveResult. Each successful load ends with the splash finishing and starting MainActivity
 * with a "categories" extra, which startedMain returns. Tests that need data start an AppServer
 * through Host first; stopServer allows for tests that never start one.
 */
package com.zenbetix.android.moviestime;

import static com.zenbetix.android.moviestime.Host.key;
import static com.zenbetix.android.moviestime.Host.snackbarText;
import static com.zenbetix.android.moviestime.Host.startServer;
import static com.zenbetix.android.moviestime.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import appserver.AppServer;

import com.zenbetix.android.moviestime.model.Category;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Taps a button of the splash screen and returns the screen it asked for.
     */
    private static ShadowActivity.IntentForResult tap(SplashActivity splash, int button, Class<?> screen, int requestCode) {
        splash.findViewById(button).performClick();
        // getNextStartedActivityForResult returns the screen that was started, with its request
        // code, and removes it from the queue.
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @SuppressWarnings("unchecked")
    private static List<Category> startedMain(final SplashActivity splash) throws Exception {
        // The tests take the splash finishing as the end of the load; only then is the started
        // intent read.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Unchecked cast, since the extra is read back as a Serializable.
        return (List<Category>) main.getSerializableExtra("categories");
    }

    private static List<String> titles(List<Category> categories) {
        List<String> titles = new ArrayList<>();
        for (Category category : categories) {
            titles.add(category.getTitle());
        }
        return titles;
    }

    private static void waitForSnackbar(final SplashActivity splash, String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return snackbarText(splash) != null;
            }
        });
        assertEquals(text, snackbarText(splash));
    }

    private static void tapRetry(SplashActivity splash) {
        // The Retry button is the Snackbar's action view, found by the design library's id.
        splash.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    /**
     * Starts the catalogue load as the activation screen's RESULT_OK does.
     */
    private static SplashActivity activated() {
        SplashActivity splash = launch();
        ShadowActivity.IntentForResult login = tap(splash, R.id.BtnLogin, ActivationActivity.class, 301);
        // No result data is passed, as ActivationActivity returns RESULT_OK without any.
        shadowOf(splash).receiveResult(login.intent, Activity.RESULT_OK, null);
        return splash;
    }

    private static List<Category> loadCatalogue() throws Exception {
        return startedMain(activated());
    }

    @Test
    public void withoutCodeShowsLoginAndOpen() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.BtnLogin).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.BtnOpen).getVisibility());
        // Key() must equal the key the tests give the server, or every load in these tests would
        // be refused.
        assertEquals(key(), SplashActivity.Key());
    }

    @Test
    public void withoutNetworkRetryChecksAgain() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the splash report that there is none. The original info is
        // kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        waitForSnackbar(splash, splash.getString(R.string.noNetworkAvailable));
        // While the error is shown, the Login button stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.BtnLogin).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry, with the network back, runs the check again and shows the buttons.
        tapRetry(splash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.BtnLogin).getVisibility());
    }

    @Test
    public void activationRefusesEmptyAndWrongCodes() {
        SplashActivity splash = launch();
        ShadowActivity.IntentForResult login = tap(splash, R.id.BtnLogin, ActivationActivity.class, 301);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, login.intent).setup().get();
        EditText code = activation.findViewById(R.id.code);
        // An empty code and a wrong one both get invalidCode and leave the screen open.
        for (String text : new String[] {"", "123"}) {
            code.setText(text);
            activation.findViewById(R.id.btnActivate).performClick();
            assertEquals(activation.getString(R.string.invalidCode), code.getError().toString());
            assertFalse(activation.isFinishing());
        }
        // A refused code writes nothing to the PromoCode preferences.
        assertNull(activation.getSharedPreferences("PromoCode", Context.MODE_PRIVATE).getString("PromoCode", null));
    }

    @Test
    public void catalogueDownloadsEachNewOrChangedFileOnce() throws Exception {
        server = startServer(folder.getRoot(), key());
        List<Category> categories = loadCatalogue();
        assertEquals(Arrays.asList("Action", "Comedy"), titles(categories));
        // Server categories carry no movies; their files are downloaded instead.
        assertNull(categories.get(0).getMovies());
        // downloads lists the catalogue file ids the server sent, in order.
        assertEquals(Arrays.asList("1", "2"), server.downloads);
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("Comedy").exists());

        // A second load finds both files unchanged and downloads nothing.
        loadCatalogue();
        assertEquals(Arrays.asList("1", "2"), server.downloads);

        // Writing an empty array into 2.json changes it on the server. The next load fetches only
        // that file again, while the category count stays at 2.
        Files.write(new File(folder.getRoot(), "2.json").toPath(), "[]".getBytes("UTF-8"));
        assertEquals(2, loadCatalogue().size());
        assertEquals(Arrays.asList("1", "2", "2"), server.downloads);
    }

    @Test
    public void catalogueRefusedShowsDataErrorAndRetryChecksAgain() throws Exception {
        // A server with a different key refuses the catalogue, and the splash shows dataError.
        server = startServer(folder.getRoot(), "another key");
        SplashActivity splash = activated();
        waitForSnackbar(splash, splash.getString(R.string.dataError));
        assertEquals(View.GONE, splash.findViewById(R.id.BtnLogin).getVisibility());

        tapRetry(splash);
        // Retry here goes back to the check, which shows Login again.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.BtnLogin).getVisibility());
    }

    @Test
    public void openedListLoadsIntoMain() throws Exception {
        server = startServer(folder.getRoot(), key());
        SplashActivity splash = launch();
        ShadowActivity.IntentForResult open = tap(splash, R.id.BtnOpen, OpenUrlActivity.class, 101);
        OpenUrlActivity openUrl = Robolectric.buildActivity(OpenUrlActivity.class, open.intent).setup().get();
        EditText url = openUrl.findViewById(R.id.fileUrl);
        // The field is still empty, so this first tap gets the emptyUrl error and the screen stays
        // open.
        openUrl.findViewById(R.id.btnOpenUrl).performClick();
        assertEquals(openUrl.getString(R.string.emptyUrl), url.getError().toString());
        assertFalse(openUrl.isFinishing());

        // list.json is served from the copied catalogue folder at the server's address.
        url.setText(server.address() + "list.json");
        openUrl.findViewById(R.id.btnOpenUrl).performClick();
        assertTrue(openUrl.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(openUrl).getResultCode());
        // OpenUrlActivity's own result intent carries fileUrl back to the splash.
        shadowOf(splash).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(openUrl).getResultIntent());
        List<Category> categories = startedMain(splash);
        assertEquals(Arrays.asList("Documentaries", "Classics"), titles(categories));
        // List categories carry their movies: the second movie of Documentaries is High Peaks.
        assertEquals("High Peaks", categories.get(0).getMovies().get(1).getTitle());
    }

    @Test
    public void badListAddressShowsDataErrorAndRetryReopens() throws Exception {
        server = startServer(folder.getRoot(), key());
        SplashActivity splash = launch();
        ShadowActivity.IntentForResult open = tap(splash, R.id.BtnOpen, OpenUrlActivity.class, 101);
        shadowOf(splash).receiveResult(open.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileUrl", server.address() + "missing.json"));
        waitForSnackbar(splash, splash.getString(R.string.dataError));

        tapRetry(splash);
        // Retry after a failed list reopens OpenUrlActivity with request code 101 instead of
        // repeating the network check.
        assertEquals(101, shadowOf(splash).getNextStartedActivityForResult().requestCode);
    }
}
