/*
 * Lists the signed-in user's bets. onCreate binds an adapterplayed to five parallel lists. apicall
 * then posts the stored mobile and session to the endpoint named by R.string.gamesbethistory and
 * appends each entry of data to the lists before notifying the adapter. Entry i of every list
 * describes the same bet, so the lists must always grow together.
 */
package com.melvano.matki;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's bets ("Played Match"), one row each, shown with adapterplayed.
 */
public class played extends AppCompatActivity {

    public adapterplayed rc;
    public RecyclerView recyclerview;
    /**
     * Raw lists shared by reference with the adapter; filling them in place is what makes new rows
     * appear after notifyDataSetChanged.
     */
    public ArrayList dateTime = new ArrayList();
    public ArrayList bazar = new ArrayList();
    public ArrayList amount = new ArrayList();
    public ArrayList bet = new ArrayList();
    public ArrayList statusList = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_played);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        recyclerview = findViewById(R.id.recyclerview);
        rc = new adapterplayed(this, dateTime, bazar, amount, bet, statusList);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setAdapter(rc);

        // The request starts once the adapter is attached, so rows show when the reply arrives;
        // calling apicall again would append the same bets a second time.
        apicall();
    }

    public final void apicall() {
        StringRequest request = new StringRequest(Request.Method.POST, constant.prefix + getString(R.string.gamesbethistory),
                response -> {
                    try {
                        JSONArray data = new JSONObject(response).getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            dateTime.add(obj.getString("created_at"));
                            // Underscores become spaces for display, e.g. "Gali_Day" becomes "Gali
                            // Day".
                            bazar.add(obj.getString("bazar").replace("_", " "));
                            amount.add(obj.getString("amount"));
                            bet.add(obj.getString("number"));
                            statusList.add(obj.getString("status"));
                        }
                        // Runs only after every entry was added, so the adapter sees the whole
                        // list at once.
                        rc.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the body, not when apicall runs; a missing key sends an
                // empty string.
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", ""));
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", ""));
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
