/*
 * A small form for opening a list. The button trims the typed address and rejects an empty one
 * with the emptyUrl error on the field. Otherwise it finishes with RESULT_OK and puts the address
 * in the result intent. Nothing checks the address beyond it being non-empty; a bad address only
 * fails later, when the caller loads it.
 */
package com.zenbetix.android.moviestime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Takes the address of a movie list and returns it in the "fileUrl" extra.
 */
public class OpenUrlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_url);

        final EditText urlText = findViewById(R.id.fileUrl);
        findViewById(R.id.btnOpenUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlText.getText().toString().trim();
                if (url.isEmpty()) {
                    urlText.setError(getString(R.string.emptyUrl));
                }
                else {
                    setResult(RESULT_OK, new Intent().putExtra("fileUrl", url));
                    finish();
                }
            }
        });
    }
}
