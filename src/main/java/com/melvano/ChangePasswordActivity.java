/*
 * Takes a new password twice, checks that both fields are filled and match, and posts it with the
 * mobile number from the launching intent to change_password.php through the shared
 * AppRequestQueue. The click listener set in onCreate is the only caller of changePassword, so the
 * server is asked only after the local checks pass. The reply's message is always shown. Only a
 * status of "success" moves on to login; any other status leaves the user here to try again.
 */
package com.melvano;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.AppRequestQueue;
import com.melvano.matki.R;
import com.melvano.matki.constant;
import com.melvano.matki.login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for the mobile in the intent (after a verified reset OTP), then opens login.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    public EditText newPassword, confirmPassword;
    public Button changeBtn;
    public String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);
        changeBtn = findViewById(R.id.change_btn);

        // Read once from the intent extra "mobile" and sent as the mobile parameter on every
        // attempt from this screen.
        mobile = getIntent().getStringExtra("mobile");

        changeBtn.setOnClickListener(v -> {
            // Both fields are trimmed before any check, so outer spaces are neither compared nor
            // sent: " ab " and "ab" match and "ab" is posted.
            String p = newPassword.getText().toString().trim();
            String c = confirmPassword.getText().toString().trim();
            if (p.isEmpty()) {
                newPassword.setError("Please enter new password");
                newPassword.requestFocus();
                return;
            }
            if (c.isEmpty()) {
                confirmPassword.setError("Please confirm password");
                confirmPassword.requestFocus();
                return;
            }
            // Checks run in the order empty new, empty confirm, mismatch. The first failure marks
            // its field and returns, so one tap shows only one error.
            if (!p.equals(c)) {
                confirmPassword.setError("Passwords do not match");
                confirmPassword.requestFocus();
                return;
            }
            changePassword(p);
        });
    }

    public final void changePassword(String p) {
        StringRequest request = new StringRequest(Request.Method.POST, constant.prefix + "change_password.php",
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        Toast.makeText(ChangePasswordActivity.this, res.getString("message"), Toast.LENGTH_SHORT).show();
                        // The message is shown before the status is checked, so a failed change
                        // still tells the user why.
                        if ("success".equals(res.getString("status"))) {
                            Intent in = new Intent(ChangePasswordActivity.this, login.class);
                            // CLEAR_TOP with NEW_TASK and the finish() below leave login on top,
                            // so Back does not return to this form.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ChangePasswordActivity.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(ChangePasswordActivity.this, "Network Error", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", p);
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
