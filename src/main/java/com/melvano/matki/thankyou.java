/*
 * Back only closes this screen. Home starts HomeActivity with CLEAR_TOP, which removes the screens
 * above an existing Home in the task, and also closes this one.
 */
package com.melvano.matki;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Shown after a bet was placed. */
public class thankyou extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.home).setOnClickListener(v -> {
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
