/*
 * Fills the name, email and mobile views from the constant.prefs preferences once, in onCreate.
 * Any key not yet stored shows as an empty string, and back closes the screen.
 */
package com.melvano.matki;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the name, email and mobile stored at sign-in.
 */
public class profile extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        SharedPreferences preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        ((TextView) findViewById(R.id.name)).setText(preferences.getString("name", ""));
        ((TextView) findViewById(R.id.email)).setText(preferences.getString("email", ""));
        ((TextView) findViewById(R.id.mobile)).setText(preferences.getString("mobile", ""));
    }
}
