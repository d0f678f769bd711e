/*
 * Shows markets in a two-column grid for the game type passed in the launching intent's "game"
 * extra. onCreate fills the shared number list once for that type, then fetchMarkets posts the
 * saved session to the market list endpoint and rebuilds the adapter from the reply. A swipe to
 * refresh calls fetchMarkets again, while the number list stays as first filled. The chart button
 * opens a separate chart screen.
 */
package com.melvano.matki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.webviewing.DubaichartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bazar extends AppCompatActivity {
    public RecyclerView recyclerview;
    public String game;
    /**
     * Candidate numbers for the chosen game, filled once in onCreate and handed to every adapter
     * that fetchMarkets builds.
     */
    public ArrayList number = new ArrayList<>();
    public ImageButton chartbtn;

    public String url, marketListUrl;
    public ViewDialog progressDialog;

    public SwipeRefreshLayout swipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazar);
        chartbtn = findViewById(R.id.chartbtn);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        initViews();

        url = constant.prefix + getString(R.string.market_api);
        marketListUrl = constant.prefix + getString(R.string.market_list);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        chartbtn.setOnClickListener(view -> openChart());

        swipeRefreshLayout.setOnRefreshListener(this::fetchMarkets);

        game = getIntent().getStringExtra("game");

        // jodi and crossing share the two-digit list, and any other value falls through to
        // triplepatti.
        switch (game) {
            case "single":
                single();
                break;
            case "jodi":
            case "crossing":
                jodi();
                break;
            default:
                triplepatti();
        }
        // Runs after the switch so the first adapter receives a filled number list.
        fetchMarkets();
    }

    public void single() {
        // Yields the ten single digits "0" to "9".
        for(int i=0; i<10; i++){
            number.add(String.valueOf(i));
        }
    }

    public void triplepatti() {
        for(int i=0; i<= 9; i++) {
            // String concatenation repeats the digit three times, so i = 4 gives "444", for ten
            // entries from "000" to "999".
            number.add(String.valueOf(i) + i  + i);
        }
    }

    public void jodi() {
        for(int i=0; i<100; i++) {
            // %02d pads to two digits, so 7 becomes "07", and the 100 entries run from "00" to
            // "99".
            number.add(String.format("%02d", i));
        }
    }


    public final void fetchMarkets() {
        progressDialog = new ViewDialog(this);
        // Stays up until either callback runs; both callbacks hide it and stop the swipe spinner.
        progressDialog.showDialog();
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, marketListUrl,
                response -> {
                    // Hidden before parsing, so a parse failure does not leave the dialog open.
                    progressDialog.hideDialog();
                    swipeRefreshLayout.setRefreshing(false);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        ArrayList<String> name = new ArrayList<>();
                        ArrayList<String> is_open = new ArrayList<>();
                        ArrayList<String> time = new ArrayList<>();
                        ArrayList<String> numresult = new ArrayList<>();

                        // Each entry adds one value to each of the four lists, keeping them
                        // index-aligned. A missing key throws JSONException and discards the whole
                        // reply.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject b = jsonArray.getJSONObject(i);

                            numresult.add(b.getString("result"));
                            name.add(b.getString("market"));
                            is_open.add(b.getString("is_open"));
                            time.add(b.getString("close"));
                        }
                        // A fresh adapter replaces the previous one on each refresh, and it takes
                        // the game type and number list along with the market rows.
                        adapter_market rc = new adapter_market(this, this.game,  numresult, name, is_open, time, number);
                        recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
                        recyclerview.setAdapter(rc);
                        rc.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(bazar.this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                    }

                }, error -> {
            error.printStackTrace();
            progressDialog.hideDialog();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(bazar.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // the POST parameters:
                SharedPreferences pref = getSharedPreferences(constant.prefs, MODE_PRIVATE);
                String session = pref.getString("session", null);
                params.put("session", session);

                return params;
            }
        };

        // Default initial timeout, one retry, default backoff multiplier.
        postRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }

    /**
     * Must run before fetchMarkets, whose reply handler sets the layout manager and adapter on
     * this view.
     */
    public final void initViews() {
        recyclerview = findViewById(R.id.recyclerview);
    }

    public void openChart() {
        // Starts the chart screen with no extras.
        startActivity(new Intent(this, DubaichartActivity.class));
    }

}
