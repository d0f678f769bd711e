/*
 * Runs a betting screen that shows ten triple-digit numbers in a four-column grid, sums the
 * amounts typed against them and submits the bet after a confirmation screen. The path is:
 * submitBet validates the amounts, then builds the confirm intent and launches it through
 * confirmLauncher; a confirmed result then triggers apicall, which posts the values submitBet
 * stored in numb, amou and total. In parallel, onCreate fetches the wallet balance into
 * SharedPreferences, which submitBet reads back for its balance check. onCreate also fetches
 * latest results, which a Handler cycles through one every three seconds until onDestroy removes
 * the callback.
 */
package com.melvano.matki.bettings;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.AppRequestQueue;
import com.melvano.matki.R;
import com.melvano.matki.ViewDialog;
import com.melvano.matki.constant;
import com.melvano.matki.crossing;
import com.melvano.matki.login;
import com.melvano.matki.played;
import com.melvano.matki.thankyou;
import com.melvano.matki.webviewing.DiswarchartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several navigation buttons reopen sibling screens with the current market and a fixed game name,
 * so the market chosen earlier follows the user between game types.
 */
public class BettingbaharshriActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public ViewDialog progressDialog;
    public String numb, amou, market, game;
    public TextView balance, mdisplay;
    public TextView autoResult;
    public RecyclerView recyclerview;
    public Button submit, bander, bbahar;
    public Button bcross, bjodi, bbethistory, bhistory;
    public adapter_betting_shri adapter;
    public EditText totalamount;
    /**
     * Holds the adapter's amount strings, one per grid cell, read fresh on each submit; entries
     * may be empty or non-numeric.
     */
    public ArrayList amountsList = new ArrayList<>();
    /**
     * Set by submitBet and read later by apicall's getParams, so it must reflect the bet that was
     * confirmed.
     */
    public int total = 0;
    /**
     * Index-aligned with amountsList: the amount at position i is a bet on the number at position
     * i.
     */
    public ArrayList numbersList;
    /**
     * Registered in setup during onCreate, because activity result launchers must be registered
     * before the activity is started.
     */
    public ActivityResultLauncher confirmLauncher;
    public Handler handler = new Handler();
    public List<String> resultList = new ArrayList<>();
    /**
     * Position of the next result the slider shows; it wraps using the list size.
     */
    public int currentIndex = 0;
    public Runnable slideRunnable;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bettingbaharshri);
        // initView must run before setup, because setup attaches listeners and text to the views
        // it looks up.
        initView();
        setup();

        // Auto last result slider
        fetchLastResult();
        fetchWalletBalance();
        // Builds the ten numbers by repeating each digit three times, so i = 4 gives "444"; the
        // list runs "000" to "999".
        ArrayList<String> numberslist = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            numberslist.add(i + "" + i + "" + i);
        }

        // This replaces the intent's "list" and the adapter that setup built, so the grid always
        // shows these ten numbers.
        numbersList = numberslist;
        adapter = new adapter_betting_shri(this, numbersList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);
    }
    public final void initView() {
        balance = findViewById(R.id.balance);
        mdisplay = findViewById(R.id.marketdisplay);
        autoResult = findViewById(R.id.autoResult);
        recyclerview = findViewById(R.id.recyclerview);
        submit = findViewById(R.id.submit);
        totalamount = findViewById(R.id.totalamount);
        bcross = findViewById(R.id.crossbutton);
        bjodi = findViewById(R.id.jodibutton);
        bbethistory = findViewById(R.id.bethistorybutton);
        bhistory = findViewById(R.id.historybutton);
        // ander and bahar buttons
        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);
    }


    public final void setup() {
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        handler = new Handler();
        resultList = new ArrayList<>();
        currentIndex = 0;
        // The bet is sent only when the confirm screen returns RESULT_OK with a true
        // "submit_confirmed" extra; cancelling or returning without that extra sends nothing.
        confirmLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == RESULT_OK &&
                                    result.getData() != null &&
                                    result.getData().getBooleanExtra("submit_confirmed", false)) {

                                // Actually perform the API call
                                apicall();

                            }
                        });
        // --- Get intent data ---
        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");
        numbersList = getIntent().getStringArrayListExtra("list");
        // A missing "list" extra becomes an empty list, so the adapter built below never gets
        // null.
        if (numbersList == null) numbersList = new ArrayList<>();

        amountsList = new ArrayList<>();

        // --- Setup UI ---
        mdisplay.setText(market != null ? market : "Market");
        adapter = new adapter_betting_shri(this, numbersList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);
        // Shows the cached wallet at once; fetchWalletBalance overwrites it when the server
        // replies.
        balance.setText(prefs.getString("wallet", "0"));

        submit.setOnClickListener(v -> {
            submitBet();
        });
        bbethistory.setOnClickListener(v -> {
            startActivity(new Intent(this, played.class));
        });
        bhistory.setOnClickListener(v -> {
            startActivity(new Intent(this, DiswarchartActivity.class));
        });
        balance.setOnClickListener(v -> {
            startActivity(new Intent(this, BalancewithActivity.class));
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
        bcross.setOnClickListener(v -> {
            betcrossActivity();
        });
        bjodi.setOnClickListener(v -> {
            betjodiActivity();
        });
        bander.setOnClickListener(v -> {
            // Open the Ander (single) screen
            anderActivity();
        });
        bbahar.setOnClickListener(v -> {
            // Reopen this screen for triple patti
            baharActivity();
        });
    }
    public void betjodiActivity() {
        startActivity(new Intent(this, Bettingshri.class).putExtra("game", "jodi").putExtra("market", market));
    }
    public void betcrossActivity() {
        startActivity(new Intent(this, crossing.class).putExtra("game", "crossing").putExtra("market", market));
    }
    public void anderActivity() {
        Intent intent = new Intent(BettingbaharshriActivity.this, BettingandershriActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "single");
        startActivity(intent);
    }
    public void baharActivity() {
        // Starts a fresh copy of this same activity with game "triplepatti" on top of the current
        // one instead of reusing it.
        Intent intent = new Intent(BettingbaharshriActivity.this, BettingbaharshriActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "triplepatti");
        startActivity(intent);
    }

    public final void submitBet() {
        // Nothing to read before the adapter exists, so the tap is ignored.
        if (adapter == null) return;

        // --- 1️⃣ Sum the entered amounts ---
        amountsList = adapter.getAmounts();
        // Non-numeric entries are skipped silently. Example: amounts "10", "", "abc", "20" give
        // total 30.
        total = 0;
        for (String a : (ArrayList<String>) amountsList) {
            if (!TextUtils.isEmpty(a)) {
                try {
                    total += Integer.parseInt(a.trim());
                } catch (Exception ignored) {}
            }
        }
        totalamount.setText(String.valueOf(total));

        // --- 2️⃣ Total range check ---
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }

        // --- 3️⃣ Wallet check ---
        int walletBalance = 0;
        try {
            // A missing or unparsable cached wallet counts as 0, so any positive total then fails
            // the balance check.
            walletBalance = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (Exception ignored) {}
        if (total > walletBalance) {
            showInsufficientBalance();
            return;
        }

        // --- 4️⃣ Single bet range validation ---
        ArrayList<String> fillnumber = new ArrayList<>();
        ArrayList<String> fillamount = new ArrayList<>();
        for (int i = 0; i < amountsList.size(); i++) {
            String amount = (String) amountsList.get(i);
            // Empty and "0" entries are not bets and are dropped; every other parsable entry must
            // lie within the single-bet range, or the whole submission stops at the first bad one.
            if (!TextUtils.isEmpty(amount) && !"0".equals(amount)) {
                int val;
                try {
                    val = Integer.parseInt(amount.trim());
                } catch (NumberFormatException e) {
                    continue; // left out of the total as well
                }
                if (val < constant.min_single || val > constant.max_single) {
                    showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                    return;
                }
                // Uses the same index to pick the number, relying on the adapter's amounts
                // matching numbersList in order and length. With the example above, indices 0 and
                // 3 yield "000","333" and "10","20".
                fillnumber.add((String) numbersList.get(i));
                fillamount.add(amount);
            }
        }

        // --- 5️⃣ No valid bets ---
        if (fillnumber.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // --- 6️⃣ Prepare data for confirm screen ---
        numb = TextUtils.join(",", fillnumber);
        amou = TextUtils.join(",", fillamount);

        Intent confirm = new Intent(this, ConfirmBetActivity.class);
        confirm.putExtra("market", market);
        confirm.putExtra("game", game);
        confirm.putExtra("number", numb);
        confirm.putExtra("amount", amou);
        confirm.putExtra("total", total);
        // also pass raw arrays
        confirm.putStringArrayListExtra("fillnumber", fillnumber);
        confirm.putStringArrayListExtra("fillamount", fillamount);

        // Control returns through the callback registered in setup, not here.
        confirmLauncher.launch(confirm);
    }


    // --- API Call ---
    public final void apicall() {
        // The dialog is hidden in both the success and error handlers, so each reply or failure
        // closes it once.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        String url = constant.prefix + getString(R.string.bet);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject res = new JSONObject(response);
                        // A server flag of "0" for "active", or a session that differs from the
                        // stored one, logs the user out: all preferences are wiped and the login
                        // screen replaces the task. A reply missing any of these keys throws
                        // JSONException and shows the generic toast.
                        if (res.getString("active").equals("0") || !res.getString("session").equals(prefs.getString("session", ""))) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }
                        // Updates only the on-screen balance; the cached "wallet" preference is
                        // not changed here.
                        balance.setText(res.getString("wallet"));

                        // Only "1" counts as success; any other value shows the server's "msg" and
                        // keeps the screen open so the user can edit the bet.
                        if (res.getString("success").equals("1")) {
                            // Success → thank-you screen
                            startActivity(new Intent(this, thankyou.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        } else {
                            // Failure → show error message
                            Toast.makeText(this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            progressDialog.hideDialog();
            Toast.makeText(this, "Network error!", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", numb);
                params.put("amount", amou);
                params.put("bazar", market);
                params.put("total", String.valueOf(total));
                params.put("game", game);
                params.put("mobile", prefs.getString("mobile", ""));
                params.put("session", prefs.getString("session", ""));
                return params;
            }
        };

        // Replaces Volley's default retry policy with the values given here for this bet request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppRequestQueue.get(this).add(stringRequest);
    }

    // --- Fetch last result slider ---

    public final void fetchLastResult() {
        // Loads the latest results for the slider, one request per onCreate.
        String url = constant.prefix+"latestresultdesawar.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("success")) {
                            JSONArray results = json.getJSONArray("results");
                            // Cleared first so each successful reply replaces the list instead of
                            // appending to it.
                            resultList.clear();

                            for (int i = 0; i < results.length(); i++) {
                                JSONObject obj = results.getJSONObject(i);
                                String marketName = obj.getString("market");
                                String result = obj.getString("result");
                                // Each entry is shown as the market, "-> " and the result; a
                                // market "A" with result "12" shows "A-> 12".
                                resultList.add(marketName + "-> " + result);
                            }


                            startAutoSlide();
                        } else {
                            autoResult.setText("No results available.");
                        }
                    } catch (JSONException e) {
                        autoResult.setText("Parsing error.");
                    }
                },
                error -> autoResult.setText("Network error fetching results."));

        AppRequestQueue.get(this).add(stringRequest);
    }

    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        // With no results there is nothing to show, and the modulo below would divide by zero.
        if (resultList.isEmpty()) return;
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                autoResult.setText(resultList.get(currentIndex));
                // Wraps around; with three results the slider shows positions 0, 1, 2, 0, 1 and so
                // on.
                currentIndex = (currentIndex + 1) % resultList.size();
                // The runnable reposts itself, so it keeps running until onDestroy removes it.
                handler.postDelayed(this, 3000); // 3 seconds delay
            }
        };
        handler.post(slideRunnable);
    }

    // --- Alerts & Dialogs ---
    public final void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", (d, i) -> d.dismiss())
                .show();
    }
    public final void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (d, i) -> {
                            // Opens the link in constant.whatsapplink with an ACTION_VIEW intent;
                            // the Recharge button does nothing else.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                            d.dismiss();
                        })
                .setNegativeButton("Cancel", (d, i) -> d.dismiss())
                .show();
    }
    // --- Recalculate total quickly (for adapter usage) ---
    public void recalculateTotalAmount(ArrayList amountsList) {
        // Uses the same summing rule as submitBet but only updates the displayed total; the total
        // field is left unchanged.
        int totalAmount = 0;
        for (Object amount : amountsList) {
            String amt = (String) amount;
            if (!TextUtils.isEmpty(amt)) {
                try {
                    totalAmount += Integer.parseInt(amt.trim());
                } catch (NumberFormatException ignored) {}
            }
        }
        totalamount.setText(String.valueOf(totalAmount));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending slide so the self-reposting runnable stops touching the views of a
        // destroyed activity.
        if (handler != null && slideRunnable != null)
            handler.removeCallbacks(slideRunnable);
    }
    public final void fetchWalletBalance() {
        // Posts the stored mobile and session and expects a JSON reply with a "wallet" field.
        String url = constant.prefix+"bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without "wallet" throws here; the error is only printed and the
                        // old balance stays both on screen and in preferences.
                        String newBalance = json.getString("wallet");

                        // Update UI
                        balance.setText(newBalance);

                        // Update SharedPreferences
                        prefs.edit().putString("wallet", newBalance).apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session", null));
                return params;
            }
        };

        queue.add(stringRequest);
    }
}
