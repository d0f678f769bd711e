/*
 * Screen that lists markets fetched from a server for the game type passed in the "game" extra,
 * pairing each row with that game's list of numbers. onCreate wires the back and chart buttons,
 * fills the number list according to the game, then calls fetchMarkets, which posts the saved
 * session with Volley. The response's data array is split into four parallel lists that go, with
 * the game and numbers, to adapter_market_sitara in a one-column grid. A progress dialog covers
 * the request and is hidden on success, on a parse failure and on a network error.
 */
package com.melvano.matki;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.sitara.adapter_market_sitara;
import com.melvano.matki.webviewing.SitarachartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BazarsitaraActivity extends AppCompatActivity {

    public RecyclerView recyclerview;
    /**
     * Raw list of number strings shared with the adapter; it is filled once in onCreate, and each
     * fill method appends without clearing.
     */
    public ArrayList number = new ArrayList();
    public ImageButton chartbtn;
    public String marketListUrl, url;

    public ViewDialog progressDialog;
    public String game;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazarsitara);

        chartbtn = findViewById(R.id.chartbtn);
        initViews();

        // Both endpoints are constant.prefix joined to a string resource; marketListUrl is the one
        // fetchMarkets posts to.
        url = constant.prefix+getResources().getString(R.string.market_api);
        marketListUrl = constant.prefix+ getResources().getString(R.string.market_list_sitara);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        chartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChart();
            }
        });



        game = getIntent().getStringExtra("game");
        // "jodi" and "crossing" share the 100-entry two-digit list, while "triplepatti" and any
        // other value fall through to the triple-digit list.
        switch (game) {
            case "single":
                single();
                break;
            case "jodi":
            case "crossing":
                jodi();
                break;
            case "triplepatti":
            default:
                triplepatti();
                break;


        }


        // Runs after the number list is filled, because the adapter built in the response receives
        // that same list.
        fetchMarkets();
    }

    public void single() {
        for (int i = 0; i < 10; i++) {

            // Adds "0" through "9", ten entries.
            number.add(String.valueOf(i));
        }
    }

    public void triplepatti() {
        for (int i = 0; i <= 9; i++) {
            // Repeats one digit three times, giving ten entries from "000" to "999".
            number.add(String.valueOf(i) + String.valueOf(i) + String.valueOf(i));
        }
    }

    public void jodi() {
        for (int i = 0; i < 100; i++) {

            // %02d zero-pads, so 7 becomes "07" and 42 stays "42", for 100 entries "00" to "99".
            number.add(String.format("%02d", i));
        }
    }

    public final void fetchMarkets() {
        // A new dialog is made on each call and shown before the request is queued.
        progressDialog = new ViewDialog(BazarsitaraActivity.this);
        progressDialog.showDialog();

        RequestQueue queue = AppRequestQueue.get(getApplicationContext());


        StringRequest postRequest = new StringRequest(Request.Method.POST, marketListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Hidden before parsing, so it is gone even when the JSON below turns out
                        // to be malformed.
                        progressDialog.hideDialog();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing "data" key or a non-object body throws JSONException and
                            // ends in the toast below.
                            JSONArray data = obj.getJSONArray("data");
                            ArrayList<String> name = new ArrayList<>();
                            ArrayList<String> is_open = new ArrayList<>();
                            ArrayList<String> time = new ArrayList<>();
                            ArrayList<String> numresult = new ArrayList<>();

                            // The four lists stay parallel: index loop in each holds fields of the
                            // same entry, and any missing key throws before the adapter is set.
                            for (int loop=0; loop < data.length(); loop++) {
                                JSONObject detail = data.getJSONObject(loop);

                                numresult.add(detail.getString("result"));
                                name.add(detail.getString("market"));
                                // is_open receives the "is_close" value as given.
                                is_open.add(detail.getString("is_close"));
                                time.add(detail.getString("close"));
                            }


                            RecyclerView.Adapter rc = new adapter_market_sitara(BazarsitaraActivity.this,game,numresult,name,is_open,time,number);
                            // A span count of 1 lays the markets out in a single column.
                            recyclerview.setLayoutManager(new GridLayoutManager(BazarsitaraActivity.this, 1));
                            recyclerview.setAdapter(rc);
                            rc.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            Toast.makeText(BazarsitaraActivity.this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(BazarsitaraActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded POST body; the session falls
                // back to null when nothing is saved under "session".
                String session = getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session",null);
                Map<String, String> params = new HashMap<String, String>();
                params.put("session", session);

                return params;
            }
        };
        // Keeps Volley's default timeout, retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    public final void initViews() {
        // Must run before fetchMarkets, since the response handler sets the layout manager and
        // adapter on this view.
        recyclerview = findViewById(R.id.recyclerview);
    }

    public void openChart() {
        // Opens SitarachartActivity without extras, so it gets no game or market from this screen.
        startActivity(new Intent(BazarsitaraActivity.this, SitarachartActivity.class));
    }
}
