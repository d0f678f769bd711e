/*
 * Shows a four-column grid of two-digit numbers for a market, collects an amount per number
 * through adapter_betting_delhi, checks the bet and posts it to the server after a confirmation
 * screen. Control runs from submitBet, which validates totals, single limits and the cached wallet
 * and stores the joined numbers and amounts in numb, amou and total, to ConfirmBetActivity, then
 * confirmLauncher and apicall, whose getParams reads those fields. The "wallet" preference is
 * shared: fetchWalletBalance refreshes it on start and submitBet reads it. Alongside,
 * fetchLastResult loads recent results that startAutoSlide cycles through autoResult.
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
import com.melvano.matki.webviewing.DelhichartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bettingdelhi extends AppCompatActivity {

    /**
     * Both come from the launching Intent; market is shown in the header and sent as "bazar", game
     * is sent as "game".
     */
    public String market, game;
    public TextView balance, mdisplay, autoResult;
    public RecyclerView recyclerview;
    public adapter_betting_delhi adapter;
    public Button bcross, bjodi, bbethistory, bhistory, bander, bbahar, submit;
    public SharedPreferences prefs;
    public EditText totalamount;
    /**
     * Comma-joined selected numbers and amounts built by submitBet and read later by apicall's
     * getParams, so they hold the last validated bet.
     */
    public String numb;
    public String amou;
    /**
     * Only amountsList is initialised here; numbersList is assigned in onCreate and amountsList is
     * replaced by the adapter's list in submitBet.
     */
    public ArrayList<String> numbersList, amountsList = new ArrayList<>();
    public int total = 0;

    public ViewDialog progressDialog;
    public Handler handler = new Handler();
    /**
     * Entries of the form "market-> result", rebuilt on each successful fetchLastResult and read
     * by the slide runnable.
     */
    public List<String> resultList = new ArrayList<>();
    /**
     * Position of the next entry to show; wraps modulo resultList.size().
     */
    public int currentIndex = 0;
    public ActivityResultLauncher<Intent> confirmLauncher;
    public Runnable slideRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting);

        initView();

        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");

        // A passed "list" extra sets which numbers the grid offers; without one the grid falls
        // back to all two-digit values.
        numbersList = getIntent().getStringArrayListExtra("list");
        if (numbersList == null || numbersList.isEmpty()) {
            numbersList = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                // Zero-pads to two digits, so i = 7 gives "07" and the list runs "00" to "99".
                String jodi = String.format("%02d", i);
                numbersList.add(jodi);
            }
        }

        adapter = new adapter_betting_delhi(this, numbersList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);

        // Registered in onCreate, before the activity starts, as the result API requires; the bet
        // is sent only when the confirm screen returns RESULT_OK with "submit_confirmed" set to
        // true.
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean confirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (confirmed) {
                            apicall();
                        }
                    }
                }
        );

        // Shows the cached balance at once; fetchWalletBalance below replaces it with the server
        // value when it answers.
        if (prefs.getString("wallet", null) != null) {
            balance.setText(prefs.getString("wallet", null));
        } else {
            balance.setText("0");
        }

        findViewById(R.id.back).setOnClickListener(v -> finish());
        mdisplay.setText(market);

        submit.setOnClickListener(v -> submitBet());
        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bbethistory.setOnClickListener(v -> bethistoryActivity());
        bhistory.setOnClickListener(v -> historysActivity());
        bander.setOnClickListener(v -> anderActivity());
        bbahar.setOnClickListener(v -> baharActivity());

        balance.setOnClickListener(view -> startActivity(new Intent(Bettingdelhi.this, BalancewithActivity.class)));

        fetchLastResult();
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

    public final void submitBet() {
        if (adapter == null) {
            Toast.makeText(this, "Adapter not loaded yet!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The adapter's amounts line up by index with numbersList, which the selection loop below
        // relies on.
        amountsList = adapter.getAmounts();
        total = 0;

        // Blank entries count as zero; a single non-numeric entry aborts the whole submit.
        for (String amt : amountsList) {
            if (amt != null && !amt.trim().isEmpty()) {
                try {
                    total += Integer.parseInt(amt.trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Invalid amount entered.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        totalamount.setText(String.valueOf(total));

        // The range check applies to the sum, before any single amount is checked.
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }

        int walletBalance = 0;
        try {
            // An unparsable or missing cached balance leaves walletBalance at 0, so any positive
            // total is reported as insufficient.
            walletBalance = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (Exception ignored) { }
        if (total > walletBalance) {
            showInsufficientBalance();
            return;
        }

        ArrayList<String> selectedNumbers = new ArrayList<>();
        ArrayList<String> selectedAmounts = new ArrayList<>();

        for (int i = 0; i < amountsList.size(); i++) {
            String amt = amountsList.get(i);
            // Blank and "0" amounts are skipped. Example: amounts ["", "50", "0", "20"] give total
            // 70 and select numbers "01" and "03", so numb is "01,03" and amou is "50,20".
            if (amt != null && !amt.equals("0") && !amt.trim().isEmpty()) {
                int amtVal = Integer.parseInt(amt.trim());
                if (amtVal < constant.min_single || amtVal > constant.max_single) {
                    showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                    return;
                }
                selectedNumbers.add(numbersList.get(i));
                selectedAmounts.add(amt);
            }
        }

        if (selectedNumbers.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        numb = TextUtils.join(",", selectedNumbers);
        amou = TextUtils.join(",", selectedAmounts);

        Intent confirmIntent = new Intent(Bettingdelhi.this, ConfirmBetActivity.class);
        confirmIntent.putExtra("market", market);
        confirmIntent.putExtra("game", game);
        confirmIntent.putExtra("number", numb);
        confirmIntent.putExtra("amount", amou);
        // Total is passed as an int extra, while getParams sends it as a string.
        confirmIntent.putExtra("total", total);
        confirmIntent.putStringArrayListExtra("fillnumber", selectedNumbers);
        confirmIntent.putStringArrayListExtra("fillamount", selectedAmounts);
        confirmLauncher.launch(confirmIntent);
    }

    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        String url = constant.prefix + getString(R.string.bet);
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject res = new JSONObject(response);
                        // Checks run in order: an inactive account logs out first, then the wallet
                        // is shown, then a session differing from the stored one logs out, and
                        // only then is "success" read.
                        if (res.getString("active").equals("0")) {
                            // Clearing prefs drops the stored mobile and session, so the login
                            // screen starts from an empty state.
                            prefs.edit().clear().apply();
                            startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // The balance label is updated but the "wallet" preference is not, so
                        // submitBet's check keeps the older cached value until fetchWalletBalance
                        // runs again.
                        balance.setText(res.getString("wallet"));

                        if (!res.getString("session").equals(prefs.getString("session", ""))) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        if (res.getString("success").equals("1")) {
                            startActivity(new Intent(this, thankyou.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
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
                }
        ) {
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

        // A retry count of -1 leaves no retry attempt, so a failed bet post is not resent
        // automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(request);
    }

    // --- AutoSlide Results Code ---
    public final void fetchLastResult() {
        String resultUrl = constant.prefix + "latestresultgali.php";
        StringRequest request = new StringRequest(Request.Method.GET, resultUrl,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("success")) {
                            JSONArray array = json.getJSONArray("results");
                            // Clearing first keeps a repeated fetch from appending duplicates to
                            // the sliding list.
                            resultList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String market = obj.getString("market");
                                String result = obj.getString("result");
                                resultList.add(market + "-> " + result);
                            }
                            // Each successful fetch builds a new runnable and restarts the slide
                            // from the first entry.
                            startAutoSlide();
                        } else {
                            autoResult.setText("No results available.");
                        }
                    } catch (JSONException e) {
                        autoResult.setText("Parsing error.");
                    }
                },
                error -> autoResult.setText("Network error fetching results."));
        AppRequestQueue.get(this).add(request);
    }

    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        currentIndex = 0;
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // With an empty list the runnable stops without reposting itself. Otherwise, for
                // three results the label shows entries 0, 1, 2, 0 and so on, one every 3000 ms.
                if (!resultList.isEmpty()) {
                    autoResult.setText(resultList.get(currentIndex));
                    currentIndex = (currentIndex + 1) % resultList.size();
                    handler.postDelayed(this, 3000);
                }
            }
        };
        handler.post(slideRunnable);
    }

    public final void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", (dialog, id) -> dialog.dismiss())
                .show();
    }

    public final void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, id) -> {
                    // Opens the configured link with ACTION_VIEW; the dialog closes after the
                    // activity is started.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the slide from touching autoResult after the
        // activity is gone.
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    // --- Navigation Methods ---
    public void betjodiActivity() { startActivity(new Intent(Bettingdelhi.this, Bettingdelhi.class).putExtra("game", "jodi").putExtra("market", market)); }
    public void betcrossActivity() { startActivity(new Intent(Bettingdelhi.this, crossing.class).putExtra("game", "crossing").putExtra("market", market)); }
    public void bethistoryActivity() { startActivity(new Intent(this, played.class)); }
    public void historysActivity() { startActivity(new Intent(this, DelhichartActivity.class)); }
    public void anderActivity() {
        Intent intent = new Intent(Bettingdelhi.this, BettinganderdelhiActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "single");
        startActivity(intent);
    }
    public void baharActivity() {
        Intent intent = new Intent(Bettingdelhi.this, BettingbahardelhiActivity.class);
        intent.putExtra("market", market);
        // The bahar screen receives game "triplepatti" and the ander screen receives "single",
        // alongside the current market.
        intent.putExtra("game", "triplepatti");
        startActivity(intent);
    }

    /**
     * Same summing as submitBet, but an unparsable entry is skipped rather than stopping, so the
     * field always shows a number; the local total leaves the field total untouched.
     */
    public void recalculateTotalAmount(ArrayList<String> amountsList) {
        int total = 0;
        for (String amt : amountsList) {
            if (amt != null && !amt.trim().isEmpty()) {
                try { total += Integer.parseInt(amt.trim()); } catch (NumberFormatException ignored) {}
            }
        }
        totalamount.setText(String.valueOf(total));
    }

    public final void fetchWalletBalance() {
        // Posts only mobile and session and reads just "wallet" from the reply; nothing else in
        // the response is used here.
        String url = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String newBalance = jsonResponse.getString("wallet");
                        balance.setText(newBalance);
                        // Writing the balance back to prefs is what submitBet's wallet check
                        // reads.
                        prefs.edit().putString("wallet", newBalance).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    // On failure the label keeps the cached value shown in onCreate.
                    Toast.makeText(this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session", null));
                return params;
            }
        };
        queue.add(request);
    }
}
