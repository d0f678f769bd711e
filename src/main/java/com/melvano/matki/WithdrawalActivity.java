/*
 * Collects a withdrawal amount and UPI id and checks the amount against the wallet cached in
 * preferences. It then posts both, with the stored mobile and session, to withdraw.php. A reply
 * starting "OTP_SENT|" passes the part after the bar to OTPVerificationDialog as otp_session_id;
 * any other reply is shown to the user as is. Nothing here changes the cached wallet.
 */
package com.melvano.matki;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Withdrawal request: amount and UPI id go to withdraw.php, which answers "OTP_SENT|<id>"; the
 * OTPVerificationDialog then verifies (or resends) the OTP for that id.
 */
public class WithdrawalActivity extends AppCompatActivity {

    public EditText etAmount, etUpi;
    public Button btnWithdraw;
    public SharedPreferences preferences;
    /**
     * Read by OTPVerificationDialog for resend_otp.php.
     */
    public String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        // The same preferences file supplies mobile, session and wallet, all written elsewhere.
        // Missing entries read as "" or, for wallet, "0".
        preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        mobile = preferences.getString("mobile", "");

        findViewById(R.id.back).setOnClickListener(v -> finish());
        etAmount = findViewById(R.id.etAmount);
        etUpi = findViewById(R.id.etUpi);
        btnWithdraw = findViewById(R.id.btnWithdraw);

        btnWithdraw.setOnClickListener(v -> {
            String amount = etAmount.getText().toString().trim();
            String upi = etUpi.getText().toString().trim();
            // Checks run in the order empty amount, balance, empty UPI, and each stops at its
            // first failure.
            if (amount.isEmpty()) {
                etAmount.setError("Enter amount");
                return;
            }
            // The check uses the cached wallet, not a fresh server value. With wallet "400", an
            // amount of 500 is refused here and 400 passes, because the test is strictly greater.
            if (Double.parseDouble(amount) > Double.parseDouble(preferences.getString("wallet", "0"))) {
                etAmount.setError("Insufficient balance");
                return;
            }
            if (upi.isEmpty()) {
                etUpi.setError("Enter UPI ID");
                return;
            }
            apicall(amount, upi);
        });
    }

    public final void apicall(String amount, String upi) {
        StringRequest request = new StringRequest(Request.Method.POST, constant.prefix + "withdraw.php",
                response -> {
                    // Trimmed so that a trailing newline from the server does not end up inside
                    // the id.
                    String reply = response.trim();
                    if (reply.startsWith("OTP_SENT|")) {
                        Bundle args = new Bundle();
                        // The bar is escaped because a bare "|" is a regex alternation that splits
                        // between every character. "OTP_SENT|42" gives "42".
                        args.putString("otp_session_id", reply.split("\\|")[1]);
                        OTPVerificationDialog dialog = new OTPVerificationDialog();
                        dialog.setArguments(args);
                        dialog.show(getSupportFragmentManager(), "otp");
                    } else {
                        Toast.makeText(this, reply, Toast.LENGTH_LONG).show();
                    }
                },
                error -> Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("session", preferences.getString("session", ""));
                params.put("amount", amount);
                params.put("upi", upi);
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
