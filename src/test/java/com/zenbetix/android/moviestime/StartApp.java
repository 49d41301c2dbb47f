/*
 * Creates the server first and sets moviestime.server from it, so the property already holds the
 * server's address when setup() runs the app's code. Then it builds the launcher screen, lets the
 * main looper run its queued work, prints the view tree and stops the server.
 */
package com.zenbetix.android.moviestime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run by the README's start command and not by the tests: it does the host's part.
 * It serves the sample catalogue from the stand-in server on 127.0.0.1, points moviestime.server
 * at it, launches the app's launcher activity and prints the texts and visible buttons of the
 * screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppServer server = new AppServer(Host.CATALOGUE, Host.key());
        System.setProperty("moviestime.server", server.address());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by the name in the launch intent's component, so the cast
        // cannot be checked, which is why the method suppresses that warning. A package with no
        // launcher activity gives a null intent, and the call fails here.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();
        // Idling the main looper runs the messages posted during setup, so views filled in by
        // posted work show in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Walks the tree depth-first, starting at the decor view. A view that is not VISIBLE returns
     * before its children are visited, so its whole subtree is left out. A Button is a TextView,
     * so it prints through the same branch with a [Button] prefix, and empty texts print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[Button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
