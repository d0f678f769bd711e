/*
 * Screen for placing triple-number bets on one market. It shows a grid of the ten triple numbers
 * and reads an amount per number from the grid adapter. It checks the total and each bet against
 * limits in constant and against the cached wallet balance, then sends the remaining bets to a
 * confirmation screen. The bet is posted only when that screen returns RESULT_OK with
 * submit_confirmed true. submitBet fills numb, amou and total, and apicall's request reads them
 * when Volley builds its parameters. On start it also loads the latest results into a three-second
 * rotating label and refreshes the wallet into prefs.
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

import androidx.activity.result.ActivityResult;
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
import com.melvano.matki.webviewing.DelhichartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class BettingbahardelhiActivity extends AppCompatActivity {

    // UI
    TextView balance, mdisplay, autoResult;
    Button submit;
    Button bcross, bjodi,bbethistory, bhistory;
    EditText totalamount;
    Button bander, bbahar;

    // Data
    String market, game;
    /**
     * Grid adapter; submitBet reads the per-number amounts from it with getAmounts.
     */
    adapter_betting_delhi adapter;
    RecyclerView recyclerview;
    /**
     * Numbers shown in the grid; the amount at position i of the adapter is paired with entry i of
     * this list.
     */
    ArrayList<String> numbersList, amountsList;
    /**
     * Comma-joined numbers and amounts built by submitBet and read later by apicall's getParams.
     */
    String numb, amou;
    /**
     * Sum of all parseable amounts, computed in submitBet and sent as the total parameter.
     */
    int total;

    // Sharedpref
    SharedPreferences prefs;

    // Animation
    Handler handler;
    Runnable slideRunnable;
    List<String> resultList;
    /**
     * Index of the next result to show; it wraps back to 0 after the last entry.
     */
    int currentIndex = 0;
    ViewDialog progressDialog;

    /**
     * Registered in setup during onCreate, because result launchers have to be registered before
     * the activity is started.
     */
    ActivityResultLauncher<Intent> confirmLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bettingbahardelhi);

        // initView has to run before setup, which sets text and click listeners on these views.
        initView();
        setup();
        fetchLastResult();
        fetchWalletBalance();
        // --- Build triple numbers (000..999) ---
        ArrayList<String> numList = new ArrayList<>();
        // String.valueOf(i) makes the expression string concatenation, not addition: for i = 3 it
        // gives "3" + 3 + 3 = "333".
        for (int i = 0; i < 10; i++) numList.add(String.valueOf(i) + i + i); // 000,111,...
        // Replaces the list that setup read from the intent, so submitBet pairs amounts with these
        // ten triples.
        numbersList = numList;

        // Replaces the adapter set up in setup; the grid shows the triples in four columns.
        adapter = new adapter_betting_delhi(this, numList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);
    }

    private void initView() {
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
        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);
    }

    private void setup() {
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        handler = new Handler();
        resultList = new ArrayList<>();
        currentIndex = 0;

        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancel or back press returns no data, so nothing is sent.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean confirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (confirmed) apicall();
                    }
                }
        );

        // input from previous screens
        market = getIntent().getStringExtra("market");
        // market may be null; the label then falls back to "Market", but the null is still passed
        // on in intents and request parameters.
        game = getIntent().getStringExtra("game");

        // numbers passed in the intent, if any
        numbersList = getIntent().getStringArrayListExtra("list");
        // Keeps the adapter from receiving a null list when the intent has no "list" extra.
        if (numbersList == null) numbersList = new ArrayList<>();
        amountsList = new ArrayList<>();

        mdisplay.setText(market != null ? market : "Market");

        adapter = new adapter_betting_delhi(this, numbersList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        // top balance from prefs
        balance.setText(prefs.getString("wallet", "0"));

        // listeners
        submit.setOnClickListener(v -> submitBet());
        bbethistory.setOnClickListener(v -> startActivity(new Intent(this, played.class)));
        bhistory.setOnClickListener(v -> startActivity(new Intent(this, DelhichartActivity.class)));
        balance.setOnClickListener(v -> startActivity(new Intent(this, BalancewithActivity.class)));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bander.setOnClickListener(v -> anderActivity());
        bbahar.setOnClickListener(v -> baharActivity());
    }

    public void betjodiActivity() {
        Intent i = new Intent(this, Bettingdelhi.class);
        i.putExtra("game", "jodi");
        i.putExtra("market", market);
        startActivity(i);

    }

    public void betcrossActivity() {
        Intent i = new Intent(this, crossing.class);
        i.putExtra("game", "crossing");
        i.putExtra("market", market);
        startActivity(i);
    }

    public void anderActivity() {
        Intent i = new Intent(BettingbahardelhiActivity.this, BettinganderdelhiActivity.class);
        i.putExtra("market", market);
        i.putExtra("game", "single");
        startActivity(i);
    }

    /**
     * Starts a new instance of this same activity on top of the current one, with game
     * "triplepatti".
     */
    public void baharActivity() {
        Intent i = new Intent(BettingbahardelhiActivity.this, BettingbahardelhiActivity.class);
        i.putExtra("market", market);
        i.putExtra("game", "triplepatti");
        startActivity(i);
    }

    // ------- Confirm + Submit -------
    private void submitBet() {
        // Nothing can be collected before the grid adapter exists.
        if (adapter == null) return;

        // collect amounts
        amountsList = adapter.getAmounts();

        // Calculate the total from amountsList
        total = 0;
        // Unparseable amounts are skipped without error, so "abc" adds nothing to the total.
        for (String a : amountsList) {
            if (!TextUtils.isEmpty(a)) {
                try { total += Integer.parseInt(a.trim()); } catch (Exception ignored) {}
            }
        }
        totalamount.setText(String.valueOf(total));

        // Check total range
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }

        // Check wallet balance
        int walletBalance = 0;
        // A wallet value that does not parse is treated as 0, so any positive total then fails the
        // balance check.
        try { walletBalance = Integer.parseInt(prefs.getString("wallet", "0")); } catch (Exception ignored) {}
        if (total > walletBalance) {
            showInsufficientBalance();
            return;
        }

        // Build lists for payload; skip empty or zero amounts
        ArrayList<String> payloadNumbers = new ArrayList<>();
        ArrayList<String> payloadAmounts = new ArrayList<>();
        // Example: amounts ["", "50", "0", "x"] give total 50, and only index 1 survives, so the
        // payload is number "111" with amount "50".
        for (int i = 0; i < amountsList.size(); i++) {
            String amt = amountsList.get(i);
            // Only the exact string "0" is skipped here; "00" parses to 0 and then meets the
            // single-bet range check.
            if (TextUtils.isEmpty(amt) || "0".equals(amt)) continue; // skip empty or zero amount
            int a;
            try {
                a = Integer.parseInt(amt.trim());
            } catch (NumberFormatException e) {
                continue; // left out of the total as well
            }

            // Validate single bet range
            if (a < constant.min_single || a > constant.max_single) {
                showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                return;
            }

            payloadNumbers.add(numbersList.get(i));
            payloadAmounts.add(amt);
        }

        if (payloadNumbers.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Strings for API
        numb = TextUtils.join(",", payloadNumbers);
        amou = TextUtils.join(",", payloadAmounts);

        // Launch confirmation screen
        Intent confirm = new Intent(this, ConfirmBetActivity.class);
        confirm.putExtra("market", market);
        confirm.putExtra("game", game);
        confirm.putExtra("number", numb);
        confirm.putExtra("amount", amou);
        // This equals the sum of payloadAmounts, because every skipped entry either added 0 or was
        // also left out of total.
        confirm.putExtra("total", total);
        confirm.putStringArrayListExtra("fillnumber", payloadNumbers);
        confirm.putStringArrayListExtra("fillamount", payloadAmounts);
        confirmLauncher.launch(confirm);
    }

    // ------- API call to place the bet -------
    private void apicall() {
        // A new dialog is created for each call; both the success and error callbacks hide it.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        final String url = constant.prefix + getString(R.string.bet);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject res = new JSONObject(response);

                        // Session / active validation
                        if (res.getString("active").equals("0") ||
                                !res.getString("session").equals(prefs.getString("session", ""))) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(this, login.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // Update balance
                        balance.setText(res.getString("wallet"));

                        // On success "1" it opens the thank-you screen and closes this one;
                        // otherwise it shows the server's msg text.
                        if (res.getString("success").equals("1")) {
                            Intent i = new Intent(this, thankyou.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Network error!", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("number", numb);            // already filtered (no empty or zero amounts)
                p.put("amount", amou);
                p.put("bazar", market);
                p.put("total", String.valueOf(total));
                p.put("game", game);
                p.put("mobile", prefs.getString("mobile", ""));
                p.put("session", prefs.getString("session", ""));
                return p;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(request);
    }

    // ------- Latest results slider -------
    private void fetchLastResult() {
        // Plain GET with no parameters; the reply holds a status and a results array.
        String url = constant.prefix + "latestresultgali.php";
        StringRequest req = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("status").equals("success")) {
                            JSONArray arr = obj.getJSONArray("results");
                            // Cleared first so a repeated fetch replaces the entries instead of
                            // adding duplicates.
                            resultList.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject r = arr.getJSONObject(i);
                                // Each entry reads like "NAME-> 12", joining the market and result
                                // fields.
                                resultList.add(r.getString("market") + "-> " + r.getString("result"));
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
        AppRequestQueue.get(this).add(req);
    }

    private void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        // An empty list would make the modulo below divide by zero.
        if (resultList.isEmpty()) return;
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // With three results the label shows entries 0, 1, 2, then 0 again, since (2 + 1)
                // % 3 = 0.
                autoResult.setText(resultList.get(currentIndex));
                currentIndex = (currentIndex + 1) % resultList.size();
                // Reposts itself every 3000 ms; only removeCallbacks in onDestroy stops it.
                handler.postDelayed(this, 3000);
            }
        };
        handler.post(slideRunnable);
    }

    // ------- Helpers -------
    private void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", (d, w) -> d.dismiss())
                .show();
    }

    /**
     * "Recharge" opens constant.whatsapplink with ACTION_VIEW; "Cancel" just closes the dialog.
     */
    private void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (d, w) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    d.dismiss();
                })
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .show();
    }

    /** Recomputes the "total" label from the given amounts. */
    public void recalculateTotalAmount(ArrayList<String> amounts) {
        // Uses the same parsing as submitBet, skipping empty or unparseable amounts, but does not
        // change the total field.
        int t = 0;
        for (String a : amounts) {
            if (!TextUtils.isEmpty(a)) {
                try { t += Integer.parseInt(a.trim()); } catch (NumberFormatException ignored) {}
            }
        }
        totalamount.setText(String.valueOf(t));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending slide so the runnable stops updating the label after the activity is
        // gone.
        if (handler != null && slideRunnable != null) handler.removeCallbacks(slideRunnable);
    }

    private void fetchWalletBalance() {
        String url =  constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The value is also written to prefs, so submitBet's balance check uses
                        // the refreshed amount.
                        String walletBalance = obj.getString("wallet");
                        balance.setText(walletBalance);
                        // update preferences as well
                        prefs.edit().putString("wallet", walletBalance).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // Puts null into the map when mobile or session has never been stored.
                p.put("mobile", prefs.getString("mobile", null));
                p.put("session", prefs.getString("session", null));
                return p;
            }
        };

        queue.add(request);
    }
}
