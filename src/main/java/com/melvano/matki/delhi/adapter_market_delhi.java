/*
 * RecyclerView adapter for the Delhi market list. The caller passes parallel lists in which index
 * i of numresult, name, is_open and time describes one market, plus a numbers list of bet choices
 * that is handed through unchanged. onBindViewHolder writes the texts and colours the row green
 * when is_open holds "1" and red otherwise. For open rows it starts a betting screen chosen by
 * game, carrying the market name, the numbers list and the game. getItemCount follows name alone,
 * and numresult and time are bounds-checked against it.
 */
package com.melvano.matki.delhi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.R;
import com.melvano.matki.bettings.BettinganderdelhiActivity;
import com.melvano.matki.bettings.BettingbahardelhiActivity;
import com.melvano.matki.bettings.Bettingdelhi;
import com.melvano.matki.crossing;
import com.melvano.matki.fullsangam;
import com.melvano.matki.halfsangam;

import java.util.ArrayList;

public class adapter_market_delhi extends RecyclerView.Adapter<adapter_market_delhi.ViewHolder>  {

    public Context context;
    public String game;
    public ArrayList name = new ArrayList<>();
    public ArrayList numresult = new ArrayList<>();
    public ArrayList is_open = new ArrayList<>();
    public ArrayList time = new ArrayList<>();
    public ArrayList numbers = new ArrayList<>();


    /**
     * Stores the list references as given, so changes the caller later makes to those lists appear
     * on the next bind; the field initialisers are replaced here.
     */
    public adapter_market_delhi(Context context, String game, ArrayList numresult, ArrayList name, ArrayList is_open, ArrayList time, ArrayList numbers){
        this.context = context ;
        this.game = game ;
        this.name = name ;
        this.is_open = is_open ;
        this.time = time ;
        this.numbers = numbers ;
        this.numresult = numresult;
    }

    /**
     * Caches the four views of one row so that binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name ;
        public TextView numresult ;
        public RelativeLayout layout ;
        public TextView time ;

        public ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            numresult = view.findViewById(R.id.numresult);
            name = view.findViewById(R.id.name);
            time = view.findViewById(R.id.time);
        }
    }

    @Override
    public adapter_market_delhi.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.marketlayoutforbazar, parent, false);
        adapter_market_delhi.ViewHolder vh = new adapter_market_delhi.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final adapter_market_delhi.ViewHolder holder, final int position) {
        // A position past the end of numresult, or a null entry, shows "N/A" instead of reaching
        // the cast.
        if(position < numresult.size() && numresult.get(position) != null) {
            holder.numresult.setText((CharSequence) numresult.get(position));
        } else {
            holder.numresult.setText("N/A");
        }

        if(position < name.size()) {
            holder.name.setText((CharSequence) name.get(position));
        }

        // When time is shorter than name, the row shows "-" in place of a close time.
        if(position < time.size()) {
            holder.time.setText((CharSequence) time.get(position));
        } else {
            holder.time.setText("-");
        }

        // Only the exact string "1" counts as open, and any other value takes the closed branch.
        if(is_open.get(position).equals("1")) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.md_green_800));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent ;
                    // Example: game "triplepatti" opens BettingbahardelhiActivity, while "jodi"
                    // matches no case and falls through to Bettingdelhi. A null game throws here,
                    // because a switch on a String calls hashCode.
                    switch (game) {
                        case "single" :
                            intent = new Intent(context, BettinganderdelhiActivity.class);
                            break ;
                        case "triplepatti" :
                            intent = new Intent(context, BettingbahardelhiActivity.class);
                            break ;
                        case "halfsangam" :
                            intent = new Intent(context, halfsangam.class);
                            break ;
                        case "fullsangam" :
                            intent = new Intent(context, fullsangam.class);
                            break ;
                        case "crossing" :
                            intent = new Intent(context, crossing.class);
                            break ;
                        default :
                            intent = new Intent(context, Bettingdelhi.class);
                            break;
                    }
                    // Spaces become underscores, so a market named "Old Delhi" is sent as
                    // "Old_Delhi".
                    intent.putExtra("market", name.get(position).toString().replace(" ", "_"));
                    // The whole numbers list is sent as a Serializable extra, since ArrayList
                    // matches that putExtra overload.
                    intent.putExtra("list", numbers);
                    intent.putExtra("game", game);
                    // NEW_TASK lets the stored context start the screen even when it is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.md_red_600));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Market is closed for betting", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Holders that scroll off screen are discarded rather than rebound, so a colour or click
        // listener set for one market never carries over to another position.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        // The row count comes from name alone.
        return name.size();
    }
}
