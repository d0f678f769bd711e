/*
 * Fetches one JSON object with GET from constant.prefix + endpoint and shows its field member as
 * the text under heading; back closes the screen. A parse failure or a network error only shows a
 * toast and leaves the text unchanged.
 */
package com.melvano.matki;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text from the server under a title. howot is the same screen on another endpoint.
 */
public class notice extends AppCompatActivity {

    /**
     * A subclass that assigns these in its own initialiser changes the URL, the JSON key and the
     * title, because initialisers run before onCreate reads them.
     */
    public String endpoint = "notice.php", field = "notice", heading = "Notice";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title)).setText(heading);
        TextView text = findViewById(R.id.text);

        StringRequest request = new StringRequest(Request.Method.GET, constant.prefix + endpoint,
                response -> {
                    try {
                        text.setText(new JSONObject(response).getString(field));
                    } catch (JSONException e) {
                        Toast.makeText(this, "Error parsing data", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show());

        AppRequestQueue.get(this).add(request);
    }
}
