/*
 * Reuses the Dubai ander/harruf screen and retargets only its five button actions. Each action
 * opens a Delhi screen or crossing with game "jodi" and market "Delhi". betharrafActivity and
 * anderActivity both open this same class.
 */
package com.melvano.matki.delhi;

import android.content.Intent;

import com.melvano.matki.crossing;
import com.melvano.matki.dubai.DubaianderharrufActivity;

/**
 * Delhi twin of DubaianderharrufActivity, on the same layout: the buttons open the Delhi screens
 * with game "jodi" and market "Delhi", as DelhibaharharrufActivity does.
 */
public class DelhianderharrufActivity extends DubaianderharrufActivity {

    @Override
    public void betjodiActivity() {
        // Every target gets the same two extras, which the opened screens read as game and market.
        startActivity(new Intent(this, DelhijodiActivity.class).putExtra("game", "jodi").putExtra("market", "Delhi").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void betharrafActivity() {
        startActivity(new Intent(this, DelhianderharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Delhi").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void anderActivity() {
        startActivity(new Intent(this, DelhianderharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Delhi").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void baharActivity() {
        startActivity(new Intent(this, DelhibaharharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Delhi").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void betcrossActivity() {
        // Crossing is opened with game "jodi", so the jodis crossing builds are posted under that
        // game name.
        startActivity(new Intent(this, crossing.class).putExtra("game", "jodi").putExtra("market", "Delhi").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
