/*
 * Lets the user report a movie, passed in the intent's "movie" and "category" extras, as either
 * not working or having inappropriate content. onCreate shows the title and wires the report
 * button only when both extras exist. A click fills a fresh ReportTask with the title, the
 * category and a reason chosen by the radio button, and then runs it. The task posts the form to
 * the server's report.php in the background and then shows a dialog that cannot be cancelled; its
 * OK button closes the activity whether or not the send worked. The up arrow also closes the
 * activity.
 */
package com.zenbetix.android.moviestime;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbetix.android.moviestime.model.Movie;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ReportActivity extends AppCompatActivity {

    LinearLayout reportLayout;

    static {
        // The static block runs once, when the class is first initialized, and loads the native
        // library that implements Key().
        System.loadLibrary("native");
    }

    /**
     * Implemented in native code; its value is appended to the request body as it is, without URL
     * encoding.
     */
    public native static String Key();

    /**
     * Returns false only when an IOException is thrown. The final getInputStream call completes
     * the request and throws for error status codes, so those also give false.
     */
    private boolean sendReport(String title, String category, String reason)
    {
        boolean result = true;
        try {
            // The base address comes from the moviestime.server system property, with a default;
            // the script name is appended directly, so the base must end with a slash.
            URL url = new URL(System.getProperty("moviestime.server", "https://api.example/service/") + "report.php");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setReadTimeout(30000); //30 Seconds
            urlConnection.setConnectTimeout(30000); //30 Seconds
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream());
            // Each field is URL-encoded as UTF-8, so for example the reason "Not Working" is sent
            // as "Not+Working".
            osw.write("title=" + URLEncoder.encode(title, "UTF-8") + "&category=" + URLEncoder.encode(category, "UTF-8")
                    + "&reason=" + URLEncoder.encode(reason, "UTF-8") + "&key=" + Key());
            osw.flush();
            // Closing the writer ends the body before the response is requested below.
            osw.close();

            urlConnection.getInputStream();
            urlConnection.disconnect();
        }
        catch (IOException ex)
        {
            Log.e("ReportActivity", ex.toString());
            result = false;
        }
        return result;
    }

    private class ReportTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * These fields are set by the click handler after construction and before execute; if any
         * one is still null, doInBackground returns false without sending anything.
         */
        String title = null;
        String category = null;
        String reason = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                if (title != null && category != null && reason != null) {
                    result = sendReport(title, category, reason);
                }
            }
            catch(Exception ex)
            {
                Log.e("ReportActivity", ex.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
            builder.setTitle(getString(R.string.report));
            // The result only picks the message; OK finishes the activity in both cases, so a
            // failed report is not retried from this screen.
            if (result) {
                builder.setMessage(getString(R.string.reported));
            } else {
                builder.setMessage(getString(R.string.reportError));
            }
            // Not cancellable, so OK is the only way out, and OK also closes the activity.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Final so that the click listener can read the radio button's checked state at click
        // time.
        final RadioButton notWorkingButton = findViewById(R.id.radioNotWorking);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Both extras are required; otherwise the screen shows, but the button has no listener and
        // nothing can be sent.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("movie") &&
                getIntent().getExtras().containsKey("category"))
        {
            final Movie movie = (Movie) getIntent().getSerializableExtra("movie");
            final String category = getIntent().getExtras().getString("category");

            TextView txtTitle = findViewById(R.id.title);
            txtTitle.setText(movie.getTitle());

            reportLayout = findViewById(R.id.reportActivity);

            Button reportButton = findViewById(R.id.btnReport);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportTask reportTask = new ReportTask();
                    reportTask.title = movie.getTitle();
                    reportTask.category = category;
                    // Only two reason strings exist: a checked not-working button sends the first,
                    // and any other state sends inappropriate content.
                    if (notWorkingButton.isChecked())
                    {
                        reportTask.reason = "Not Working";
                    }
                    else
                    {
                        reportTask.reason = "Inappropriate content";
                    }
                    // Each click creates a new task, because an AsyncTask can execute only once;
                    // repeated clicks send repeated reports.
                    reportTask.execute();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The up arrow just finishes, returning to whichever screen started this one.
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
