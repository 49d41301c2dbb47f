/*
 * Shows the catalogue it is given, one level at a time. A single RecyclerView switches between a
 * CategoryAdapter and a MovieAdapter, each wrapped in the AdMob express wrapper. The movieAdapter
 * field is the only record of which level is shown: showCategories clears it, onCategoryClick sets
 * it, and both the search listener and Back read it. A category's movies come either from the
 * category itself or from the encrypted file that readMovies parses. Tapping a movie opens
 * PlayerActivity.
 */
package com.zenbetix.android.moviestime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.zenbetix.android.moviestime.adapter.CategoryAdapter;
import com.zenbetix.android.moviestime.adapter.MovieAdapter;
import com.zenbetix.android.moviestime.decoration.DimensionUtils;
import com.zenbetix.android.moviestime.model.Category;
import com.zenbetix.android.moviestime.model.Movie;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the categories in the "categories" extra in a grid, then the movies of the one tapped,
 * which the search field filters by title.
 */
public class MainActivity extends AppCompatActivity
        implements CategoryAdapter.OnCategoryClickListener, MovieAdapter.OnMovieClickListener {

    private RecyclerView recyclerView;
    /**
     * Kept so that showCategories can rebuild the category adapter each time Back returns from a
     * movie list.
     */
    private List<Category> categories;
    // The adapter of the movies shown; null while the categories are shown.
    private MovieAdapter movieAdapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The extra arrives as a Serializable, hence the unchecked cast. A missing extra leaves
        // categories null, and that null is passed to CategoryAdapter as it is.
        categories = (List<Category>) getIntent().getSerializableExtra("categories");
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns. The decoration puts 10 dp between cells, outer edges included, converted to
        // this device's pixels.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new DimensionUtils.GridSpacingItemDecoration(2, DimensionUtils.dpToPx(this, 10), true));
        showCategories();
    }

    private void showCategories() {
        // Clearing the field first means typed search text is ignored and the next Back leaves the
        // activity.
        movieAdapter = null;
        recyclerView.setAdapter(new AdmobExpressRecyclerAdapterWrapper(new CategoryAdapter(this, categories, this)));
    }

    @Override
    public void onCategoryClick(Category category) {
        // A list's category carries its movies, copied because the search rewrites the list it
        // is given; a server category's movies are in its downloaded file.
        boolean fromList = category.getMovies() != null;
        List<Movie> movies = fromList ? new ArrayList<>(category.getMovies()) : readMovies(category.getTitle());
        // fromList goes to MovieAdapter. The tests show that only movies of server categories
        // (fromList false) get the Report item in their overflow menu.
        movieAdapter = new MovieAdapter(this, movies, category.getTitle(), fromList, this);
        recyclerView.setAdapter(new AdmobExpressRecyclerAdapterWrapper(movieAdapter));
    }

    /**
     * Reads the file that SplashActivity downloaded under the category's title; a file that is
     * missing or does not decrypt gives no movies.
     */
    private List<Movie> readMovies(String title) {
        List<Movie> movies = new ArrayList<>();
        try {
            // The buffer size comes from the file's length on disk. A missing file has length 0,
            // and openFileInput then throws, so the catch returns the empty list.
            byte[] data = new byte[(int) getFileStreamPath(title).length()];
            DataInputStream in = new DataInputStream(openFileInput(title));
            in.readFully(data);
            in.close();
            // If decrypt returns null, the JSONArray constructor throws as well. Every element
            // needs all five string fields; a missing one throws JSONException, and the movies
            // added before that element are still returned.
            JSONArray jsonArray = new JSONArray(Decryption.decrypt(new String(data, "UTF-8")));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                movies.add(new Movie(json.getString("title"), json.getString("image"), json.getString("sd"),
                        json.getString("hd"), json.getString("category")));
            }
        }
        catch (Exception ex) {
            Log.e("MainActivity", ex.toString());
        }
        return movies;
    }

    @Override
    public void onMovieClick(Movie movie) {
        // The Movie travels as a Serializable extra under "movie", the key PlayerActivityTest also
        // uses to start the player.
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("movie", movie);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already runs as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // While categories are shown there is nothing to filter. Filter runs on a worker
                // thread and updates the adapter when it publishes its results.
                if (movieAdapter != null) {
                    movieAdapter.getFilter().filter(text);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first returns from a movie list to the categories. Only from the categories does it
        // leave the activity, which is why the test presses Back twice.
        if (movieAdapter != null) {
            showCategories();
        }
        else {
            super.onBackPressed();
        }
    }
}
