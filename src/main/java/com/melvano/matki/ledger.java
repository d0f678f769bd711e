/*
 * Posts the stored mobile and session to constant.prefix plus endpoint, then shows the reply's
 * wallet and lists each data entry as two lines of text. All the work happens once in onCreate,
 * and nothing refreshes it.
 */
package com.melvano.matki;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game Ledger: the current balance and the wallet entries from ledger.php. transactions is the
 * same screen on another endpoint.
 */
public class ledger extends AppCompatActivity {

    /**
     * Plain fields so that a subclass initializer can replace them before onCreate builds the URL
     * and the title.
     */
    public String endpoint = "ledger.php", heading = "Game Ledger";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText(heading);
        TextView wallet = findViewById(R.id.wallet);
        ListView list = findViewById(R.id.list);

        StringRequest request = new StringRequest(Request.Method.POST, constant.prefix + endpoint,
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        wallet.setText("Balance: " + res.getString("wallet"));
                        JSONArray data = res.getJSONArray("data");
                        ArrayList<String> rows = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // Each entry must have date, remark, amount and balance. A missing key
                            // anywhere throws, and the catch shows the parse error.
                            rows.add(obj.getString("date") + "  " + obj.getString("remark")
                                    + "\nAmount: " + obj.getString("amount") + "   Balance: " + obj.getString("balance"));
                        }
                        // The adapter is set only after every entry has parsed, so a bad entry
                        // leaves the list empty rather than partly filled.
                        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                    } catch (JSONException e) {
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Preferences are read when Volley builds the body, and missing values are sent as
                // empty strings.
                params.put("mobile", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("mobile", ""));
                params.put("session", getSharedPreferences(constant.prefs, MODE_PRIVATE).getString("session", ""));
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
