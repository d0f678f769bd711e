/*
 * Binds one row per market into a RecyclerView, reading parallel lists that share the same index
 * for result, name, open flag and close time. Open markets are coloured green and, when tapped,
 * start a betting screen chosen by the game string, passing along the market name, the number list
 * and the game. Closed markets are coloured red and only show a toast when tapped.
 */
package com.melvano.matki.sitara;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.R;
import com.melvano.matki.bettings.BettingSitaraActivity;
import com.melvano.matki.bettings.BettingSitaraAnderActivity;
import com.melvano.matki.bettings.BettingSitaraBaharActivity;
import com.melvano.matki.crossing;
import com.melvano.matki.fullsangam;
import com.melvano.matki.halfsangam;

import java.util.ArrayList;

public class adapter_market_sitara extends RecyclerView.Adapter<adapter_market_sitara.ViewHolder>{
public ArrayList name=new ArrayList();
    public ArrayList numresult=new ArrayList();
public ArrayList is_open=new ArrayList();
public ArrayList time=new ArrayList();
public ArrayList numbers = new ArrayList();

public String game;


    public Context context;

    /**
     * Keeps the given lists as they are, so their order must match the market order and each index
     * must refer to the same market.
     */
    public adapter_market_sitara(Context context,String game,ArrayList numresult,ArrayList  name,ArrayList is_open,ArrayList time, ArrayList  number){
        this.context=context;
        this.game=game;
        this.name=name;
        this.is_open=is_open;
        this.time=time;
        this.numbers=number;
        this.numresult=numresult;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
   View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.marketlayoutforbazar,parent,false);

       return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // A missing or null result shows "N/A" instead of leaving whatever text the view held
        // before.
        if(position<numresult.size() && numresult.get(position)!=null){

            holder.numresult.setText((String) numresult.get(position));
        }else{
            holder.numresult.setText("N/A");
        }

        if(position<name.size()){

            holder.name.setText((String) name.get(position));
        }

        // A missing close time shows "-".
        if(position<time.size()) {


            holder.time.setText((String) time.get(position));
        }else{
            holder.time.setText("-");
        }

          // Only the exact string "1" counts as open; any other value takes the closed branch.
          if(is_open.get(position).equals("1")){
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.md_green_800));
              //set clicklistener
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                     @Override
                         public void onClick(View v) {
                             Intent i;

                         // "single" and "triplepatti" go to their own betting screens,
                         // "halfsangam", "fullsangam" and "crossing" go to theirs, and any other
                         // game goes to BettingSitaraActivity.
                         switch (game) {
                             case "halfsangam":
                                 i = new Intent(context, halfsangam.class);

                             break;
                         case "fullsangam":
                             i = new Intent(context, fullsangam.class);
                             break;
                         case "crossing":
                             i = new Intent(context, crossing.class);
                             break;
                             case "single":
                                 i=new Intent(context, BettingSitaraAnderActivity.class);
                                 break;
                             case "triplepatti":
                                 i=new Intent(context, BettingSitaraBaharActivity.class);
                                 break;

                         default:
                             i = new Intent(context, BettingSitaraActivity.class);
                             break;
                     }
                     // Spaces in the market name become underscores, e.g. "Day Market" is sent as
                     // "Day_Market".
                     i.putExtra("market",((String) name.get(position)).replace(" ","_"));
                     i.putExtra("list", numbers);
                            i.putExtra("game", game);
                     // context is typed only as Context, and starting an activity from a
                     // non-Activity context requires the new-task flag.
                     i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(i);
                     }
                    });
                }else {
                holder.layout.setBackgroundColor(context.getResources().getColor(R.color.md_red_600));
              holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "Market is closed for betting", Toast.LENGTH_SHORT).show();


                    }
                });
            }

      // Marking the holder non-recyclable stops one row's colour and click listener from being
      // reused at another position.
      holder.setIsRecyclable(false);


    }

    @Override
    public int getItemCount() {
        // The row count follows the name list, so the other lists are read at positions 0 to
        // name.size() - 1.
        return name.size();
    }

/**
 * Caches the row's layout and its three text views, which are looked up once when the row is
 * inflated.
 */
public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView numresult,time,name;
        public RelativeLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            layout=itemView.findViewById(R.id.layout);
            time=itemView.findViewById(R.id.time);

            numresult=itemView.findViewById(R.id.numresult);

            name=itemView.findViewById(R.id.name);

        }
    }
}
