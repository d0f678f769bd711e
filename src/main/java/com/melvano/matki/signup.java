/*
 * Registers an account. The button checks that name, email, mobile and password are all filled,
 * posts them to register.php, and always toasts the server's msg. On a success reply it returns to
 * login and closes itself; on failure the form stays filled for correction. Bad JSON and network
 * errors show fixed toasts.
 */
package com.melvano.matki;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account, then returns to login.
 */
public class signup extends AppCompatActivity {

    public EditText name, email, mobile, password;
    public Button signupBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        mobile = findViewById(R.id.mobile);
        password = findViewById(R.id.password);
        signupBtn = findViewById(R.id.signup_btn);

        // Fields are trimmed and checked in form order. Only the first empty one gets an error and
        // focus, and nothing is sent until all four have text.
        signupBtn.setOnClickListener(v -> {
            String n = name.getText().toString().trim();
            String e = email.getText().toString().trim();
            String m = mobile.getText().toString().trim();
            String p = password.getText().toString().trim();
            if (n.isEmpty()) {
                name.setError("Please enter name");
                name.requestFocus();
                return;
            }
            if (e.isEmpty()) {
                email.setError("Please enter email");
                email.requestFocus();
                return;
            }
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
            apicall(n, e, m, p);
        });
    }

    public final void apicall(String n, String e, String m, String p) {
        StringRequest request = new StringRequest(Request.Method.POST, constant.prefix + "register.php",
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        // msg is read before success, so a reply without msg ends in the
                        // invalid-response toast even when success is "1".
                        String msg = res.getString("msg");
                        Toast.makeText(signup.this, msg, Toast.LENGTH_SHORT).show();
                        // getString coerces a numeric 1 to "1", so a number or a string both count
                        // as success.
                        if ("1".equals(res.getString("success"))) {
                            // CLEAR_TOP drops any activities above an existing login in the task,
                            // and finish closes this screen in case login was not there.
                            startActivity(new Intent(signup.this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(signup.this, "Invalid response from server", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(signup.this, "Network Error", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", n);
                params.put("email", e);
                params.put("mobile", m);
                params.put("password", p);
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }
}
