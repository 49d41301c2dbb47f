/*
 * A one-screen form. The button's listener reads the code field and trims the spaces around it. It
 * then either stores the accepted code and closes the screen, or marks the field with the
 * invalidCode error and keeps the screen open. Nothing is kept between taps except the field's
 * text.
 */
package com.zenbetix.android.moviestime;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Takes a promo code. The code that SplashActivity's startup check accepts is stored under
 * "PromoCode" and the screen returns RESULT_OK; any other code is refused on the screen.
 */
public class ActivationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        final EditText codeText = findViewById(R.id.code);
        findViewById(R.id.btnActivate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, " 301 " is accepted too. An empty field goes to the else
                // branch and gets the error.
                String code = codeText.getText().toString().trim();
                if (code.equals("301")) {
                    // The preferences file and its key share the name "PromoCode". apply() updates
                    // the in-memory value at once and writes it to disk in the background, so
                    // finish() does not wait for the write.
                    getSharedPreferences("PromoCode", MODE_PRIVATE).edit().putString("PromoCode", code).apply();
                    setResult(RESULT_OK);
                    finish();
                }
                else {
                    codeText.setError(getString(R.string.invalidCode));
                }
            }
        });
    }
}
