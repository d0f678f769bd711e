/*
 * Shows a menu of seven buttons. onCreate looks each one up and binds it to a method that starts
 * another activity. The cross, jodi, harraf, ander and bahar methods add the string extras
 * game=jodi and market=Shri and set FLAG_ACTIVITY_NEW_TASK. The two history buttons start played
 * and transactions with no extras. Harraf and ander both target this same class, while bahar
 * targets ShribaharharrufActivity.
 */
package com.melvano.matki.shri;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.matki.R;
import com.melvano.matki.crossing;
import com.melvano.matki.played;
import com.melvano.matki.transactions;

public class ShrianderharrufActivity extends AppCompatActivity {
    public Button bcross;
    public Button bjodi;
    public Button bharraf;
    public Button bbethistory;
    public Button bhistory;
    public Button bander;
    public Button bbahar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shrianderharruf);
        // Every id must exist in activity_shrianderharruf; if one is missing, findViewById returns
        // null and the setOnClickListener call below throws.
        bcross = findViewById(R.id.crossbutton);
        bjodi = findViewById(R.id.jodibutton);
        bharraf = findViewById(R.id.harrafbutton);
        bbethistory = findViewById(R.id.bethistorybutton);
        bhistory = findViewById(R.id.historybutton);
        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);
        // Each listener only forwards to a named method, so a destination is changed by editing
        // that method, not onCreate.
        bcross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betcrossActivity();
            }
        });
        bjodi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betjodiActivity();
            }
        });
        bharraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betharrafActivity();
            }
        });
        bbethistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bethistoryActivity();
            }
        });
        bhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historysActivity();
            }
        });
        bander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anderActivity();
            }
        });
        bbahar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baharActivity();
            }
        });
    }

    /**
     * setFlags replaces any flags already on the intent, leaving NEW_TASK as the only one.
     */
    public void betjodiActivity() {
        Intent intent = new Intent(this, ShrijodiActivity.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts this same class again, with the same two extras as the jodi entry.
     */
    public void betharrafActivity() {
        Intent intent = new Intent(this, ShrianderharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Pushes played onto the current back stack, with no extras or flags.
     */
    public void bethistoryActivity() {
        Intent intent = new Intent(this, played.class);
        startActivity(intent);
    }

    /**
     * Starts transactions the same plain way as bet history.
     */
    public void historysActivity() {
        Intent intent = new Intent(this, transactions.class);
        startActivity(intent);
    }

    /**
     * Same intent as betharrafActivity: this class, game=jodi, market=Shri.
     */
    public void anderActivity() {
        Intent intent = new Intent(this, ShrianderharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Switches to ShribaharharrufActivity, passing the same extras.
     */
    public void baharActivity() {
        Intent intent = new Intent(this, ShribaharharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Hands crossing the game and market extras, with NEW_TASK as the only flag.
     */
    public void betcrossActivity() {
        Intent intent = new Intent(this, crossing.class).putExtra("game", "jodi").putExtra("market", "Shri").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
