/*
 * Chooses at startup where the movie categories come from and hands them to MainActivity. Under
 * the expected package name, onCreate binds the views, creates the shared categories list and runs
 * startupCheck. With a network and a stored promo code of "301", startupCheck runs CategoryLoader,
 * which fetches the list from db.php and refreshes each category file whose stored hash differs.
 * Otherwise it shows buttons that open ActivationActivity or OpenUrlActivity, and onActivityResult
 * routes their results by request code to CategoryLoader or MovieListLoader. Both loaders fill the
 * same list and start MainActivity only if the list is non-empty.
 */
package com.zenbetix.android.moviestime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetix.android.moviestime.model.Category;
import com.zenbetix.android.moviestime.model.Movie;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Anchor view for every error snackbar; it is bound only inside onCreate's package-name
     * branch.
     */
    LinearLayout rootLayout;

    Button loginButton;
    Button openButton;

    private ProgressBar progressBar;
    private TextView titleText;
    /**
     * Created in onCreate before any loader runs; both loaders append to it on background threads,
     * and their onPostExecute checks its size.
     */
    private List<Category> categories;

    static {
        System.loadLibrary("native");
    }

    /**
     * Native value appended unencoded to every db.php request body.
     */
    public native static String Key();

    /**
     * Returns the whole body with line breaks removed, because readLine strips them and the lines
     * are joined directly. Returns null on any IOException, which includes a malformed or null
     * address.
     */
    private String downloadText(String address)
    {
        String text = null;
        try {
            URL url = new URL(address);
            text = "";
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setReadTimeout(30000); //30 Seconds
            urlConnection.setConnectTimeout(30000); //30 Seconds
            urlConnection.setRequestMethod("GET");

            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(in);
            String temp = null;
            while((temp = reader.readLine()) != null) {
                text += temp;
            }
            in.close();
            reader.close();
            urlConnection.disconnect();
        }
        catch (IOException ex)
        {
            text = null;
            Log.e("SplashActivity", ex.toString());
        }
        return text;
    }

    /**
     * Takes the list URL as params[0]. Each category needs title, thumbnail, id and a movies
     * array; each movie needs title, image, sd, hd and category. A bad movie is skipped alone, a
     * bad category is skipped with all its movies, and null or non-array text adds nothing.
     */
    private class MovieListLoader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String json = downloadText(params[0]);
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String title = jsonObject.getString("title");
                            String thumbnail = jsonObject.getString("thumbnail");
                            String id = jsonObject.getString("id");
                            List<Movie> movies = new ArrayList<Movie>();
                            JSONArray list = jsonObject.getJSONArray("movies");
                            for (int j = 0; j < list.length(); j++) {
                                try {
                                    JSONObject movieJson = list.getJSONObject(j);
                                    String movie_title = movieJson.getString("title");
                                    String movie_image = movieJson.getString("image");
                                    String movie_sd = movieJson.getString("sd");
                                    String movie_hd = movieJson.getString("hd");
                                    String movie_category = movieJson.getString("category");
                                    Movie movie = new Movie(movie_title, movie_image, movie_sd, movie_hd, movie_category);
                                    movies.add(movie);
                                } catch (Exception ex) {
                                    Log.e("SplashActivity", ex.toString());
                                }
                            }
                            // The category is still added when every one of its movies was
                            // skipped, leaving it with an empty movie list.
                            Category category = new Category(id, title, thumbnail, movies);
                            categories.add(category);
                        } catch (Exception ex) {
                            Log.e("SplashActivity", ex.toString());
                        }
                    }
                } catch (Exception ex) {
                    Log.e("SplashActivity", ex.toString());
                }
            }
            catch(Exception ex)
            {
                Log.e("SplashActivity", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            // An empty list means nothing usable was parsed. Retry opens OpenUrlActivity again
            // instead of reusing the last address, and its result comes back to onActivityResult
            // with code 101.
            if (categories == null || categories.size() <= 0)
            {
                Snackbar.make(rootLayout, getString(R.string.dataError), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.Retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent openIntent = new Intent(SplashActivity.this, OpenUrlActivity.class);
                                startActivityForResult(openIntent, 101);
                            }
                        })
                        .show();
            }
            else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                // The cast holds because the list was created as an ArrayList, which is
                // Serializable.
                bundle.putSerializable("categories", (Serializable) categories);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }

    }

    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Tells only whether an active network is connected, not whether the server can be
        // reached.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    /**
     * Posts req=categories, joins the response lines and passes the result through
     * Decryption.decrypt; returns null on an IOException.
     */
    private String fetchCategories()
    {
        String result = null;
        try {
            URL url = new URL(System.getProperty("moviestime.server", "https://api.example/service/") + "db.php");
            result = "";
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setReadTimeout(30000); //30 Seconds
            urlConnection.setConnectTimeout(30000); //30 Seconds
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            osw.write("req=categories&key=" + Key());
            osw.flush();
            osw.close();

            InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(in);
            String temp = null;
            while((temp = reader.readLine()) != null) {
                result += temp;
            }
            in.close();
            reader.close();
            urlConnection.disconnect();
            result = Decryption.decrypt(result);
        }
        catch (IOException ex)
        {
            result = null;
            Log.e("SplashActivity", ex.toString());
        }
        return result;
    }

    private class CategoryLoader extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Keeps the last downloaded hash for each category id; it is compared below to skip
            // files that have not changed.
            SharedPreferences sharedPref = getSharedPreferences("Categories", MODE_PRIVATE);

            String json = fetchCategories();

            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String title = jsonObject.getString("title");
                        String thumbnail = jsonObject.getString("thumbnail");
                        String id = jsonObject.getString("id");
                        String hash = jsonObject.getString("hash");

                        // Null the first time a category id is seen, which forces a download.
                        String oldHash = sharedPref.getString(id, null);

                        // Built without movies; this path carries only the id, title and
                        // thumbnail.
                        Category category = new Category(id, title, thumbnail);

                        // The local file is named after the category title and lives in
                        // app-private storage, the same place downloadFile writes to.
                        File localFile = getBaseContext().getFileStreamPath(title);

                        // Download the category file when it is missing or its hash changed
                        if (oldHash == null || !oldHash.equalsIgnoreCase(hash) || !localFile.exists())
                        {
                            // The hash is saved only after a successful download, so a failed
                            // download is tried again on the next run; the category is added below
                            // either way.
                            if (downloadFile(id, title)) {
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString(id, hash);
                                editor.apply();
                            }
                        }

                        categories.add(category);
                    } catch (Exception ex) {
                        Log.e("SplashActivity", ex.toString());
                    }
                }
            }
            catch(Exception ex)
            {
                Log.e("SplashActivity", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {

            // Retry here reruns startupCheck, which checks the network and the stored code again
            // before loading.
            if (categories == null || categories.size() <= 0)
            {
                Snackbar.make(rootLayout, getString(R.string.dataError), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.Retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startupCheck();
                            }
                        })
                        .show();
            }
            else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("categories", (Serializable) categories);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }

    }

    private void startupCheck()
    {
        if (isNetworkAvailable()) {
            SharedPreferences sharedPref = getSharedPreferences("PromoCode", MODE_PRIVATE);
            String code = null;

            // A missing code leaves code null, which leads to the login and open buttons below.
            if (sharedPref.getString("PromoCode", null) != null)
            {
                code = sharedPref.getString("PromoCode", null);
            }

            boolean active = false;

            if (code != null)
            {
                // Only the exact string "301" starts loading; any other stored value shows the
                // buttons instead.
                if (code.equals("301"))
                {
                    active = true;
                }
            }

            if (active) {
                CategoryLoader categoryLoader = new CategoryLoader();
                categoryLoader.execute();
            }
            else
            {
                // The buttons lead to activities whose results arrive in onActivityResult, which
                // hides the buttons again and starts a loader.
                loginButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // The snackbar stays up until the user acts, and its Retry calls this method again, so
            // the check repeats until a network is found.
            Snackbar.make(rootLayout, getString(R.string.noNetworkAvailable), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.Retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startupCheck();
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs on CategoryLoader's background thread, so every view change goes through runOnUiThread.
     * Streams the req=file response for the id into a private file named after the title,
     * replacing any earlier content, and returns false on any exception.
     */
    private boolean downloadFile(String id, String title)
    {
        boolean result = true;
        try {

            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                }
            });

            URL url = new URL(System.getProperty("moviestime.server", "https://api.example/service/") + "db.php");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setReadTimeout(30000); //30 Seconds
            urlConnection.setConnectTimeout(30000); //30 Seconds
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            // The id is sent without URL encoding, alongside Key().
            osw.write("req=file&id=" + id + "&key=" + Key());
            osw.flush();
            osw.close();

            // getContentLength() is -1 when the server sends no length, and the bar then shows
            // no share. Progress is total*100/size; for example, 2048 of 8192 bytes gives 25.
            final long size = urlConnection.getContentLength();

            // The buffered stream and the copy loop both use 4096-byte chunks.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 4096);
            OutputStream out = openFileOutput(title, Context.MODE_PRIVATE);

            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = in.read(data)) != -1) {
                total += count;
                // Copied into a final local because the Runnable runs later on the UI thread,
                // while total keeps growing.
                final long downloaded = total;
                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setIndeterminate(size < 0);
                        progressBar.setProgress((int)(downloaded * 100 / size));
                    }
                });
                // Each chunk is written after its progress update is queued; the UI update is not
                // awaited.
                out.write(data, 0, count);
            }

            out.flush();
            out.close();
            in.close();
            urlConnection.disconnect();
        }
        catch (Exception ex)
        {
            Log.e("SplashActivity", ex.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child activity starts nothing and leaves the buttons visible.
        if (resultCode == RESULT_OK) {
            // Code 301 comes from the login button's ActivationActivity; the loader starts here
            // without startupCheck reading the stored code again.
            if (requestCode == 301) {

                loginButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);

                CategoryLoader categoryLoader = new CategoryLoader();
                categoryLoader.execute();
            }
            else if (requestCode == 101) {

                // The address MovieListLoader downloads; if it is missing, downloadText gets null,
                // parsing adds nothing and the error snackbar appears.
                String url = data.getStringExtra("fileUrl");

                loginButton.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);

                MovieListLoader loader = new MovieListLoader();
                loader.execute(url);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // Topic subscription and token logging are wrapped so that a Firebase failure is only
            // logged and startup goes on.
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            Log.i("SplashActivity", "FCM token: " + FirebaseInstanceId.getInstance().getToken());
        }
        catch(Exception ex)
        {
            Log.e("SplashActivity", ex.toString());
        }

        String packageName = getPackageName();
        // View binding, the list and startupCheck all run only under this exact package name;
        // otherwise the layout shows and nothing loads.
        if (packageName.compareTo("com.zenbetix.android.moviestime") == 0) {
            progressBar = findViewById(R.id.progress);
            titleText = findViewById(R.id.txtTitle);
            rootLayout = findViewById(R.id.splashActivity);

            loginButton = findViewById(R.id.BtnLogin);
            openButton = findViewById(R.id.BtnOpen);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent loginIntent = new Intent(SplashActivity.this, ActivationActivity.class);
                    startActivityForResult(loginIntent, 301);
                }
            });

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openIntent = new Intent(SplashActivity.this, OpenUrlActivity.class);
                    startActivityForResult(openIntent, 101);
                }
            });

            ImageView imageView = findViewById(R.id.imgLogo);

            // Plays the animated logo as a GIF in the logo view.
            ImageLoader.with(this)
                    .asGif()
                    .load(R.drawable.animated_logo)
                    .into(imageView);

            // Must exist before startupCheck, because any loader it starts appends to this list.
            categories = new ArrayList<>();

            startupCheck();
        }
    }
}
