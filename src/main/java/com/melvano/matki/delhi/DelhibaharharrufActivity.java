/*
 * Menu screen for the Delhi market: onCreate looks up seven buttons and wires each one to a method
 * that builds an Intent and starts another screen. Five of those methods tag the Intent with a
 * "game" extra of "jodi" and a "market" extra of "Delhi" and set FLAG_ACTIVITY_NEW_TASK. The two
 * history methods start their screens with no extras. The button fields are written once in
 * onCreate and read only there.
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

public class DelhibaharharrufActivity extends AppCompatActivity {

    /**
     * Every id looked up below must exist in activity_delhibaharharruf; otherwise findViewById
     * returns null and the setOnClickListener call that follows throws.
     */
    public Button bcross,bjodi,bharraf,bbethistory,bhistory,bander,bbahar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delhibaharharruf);

        bcross=findViewById(R.id.crossbutton);

        bjodi=findViewById(R.id.jodibutton);
        bharraf=findViewById(R.id.harrafbutton);
        bbethistory=findViewById(R.id.bethistorybutton);
        bhistory=findViewById(R.id.historybutton);
        bander=findViewById(R.id.ander);
        bbahar=findViewById(R.id.bahar);
        // The listeners hold no logic of their own, and each one delegates to the method of the
        // matching name below.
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
        bander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                anderActivity();
            }
        });
        bbahar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baharActivity();
            }
        });
    }

    public void betjodiActivity() {
        Intent intent = new Intent(this,DelhijodiActivity.class);
        intent.putExtra("game","jodi");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts the same screen with the same extras as anderActivity, so the harraf and ander
     * buttons lead to one destination.
     */
    public void betharrafActivity() {
        Intent intent = new Intent(this, DelhianderharrufActivity.class);
        intent.putExtra("game","jodi");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Opens the played screen without extras, so that screen cannot learn the market or game from
     * this Intent.
     */
    public void bethistoryActivity() {
        Intent intent = new Intent(this,played.class);

        startActivity(intent);
    }
    public void historysActivity() {
        Intent intent = new Intent(this,transactions.class);

        startActivity(intent);
    }

    public void anderActivity() {
        Intent intent = new Intent(this, DelhianderharrufActivity.class);
        intent.putExtra("game","jodi");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Targets this same class, so tapping bahar starts a fresh copy of this menu rather than a
     * different screen.
     */
    public void baharActivity() {

        Intent intent = new Intent(this, DelhibaharharrufActivity.class);
        intent.putExtra("game","jodi");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sends "jodi" as the game, while the jodi menu's cross button sends "single" to the same
     * target class.
     */
    public void betcrossActivity() {
        Intent intent = new Intent(this,crossing.class);
        intent.putExtra("game","jodi");
        intent.putExtra("market","Delhi");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
