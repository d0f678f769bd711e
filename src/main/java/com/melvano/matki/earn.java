/*
 * Shows the stored referral code. On share, it sends a plain-text invite through the system share
 * chooser that holds the app name, that code and constant.link.
 */
package com.melvano.matki;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Refer and Earn: shows the referral code cached by HomeActivity and shares it with the app link.
 */
public class earn extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        // The code is read once and captured by the share listener, so it stays as read until the
        // screen is reopened. A missing code shows and shares as an empty string.
        String code = getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("code", "");
        ((TextView) findViewById(R.id.code)).setText(code);

        findViewById(R.id.share).setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " and use my referral code " + code + ", Download link - " + constant.link);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });
    }
}
