/*
 * Robolectric tests of PlayerActivity and its BaseVideoPlayer. Each test launches the activity
 * with a Movie extra, or without one, and finds the player view. It then drives the player through
 * its buttons, configuration changes and key events. Before Play is tapped, ShadowMediaPlayer gets
 * a one-second media entry for the address, so the shadow player can prepare the source and
 * complete when the looper is advanced. Controls are found by their text, such as Play and Pause.
 */
package com.zenbetix.android.moviestime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetix.android.moviestime.model.Movie;
import com.zenbetix.android.moviestime.player.BaseVideoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * It has both addresses, so the HD one is expected to play.
     */
    private static final Movie MOVIE = new Movie("Deep Sea", "", "http://media/sd.mp4", "http://media/hd.mp4", "Sea");

    /**
     * Starts PlayerActivity as MovieAdapter does.
     */
    private static ActivityController<PlayerActivity> launch(Movie movie) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        // With a null movie the extra is left out, so the activity's no-movie path can be tested.
        if (movie != null) {
            intent.putExtra("movie", movie);
        }
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    private static BaseVideoPlayer player(PlayerActivity activity) {
        return activity.findViewById(R.id.video_player);
    }

    private static List<View> controls(PlayerActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, this collects every descendant whose text contains the
        // string, ignoring case.
        player(activity).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static void play(PlayerActivity activity, String address) {
        // MediaInfo(1000, 0) registers a duration of 1000 ms with no preparation delay for that
        // address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(1000, 0));
        controls(activity, "Play").get(0).performClick();
    }

    @Test
    public void playsHdOrElseSdToTheEndAndFinishes() {
        Movie sdOnly = new Movie("High Peaks", "", "http://media/sd2.mp4", "", "Mountains");
        for (Movie movie : new Movie[] {MOVIE, sdOnly}) {
            // Same choice as BaseVideoPlayer.setUp: an empty HD address falls back to SD.
            String address = movie.getHdUrl().isEmpty() ? movie.getSdUrl() : movie.getHdUrl();
            PlayerActivity activity = launch(movie).get();
            assertEquals(movie.getTitle(), player(activity).getTitleTextView().getText().toString());
            play(activity, address);
            // Two seconds cover the one-second media, so completion fires and the activity
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void fullscreenButtonFlipsFlagIconAndOrientation() {
        PlayerActivity activity = launch(MOVIE).get();
        BaseVideoPlayer player = player(activity);
        // Each step is {expected icon, expected requested orientation} after one more click. The
        // first click enters fullscreen with the shrink icon and landscape; the second leaves it
        // with the enlarge icon and portrait.
        int[][] steps = {{R.drawable.video_shrink, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                {R.drawable.video_enlarge, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] step : steps) {
            player.getFullscreenButton().performClick();
            assertEquals(step[0] == R.drawable.video_shrink, player.isIfCurrentIsFullscreen());
            // getCreatedFromResId tells which drawable resource the button now shows.
            assertEquals(step[0], shadowOf(player.getFullscreenButton().getDrawable()).getCreatedFromResId());
            assertEquals(step[1], activity.getRequestedOrientation());
        }
    }

    @Test
    public void landscapeEntersFullscreenAndPortraitLeavesIt() {
        ActivityController<PlayerActivity> controller = launch(MOVIE);
        // A copy of the current configuration, so only the orientation differs from one change to
        // the next.
        Configuration configuration = new Configuration(controller.get().getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange calls onConfigurationChanged, or recreates the activity if it does
        // not handle the change. That is why controller.get() is read again after each change.
        controller.configurationChange(configuration);
        assertTrue(player(controller.get()).isIfCurrentIsFullscreen());
        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(configuration);
        assertFalse(player(controller.get()).isIfCurrentIsFullscreen());
    }

    @Test
    public void dpadShowsHiddenControlsAndBackReleasesAndLeaves() {
        PlayerActivity activity = launch(MOVIE).get();
        play(activity, MOVIE.getHdUrl());
        // After Play, exactly one control shows Pause, which proves playback started.
        assertEquals(1, controls(activity, "Pause").size());
        // The title's parent is taken as the container of the controls whose visibility is
        // checked.
        View controls = (View) player(activity).getTitleTextView().getParent();
        ((ViewGroup) player(activity)).getChildAt(0).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        // The DPAD centre key, as sent by a remote control, brings the hidden controls back.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The player's back button stops playback, so no Pause control remains, and it finishes
        // the activity.
        player(activity).getBackButton().performClick();
        assertTrue(controls(activity, "Pause").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMovieNothingIsSetUp() {
        PlayerActivity activity = launch(null).get();
        // Without a movie the title stays empty, and the fullscreen button does not enter
        // fullscreen.
        assertEquals("", player(activity).getTitleTextView().getText().toString());
        player(activity).getFullscreenButton().performClick();
        assertFalse(player(activity).isIfCurrentIsFullscreen());
    }
}
