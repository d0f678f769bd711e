/*
 * Reuses DubaijodiActivity's screen and overrides its three bet actions, so each one starts a
 * screen with game "jodi" and market "Shri" as extras. The jodi button opens this same class
 * again, the cross button opens crossing, and the harraf button opens ShribaharharrufActivity.
 */
package com.melvano.matki.shri;

import android.content.Intent;

import com.melvano.matki.crossing;
import com.melvano.matki.dubai.DubaijodiActivity;

/**
 * Shri twin of DubaijodiActivity, on the same layout: the buttons open the Shri screens with game
 * "jodi" and market "Shri"; the history buttons are inherited.
 */
public class ShrijodiActivity extends DubaijodiActivity {

    @Override
    public void betjodiActivity() {
        startActivity(new Intent(this, ShrijodiActivity.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void betcrossActivity() {
        startActivity(new Intent(this, crossing.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void betharrafActivity() {
        startActivity(new Intent(this, ShribaharharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
