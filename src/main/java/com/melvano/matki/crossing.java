/*
 * The crossing bet screen and the base of halfsangam and fullsangam. submit builds fillnumber,
 * amount reads a single stake, and confirm checks the limits and the cached wallet before opening
 * ConfirmBetActivity with the joined numbers and amounts. Only a RESULT_OK carrying
 * submit_confirmed makes apicall post them. apicall reads numb, amou and total, which only confirm
 * sets, so it must follow a confirm. The reply is checked in this order: account active, session
 * matches, success.
 */
package com.melvano.matki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.bettings.ConfirmBetActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crossing bet: the digits entered are crossed into jodis that all get the one amount. Checked,
 * confirmed and posted like the jodi screen (betting). halfsangam and fullsangam reuse all but
 * the layout and submit().
 */
public class crossing extends AppCompatActivity {

    public EditText amount;
    public Button submit;
    /**
     * numb, amou and total hold the last confirmed bet. confirm writes them and apicall's
     * getParams reads them, which carries the bet across the confirmation screen.
     */
    public String game, market, numb, amou, url;
    public int total;
    public SharedPreferences prefs;
    public ViewDialog progressDialog;
    public ActivityResultLauncher<Intent> confirmLauncher;
    public ArrayList<String> fillnumber = new ArrayList<>();
    public ArrayList<String> fillamount = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout() is called before any lookup, so a subclass's layout must also contain
        // marketdisplay, amount, submit and back.
        setContentView(layout());

        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // The bet path comes from a string resource appended to constant.prefix.
        url = constant.prefix + getString(R.string.bet);
        game = getIntent().getStringExtra("game");
        market = getIntent().getStringExtra("market");

        ((TextView) findViewById(R.id.marketdisplay)).setText(market);
        amount = findViewById(R.id.amount);
        submit = findViewById(R.id.submit);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        submit.setOnClickListener(v -> submit());

        // The bet is posted only when ConfirmBetActivity returns submit_confirmed.
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancel, a missing result intent or a false flag does nothing and leaves
                    // the form as it was.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null
                            && result.getData().getBooleanExtra("submit_confirmed", false)) {
                        apicall();
                    }
                });
    }

    public int layout() {
        return R.layout.activity_crossing;
    }

    public void submit() {
        EditText digits = findViewById(R.id.digits);
        String d = digits.getText().toString().trim();

        // Crossing pairs two different digits, in both orders: "123" gives 12,13,21,23,31,32.
        // A digit is not paired with itself (no 11) and a repeated digit counts once.
        fillnumber.clear();
        for (char x : d.toCharArray()) {
            for (char y : d.toCharArray()) {
                // The order follows the typed digits, so "31" gives 31 then 13.
                if (x != y && !fillnumber.contains("" + x + y)) fillnumber.add("" + x + y);
            }
        }
        // A single digit or "111" leaves fillnumber empty, and any non-digit fails the pattern;
        // both show this error.
        if (!d.matches("[0-9]+") || fillnumber.isEmpty()) {
            digits.setError("Enter at least two different digits");
            return;
        }

        int each = amount();
        // -1 means amount() has already marked the field. 0 goes on to confirm, where the
        // per-number limit decides.
        if (each >= 0) confirm(each, true);
    }

    /** The amount typed, or -1 after marking the field when it is empty or too large. */
    public final int amount() {
        try {
            // The whole trimmed text must parse as an int, so "10.5", "" or a value past
            // Integer.MAX_VALUE throws and returns -1.
            return Integer.parseInt(amount.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount.setError("Enter amount");
            return -1;
        }
    }

    /**
     * Puts each on every number in fillnumber, checks the limits as betting does (per number
     * and total, both inclusive) and the cached wallet, then opens ConfirmBetActivity.
     */
    public final void confirm(int each, boolean fromCrossing) {
        // The product is computed in long so that a large stake times many numbers cannot wrap
        // before the total check. For example, 6 numbers at 50 give 300.
        long sum = (long) each * fillnumber.size();
        // The stake is checked before the total, so an out-of-range stake is reported even when
        // the total is also out of range.
        if (each < constant.min_single || each > constant.max_single) {
            showAlert("Each bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
            return;
        }
        if (sum < constant.min_total || sum > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }
        // A missing or non-integer cached wallet, such as "100.50", stays 0, so any positive total
        // then leads to the recharge prompt.
        int wallet = 0;
        try {
            wallet = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (NumberFormatException ignored) {
        }
        if (sum > wallet) {
            new AlertDialog.Builder(this)
                    .setMessage("You don't have enough wallet balance to place this bet, Recharge your wallet to play")
                    .setCancelable(true)
                    .setPositiveButton("Recharge", (dialog, id) -> {
                        // Recharge opens constant.whatsapplink in whatever app handles the view
                        // intent.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                        dialog.dismiss();
                    })
                    .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel())
                    .show();
            return;
        }

        // Narrowed to int only after the total has passed the min_total and max_total check.
        total = (int) sum;
        fillamount.clear();
        // Every number gets the same stake, so fillamount repeats each once per number, in the
        // same order as fillnumber.
        for (int i = 0; i < fillnumber.size(); i++) fillamount.add(String.valueOf(each));
        // Digits "12" at 50 give numb "12,21" and amou "50,50". These strings, not the lists, are
        // what apicall posts.
        numb = TextUtils.join(",", fillnumber);
        amou = TextUtils.join(",", fillamount);

        Intent confirmIntent = new Intent(this, ConfirmBetActivity.class);
        confirmIntent.putExtra("market", market);
        confirmIntent.putExtra("game", game);
        confirmIntent.putExtra("number", numb);
        confirmIntent.putExtra("amount", amou);
        confirmIntent.putExtra("total", total);
        // crossing.submit passes true here, while halfsangam and fullsangam pass false.
        confirmIntent.putExtra("from_crossing", fromCrossing);
        confirmIntent.putStringArrayListExtra("fillnumber", fillnumber);
        confirmIntent.putStringArrayListExtra("fillamount", fillamount);
        confirmLauncher.launch(confirmIntent);
    }

    public final void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("Okay", (dialog, id) -> dialog.cancel())
                .show();
    }

    /** Posts the confirmed bet and reads the reply as betting.apicall does. */
    public final void apicall() {
        // A new ViewDialog is made for each post, and both callbacks hide it before doing anything
        // else.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);
                        // A disabled account logs out before the session is compared, and only a
                        // matching session reaches the success check.
                        if (jsonObject1.getString("active").equals("0")) {
                            logout("Your account temporarily disabled by admin");
                        } else if (!jsonObject1.getString("session").equals(prefs.getString("session", null))) {
                            logout("Session expired! Please login again");
                        } else if (jsonObject1.getString("success").equalsIgnoreCase("1")) {
                            // CLEAR_TOP with NEW_TASK and finish() leave thankyou on top, so Back
                            // does not reopen the bet form.
                            Intent in = new Intent(getApplicationContext(), thankyou.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON only prints a trace. The dialog is
                        // already hidden, so the form stays usable.
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("number", numb);
                params.put("amount", amou);
                params.put("bazar", market);
                params.put("total", String.valueOf(total));
                params.put("game", game);
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session", null));
                return params;
            }
        };

        // Same as betting: no timeout, so a slow bet is not re-sent by a retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /** Inactive account or another session: prefs cleared, back to login. */
    public final void logout(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Clearing the whole file also drops the "login" flag, so MainActivity sends the next
        // start to login.
        prefs.edit().clear().apply();
        startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
