/*
 * Shows a grid of bet numbers and collects an amount for each from adapter_betting_shri. On submit
 * it checks the amounts against the total and single-bet limits and the cached wallet, then passes
 * the selection to ConfirmBetActivity. The bet is posted only when that screen returns a
 * confirmation. submitBet fills numb, amou and total, and apicall's request parameters read them
 * later, so apicall depends on submitBet having run first. Meanwhile the wallet balance is fetched
 * into the prefs "wallet" key that submitBet checks, and the latest results cycle through
 * autoResult every three seconds until the activity is destroyed.
 */
package com.melvano.matki.bettings;

import android.app.AlertDialog;
import android.content.Context;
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

public class Bettingshri extends AppCompatActivity {
    public Button submit,bcross,bjodi,bbethistory,bhistory,bander,bbahar;
    public TextView mdisplay,balance,autoResult;
    public EditText totalamount;
    public RecyclerView recyclerview;
    public adapter_betting_shri adapter;
    public String market;
    public String game;
    public String numb, amou;
    /**
     * Position i here pairs with position i in the adapter's amount list; submitBet matches
     * numbers to amounts only by index.
     */
    public ArrayList numbersList;
    /**
     * Replaced by adapter.getAmounts() on every submit; each entry is cast to String without a
     * check.
     */
    public ArrayList amountsList = new ArrayList<>();
    /**
     * Set by submitBet and sent by apicall; recalculateTotalAmount uses its own local of the same
     * name and never changes this field.
     */
    public int total = 0;
    public SharedPreferences prefs;
    public ViewDialog progressDialog;
    public Handler handler = new Handler();
    public Runnable slideRunnable;
    public List resultList = new ArrayList<>();
    /**
     * Next position in resultList for the result slider; it wraps back to zero by modulo.
     */
    public int currentIndex = 0;
    /**
     * Registered in onCreate, because a result launcher must be registered before the activity
     * starts.
     */
    public ActivityResultLauncher confirmLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting);
        // Must run first, because every later step uses the view fields it assigns.
        initView();

        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");

// Get list from intent
        numbersList = getIntent().getStringArrayListExtra("list");

// If no list passed, generate numbers 00-99
        if (numbersList == null || numbersList.isEmpty()) {
            // Without a passed list, the grid gets 100 two-digit labels; for example i = 7 becomes
            // "07".
            numbersList = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                String num = String.format("%02d", i);
                numbersList.add(num);
            }
        }

// Always create adapter after numbersList is filled
        adapter = new adapter_betting_shri(this, numbersList);
        // Four columns, so the default 100 numbers fill 25 rows.
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

// Shared Preferences and Wallet
        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
        // Register ActivityResultLauncher
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Back or cancel returns no RESULT_OK, so nothing is posted; only an explicit
                    // submit_confirmed true leads to apicall.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean confirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (confirmed) {
                            apicall();
                        }
                    }
                }
        );

        // Shows the cached wallet until fetchWalletBalance replaces it with the server value.
        if (prefs.getString("wallet", null) != null) {
            balance.setText(prefs.getString("wallet", null));
        } else {
            balance.setText("0");
        }

        findViewById(R.id.back).setOnClickListener(v -> finish());



        // Show market name
        mdisplay.setText(market);

        // Button click events
        submit.setOnClickListener(view -> submitBet());
        bcross.setOnClickListener(view -> betcrossActivity());
        bjodi.setOnClickListener(view -> betjodiActivity());
        bbethistory.setOnClickListener(view -> bethistoryActivity());
        bhistory.setOnClickListener(view -> historysActivity());
        bander.setOnClickListener(view -> anderActivity());
        bbahar.setOnClickListener(view -> baharActivity());

        // Balance click - Open BalancewithActivity
        balance.setOnClickListener(view -> startActivity(new Intent(this, BalancewithActivity.class)));
        // Both requests are asynchronous and independent; each updates its own views from its
        // Volley callback.
        fetchLastResult();
        // Fetch wallet balance
        fetchWalletBalance();
    }



    public final void initView() {
                                // Initialize views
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




    // Submit bet function
    public final void submitBet() {

        // Check if adapter is still null
        if (adapter == null) {

            Toast.makeText(this, "Adapter not loaded yet!", Toast.LENGTH_SHORT).show();

            return;

        }



// Always fetch latest amounts

        amountsList = adapter.getAmounts();

        // Reset so that pressing submit again does not add onto the previous sum.
        total = 0;



// Calculate total entered amount

        for (Object obj : amountsList) {

            String amountStr = (String) obj;

            if (amountStr != null && !amountStr.trim().isEmpty()) {

                try {

                    // For example, entries "50", " 20" and "" give a total of 70; any non-numeric
                    // entry stops the whole submit.
                    int amount = Integer.parseInt(amountStr.trim());

                    total += amount;

                } catch (NumberFormatException e) {

                    Toast.makeText(this, "Invalid amount entered.", Toast.LENGTH_SHORT).show();

                    return;

                }

            }

        }



        // Shown before validation, so the user sees the sum even when it is then rejected.
        totalamount.setText(String.valueOf(total));



// Total bet validation

        if (total < constant.min_total || total > constant.max_total) {

            // Both bounds are inclusive: a total exactly equal to min_total or max_total passes.
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");

            return;

        }



// Convert wallet to integer

        int walletInt = 0;

        try {

            // A missing key yields "0"; text that is not an integer, such as a decimal, is treated
            // as a zero balance, so any positive total is then refused.
            walletInt = Integer.parseInt(prefs.getString("wallet", "0"));

        } catch (Exception e) {

            walletInt = 0;

        }



        // Compares against the prefs value, not the displayed text; apicall updates only the text
        // view, so this check uses the last value fetchWalletBalance stored.
        if (total > walletInt) {

// Show insufficient balance dialog

            showInsufficientBalance();

            return;

        }



// Individual bet validation + Collecting selected bets

        ArrayList<String> finalNumbers = new ArrayList<>();

        ArrayList<String> finalAmounts = new ArrayList<>();



        for (int i = 0; i < amountsList.size(); i++) {

            String amt = (String) amountsList.get(i);



            // Skips empty entries and the exact string "0"; an entry like "00" still parses to 0
            // and is checked against min_single.
            if (amt == null || amt.equals("0") || amt.trim().isEmpty()) continue;



            // Cannot fail here, because the first loop already parsed every non-empty entry or
            // returned.
            int singleBetAmount = Integer.parseInt(amt.trim());

            if (singleBetAmount < constant.min_single || singleBetAmount > constant.max_single) {

                showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");

                return;

            }



            // Takes the number at the same index, so amountsList must not be longer than
            // numbersList.
            finalNumbers.add((String) numbersList.get(i));

            finalAmounts.add(amt);

        }



        if (finalNumbers.isEmpty()) {

            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();

            return;

        }



// Prepare comma-separated strings

        numb = TextUtils.join(",", finalNumbers);

        amou = TextUtils.join(",", finalAmounts);



// Open confirmation screen

        Intent intent = new Intent(this, ConfirmBetActivity.class);

        intent.putExtra("market", market);

        intent.putExtra("game", game);

        intent.putExtra("number", numb);

        intent.putExtra("amount", amou);

        // Sent as an int extra, which ConfirmBetActivity reads with getIntExtra.
        intent.putExtra("total", total);

// Add individual lists
        intent.putStringArrayListExtra("fillnumber", finalNumbers);
        intent.putStringArrayListExtra("fillamount", finalAmounts);

        // The reply arrives in the launcher callback registered in onCreate, which calls apicall.
        confirmLauncher.launch(intent);

    }


    /**
     * Posts the bet built by the last submitBet; the progress dialog is hidden in both the success
     * and error callbacks.
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        String url = constant.prefix + getString(R.string.bet);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject obj = new JSONObject(response);

                        // An inactive account clears all stored prefs, including the session, and
                        // restarts at the login screen as a new cleared task.
                        if (obj.getString("active").equals("0")) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(Bettingshri.this, login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            // Updates only the displayed balance; the prefs "wallet" used by
                            // submitBet keeps its old value.
                            balance.setText(obj.getString("wallet"));

                            // A session that differs from the stored one also forces a logout,
                            // even though the wallet text was already updated.
                            if (!obj.getString("session").equals(prefs.getString("session", ""))) {
                                prefs.edit().clear().apply();
                                startActivity(new Intent(Bettingshri.this, login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            } else {
                                // Success moves on to the thank-you screen; otherwise the server's
                                // msg is shown and the user stays here to edit.
                                if (obj.getString("success").equals("1")) {
                                    startActivity(new Intent(Bettingshri.this, thankyou.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    finish();
                                } else {
                                    Toast.makeText(Bettingshri.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Also covers replies that lack any of the expected keys, since getString
                        // throws when a key is absent.
                        Toast.makeText(Bettingshri.this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    progressDialog.hideDialog();
                    Toast.makeText(Bettingshri.this, "Network error!", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("number", numb);
                map.put("amount", amou);
                map.put("bazar", market);
                map.put("total", String.valueOf(total));
                map.put("game", game);
                map.put("mobile", prefs.getString("mobile", ""));
                map.put("session", prefs.getString("session", ""));
                return map;
            }
        };
        // A retry count of -1 means Volley makes no second attempt, so a failed or timed-out bet
        // POST is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(request);
    }

    public final void fetchLastResult() {
        String url = constant.prefix + "latestresultdesawar.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        String status = json.getString("status");

                        if (status.equals("success")) {
                            JSONArray resultsArray = json.getJSONArray("results");

                            // Clearing makes a new fetch replace the list instead of appending to
                            // it.
                            resultList.clear(); // Clear previous results

                            for (int i = 0; i < resultsArray.length(); i++) {
                                JSONObject obj = resultsArray.getJSONObject(i);
                                String market = obj.getString("market");
                                String result = obj.getString("result");
                                // Each entry becomes one slide, as the market name, "-> ", then
                                // the result.
                                resultList.add(market + "-> " + result);
                            }

                            // Called even when the array is empty; the runnable then finds no
                            // entries and stops at once.
                            startAutoSlide(); // Start auto sliding after data is ready
                        } else {
                            autoResult.setText("No results available.");
                        }
                    } catch (JSONException e) {
                        autoResult.setText("Parsing error.");
                    }
                },
                error -> {
                    autoResult.setText("Network error fetching results.");
                });

        AppRequestQueue.get(this).add(stringRequest);
    }

    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        // Each start begins again from the first result.
        currentIndex = 0;
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!resultList.isEmpty()) {
                    autoResult.setText((CharSequence) resultList.get(currentIndex));
                    // With three results the index runs 0, 1, 2, 0, and so on.
                    currentIndex = (currentIndex + 1) % resultList.size();
                    // Reposting itself keeps the loop running; it ends once the list is empty at
                    // run time or onDestroy removes the runnable.
                    handler.postDelayed(this, 3000); // 3 seconds delay
                }
            }
        };
        handler.post(slideRunnable);
    }

    /**
     * Plain message dialog with a single OK button that only dismisses it.
     */
    public final void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public final void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> {
                    // Opens the link in constant through ACTION_VIEW, leaving the choice of
                    // handling app to the system.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // slideRunnable stays null if results never loaded, so this guard prevents a removal with
        // null.
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable); // Stop sliding when activity closed
        }
    }

    // Navigation methods
    public void bethistoryActivity() {
        startActivity(new Intent(this, played.class));
    }

    public void historysActivity() {
        startActivity(new Intent(this, DiswarchartActivity.class));
    }
    public void betjodiActivity() {
        // Opens a new instance of this same screen for jodi; no list extra is sent, so it shows
        // the default 00 to 99 grid.
        startActivity(new Intent(this, Bettingshri.class)
                .putExtra("game", "jodi")
                .putExtra("market", market)); // send market too
    }
    public void betcrossActivity() {
        // Crossing uses its own screen, with the current market carried along.
        startActivity(new Intent(this, crossing.class)
                .putExtra("game", "crossing")
                .putExtra("market", market)); // send market too
    }
    public void anderActivity() {
        // Ander betting is sent with game "single", the code ConfirmBetActivity shows as Ander.
        Intent intent = new Intent(this, BettingandershriActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "single");
        startActivity(intent);
    }
    public void baharActivity() {
        // Bahar betting is sent with game "triplepatti", which ConfirmBetActivity shows as Bahar.
        Intent intent = new Intent(this, BettingbaharshriActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "triplepatti");
        startActivity(intent);
    }


    // Recalculate total amount real-time
    public void recalculateTotalAmount(ArrayList amountsList) {
        // Unlike submitBet, invalid entries are skipped silently and only the display is written;
        // the total field is left unchanged.
        int total = 0;
        for (Object obj : amountsList) {
            String amountStr = (String) obj;
            if (amountStr != null && !amountStr.trim().isEmpty()) {
                try {
                    total += Integer.parseInt(amountStr.trim());
                } catch (NumberFormatException ignored) {}
            }
        }
        totalamount.setText(String.valueOf(total));
    }
    public final void fetchWalletBalance() {
        // Posts mobile and session; the reply's wallet is both shown and saved in prefs, which is
        // the value submitBet checks against.
        String url = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String walletAmount = obj.getString("wallet");
                        balance.setText(walletAmount);
                        prefs.edit().putString("wallet", walletAmount).apply();
                    } catch (JSONException e) {
                        // On a bad reply the previous balance and cached value stay as they were.
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(Bettingshri.this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", prefs.getString("mobile", null));
                map.put("session", prefs.getString("session", null));
                return map;
            }
        };

        queue.add(request);
    }


}
