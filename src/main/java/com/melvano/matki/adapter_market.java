/*
 * Extends the Delhi market list adapter and keeps its row binding, but for open rows it replaces
 * the click target according to the game type. A closed row keeps whatever the parent bound.
 * Because jodi, ander and bahar are fields, a subclass can point them at other screens without
 * rewriting the switch.
 */
package com.melvano.matki;

import android.content.Context;
import android.content.Intent;

import com.melvano.matki.bettings.BettinganderActivity;
import com.melvano.matki.bettings.BettingbaharActivity;
import com.melvano.matki.delhi.adapter_market_delhi;

import java.util.ArrayList;

/**
 * The Dubai sibling of adapter_market_delhi: same rows and closed-market toast, but an open row
 * opens the jodi, ander and bahar screens named below (shri.adapter_market_shri names its own).
 */
public class adapter_market extends adapter_market_delhi {

    public Class jodi = betting.class, ander = BettinganderActivity.class, bahar = BettingbaharActivity.class;

    public adapter_market(Context context, String game, ArrayList numresult, ArrayList name, ArrayList is_open, ArrayList time, ArrayList numbers) {
        super(context, game, numresult, name, is_open, time, numbers);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Only the value "1" counts as open. Any other value returns before the listener is
        // replaced.
        if (!is_open.get(position).equals("1")) return;
        // Replaces the click listener the Delhi adapter gave the open row.
        holder.layout.setOnClickListener(v -> {
            Class screen;
            // "single" goes to ander and "triplepatti" to bahar, and the two sangam games and
            // crossing go to their own screens. Every other game name, such as "jodi", falls to
            // the jodi screen.
            switch (game) {
                case "single":
                    screen = ander;
                    break;
                case "triplepatti":
                    screen = bahar;
                    break;
                case "halfsangam":
                    screen = halfsangam.class;
                    break;
                case "fullsangam":
                    screen = fullsangam.class;
                    break;
                case "crossing":
                    screen = crossing.class;
                    break;
                default:
                    screen = jodi;
                    break;
            }
            Intent intent = new Intent(context, screen);
            // Spaces become underscores, so "Day Bazar" is passed as "Day_Bazar"; crossing and its
            // subclasses show and post this form.
            intent.putExtra("market", name.get(position).toString().replace(" ", "_"));
            intent.putExtra("list", numbers);
            intent.putExtra("game", game);
            // NEW_TASK is needed because context may be a non-activity context, and starting an
            // activity from one requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }
}
