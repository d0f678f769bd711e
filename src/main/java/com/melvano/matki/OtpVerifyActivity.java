/*
 * Verifies a six-digit OTP for the mobile and session id passed in the intent, then opens
 * ChangePasswordActivity with that mobile on success. The click handler checks the length,
 * verifyOtp posts session_id, otp and mobile, and onResponse parses the JSON reply. It shows the
 * reply's message whenever both keys parse and finishes this screen only when status is "success".
 */
package com.melvano.matki;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.melvano.ChangePasswordActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerifyActivity extends AppCompatActivity {

    public EditText editTextOtp;
    public Button btnVerifyOtp;
    public ProgressBar progressBar;

    public String sessionId;
    public String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);

        editTextOtp = findViewById(R.id.editTextOtp);
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp);
        progressBar = findViewById(R.id.progressBar);

        // Both extras are read once here; if the launching intent omits them, they stay null for
        // every request.
        sessionId = getIntent().getStringExtra("session_id");
        mobile = getIntent().getStringExtra("mobile");

        btnVerifyOtp.setOnClickListener(v -> {
            String otp = editTextOtp.getText().toString().trim();
            if (otp.length() != 6) {
                editTextOtp.setError("Enter valid 6-digit OTP");
                return;
            }
            // Passes the field read from the intent; inside verifyOtp the parameter of the same
            // name shadows it.
            verifyOtp(sessionId, otp);
        });
    }

    public final void verifyOtp(String sessionId, String otp) {
        progressBar.setVisibility(View.VISIBLE);

        String url = constant.prefix + "verify_otp.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    // Parsing and navigation live in onResponse, which also hides the progress
                    // bar.
                    onResponse(response);
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(OtpVerifyActivity.this, "Network Error. Please try again.", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("session_id", sessionId);
                params.put("otp", otp);
                params.put("mobile", mobile);
                return params;
            }
        };

        RequestQueue queue = AppRequestQueue.get(OtpVerifyActivity.this);
        queue.add(request);
    }

    public final void onResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // getString throws when status or message is missing, so such a reply shows the
            // parse-error toast instead of a server message.
            String status = jsonResponse.getString("status");
            String message = jsonResponse.getString("message");

            Toast.makeText(OtpVerifyActivity.this, message, Toast.LENGTH_SHORT).show();

            // Any status other than the exact string "success" leaves the user on this screen to
            // try again.
            if (status.equals("success")) {
                // Open set password / change password screen
                Intent intent = new Intent(OtpVerifyActivity.this, ChangePasswordActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                // finish removes this screen, so Back from the password screen does not return to
                // the OTP step.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(OtpVerifyActivity.this, "Failed to parse server response", Toast.LENGTH_SHORT).show();
        }
    }
}
