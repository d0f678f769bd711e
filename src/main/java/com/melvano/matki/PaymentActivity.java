/*
 * Presents the deposit details needed for a manual UPI payment, then records the user's claimed
 * transfer on the server. On create, fetchUpiDetails loads the UPI ID, account name and QR image.
 * It stores the ID in upiIdValue, which the copy button reads, so copying reports "not available"
 * until that load succeeds. The submit button validates the amount and UTR, then uploadUTR posts
 * them together with the mobile number saved at login and an optional payer UPI. A modal progress
 * dialog covers the upload and is dismissed on every exit path.
 */
package com.melvano.matki;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    public EditText etAmount, etUtr, etUpi;
    public Button btnSubmit, btnCopyUpi;
    public ImageView qrCodeImage;
    public TextView upiDetailsText, tvUpiId, tvUpiName;
    /**
     * Each quick button only overwrites etAmount with a fixed figure; the user can still edit the
     * value before submitting.
     */
    public Button btn200, btn500, btn1000, btn1500, btn2000, btn5000; // Quick amount buttons

    /**
     * Holds an empty string rather than null, so the copy handler can call isEmpty safely before
     * any fetch completes.
     */
    public String upiIdValue = "";

    /**
     * Both endpoints are built once, at field initialization, from constant.prefix.
     */
    public String submitUrl = constant.prefix + "submit_utr.php";
    public String upiDetailsUrl = constant.prefix + "get_upi_details.php";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        etAmount = findViewById(R.id.etAmount);
        etUtr = findViewById(R.id.etUtr);
        etUpi = findViewById(R.id.etUpi);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCopyUpi = findViewById(R.id.btnCopyUpi);
        qrCodeImage = findViewById(R.id.qrCodeImage);
        upiDetailsText = findViewById(R.id.upiDetailsText);
        tvUpiId = findViewById(R.id.tvUpiId);
        tvUpiName = findViewById(R.id.tvUpiName);

        btn200 = findViewById(R.id.btn500);
        btn500 = findViewById(R.id.btn1000);
        btn1000 = findViewById(R.id.btn1500);
        btn1500 = findViewById(R.id.btn2000);
        btn2000 = findViewById(R.id.btn2500);
        btn5000 = findViewById(R.id.btn3000);

        // The fetch is asynchronous; the listeners below are wired and usable before its reply
        // arrives.
        fetchUpiDetails();

        // Submit button
        btnSubmit.setOnClickListener(v -> {
            String amount = etAmount.getText().toString().trim();
            String utr    = etUtr.getText().toString().trim();
            String upiId = etUpi.getText().toString().trim();

            if (amount.isEmpty()) {
                etAmount.setError("Enter amount");
                return;
            }

            // The UTR length must fall between 6 and 12 inclusive, e.g. "12345" is rejected while
            // "123456789012" passes; the amount is only checked for being non-empty.
            if (utr.isEmpty() || utr.length() < 6 || utr.length() > 12) {
                etUtr.setError("UTR must be 6-12 characters");
                return;
            }
            // The payer UPI field is optional and may be passed as an empty string.
            uploadUTR(amount, utr, upiId);
        });

        // Copy UPI
        btnCopyUpi.setOnClickListener(v -> {
            if (!upiIdValue.isEmpty()) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("UPI ID", upiIdValue);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(PaymentActivity.this, "UPI ID copied to clipboard", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PaymentActivity.this, "UPI ID not available", Toast.LENGTH_SHORT).show();
            }
        });

        // Quick amount buttons
        btn200.setOnClickListener(v -> etAmount.setText("200"));
        btn500.setOnClickListener(v -> etAmount.setText("500"));
        btn1000.setOnClickListener(v -> etAmount.setText("1000"));
        btn1500.setOnClickListener(v -> etAmount.setText("1500"));
        btn2000.setOnClickListener(v -> etAmount.setText("2000"));
        btn5000.setOnClickListener(v -> etAmount.setText("5000"));
    }

    public final void fetchUpiDetails() {
        StringRequest request = new StringRequest(Request.Method.GET, upiDetailsUrl,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Android's getBoolean also accepts the string "true"; any other value
                        // shows "UPI details not found".
                        if (obj.getBoolean("success")) {
                            JSONObject data = obj.getJSONObject("data");

                            String upiId = data.getString("upi_id");
                            String name = data.getString("account_name");
                            // All three keys are required; if any is missing, the catch block
                            // shows "Failed to load UPI details" and leaves upiIdValue and the
                            // views unchanged, since those assignments come after.
                            String qrUrl = data.getString("qr_code_url");

                            // Setting upiIdValue enables the copy button, even if the QR image
                            // later fails to load.
                            upiIdValue = upiId;
                            upiDetailsText.setText("VPA: " + upiId);
                            tvUpiId.setText("UPI ID: " + upiId);
                            tvUpiName.setText("Name: " + name);

                            if (qrUrl != null && !qrUrl.isEmpty()) {
                                // Inside the lambda, `this` is the activity, so Glide ties the
                                // load to its lifecycle; the placeholder shows while loading and
                                // also on failure.
                                Glide.with(this)
                                        .load(qrUrl)
                                        .placeholder(R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .into(qrCodeImage);
                            } else {
                                qrCodeImage.setImageResource(R.drawable.placeholder);
                            }

                        } else {
                            Toast.makeText(this, "UPI details not found", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Failed to load UPI details", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Failed to fetch UPI info", Toast.LENGTH_SHORT).show();
                });

        AppRequestQueue.get(this).add(request);
    }

    public final void uploadUTR(String amount, String utr,String upiId) {
        // A non-cancelable dialog blocks the screen until one of the paths below dismisses it.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Processing UTR...");
        dialog.setCancelable(false);
        dialog.show();

        SharedPreferences sp = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // The mobile number is the one the OTP login saved under "mobile"; the empty default marks
        // a missing login.
        final String finalMobile = sp.getString("mobile", "");

        if (finalMobile.isEmpty()) {
            // The dialog is dismissed before this early return so it does not stay on screen with
            // no request running.
            dialog.dismiss();
            Toast.makeText(this, "Mobile not found. Please login again.", Toast.LENGTH_LONG).show();
            return;
        }

        StringRequest request = new StringRequest(Request.Method.POST, submitUrl,
                response -> {
                    dialog.dismiss();
                    // The reply is plain text, not JSON: any case of a "success" prefix counts,
                    // e.g. "Success: queued", and anything else is shown to the user as-is.
                    if (response.toLowerCase().startsWith("success")) {
                        Toast.makeText(this, "UTR submitted successfully", Toast.LENGTH_LONG).show();
                        // Only the input fields are cleared; the fetched UPI details and QR image
                        // stay for the next payment.
                        etAmount.setText("");
                        etUtr.setText("");
                        etUpi.setText("");
                    } else {
                        Toast.makeText(this, response, Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    dialog.dismiss();
                    Toast.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", finalMobile);
                params.put("amount", amount);
                params.put("utr", utr);
                // The "upi" key is sent only when the user typed one.
                if (!upiId.isEmpty()) {
                    params.put("upi", upiId);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The parameters go out as a URL-encoded form body, which this header declares.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
