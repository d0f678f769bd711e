/*
 * Signs a user in. The button checks that mobile and password are not blank and posts them to
 * login.php. On a success reply it saves mobile and session in the constant.prefs preferences and
 * opens OtpVerifyloginActivity with the same two values as extras. A failure reply shows the
 * server's msg, and an unparsable reply or a network error shows a fixed toast. The other two
 * links only open the forgot-password and signup screens.
 */
package com.melvano.matki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with mobile and password; on success the login OTP screen follows.
 */
public class login extends AppCompatActivity {

    public EditText mobile, password;
    public Button loginBtn;
    public TextView forgot, create;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        loginBtn = findViewById(R.id.login_btn);
        forgot = findViewById(R.id.forgot);
        create = findViewById(R.id.create);

        // Both fields are trimmed first, so input of only spaces counts as empty. The first empty
        // field gets the error and focus, and no request is sent.
        loginBtn.setOnClickListener(v -> {
            String m = mobile.getText().toString().trim();
            String p = password.getText().toString().trim();
            if (m.isEmpty()) {
                mobile.setError("Please enter mobile number");
                mobile.requestFocus();
                return;
            }
            if (p.isEmpty()) {
                password.setError("Please enter password");
                password.requestFocus();
                return;
            }
            apicall(m, p);
        });

        forgot.setOnClickListener(v -> startActivity(new Intent(login.this, ForgetPasswordActivity.class)));
        create.setOnClickListener(v -> startActivity(new Intent(login.this, signup.class)));
    }

    public final void apicall(String m, String p) {
        StringRequest request = new StringRequest(Request.Method.POST, constant.prefix + "login.php",
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        // getString coerces a numeric 1 to "1", so success may come as a number or
                        // a string. A missing success, session or msg key throws JSONException and
                        // ends in the invalid-response toast.
                        if ("1".equals(res.getString("success"))) {
                            String session = res.getString("session");
                            // Both values go into the preferences and into the intent, so screens
                            // that read either source get the same session.
                            SharedPreferences.Editor editor = getSharedPreferences(constant.prefs, MODE_PRIVATE).edit();
                            editor.putString("mobile", m);
                            editor.putString("session", session);
                            editor.apply();

                            Intent in = new Intent(login.this, OtpVerifyloginActivity.class);
                            in.putExtra("mobile", m);
                            in.putExtra("session", session);
                            startActivity(in);
                        } else {
                            Toast.makeText(login.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(login.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(login.this, "Network Error", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", m);
                params.put("password", p);
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
