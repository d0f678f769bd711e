/*
 * Shows the Dubai jodi menu with five buttons, and onCreate wires each button to a method that
 * starts one screen. Jodi reopens this class, Cross opens crossing and Harraf opens
 * DubaibaharharrufActivity, all with game "jodi", market "Dubai" and FLAG_ACTIVITY_NEW_TASK. The
 * two history buttons open played and transactions with no extras.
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

public class DubaijodiActivity extends AppCompatActivity {

    // creating button variables
    public Button bcross;
    public Button bjodi;
    public Button bharraf, bbethistory, bhistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout has to hold all five ids looked up below. There are no Ander or Bahar
        // buttons here.
        setContentView(R.layout.activity_dubaijodi);

        bcross = findViewById(R.id.crossbutton);
        bjodi = findViewById(R.id.jodibutton);
        bharraf = findViewById(R.id.harrafbutton);
        bbethistory = findViewById(R.id.bethistorybutton);
        bhistory = findViewById(R.id.historybutton);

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

    }

    public void betjodiActivity() {
        // Targets this same class, so the Jodi button starts this screen again with the same
        // extras.
        startActivity(new Intent(this, DubaijodiActivity.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    public void betcrossActivity() {
        startActivity(new Intent(this, crossing.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void betharrafActivity() {
        // Harraf here goes to the Bahar screen, while the Ander and Bahar screens send their
        // Harraf button to the Ander screen.
        startActivity(new Intent(this, DubaibaharharrufActivity.class).putExtra("game", "jodi").putExtra("market", "Dubai").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bethistoryActivity() {
        // Opens played with no extras or flags, so it starts on top of this screen.
        Intent intent = new Intent(this, played.class);

        startActivity(intent);
    }

    public void historysActivity() {
        // Like the bet history button, this passes nothing to transactions.
        Intent intent = new Intent(this, transactions.class);

        startActivity(intent);
    }
}
