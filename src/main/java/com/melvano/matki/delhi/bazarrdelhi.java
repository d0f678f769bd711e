/*
 * Delhi market list screen. onCreate finds the views, builds two endpoint URLs from
 * constant.prefix and string resources, fills number with the bet choices for the game named in
 * the Intent, and then calls fetchMarkets. fetchMarkets shows a progress dialog and POSTs the
 * stored session to the market-list URL. On success it parses the "data" array into four parallel
 * lists and installs an adapter_market_delhi that receives the number list as is. On a parse or
 * network failure it hides the dialog and shows a toast.
 */
package com.melvano.matki.delhi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.melvano.matki.AppRequestQueue;
import com.melvano.matki.R;
import com.melvano.matki.ViewDialog;
import com.melvano.matki.constant;
import com.melvano.matki.webviewing.DelhichartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bazarrdelhi extends AppCompatActivity{

    public ImageButton chartbtn;
    /**
     * Bet choices for the current game, filled once in onCreate and then given to the adapter,
     * which places the list in each betting Intent.
     */
    public ArrayList number = new ArrayList();
    public RecyclerView recyclerview;
    public String game;
    public ViewDialog progressDialog;
    public String url, marketListUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazar);
        // This must run before fetchMarkets, because the response handler uses recyclerview.
        initViews();
        chartbtn = findViewById(R.id.chartbtn);

        url = constant.prefix + getResources().getString(R.string.market_api);
        marketListUrl = constant.prefix + getResources().getString(R.string.market_list_delhi);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChart();
            }
        });

        // The caller must supply a "game" extra, because switching on a null String throws
        // NullPointerException.
        game = getIntent().getStringExtra("game");

        // "crossing" shares the jodi list, and "triplepatti" and any unknown game both get the
        // triple list; for example, game "halfsangam" ends up with "000" to "999".
        switch(game) {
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

        fetchMarkets();
    }

    public void single() {
        for(int i = 0; i < 10; i++) {
            number.add(String.valueOf(i));
        }
    }

    /**
     * Each digit is repeated by left-to-right string concatenation, so i=7 gives "7"+7+7 = "777"
     * and the list runs "000", "111" up to "999".
     */
    public void triplepatti() {
        for(int i = 0; i <= 9; i++) {
            number.add(String.valueOf(i) + i + i);
        }
    }

    /**
     * %02d zero-pads to two digits, so i=5 gives "05" and the list holds 100 entries, "00" to
     * "99".
     */
    public void jodi() {
        for(int i = 0; i < 100; i++) {
            number.add(String.format("%02d", i));
        }
    }

    public final void fetchMarkets() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        // The app's shared queue; it uses the application context, so it does not hold on to this
        // activity.
        RequestQueue queue = AppRequestQueue.get(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, marketListUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing so the dialog closes even if parsing throws; the
                        // catch below hides it a second time.
                        progressDialog.hideDialog();

                        try {
                            JSONObject json = new JSONObject(response);
                            // A response without a "data" array throws JSONException and goes to
                            // the catch, so no adapter is set on the RecyclerView.
                            JSONArray jsonArray = json.getJSONArray("data");

                            ArrayList<String> name=new ArrayList<>();
                            ArrayList<String> is_open=new ArrayList<>();
                            ArrayList<String> time=new ArrayList<>();
                            ArrayList<String> numresult=new ArrayList<>();



                            // Each element supplies all four fields in step, which keeps index a
                            // aligned across the lists; a single missing field throws and discards
                            // every market parsed so far.
                            for (int a = 0 ; a < jsonArray.length() ; a++) {
                                JSONObject obj =  jsonArray.getJSONObject(a);
                                numresult.add(obj.getString("result"));
                                name.add(obj.getString("market"));
                                // The "is_close" value is stored in is_open, and the adapter
                                // treats "1" as open.
                                is_open.add(obj.getString("is_close"));
                                time.add(obj.getString("close"));



                            }


                            adapter_market_delhi rc;
                            // A new adapter is built on every successful response and replaces any
                            // earlier one.
                            rc = new adapter_market_delhi(bazarrdelhi.this, game, numresult, name, is_open, time, number);

                            // A span count of 1 makes the grid a single-column list.
                            recyclerview.setLayoutManager(new GridLayoutManager(bazarrdelhi.this, 1));
                            recyclerview.setAdapter(rc);
                            rc.notifyDataSetChanged();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            Toast.makeText(bazarrdelhi.this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                        }



                    }
                },
                new Response.ErrorListener()//Create an error listener to handle errors appropriately.
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressDialog.hideDialog();
                        Toast.makeText(bazarrdelhi.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            public Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // Read when Volley builds the request body, not when the request is queued;
                // without a stored "session" preference the map holds a null value.
                SharedPreferences pref = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                String session = pref.getString("session", null);

                params.put("session", session);
                return params;
            }
        };
        // All three arguments are Volley's own defaults, so the request keeps the standard
        // timeout, retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);
    }

    public final void initViews() {
        recyclerview =  findViewById(R.id.recyclerview);
    }

    /**
     * Opens the chart screen without extras.
     */
    public void openChart(){
        Intent i = new Intent(bazarrdelhi.this, DelhichartActivity.class);
        startActivity(i);
    }
}
