/*
 * Verifies a one-time code typed by the user against the server and, on success, records the login
 * in shared preferences and opens HomeActivity as a fresh task. The mobile number and optional
 * session arrive as extras on the launching intent and are kept in fields, which the request's
 * getParams reads later. A click on verifyBtn runs local validation in handleVerifyClick, then
 * verifyOtp posts the form and handles the JSON reply on the main thread. Every request is tagged
 * with the activity so onDestroy can cancel whatever is still pending.
 */
package com.melvano.matki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerifyloginActivity extends AppCompatActivity {

    // UI Elements
    public EditText otpEditText;
    /**
     * verifyBtn doubles as a busy indicator: it is disabled with "Verifying..." text while a
     * request is in flight and restored by both the success and error callbacks.
     */
    public Button verifyBtn, btnLogin, btnCreateAccount;

    // Volley
    public RequestQueue requestQueue;

    // Data
    public String mobile, session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verifylogin);

        // Order matters: initViews must find the views before setupListeners attaches handlers to
        // them, or the listener calls would hit null fields.
        initViews();
        getIntentData();
        setupListeners();
    }

    private void initViews() {
        // The queue comes from AppRequestQueue; onDestroy cancels this activity's requests on it
        // by tag.
        requestQueue = AppRequestQueue.get(this);

        otpEditText = findViewById(R.id.otp_edittext);
        verifyBtn = findViewById(R.id.verify_btn);
        btnLogin = findViewById(R.id.btnLogin);
        btnCreateAccount = findViewById(R.id.btnCreateAccount);
    }

    private void getIntentData() {
        mobile = getIntent().getStringExtra("mobile");
        // Either extra may be absent and stay null; getParams leaves session out of the form when
        // it is null or empty.
        session = getIntent().getStringExtra("session");

        Log.d("OTPActivity", "Mobile: " + mobile + ", Session: " + session);
    }

    private void setupListeners() {
        // Verify OTP Button
        verifyBtn.setOnClickListener(v -> handleVerifyClick());

        // Login Button
        btnLogin.setOnClickListener(v -> {
            Intent intent = new Intent(OtpVerifyloginActivity.this, login.class);
            // With CLEAR_TOP, if a login activity already sits in the back stack, everything above
            // it is closed, and finish removes this screen too.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        // Create Account Button
        btnCreateAccount.setOnClickListener(v -> {
            Intent intent = new Intent(OtpVerifyloginActivity.this, signup.class);
            // No finish here, so pressing back from signup returns to this screen.
            startActivity(intent);
        });
    }

    public final void handleVerifyClick() {
        Log.d("OTPActivity", "Verify button clicked");

        // Trimming keeps stray spaces from counting toward the length check below.
        String otp = otpEditText.getText().toString().trim();

        // Validation
        if (otp.isEmpty()) {
            otpEditText.setError("Please enter OTP");
            otpEditText.requestFocus();
            return;
        }

        // Only the length is checked here; the characters themselves are judged by the server.
        if (otp.length() != 6) {
            otpEditText.setError("OTP must be 6 digits");
            otpEditText.requestFocus();
            return;
        }

        // Disable button and show loading
        verifyBtn.setEnabled(false);
        // Disabling the button stops repeat taps from queueing duplicate verification requests.
        verifyBtn.setText("Verifying...");

        // Make API call
        verifyOtp(otp);
    }

    public final void verifyOtp(String otp) {
        String url = constant.prefix + "verify_otplogin.php";
        Log.d("OTPActivity", "Sending request to: " + url);
        Log.d("OTPActivity", "Params - Mobile: " + mobile);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.d("OTPActivity", "Response: " + response);

                    // Re-enable button
                    verifyBtn.setEnabled(true);
                    // The button is restored before parsing, so every outcome below, including
                    // exceptions, leaves it usable again.
                    verifyBtn.setText("Verify OTP");

                    try {
                        JSONObject res = new JSONObject(response);
                        // Android's JSONObject.getString coerces numbers, so both "1" and 1 count
                        // as success; anything else takes the failure branch.
                        String success = res.getString("success");

                        if ("1".equals(success)) {
                            // OTP verified successfully - Save to SharedPreferences
                            SharedPreferences.Editor editor = getSharedPreferences(constant.prefs, MODE_PRIVATE).edit();

                            // Save user data
                            editor.putString("mobile", mobile);
                            editor.putString("login", "true");
                            // name and email are required; if either is missing, a JSONException
                            // is thrown before apply, so nothing is saved and "Invalid response
                            // from server" is shown.
                            editor.putString("name", res.getString("name"));
                            editor.putString("email", res.getString("email"));

                            editor.apply();

                            Toast.makeText(OtpVerifyloginActivity.this, "Login Successful!", Toast.LENGTH_SHORT).show();

                            // Navigate to Home Activity
                            Intent in = new Intent(OtpVerifyloginActivity.this, HomeActivity.class);
                            // NEW_TASK together with CLEAR_TASK makes HomeActivity the root of a
                            // new task, so back cannot return to the login screens.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                            finish();

                        } else {
                            // OTP verification failed
                            String errorMsg = res.getString("msg");
                            Toast.makeText(OtpVerifyloginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            otpEditText.setError(errorMsg);
                            otpEditText.requestFocus();
                        }

                    } catch (JSONException e) {
                        Log.e("OTPActivity", "JSON parsing error: " + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(OtpVerifyloginActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Log.e("OTPActivity", "General error: " + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(OtpVerifyloginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Log.e("OTPActivity", "Volley error: " + error.getMessage());
                    verifyBtn.setEnabled(true);
                    verifyBtn.setText("Verify OTP");
                    Toast.makeText(OtpVerifyloginActivity.this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("otp", otp);

                // Add session if available
                if (session != null && !session.isEmpty()) {
                    params.put("session", session);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The parameters are sent as a URL-encoded form body, which this header declares.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Tagged so onDestroy can cancel it
        request.setTag(this);

        // Add request to queue
        requestQueue.add(request);
    }

    /**
     * cancelAll(this) matches the tag set in verifyOtp, so a reply that arrives late is not
     * delivered to this destroyed activity's callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
    }
}
