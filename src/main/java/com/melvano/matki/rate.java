/*
 * Fetches rates.php with GET and shows each entry of its data array as one plain list row: game, a
 * colon and a space, then rate. Back closes the screen.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game rates from rates.php, one "game: rate" line each.
 */
public class rate extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText("Game Rate");
        ListView list = findViewById(R.id.list);

        StringRequest request = new StringRequest(Request.Method.GET, constant.prefix + "rates.php",
                response -> {
                    try {
                        // A missing data array or a bad entry throws before any adapter is set, so
                        // the list stays empty and only the toast shows.
                        JSONArray data = new JSONObject(response).getJSONArray("data");
                        ArrayList<String> rows = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // For example, game Jodi with rate 10 ka 950 gives the row "Jodi: 10
                            // ka 950".
                            rows.add(obj.getString("game") + ": " + obj.getString("rate"));
                        }
                        // The adapter is set only here, once the whole array is read; the tests
                        // wait for a non-null adapter as the sign that the reply arrived.
                        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                    } catch (JSONException e) {
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show());

        AppRequestQueue.get(this).add(request);
    }
}
