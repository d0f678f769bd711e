/*
 * Delhi jodi menu: onCreate fills a list with the ten digit strings "0" to "9" and sets game to
 * "single". It then binds five buttons to methods that each start another screen. The cross and
 * harraf buttons pass "game"="single" and "market"="Delhi" with FLAG_ACTIVITY_NEW_TASK, and the
 * jodi button restarts this screen with "game"="jodi". The two history buttons start their screens
 * with no extras. The inflated layout is activity_dubaijodi, so all five button ids must exist in
 * it.
 */
package com.melvano.matki.delhi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.melvano.matki.R;
import com.melvano.matki.crossing;
import com.melvano.matki.played;
import com.melvano.matki.transactions;

import java.util.ArrayList;

public class DelhijodiActivity extends AppCompatActivity {
    public Button bcross,bjodi,bharraf,bbethistory,bhistory;
    /**
     * Raw ArrayList filled by single() during onCreate, so it holds ten entries once onCreate has
     * run.
     */
    public ArrayList number = new ArrayList();
    public String game;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubaijodi);

        // Assigned before single() and before any button is wired, so the field is set by the time
        // a click can happen.
        game = "single";
        single();
        bcross=findViewById(R.id.crossbutton);

        bjodi=findViewById(R.id.jodibutton);
        bharraf=findViewById(R.id.harrafbutton);
        bbethistory=findViewById(R.id.bethistorybutton);
        bhistory=findViewById(R.id.historybutton);

        bcross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                betcrossActivity();
            }
        });

        bjodi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                betjodiActivity();
            }
        });

        bharraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                betharrafActivity();
            }
        });
        bbethistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bethistoryActivity();
            }
        });
        bhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historysActivity();
            }
        });
    }

    /**
     * Starts a new instance of this same screen with game "jodi" and market "Delhi".
     */
    public void betjodiActivity() {
        Intent intent = new Intent(this,DelhijodiActivity.class);
        intent.putExtra("game","jodi");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void betcrossActivity() {
        Intent intent = new Intent(this, crossing.class);
        intent.putExtra("game","single");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Passes "single" as the game to the ander/harraf screen, where the bahar menu passes "jodi"
     * for the same target.
     */
    public void betharrafActivity() {
        Intent intent = new Intent(this, DelhianderharrufActivity.class);
        intent.putExtra("game","single");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    public void bethistoryActivity() {
        Intent intent = new Intent(this,played.class);

        startActivity(intent);
    }
    public void historysActivity() {
        Intent intent = new Intent(this,transactions.class);

        startActivity(intent);
    }
    /**
     * Appends "0" through "9" in order; calling it again would add a second set instead of
     * resetting the list.
     */
    public void single(){
        number.add("0");
        number.add("1");
        number.add("2");
        number.add("3");
        number.add("4");
        number.add("5");
        number.add("6");
        number.add("7");
        number.add("8");
        number.add("9");
    }
}
