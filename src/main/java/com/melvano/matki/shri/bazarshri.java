/*
 * Shows the list of markets for the game type passed in the launching intent, after building the
 * candidate numbers for that game. onCreate picks the number list from the "game" extra, then
 * fetchMarkets posts the stored session to the market-list endpoint and turns the "data" array
 * into four parallel lists. Those lists, together with the game and the number list, go to
 * adapter_market_shri, which draws one row per market. A progress dialog covers the request and is
 * hidden on success, on parse failure and on network error alike.
 */
package com.melvano.matki.shri;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.AppRequestQueue;
import com.melvano.matki.R;
import com.melvano.matki.ViewDialog;
import com.melvano.matki.constant;
import com.melvano.matki.webviewing.DiswarchartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bazarshri extends AppCompatActivity {
    public RecyclerView recyclerview;
    public String game;
    public ImageButton chartbtn;
    public String url;
    public String marketListUrl;
    public ViewDialog progressDialog;
    /**
     * Candidate numbers for the chosen game; filled once in onCreate before the fetch and handed
     * unchanged to the adapter.
     */
    public ArrayList number = new ArrayList();
    /**
     * Order matters here: views and URLs are set up before the game switch fills number, and
     * fetchMarkets runs last so the adapter receives the complete list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazar);

        chartbtn = findViewById(R.id.chartbtn);

        initViews();

        url = constant.prefix+getResources().getString(R.string.market_api);
        marketListUrl = constant.prefix+getResources().getString(R.string.market_list_shri);



//backbutton press
        findViewById(R.id.back).setOnClickListener(v -> finish());

        chartbtn.setOnClickListener(v -> openChart());

        game = getIntent().getStringExtra("game");

        // "crossing" reuses the jodi list, and any game not listed falls back to the triplepatti
        // list.
        switch (game){
            case "single":
                single();
                break;
            case "triplepatti":
                triplepatti();
                break;
            case "jodi":
                jodi();
                break;
            case "crossing":
                jodi();
                break;
            default:
                triplepatti();



        }



        fetchMarkets();

    }
    /**
     * Adds the ten single digits "0" through "9".
     */
    public void single(){
        for(int x=0;x<10 ;x++) {
            number.add(String.valueOf(x));
        }
    }
    /**
     * Adds each digit repeated three times, e.g. x = 7 appends "7"+7+7 = "777", giving ten entries
     * from "000" to "999".
     */
    public void triplepatti(){
        for(int x=0;x<=9; x++) {
            number.add(String.valueOf(x)+x+x);
        }
    }
    /**
     * Adds the hundred two-digit pairs; %02d pads with a leading zero, so x = 5 becomes "05" and
     * the list runs from "00" to "99".
     */
    public void jodi(){
        for(int x=0;x<100; x++) {
            number.add(String.format("%02d", x));
        }
    }
    /**
     * Posts to marketListUrl and fills the recycler view from the reply; the dialog is shown
     * first, so each outcome below has to hide it again.
     */
    public final void fetchMarkets() {

        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        // use volley to fetch data from url
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, marketListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.hideDialog();
                        try {
                            final JSONObject obj = new JSONObject(response);

                            JSONArray markets = obj.getJSONArray("data");
                            // jsonarray to arraylist
                            ArrayList name = new ArrayList();
                            ArrayList is_open = new ArrayList();
                            ArrayList time = new ArrayList();
                            ArrayList numresult = new ArrayList();




                            // Each market fills the same index in all four lists, so row i of the
                            // adapter reads its result, name, open flag and close time from index
                            // i.
                            for (int i = 0; i < markets.length(); i++) {
                                JSONObject market = markets.getJSONObject(i);
                                numresult.add(market.getString("result"));
                                name.add(market.getString("market"));
                                is_open.add(market.getString("is_open"));
                                time.add(""+market.getString("close"));



                            }

                            adapter_market_shri rc = new adapter_market_shri(bazarshri.this,game,numresult,name,is_open,time,number);
                            // A grid with a span of one lays the markets out as a single column.
                            recyclerview.setLayoutManager(new GridLayoutManager(bazarshri.this,1));
                            recyclerview.setAdapter(rc);
                            rc.notifyDataSetChanged();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.hideDialog();
                            Toast.makeText(bazarshri.this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, error -> {
                error.printStackTrace();
            progressDialog.hideDialog();
                Toast.makeText(bazarshri.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }) {
            // Sends the session string saved in the app's private preferences as the only form
            // field.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences sharedPreferences = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
                String session = sharedPreferences.getString("session",null);
                params.put("session", session);
                return params;
            }
        };

        // add it to the RequestQueue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }



    public final void initViews(){
        recyclerview=findViewById(R.id.recyclerview);
    }

    public void openChart(){
        startActivity(new Intent(this, DiswarchartActivity.class));
    }
}
