package com.melvano.matki;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Five parallel lists, read by the same position. Every list must hold at least as many entries as
 * dateTimeList, because only that list sets the row count.
 */
public class adapterplayed extends RecyclerView.Adapter<adapterplayed.ViewHolder> {

    public Context context;
    public ArrayList dateTimeList; // Combined date and time
    public ArrayList bazarList;
    public ArrayList amountList;
    public ArrayList betList;
    public ArrayList statusList;

    public adapterplayed(Context context, ArrayList dateTimeList, ArrayList bazarList, ArrayList amountList, ArrayList betList, ArrayList statusList) {
        this.context = context;
        this.dateTimeList = dateTimeList;
        this.bazarList = bazarList;
        this.amountList = amountList;
        this.betList = betList;
        this.statusList = statusList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_played, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Separate the date and time from dateTimeList
        String dateTime = (String) dateTimeList.get(position);
        // Splits on single spaces. For "d t", the date is "d" and the time is "t". Anything after
        // the second part is dropped.
        String[] dateTimeParts = dateTime.split(" ");

        // Check if dateTimeParts contains both date and time
        if (dateTimeParts.length >= 2) {
            holder.date.setText(dateTimeParts[0]); // Set date part
            holder.time.setText(dateTimeParts[1]); // Set time part
        } else {
            // Fallback in case the format is incorrect
            holder.date.setText(dateTime);
            // Rows are recycled, so the time is cleared here. Otherwise a row could keep the
            // previous row's time.
            holder.time.setText("");
        }

        // Set other fields
        holder.bazar.setText((CharSequence) bazarList.get(position));
        holder.amount.setText((CharSequence) amountList.get(position));
        holder.bet.setText((CharSequence) betList.get(position));

        // Set the "statuswinloss" text and color based on its value
        String status = (String) statusList.get(position);
        holder.statuswinloss.setText(status);

        // Set color based on the value of "statuswinloss"
        if (status.equalsIgnoreCase("Win")) {
            holder.statuswinloss.setTextColor(Color.parseColor("#388E3C")); // Green for "Win"
        } else if (status.equalsIgnoreCase("Loss")) {
            holder.statuswinloss.setTextColor(Color.parseColor("#D32F2F")); // Red for "Loss"
        } else {
            // Resets the colour on recycled rows. Otherwise a plain status could keep the green or
            // red of an earlier row.
            holder.statuswinloss.setTextColor(Color.BLACK); // Default color for other values
        }
    }


    @Override
    public int getItemCount() {
        // The count comes from dateTimeList alone.
        return dateTimeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date, time, bazar, amount, bet, statuswinloss;
        public CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            bazar = itemView.findViewById(R.id.bazar);
            amount = itemView.findViewById(R.id.amount);
            bet = itemView.findViewById(R.id.bet);
            statuswinloss = itemView.findViewById(R.id.statuswinloss);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Refills the lists the adapter already holds rather than swapping references. Any caller list
     * passed to the constructor is cleared and refilled too. Clearing must run before addAll, or
     * the new rows would be appended to the old ones.
     */
    public void updateData(ArrayList dateTimeList, ArrayList bazarList, ArrayList amountList, ArrayList betList, ArrayList statusList) {
        // Clear existing data
        this.dateTimeList.clear();
        this.bazarList.clear();
        this.amountList.clear();
        this.betList.clear();
        this.statusList.clear();

        // Add new data
        this.dateTimeList.addAll(dateTimeList);
        this.bazarList.addAll(bazarList);
        this.amountList.addAll(amountList);
        this.betList.addAll(betList);
        this.statusList.addAll(statusList);

        // Notify the adapter that the data has changed
        notifyDataSetChanged();
    }

}
