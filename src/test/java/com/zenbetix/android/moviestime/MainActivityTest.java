/*
 * Robolectric tests of MainActivity's two-level grid. launch writes an encrypted copy of a sample
 * category file under the name "Action". It then starts the activity with one list category and
 * one server category. Each test taps grid cells, Back, the search field or the overflow menu, and
 * checks what the RecyclerView shows. shownTitles and tapItem idle the main looper first, so
 * pending layout and adapter changes are applied before children are read. One test drives
 * MovieAdapter's filter directly, and one checks the grid decoration's offsets against worked
 * numbers.
 */
package com.zenbetix.android.moviestime;

import static com.zenbetix.android.moviestime.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import appserver.AppServer;

import com.zenbetix.android.moviestime.adapter.MovieAdapter;
import com.zenbetix.android.moviestime.decoration.DimensionUtils;
import com.zenbetix.android.moviestime.model.Category;
import com.zenbetix.android.moviestime.model.Movie;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private RecyclerView list;

    /**
     * Starts MainActivity as SplashActivity does, with a list's category that carries its movies
     * and a server category whose movies are in the file downloaded under its title.
     */
    @Before
    public void launch() throws Exception {
        // The file is encrypted with AppServer.encrypt, so readMovies has to decrypt it just as it
        // would a downloaded one. Its name matches the title of the server category added below.
        byte[] file = Files.readAllBytes(new File(Host.CATALOGUE, "1.json").toPath());
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("Action", 0);
        out.write(AppServer.encrypt(file));
        out.close();
        ArrayList<Category> categories = new ArrayList<>();
        // Nature, at position 0, is the list category. High Peaks has no HD address.
        categories.add(new Category("10", "Nature", "", Arrays.asList(
                new Movie("Deep Sea", "", "sd1", "hd1", "Sea"),
                new Movie("High Peaks", "", "sd2", "", "Mountains"),
                new Movie("Green Valley", "", "sd3", "hd3", "Valleys"))));
        // Action carries no movies, so tapping it reads the "Action" file written above.
        categories.add(new Category("1", "Action", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("categories", categories);
        // setup() runs create, start and resume. visible() attaches the window, so the
        // RecyclerView lays out children that can be clicked and read.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        list = main.findViewById(R.id.recyclerView);
    }

    private List<String> shownTitles() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        // getChildCount counts only attached children, which for these short lists is every item,
        // in adapter order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private void tapItem(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryTapShowsItsMoviesAndBackReturns() {
        // The grid starts on the categories, Nature and Action.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is Action, a server category, so these two titles come from the sample file
        // 1.json written in launch.
        tapItem(1);
        assertEquals(Arrays.asList("Fast Road", "Night Watch"), shownTitles());
        main.onBackPressed();
        assertEquals(2, list.getAdapter().getItemCount());
        tapItem(0);
        assertEquals(Arrays.asList("Deep Sea", "High Peaks", "Green Valley"), shownTitles());
        // The first Back returns to the categories. The second finds no movie adapter, falls
        // through to the default handling and finishes the activity.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void searchFiltersShownMoviesByTitle() throws Exception {
        tapItem(0);
        // The SearchView is the action view of the search menu item, found by walking the window's
        // view tree.
        final SearchView search = find(main.getWindow().getDecorView(), SearchView.class);
        // Upper-case EE still matches the lower-case ee in Deep and Green, so the filter ignores
        // case. High Peaks has no ee and drops out.
        search.setQuery("EE", false);
        // Filtering runs on a worker thread, so the test polls the item count instead of asserting
        // at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(Arrays.asList("Deep Sea", "Green Valley"), shownTitles());
        // An empty query brings back all three movies.
        search.setQuery("", false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
    }

    /**
     * A search that fails part way, here on a movie without a title, shows every movie again.
     */
    @Test
    public void failedSearchShowsAllMovies() throws Exception {
        // The movie without a title comes first, so the filter fails before Deep Sea is checked.
        // The listener is null because no click is needed.
        MovieAdapter adapter = new MovieAdapter(main, new ArrayList<>(Arrays.asList(
                new Movie(null, "", "sd1", "", ""), new Movie("Deep Sea", "", "sd2", "", ""))), "Nature", true, null);
        // A one-element array lets the anonymous listener set a flag the method can read, since
        // captured locals must be final.
        final boolean[] done = {false};
        adapter.getFilter().filter("sea", new Filter.FilterListener() {
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        assertEquals(2, adapter.getItemCount());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match of the
     * type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void movieTapStartsPlayer() {
        // The first tap opens Action; the second taps its second movie, Night Watch.
        tapItem(1);
        tapItem(1);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Night Watch", ((Movie) player.getSerializableExtra("movie")).getTitle());
    }

    /**
     * Opens the overflow menu of the first movie and returns its list of items.
     */
    private ListView openMenu() {
        // Clicks the overflow icon of the item at position 0 in the current list.
        list.getChildAt(0).findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is a PopupWindow whose content holds a ListView of its items.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return find(popup.getContentView(), ListView.class);
    }

    @Test
    public void reportIsOfferedForServerCategoriesOnly() {
        // Nature is a list category, so its menu has only one item.
        tapItem(0);
        assertEquals(1, openMenu().getAdapter().getCount());
        main.onBackPressed();
        tapItem(1);
        ListView menu = openMenu();
        // Server category Action adds a second item. Clicking position 1 opens ReportActivity with
        // the movie and the category title.
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, 1, 1);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Fast Road", ((Movie) report.getSerializableExtra("movie")).getTitle());
        assertEquals("Action", report.getStringExtra("category"));
    }

    @Test
    public void gridSpacingSplitsGapsEvenly() {
        // Opening Nature gives three laid-out children to measure.
        tapItem(0);
        // Each row is {left, right, top, bottom} for positions 0 to 2, with two columns and 30 px
        // spacing. With edges, the outer sides get the full 30, the inner gap splits into 15 and
        // 15, every item has a 30 bottom, and only the first row has a top. Without edges, the
        // outer sides get 0, the inner halves stay 15, and only rows after the first get a 30 top.
        int[][] withEdges = {{30, 15, 30, 30}, {15, 30, 30, 30}, {30, 15, 0, 30}};
        int[][] withoutEdges = {{0, 15, 0, 0}, {15, 0, 0, 0}, {0, 15, 30, 0}};
        for (int i = 0; i < 3; i++) {
            // Rect takes left, top, right, bottom, hence the index order 0, 2, 1, 3.
            assertEquals(new Rect(withEdges[i][0], withEdges[i][2], withEdges[i][1], withEdges[i][3]),
                    offsets(new DimensionUtils.GridSpacingItemDecoration(2, 30, true), i));
            assertEquals(new Rect(withoutEdges[i][0], withoutEdges[i][2], withoutEdges[i][1], withoutEdges[i][3]),
                    offsets(new DimensionUtils.GridSpacingItemDecoration(2, 30, false), i));
        }
    }

    private Rect offsets(RecyclerView.ItemDecoration decoration, int position) {
        Rect rect = new Rect();
        // Child i comes from the three-movie list opened above, so indices 0 to 2 exist. The state
        // argument is null.
        decoration.getItemOffsets(rect, list.getChildAt(position), list, null);
        return rect;
    }
}
