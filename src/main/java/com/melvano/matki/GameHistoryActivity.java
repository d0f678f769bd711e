/*
 * Fetches the stored user's bet history, keeps it in five parallel lists and lets the user narrow
 * the shown rows to one bazar through a spinner. onCreate binds views, installs an empty
 * GameHistoryAdapter and calls apicall; the response refills the lists and the spinner, and each
 * spinner selection sends a copied subset from filterDataByBazar to the adapter. Tapping a row
 * opens showBetDetailsDialog, which scans the same lists for every bet sharing that row's number,
 * bazar and date. Entry i of every list must describe the same bet.
 */
package com.melvano.matki;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.gamehistory.GameHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHistoryActivity extends AppCompatActivity {

    public GameHistoryAdapter rc;
    public RecyclerView recyclerview;
    /**
     * dateTime, bazar, amount, bet and statusList are parallel: they are cleared together and
     * appended together once per row in apicall, so any index is valid in all five.
     */
    public ArrayList dateTime = new ArrayList();
    public ArrayList bazar = new ArrayList();
    public ArrayList amount = new ArrayList();
    public ArrayList bet = new ArrayList();
    public ArrayList statusList = new ArrayList();
    public ArrayList allBazars = new ArrayList(); // Spinner entries: "All Games" followed by distinct bazar names
    public Spinner bazarSpinner;
    public ViewDialog progressDialog;
    /**
     * Built in onCreate before apicall runs, so the request always has its target.
     */
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);

        initView();
        url = constant.prefix + getString(R.string.gamesbethistory);
        findViewById(R.id.back).setOnClickListener(view -> finish());

        // The adapter starts empty; rows first appear when the spinner reports its initial
        // selection and filterDataByBazar runs.
        rc = new GameHistoryAdapter(this, new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList());
        recyclerview.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerview.setAdapter(rc);

        // The total comes from the adapter's callback and is shown as is; the dialog does not
        // recompute it from the lists.
        rc.setOnItemClickListener((position, betNumber, bazarName, date, totalAmount) -> {
            showBetDetailsDialog(betNumber, bazarName, date, totalAmount);
        });

        apicall();
    }

    public final void showBetDetailsDialog(String betNumber, String bazarName, String date, double totalAmount) {
        ArrayList<String> betDetails = new ArrayList<>();
        for (int i = 0; i < bet.size(); i++) {
            // A row matches when number and bazar are equal and its created_at starts with the
            // date from the adapter, so every bet on that number, bazar and day is listed.
            if (((String) bet.get(i)).equals(betNumber) &&
                    ((String) bazar.get(i)).equals(bazarName) &&
                    ((String) dateTime.get(i)).startsWith(date)) {
                // The time is the second space-separated token of created_at, so a value of the
                // form "day 10:30:00" yields 10:30:00.
                String time = ((String)dateTime.get(i)).split(" ")[1];
                // Each line reads bullet, time, amount and the status in brackets.
                String detail = "\u2022 " + time + " - " + amount.get(i) + " (" + statusList.get(i) + ")";
                betDetails.add(detail);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(bazarName + " - " + betNumber + "\n" + date);

        // No parent is passed because the dialog supplies the container once setView attaches this
        // layout.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bet_details, null);
        TextView tvTotal = dialogView.findViewById(R.id.tvTotal);
        RecyclerView rvDetails = dialogView.findViewById(R.id.rvDetails);

        tvTotal.setText("Total: " + totalAmount);
        rvDetails.setLayoutManager(new LinearLayoutManager(this));
        BetDetailsAdapter adapter = new BetDetailsAdapter(betDetails);
        rvDetails.setAdapter(adapter);

        builder.setView(dialogView);
        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a progress dialog, posts the stored mobile number and, on success, rebuilds the lists,
     * the spinner entries and the spinner listener from scratch.
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // The progress dialog is hidden before parsing, so it closes even when the
                    // JSON turns out to be malformed.
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Clear previous data
                        dateTime.clear();
                        bazar.clear();
                        amount.clear();
                        bet.clear();
                        statusList.clear();
                        allBazars.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            String createdAt = obj.getString("created_at");
                            // Underscores become spaces, for example main_bazar becomes main
                            // bazar; the spinner, the filter and the dialog all compare this
                            // spaced form.
                            String bazarName = obj.getString("bazar").replace("_", " ");

                            dateTime.add(createdAt);
                            amount.add(obj.getString("amount"));
                            bazar.add(bazarName);
                            bet.add(obj.getString("number"));
                            statusList.add(obj.getString("status"));

                            allBazars.add(bazarName); // Save full bazar name
                        }

                        // Remove duplicates using LinkedHashSet
                        Set<String> uniqueBazars = new LinkedHashSet<>(allBazars);
                        // The set keeps first-seen order, so rows from bazars A, B, A give spinner
                        // entries All Games, A, B.
                        allBazars.clear();
                        allBazars.add("All Games");
                        allBazars.addAll(uniqueBazars);

                        // Set Spinner
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allBazars);
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        bazarSpinner.setAdapter(spinnerAdapter);

                        // After a new adapter is set the Spinner reports its initial selection,
                        // position 0 (All Games), so the full history is shown without user
                        // action.
                        bazarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String selectedBazar = (String) allBazars.get(position);
                                filterDataByBazar(selectedBazar);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });

                    } catch (JSONException e) {
                        // On a parse failure the lists keep whatever was read before the error and
                        // the spinner keeps its previous adapter.
                        e.printStackTrace();
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The number is read from the shared preferences file named by constant.prefs;
                // null is the default when none is stored.
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", null));
                return params;
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Fresh lists are built every time, so the adapter never holds the master lists that apicall
     * clears and refills.
     */
    public final void filterDataByBazar(String selectedBazar) {
        ArrayList<String> filteredDateTime = new ArrayList<>();
        ArrayList<String> filteredBazar = new ArrayList<>();
        ArrayList<String> filteredAmount = new ArrayList<>();
        ArrayList<String> filteredBet = new ArrayList<>();
        ArrayList<String> filteredStatus = new ArrayList<>();

        // All Games is the entry apicall puts at position 0; choosing it passes copies of every
        // row.
        if (selectedBazar.equals("All Games")) {
            filteredDateTime.addAll(dateTime);
            filteredBazar.addAll(bazar);
            filteredAmount.addAll(amount);
            filteredBet.addAll(bet);
            filteredStatus.addAll(statusList);
        } else {
            // Rows are copied in their original order, taking the same index from all five lists
            // to keep them aligned.
            for (int i = 0; i < bazar.size(); i++) {
                if (((String) bazar.get(i)).equals(selectedBazar)) {
                    filteredDateTime.add((String) dateTime.get(i));
                    filteredBazar.add((String) bazar.get(i));
                    filteredAmount.add((String) amount.get(i));
                    filteredBet.add((String) bet.get(i));
                    filteredStatus.add((String) statusList.get(i));
                }
            }
        }

        rc.updateData(filteredDateTime, filteredBazar, filteredAmount, filteredBet, filteredStatus);
    }

    public final void initView() {
        recyclerview = findViewById(R.id.recyclerview);
        bazarSpinner = findViewById(R.id.dateSpinner);
    }

    /**
     * Shows one preformatted line per entry of the list passed in, which it keeps by reference.
     */
    public class BetDetailsAdapter extends RecyclerView.Adapter<BetDetailsAdapter.ViewHolder> {
        public ArrayList details;

        public BetDetailsAdapter(ArrayList details) {
            this.details = details;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bet_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Entries are the strings built in showBetDetailsDialog, so the cast holds.
            holder.tvDetail.setText((String)details.get(position));
        }

        @Override
        public int getItemCount() {
            return details.size();
        }

        /**
         * Holds the row's text view so binding does not repeat the lookup.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvDetail;

            public ViewHolder(View itemView) {
                super(itemView);
                tvDetail = itemView.findViewById(R.id.tvDetail);
            }
        }
    }
}
