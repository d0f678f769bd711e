/*
 * Drives the bet-entry RecyclerView. Each ViewHolder is its own TextWatcher: it writes what is
 * typed into amounts at its adapter position, then calls changed() so the host recomputes its
 * total. amounts is sized once in the constructor to match numbers, and getAmounts hands it to the
 * host to read at submit.
 */
package com.melvano.matki;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.bettings.BettinganderActivity;
import com.melvano.matki.bettings.BettingbaharActivity;

import java.util.ArrayList;

/**
 * Bet grid: one cell per number with an amount field. The typed amounts live in amounts, index i
 * for numbers.get(i) ("" when empty), not in the recycled views. The bettings.adapter_betting_*
 * classes are this adapter for other hosts and only override changed().
 */
public class adapterbetting extends RecyclerView.Adapter<adapterbetting.ViewHolder> {

    public Context context;
    public ArrayList<String> numbers;
    public ArrayList<String> amounts = new ArrayList<>();

    public adapterbetting(Context context, ArrayList<String> numbers) {
        this.context = context;
        this.numbers = numbers;
        // One empty entry per number, so amounts.set in the watcher always finds a slot. The list
        // is not resized afterwards.
        for (int i = 0; i < numbers.size(); i++) amounts.add("");
    }

    /**
     * Returns the live list, not a copy, so the host sees every edit without asking again.
     */
    public ArrayList<String> getAmounts() {
        return amounts;
    }

    /** Runs after every edit so the host can show the live total. */
    public void changed() {
        // Only the first matching host type is told. Any other context gets no total update.
        if (context instanceof betting) ((betting) context).updateTotal();
        else if (context instanceof BettinganderActivity) ((BettinganderActivity) context).updateTotal();
        else if (context instanceof BettingbaharActivity) ((BettingbaharActivity) context).updateTotal();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        public TextView number;
        public EditText amount;

        public ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.number);
            amount = view.findViewById(R.id.amount);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The position is read at each edit because a recycled holder can be serving a
            // different row than when it was created.
            int position = getBindingAdapterPosition();
            // NO_POSITION occurs while the holder has no current row. The edit is then dropped
            // instead of being written to index -1.
            if (position == RecyclerView.NO_POSITION) return;
            amounts.set(position, s.toString());
            changed();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_betting, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.number.setText(numbers.get(position));
        // The watcher is off while the stored amount is put back, so re-binding changes nothing.
        holder.amount.removeTextChangedListener(holder);
        holder.amount.setText(amounts.get(position));
        holder.amount.addTextChangedListener(holder);
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }
}
