package com.melvano.matki.gamehistory;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Each row is spread across five parallel lists, so index i in every list describes the same
 * entry. All five must stay the same length and in the same order.
 */
public class GameHistoryAdapter extends RecyclerView.Adapter<GameHistoryAdapter.ViewHolder> {

    public Context context;
    public ArrayList dateTimeList;
    public ArrayList bazarList;
    public ArrayList amountList;
    public ArrayList betList;
    public ArrayList statusList;
    public OnItemClickListener listener;

    // Interface for handling item click events
    public interface OnItemClickListener {
        void onItemClick(int position, String bet, String bazar, String date, double amount);
    }

    // Method to set the listener from the outside (fragment or activity)
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // Constructor
    public GameHistoryAdapter(Context context, ArrayList dateTimeList,
                              ArrayList bazarList, ArrayList amountList,
                              ArrayList betList, ArrayList statusList) {
        this.context = context;
        this.dateTimeList = dateTimeList;
        this.bazarList = bazarList;
        this.amountList = amountList;
        this.betList = betList;
        this.statusList = statusList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_played, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Extract the date part from the date and time string
        String date = (String) dateTimeList.get(position);
        // Keeps only the text before the first space, e.g. "12-05 10:30" becomes "12-05". If there
        // is no space, the whole string is kept.
        String extractedDate = date.split(" ")[0];  // Extract only the date part
        // Set data to the UI elements
        String bet = (String) betList.get(position);
        String bazar = (String) bazarList.get(position);
        holder.date.setText(extractedDate);
        holder.bazar.setText(bazar);
        holder.bet.setText(bet);

        // Shows the sum over every entry with the same bet, bazar and date, not only this row's
        // amount. For example, two matching entries of "10" and "15.5" display 25.5.
        double totalAmount = calculateTotalForBet(bet, bazar, extractedDate);
        holder.amount.setText(String.valueOf(totalAmount));

        // Get consistent status for the bet
        String consistentStatus = getConsistentStatus(bet, bazar, extractedDate);
        holder.statuswinloss.setText(consistentStatus);

        // Set color based on status
        if (consistentStatus.equalsIgnoreCase("Win")) {
            holder.statuswinloss.setTextColor(Color.parseColor("#388E3C")); // Green for win
        } else if (consistentStatus.equalsIgnoreCase("Loss")) {
            holder.statuswinloss.setTextColor(Color.parseColor("#D32F2F")); // Red for loss
        } else {
            holder.statuswinloss.setTextColor(Color.parseColor("#FFA500")); // Orange for any other status
        }

        // Handle item click
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the position from bind time and the summed total, not
                    // this row's own amount.
                    listener.onItemClick(position, bet, bazar, extractedDate, totalAmount);
                }
            }
        });
    }

    // Calculate total for a bet based on date and bazar
    public final double calculateTotalForBet(String bet, String bazar, String extractedDate) {
        double total = 0.0;
        for (int i = 0; i < betList.size(); i++) {
            if (((String) betList.get(i)).equals(bet) &&
                    ((String) bazarList.get(i)).equals(bazar) &&
                    ((String) dateTimeList.get(i)).startsWith(extractedDate)) {
                try {
                    total += Double.parseDouble((String) amountList.get(i)); // Parse the amount string as a double
                } catch (NumberFormatException e) {
                    // An amount that does not parse adds nothing, and the loop carries on.
                    e.printStackTrace(); // Handle the exception if the string is not a valid number
                }
            }
        }
        return total;
    }

    // Get consistent status for the bet
    public final String getConsistentStatus(String bet, String bazar, String extractedDate) {
        Set<String> statuses = new HashSet<>();
        for (int i = 0; i < betList.size(); i++) {
            if (((String) betList.get(i)).equals(bet) &&
                    ((String) bazarList.get(i)).equals(bazar) &&
                    ((String) dateTimeList.get(i)).startsWith(extractedDate)) {
                statuses.add((String) statusList.get(i));
            }
        }

        // Exactly one distinct status is shown as is; two or more give "Mixed". Statuses are
        // compared case-sensitively, so "Win" and "win" count as two. A bound row always matches
        // itself, so the set is not empty for it.
        return statuses.size() == 1 ? statuses.iterator().next() : "Mixed"; // Return "Mixed" if the status is inconsistent
    }

    @Override
    public int getItemCount() {
        // The row count follows dateTimeList, so the other lists must be at least this long.
        return dateTimeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date, bazar, amount, bet, statuswinloss;
        public CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            bazar = itemView.findViewById(R.id.bazar);
            amount = itemView.findViewById(R.id.amount);
            bet = itemView.findViewById(R.id.bet);
            statuswinloss = itemView.findViewById(R.id.statuswinloss);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Contents are replaced in place, keeping the adapter's list references. All five lists are
     * refilled in one call so their indices stay aligned, and then every row is redrawn.
     */
    public void updateData(ArrayList dateTime, ArrayList bazar, ArrayList amount, ArrayList bet, ArrayList status) {
        // Clear the previous data
        dateTimeList.clear();
        bazarList.clear();
        amountList.clear();
        betList.clear();
        statusList.clear();

        // Add new data to the lists
        dateTimeList.addAll(dateTime);
        bazarList.addAll(bazar);
        amountList.addAll(amount);
        betList.addAll(bet);
        statusList.addAll(status);

        // Notify the adapter that the data has changed
        notifyDataSetChanged();
    }
}
