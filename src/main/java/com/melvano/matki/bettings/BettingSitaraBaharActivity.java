/*
 * Lets the user stake amounts on the digits 0 to 9 for one market and send them as a single bet.
 * onCreate wires the views, registers the confirm-screen launcher, fills a four-column grid and
 * fires two requests, one for the latest results and one for the wallet. submitBet totals and
 * checks the amounts, stores the chosen numbers, amounts and total in fields, and opens
 * ConfirmBetActivity. Only a confirmed result runs apicall, which posts those stored fields. The
 * "wallet" preference written by fetchWalletBalance is what submitBet checks the total against,
 * and a Handler loop cycles the fetched results until onDestroy.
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
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.AppRequestQueue;
import com.melvano.matki.R;
import com.melvano.matki.ViewDialog;
import com.melvano.matki.constant;
import com.melvano.matki.crossing;
import com.melvano.matki.login;
import com.melvano.matki.played;
import com.melvano.matki.thankyou;
import com.melvano.matki.webviewing.SitarachartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BettingSitaraBaharActivity extends AppCompatActivity {

    public TextView balance, mdisplay, autoResult;
    public Button submit, bcross, bjodi, bbethistory, bhistory, bander, bbahar;
    public RecyclerView recyclerview;
    public adapter_betting_sitara adapter;

    public EditText totalamount;

    public ViewDialog progressDialog;
    /**
     * numb and amou hold the comma-joined numbers and amounts built in submitBet, and apicall
     * sends them later, so they must be set before the confirm result arrives. market and game
     * come from the launching Intent and may be null.
     */
    public String game, numb, amou, market;
    /**
     * Sum of every parsable amount from the last submitBet, including entries later skipped as
     * "0"; it is sent as the "total" parameter.
     */
    public int total = 0;
    /**
     * Position in resultList of the next result to show; the slide loop wraps it with a modulo.
     */
    public int currentIndex = 0;
    public Handler handler = new Handler();
    public Runnable slideRunnable;
    public List<String> resultList = new ArrayList<>();

    public SharedPreferences prefs;
    /**
     * Raw lists: amountsList is whatever the adapter returns, read back by casting each item to
     * String, and numbersList holds "0" to "9", so an amount at index i is paired with digit i.
     */
    public ArrayList amountsList;
    public ArrayList numbersList;


    /**
     * Registered in setup, which runs during onCreate, because activity-result launchers must be
     * registered before the activity is started.
     */
    public ActivityResultLauncher<Intent> confirmLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting_sitara_bahar);

        // initView must run before setup, which sets text and listeners on the views that initView
        // finds.
        initView();  // Initialize UI elements
        setup();  // Set up the logic and UI

        // Initialize numbersList with numbers 0-9
        numbersList = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            numbersList.add(String.valueOf(i));
        }

        // Initialize the adapter
        adapter = new adapter_betting_sitara(this, numbersList);

        // Set up RecyclerView with a 4-column grid
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        // Fetch the last result and wallet balance
        fetchLastResult();
        // The wallet request runs alongside the results request; until it answers, submitBet
        // checks against the balance already cached in preferences.
        fetchWalletBalance();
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
        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);
    }

    public final void setup() {
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // Replaces the Handler, list and index set at declaration; the Handler is bound to the
        // main thread's looper because setup runs from onCreate.
        handler = new Handler();
        resultList = new ArrayList<>();
        currentIndex = 0;

        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The confirm screen must return RESULT_OK with a true "submit_confirmed"
                    // extra; a cancel, missing data or a false flag places no bet.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean ok = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (ok) apicall();
                    }
                }
        );

        /// GETTING BUNDLE DATA
        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");

        mdisplay.setText(market != null ? market : "Market");
        // Shows the cached balance at once; fetchWalletBalance overwrites it when the server
        // answers.
        balance.setText(prefs.getString("wallet", "0"));

        submit.setOnClickListener(v -> submitBet());
        bcross.setOnClickListener(v -> startActivity(new Intent(this, crossing.class)
                .putExtra("market", market).putExtra("game", "crossing")));
        bjodi.setOnClickListener(v -> startActivity(new Intent(this, BettingSitaraActivity.class)
                .putExtra("market", market).putExtra("game", "jodi")));

        bander.setOnClickListener(v -> startActivity(new Intent(this, BettingSitaraAnderActivity.class)
                .putExtra("market", market).putExtra("game", "single")));

        // Each of these buttons opens a betting screen for the same market with its own game
        // value; this one starts another instance of this activity with game "triplepatti".
        bbahar.setOnClickListener(v -> startActivity(new Intent(this, BettingSitaraBaharActivity.class)
                .putExtra("market", market).putExtra("game", "triplepatti")));

        bbethistory.setOnClickListener(v -> startActivity(new Intent(this, played.class)));
        bhistory.setOnClickListener(v -> startActivity(new Intent(this, SitarachartActivity.class)));


        balance.setOnClickListener(v -> startActivity(new Intent(this, BalancewithActivity.class)));
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }


    public final void submitBet() {
        if (adapter == null) {
            return; // Exit if adapter is null
        }

        // Get the amounts from the adapter
        amountsList = adapter.getAmounts();  // amountsList is a class-level field

        if (amountsList == null) {
            Toast.makeText(this, "Something went wrong with amounts", Toast.LENGTH_SHORT).show();
            return;
        }

        // Calculate the total of all entered amounts
        total = 0;
        // Unparsable entries add nothing; for example, entries "10", "" and "5" give a total of
        // 15.
        for (Object amtObj : amountsList) {
            String amt = (String) amtObj;
            if (!TextUtils.isEmpty(amt)) {
                try {
                    total += Integer.parseInt(amt.trim());
                } catch (Exception ignored) {}
            }
        }

        // Update the totalamount field
        totalamount.setText(String.valueOf(total));

        // Validate the total amount range
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }

        // Check the wallet balance before proceeding
        int walletBalance = 0;
        // A missing or non-numeric wallet preference counts as 0, so any positive total then fails
        // this check.
        try { walletBalance = Integer.parseInt(prefs.getString("wallet", "0")); } catch (Exception ignored) {}
        if (total > walletBalance) {
            showInsufficientBalance();
            return;
        }

        // Build the numberList and amountList from the amountsList
        ArrayList<String> numberList = new ArrayList<>();
        ArrayList<String> amountList = new ArrayList<>();

        // The second pass pairs each non-empty, non-"0" amount with the digit at the same index,
        // relying on the adapter returning amounts in grid order. For example, "10" at index 0 and
        // "5" at index 2 yield numbers "0,2" and amounts "10,5". One out-of-range entry stops the
        // whole submission.
        for (int i = 0; i < amountsList.size(); i++) {
            String amt = (String) amountsList.get(i);
            if (!TextUtils.isEmpty(amt) && !"0".equals(amt)) {
                int valid;
                try {
                    valid = Integer.parseInt(amt.trim());
                } catch (NumberFormatException e) {
                    continue; // left out of the total as well
                }
                if (valid < constant.min_single || valid > constant.max_single) {
                    showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                    return;
                }

                // Add number and amount to lists
                numberList.add((String) numbersList.get(i));
                amountList.add(amt);
            }
        }

        // Reached when every entry is empty, "0" or unparsable.
        if (numberList.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Prepare data to send to the next screen
        numb = TextUtils.join(",", numberList);
        amou = TextUtils.join(",", amountList);

        // Go to the confirmation screen
        Intent intent = new Intent(this, ConfirmBetActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", game);
        intent.putExtra("number", numb);
        intent.putExtra("amount", amou);
        // total goes as an int extra, while numbers and amounts go both as joined strings and as
        // string lists, so the confirm screen can read either form.
        intent.putExtra("total", total);
        intent.putStringArrayListExtra("fillnumber", numberList);
        intent.putStringArrayListExtra("fillamount", amountList);
        confirmLauncher.launch(intent);
    }



    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        String url = constant.prefix + getString(R.string.bet);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.hideDialog();
            try {
                JSONObject res = new JSONObject(response);
                // A reply with "active" of "0", or with a session that differs from the stored
                // one, clears every preference and sends the user to login in a fresh task; no bet
                // result is shown.
                if (res.getString("active").equals("0") || !res.getString("session").equals(prefs.getString("session", ""))) {
                    prefs.edit().clear().apply();
                    startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    return;
                }
                // Every logged-in reply updates the shown wallet, success or not, but this path
                // does not write the "wallet" preference.
                balance.setText(res.getString("wallet"));
                if (res.getString("success").equals("1")) {
                    startActivity(new Intent(this, thankyou.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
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
        // A negative retry count means Volley makes no second attempt, so each confirm posts the
        // bet at most once from this request.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(request);
    }

    public final void fetchLastResult() {
        String url = constant.prefix + "latestresultsitara.php";
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // Each entry becomes "market-> result". A success status with an empty array
                // leaves the display unchanged, because startAutoSlide returns on an empty list.
                if (json.getString("status").equals("success")) {
                    JSONArray array = json.getJSONArray("results");
                    resultList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        resultList.add(obj.getString("market") + "-> " + obj.getString("result"));
                    }
                    startAutoSlide();
                } else {
                    autoResult.setText("No results available.");
                }
            } catch (JSONException e) {
                autoResult.setText("Parsing error.");
            }
        }, error -> autoResult.setText("Network error fetching results."));
        AppRequestQueue.get(this).add(request);
    }

    /**
     * Each call posts a new self-repeating runnable and keeps only the latest one in
     * slideRunnable.
     */
    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        if (resultList.isEmpty()) return;
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                autoResult.setText(resultList.get(currentIndex));
                // With three results the index runs 0, 1, 2, 0, and so on; the runnable then
                // reposts itself, so it keeps going until onDestroy removes it.
                currentIndex = (currentIndex + 1) % resultList.size();
                handler.postDelayed(this, 3000); // 3 seconds
            }
        };
        handler.post(slideRunnable);
    }

    /**
     * Sums the same way as the first loop of submitBet, but it only updates the displayed total
     * and leaves the total field unchanged.
     */
    public void recalculateTotalAmount(ArrayList amountsList) {
        int totalAmount = 0;
        for (Object amtObj : amountsList) {
            String amt = (String) amtObj;
            if (!TextUtils.isEmpty(amt)) {
                try {
                    totalAmount += Integer.parseInt(amt.trim());
                } catch (NumberFormatException ignored) {}
            }
        }
        totalamount.setText(String.valueOf(totalAmount));
    }
    /**
     * Posts only mobile and session. The reply's "wallet" is shown and saved to preferences, which
     * is where submitBet reads the balance; a reply without "wallet" is only logged.
     */
    public final void fetchWalletBalance() {
        String balanceUrl = constant.prefix + "bet.php";

        StringRequest request = new StringRequest(Request.Method.POST, balanceUrl,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String newBalance = jsonResponse.getString("wallet");

                        balance.setText(newBalance); // Update the wallet display
                        prefs.edit().putString("wallet", newBalance).apply(); // Update SharedPreferences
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
                // getString with a null default puts null into the map when no mobile or session
                // is stored.
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session", null));
                return params;
            }
        };

        AppRequestQueue.get(this).add(request);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacks ends the repost chain, because the runnable only schedules its next run
        // while it is running.
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }


    public final void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * "Recharge" opens constant.whatsapplink with ACTION_VIEW and then closes the dialog; "Cancel"
     * only closes it.
     */
    public final void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

}
