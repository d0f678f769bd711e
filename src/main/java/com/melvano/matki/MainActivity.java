/*
 * Chooses the first screen from the stored "login" preference and then finishes, so this launcher
 * never stays in the back stack.
 */
package com.melvano.matki;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: a signed-in user goes to HomeActivity, anyone else to login.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String loggedIn = getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("login", "");
        // Only the exact string "true" counts as signed in. A missing value reads as "" and goes
        // to login, as does any other value.
        if ("true".equals(loggedIn)) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            startActivity(new Intent(this, login.class));
        }
        finish();
    }
}
