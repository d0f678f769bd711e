/*
 * Takes a mobile number, posts it to the server's OTP endpoint and, when the reply begins with
 * OTP_SENT|, opens OtpVerifyActivity with the returned session id and the number. The click
 * handler checks the input and calls sendOTP, which shows the progress bar until either the
 * success or the error callback hides it again.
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
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends AppCompatActivity {

    public EditText etMobile;
    public Button btnSendOTP;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        etMobile = findViewById(R.id.etMobile);
        btnSendOTP = findViewById(R.id.btnSendOTP);
        progressBar = findViewById(R.id.progressBar);

        // The input is trimmed first, so a field holding only spaces counts as empty and no
        // request is sent.
        btnSendOTP.setOnClickListener(v -> {
            String mobile = etMobile.getText().toString().trim();
            if (!mobile.isEmpty()) {
                sendOTP(mobile);
            } else {
                Toast.makeText(this, "Please enter a mobile number", Toast.LENGTH_SHORT).show();
            }
        });
    }


    public final void sendOTP(String mobile) {
        progressBar.setVisibility(View.VISIBLE);
        String url = constant.prefix + "send_otp.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    // The whole raw reply is shown before it is checked, whether or not it reports
                    // success.
                    Toast.makeText(this, "Server Response: " + response, Toast.LENGTH_LONG).show();

                    if (response.startsWith("OTP_SENT|")) {
                        // The session id is the text between the first bar and the next one, so a
                        // reply of OTP_SENT|abc gives abc.
                        String sessionId = response.split("\\|")[1];
                        Toast.makeText(this, "OTP Sent Successfully", Toast.LENGTH_SHORT).show();

                        // Proceed to next screen
                         Intent intent = new Intent(this, OtpVerifyActivity.class);
                         intent.putExtra("session_id", sessionId);
                         intent.putExtra("mobile", mobile);
                         startActivity(intent);
                    } else {
                        Toast.makeText(this, "Failed to send OTP", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
                }) {
            // Volley sends this map as the form body of the POST, with the trimmed number as its
            // only field.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                return params;
            }
        };

        // The request runs asynchronously; Volley delivers both callbacks on the main thread,
        // which is why they can touch views and show toasts directly.
        AppRequestQueue.get(this).add(request);
    }
}
