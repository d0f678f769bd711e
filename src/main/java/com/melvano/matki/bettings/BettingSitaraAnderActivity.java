/*
 * Lets the user stake amounts on the ten digits 0 to 9 for one market, checks the stakes against
 * limits and the cached wallet balance, and posts them as a bet. onCreate wires views and
 * listeners, builds the digit grid, then starts two requests: one fills a rotating ticker of
 * latest results and the other refreshes the wallet shown and stored in preferences. Pressing
 * submit runs submitBet, which stores the chosen digits and amounts in fields and opens a
 * confirmation screen. Only a confirmed result from that screen triggers apicall, whose request
 * parameters read those same fields.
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
import com.melvano.matki.webviewing.SitarachartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BettingSitaraAnderActivity extends AppCompatActivity {

    public TextView balance;
    public Button submit;
    public Button bbahar, bander, bcross, bjodi, bbethistory, bhistory;
    public EditText totalamount;
    /**
     * Amounts read from the adapter by submitBet, one entry per grid row, paired with numbersList
     * by index.
     */
    public ArrayList amountsList = new ArrayList<>();
    /**
     * Digits shown in the grid; entry i belongs to the same row as amountsList entry i.
     */
    public ArrayList numbersList;
    public adapter_betting_sitara adapter;
    /**
     * numb and amou are the comma-joined digits and amounts built by submitBet and sent by
     * apicall; market and game come from the launching intent.
     */
    public String numb, amou, market, game;
    public TextView mdisplay;
    public SharedPreferences prefs;
    /**
     * Sum of every parseable amount from the last submitBet, sent as the total parameter.
     */
    public int total = 0;
    public ViewDialog progressDialog;
    public ActivityResultLauncher confirmLauncher;
    public RecyclerView recyclerview;
    public TextView autoResult;
    public Handler handler = new Handler();
    public Runnable slideRunnable;

    public List<String> resultList = new ArrayList<>();
    /**
     * Index of the next resultList entry the ticker will show; it wraps modulo the list size.
     */
    public int currentIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting_sitara_ander);

        initView();
        setup();

        // Dynamic numbers list
        ArrayList<String> numberList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numberList.add(String.valueOf(i));
        }

        // Replaces any list setup read from the intent with the digits 0 to 9, so submitBet's
        // numbersList.get(i) lines up with adapter row i; for example, the amount typed in row 3
        // is paired with "3".
        numbersList = numberList;
        adapter = new adapter_betting_sitara(this, numberList);

        // Setup RecyclerView with 4 columns
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        // The results request and the wallet request run independently, so either reply may arrive
        // first.
        fetchLastResult();

        fetchWalletBalance(); // Refresh balance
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
        handler = new Handler();
        resultList = new ArrayList<>();
        currentIndex = 0;
        // Registered here because onCreate calls setup, and AndroidX requires result launchers to
        // be registered before the activity is started.
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancelling or backing out of the confirmation screen sends nothing; apicall
                    // runs only with RESULT_OK and submit_confirmed set to true.
                    if (result.getResultCode() == RESULT_OK
                            && result.getData() != null
                            && result.getData().getBooleanExtra("submit_confirmed", false)) {
                        apicall();
                    }
                }
        );
        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");
        numbersList = getIntent().getStringArrayListExtra("list");
        if (numbersList == null) numbersList = new ArrayList<>();
        amountsList = new ArrayList<>();
        mdisplay.setText(market != null ? market : "Market");
        // Shows the cached wallet until fetchWalletBalance replies with a fresh value.
        balance.setText(prefs.getString("wallet", "0"));

        submit.setOnClickListener(v -> submitBet());
        bbethistory.setOnClickListener(v -> startActivity(new Intent(BettingSitaraAnderActivity.this, played.class)));
        bhistory.setOnClickListener(v -> startActivity(new Intent(BettingSitaraAnderActivity.this, SitarachartActivity.class)));
        balance.setOnClickListener(v -> startActivity(new Intent(BettingSitaraAnderActivity.this, BalancewithActivity.class)));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bander.setOnClickListener(v -> {
            anderActivity();
        });
        bbahar.setOnClickListener(v -> baharActivity());
    }

    public void betjodiActivity() {
        startActivity(
                new Intent(this, BettingSitaraActivity.class)
                        .putExtra("game", "jodi")
                        .putExtra("market", market)

        );
    }

    public void betcrossActivity() {
        startActivity(
                new Intent(this, crossing.class)
                        .putExtra("game", "crossing")
                        .putExtra("market", market)
        );
    }

    /**
     * Opens a fresh copy of this same screen on top of the current one, with the game fixed to
     * "single".
     */
    public void anderActivity() {
        Intent intent = new Intent(this, BettingSitaraAnderActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "single");
        startActivity(intent);
    }

    public void baharActivity() {
        Intent intent = new Intent(this, BettingSitaraBaharActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "triplepatti");
        startActivity(intent);
    }


    public final void submitBet() {
        if (adapter == null) return;

        // Re-read on every submit, so the amounts always reflect what is currently typed in the
        // grid.
        amountsList = adapter.getAmounts();
        total = 0;
        // Empty and unparseable entries add nothing; "0" adds zero. For amounts ["10","","0","25"]
        // the total is 35.
        for (String amt : (ArrayList<String>) amountsList) {
            if (!TextUtils.isEmpty(amt)) {
                try {
                    total += Integer.parseInt(amt.trim());
                } catch (Exception ignored) {
                }
            }
        }
        totalamount.setText(String.valueOf(total));

        // The range check uses the total of every row, before single amounts are checked, and a
        // failure stops the submit with nothing sent.
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }
        // A missing or unparseable cached wallet counts as 0, so any positive total then fails the
        // balance check below.
        int walletBalance = 0;
        try {
            walletBalance = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (Exception ignored) {
        }

        if (total > walletBalance) {
            showInsufficientBalance();
            return;
        }

        ArrayList<String> s_numbersList = new ArrayList<>();
        ArrayList<String> s_amountsList = new ArrayList<>();

        // Walks rows by index to pair each kept amount with its digit; with ["10","","0","25"]
        // this keeps digits "0" and "3" with amounts "10" and "25".
        for (int i = 0; i < amountsList.size(); i++) {
            String amt = (String) amountsList.get(i);
            if (!TextUtils.isEmpty(amt) && !"0".equals(amt)) {
                int amtVal;
                try {
                    amtVal = Integer.parseInt(amt.trim());
                } catch (NumberFormatException e) {
                    continue; // left out of the total as well
                }
                // One out-of-range amount aborts the whole submit, even when the other rows are
                // valid.
                if (amtVal < constant.min_single || amtVal > constant.max_single) {
                    showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                    return;
                }
                s_numbersList.add((String) numbersList.get(i));
                // The amount is stored as typed, not trimmed, so it is sent exactly as it appears
                // in the row.
                s_amountsList.add(amt);
            }
        }

        if (s_numbersList.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // For the example above, numb becomes "0,3" and amou becomes "10,25".
        numb = TextUtils.join(",", s_numbersList);
        amou = TextUtils.join(",", s_amountsList);

        Intent intent = new Intent(BettingSitaraAnderActivity.this, ConfirmBetActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", game);
        intent.putExtra("number", numb);
        intent.putExtra("amount", amou);
        intent.putExtra("total", total);
        intent.putStringArrayListExtra("fillnumber", s_numbersList);
        intent.putStringArrayListExtra("fillamount", s_amountsList);
        // The launcher registered in setup receives the result and decides whether apicall runs.
        confirmLauncher.launch(intent);
    }

    /**
     * Reads numb, amou and total from fields set by the last submitBet, so it must only run after
     * a submit that passed every check.
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        String url = constant.prefix + getString(R.string.bet);

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            progressDialog.hideDialog();
            try {
                JSONObject res = new JSONObject(response);
                // If the server reports the account inactive or returns a session different from
                // the stored one, all local preferences are wiped and login opens with the back
                // stack cleared.
                if (res.getString("active").equals("0") || !res.getString("session").equals(prefs.getString("session", ""))) {
                    prefs.edit().clear().apply();
                    startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                    return;
                }

                // The wallet text is updated before success is checked, so a rejected bet still
                // refreshes the shown balance, but it is not saved to preferences.
                balance.setText(res.getString("wallet"));
                if (res.getString("success").equals("1")) {
                    startActivity(new Intent(this, thankyou.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                } else {
                    Toast.makeText(this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Any missing key in the reply also lands here; the progress dialog has already
                // been hidden at the top of the handler.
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

        // No timeout and no retries, so a bet is never sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(request);
    }

    /**
     * Fills resultList from the latest-results endpoint and starts the ticker only when the reply
     * status is "success".
     */
    public final void fetchLastResult() {
        String url = constant.prefix + "latestresultsitara.php";

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("success")) {
                            JSONArray results = json.getJSONArray("results");
                            resultList.clear();

                            for (int i = 0; i < results.length(); i++) {
                                JSONObject obj = results.getJSONObject(i);
                                // This local market shadows the field, so the market of the bet
                                // screen is left unchanged.
                                String market = obj.getString("market");
                                String result = obj.getString("result");
                                // Each ticker entry reads as the market name, then "-> ", then its
                                // result.
                                resultList.add(market + "-> " + result);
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

        AppRequestQueue.get(this).add(request);
    }

    public final void startAutoSlide() {
        // Checked because the reply can arrive after the activity is gone, when posting to the
        // handler would keep touching dead views.
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        if (resultList.isEmpty()) return;

        // The runnable reposts itself, so the ticker keeps cycling until onDestroy removes it.
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                autoResult.setText(resultList.get(currentIndex));
                // With three entries the ticker shows 0, 1, 2, 0, and so on, changing every 3
                // seconds.
                currentIndex = (currentIndex + 1) % resultList.size();
                handler.postDelayed(this, 3000); // 3 sec delay
            }
        };
        handler.post(slideRunnable);
    }

    /**
     * A plain dismissible dialog used for the limit messages in submitBet.
     */
    public final void showAlert(String message) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("OK", (dialog, id) -> dialog.dismiss())
                .show();
    }

    public final void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, id) -> {
                    // Opens constant.whatsapplink with ACTION_VIEW, so whichever app handles that
                    // link is started.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                .show();
    }

    /**
     * Sums amounts the same way submitBet does, but only updates the displayed total; the local
     * total shadows the field, so apicall's total is not changed here.
     */
    public void recalculateTotalAmount(ArrayList amounts) {
        int total = 0;
        for (String amt : (ArrayList<String>) amounts) {
            if (!TextUtils.isEmpty(amt)) {
                try {
                    total += Integer.parseInt(amt.trim());
                } catch (NumberFormatException e) {
                    // ignore invalid input
                }
            }
        }
        totalamount.setText(String.valueOf(total));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the self-reposting ticker, which would otherwise
        // keep running after the screen is destroyed.
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }
    /**
     * Refreshes the wallet by posting the stored mobile and session to bet.php.
     */
    public final void fetchWalletBalance() {
        String url = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without "wallet" throws JSONException, which only prints a stack
                        // trace and leaves the old balance on screen.
                        String wallet = json.getString("wallet");
                        balance.setText(wallet);

                        // Also save wallet balance locally
                        prefs.edit().putString("wallet", wallet).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    // On a network error the balance shown stays at the cached value from setup.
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

        queue.add(request);
    }
}
