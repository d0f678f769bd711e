/*
 * Matches DubaianderharrufActivity line for line: it inflates the same activity_dubaianderharruf
 * layout, wires the same seven buttons, and its methods start the same targets with the same
 * extras. Betting targets get game "jodi", market "Dubai" and FLAG_ACTIVITY_NEW_TASK, while the
 * history buttons open played and transactions with no extras. Because Bahar points back to this
 * class, tapping it here reopens this screen.
 */
package com.melvano.matki.dubai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.matki.R;
import com.melvano.matki.crossing;
import com.melvano.matki.played;
import com.melvano.matki.transactions;

public class DubaibaharharrufActivity extends AppCompatActivity {

    // creating button variables
    public Button bcross;
    public Button bjodi;
    public Button bharraf, bbethistory, bhistory, bander, bbahar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the Ander screen's layout, so both screens look the same and need the same seven
        // ids to avoid a null listener call.
        setContentView(R.layout.activity_dubaianderharruf);


        bcross = findViewById(R.id.crossbutton);
        bjodi = findViewById(R.id.jodibutton);
        bharraf = findViewById(R.id.harrafbutton);
        bbethistory = findViewById(R.id.bethistorybutton);
        bhistory = findViewById(R.id.historybutton);
        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);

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

    public void betjodiActivity() {
        // Jodi leads to DubaijodiActivity with the Dubai market extra.
        startActivity(new Intent(this, DubaijodiActivity.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void betharrafActivity() {
        // Harraf leads to the Ander screen rather than back to this one.
        startActivity(new Intent(this, DubaianderharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bethistoryActivity() {
        // Opens played with no extras or flags, on top of this screen.
        Intent intent = new Intent(this, played.class);

        startActivity(intent);
    }

    public void historysActivity() {
        Intent intent = new Intent(this, transactions.class);

        startActivity(intent);
    }

    public void anderActivity() {
        // Same target and extras as betharrafActivity, so Harraf and Ander build identical intents
        // here too.
        startActivity(new Intent(this, DubaianderharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void baharActivity() {
        // Targets this same class, so tapping Bahar here starts this screen again with the same
        // extras.
        startActivity(new Intent(this, DubaibaharharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void betcrossActivity() {
        // The crossing screen gets game "jodi" like every other betting button in this class.
        startActivity(new Intent(this, crossing.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
