/*
 * Shows a single-digit betting screen for one market, with a grid of the digits 0 to 9 where the
 * user types an amount per digit. Submitting sums and checks the amounts locally, then hands the
 * filtered bet to a confirmation screen. The bet is posted to the server only when that screen
 * returns a confirmed result through the registered launcher. The screen also refreshes the wallet
 * balance and cycles the latest market results in a text view. Other buttons open history, chart,
 * jodi, crossing and bahar screens for the same market.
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
import com.melvano.matki.webviewing.DelhichartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields numb, amou, total, market and game are shared state: submitBet fills the first three,
 * and apicall reads all five later, when the request parameters are built.
 */
public class BettinganderdelhiActivity extends AppCompatActivity {

    public String numb, amou, market, game;
    public int total;

    public RecyclerView recyclerview;
    public TextView mdisplay, autoResult,balance;
    public Button submit, bcross, bander, bhistory, bbethistory, bjodi, bbahar;
    public EditText totalamount;

    public ArrayList<String> numbersList;
    public ArrayList<String> amountsList = new ArrayList<>();
    public adapter_betting_delhi adapter;

    public SharedPreferences prefs;
    public ViewDialog progressDialog;
    public Handler handler = new Handler();
    public List<String> resultList = new ArrayList<>();
    public int currentIndex = 0;
    public Runnable slideRunnable;
    public ActivityResultLauncher<Intent> confirmLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Total is reset before any view exists, so a recreated activity starts with no leftover
        // sum.
        total = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bettinganderdelhi);

        // Views must be bound first, because setup writes to mdisplay, balance and recyclerview.
        initView();
        setup();
        fetchLastResult();

        // The wallet request runs in the background, so the cached balance from setup stays on
        // screen until its reply arrives.
        fetchWalletBalance();
        // Numbers 0–9 always replace the list set up from the intent
        ArrayList<String> numberList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numberList.add(String.valueOf(i));
        }
        // submitBet pairs each amount with numbersList by index, so the list held here must be the
        // same one the adapter shows.
        numbersList = numberList;

       adapter = new adapter_betting_delhi(this, numberList);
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

        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);
    }

    /**
     * Besides binding listeners, this registers the confirmation launcher. An activity result
     * launcher has to be registered before the activity is started, which is why this runs from
     * onCreate.
     */
    public final void setup() {
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        handler = new Handler();
        resultList = new ArrayList<>();
        currentIndex = 0;    // reset


        confirmLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    // A cancelled screen, a missing data intent or a false flag all end here with
                    // nothing sent. Only a true submit_confirmed extra triggers the bet request.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean ok = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (ok) apicall();
                    }
                });

        // get data from intent
        market = getIntent().getStringExtra("market");
        game   = getIntent().getStringExtra("game");
        numbersList  = getIntent().getStringArrayListExtra("list");   // numbers

        // A missing list extra becomes an empty list, so the adapter built below never gets null.
        if (numbersList == null) numbersList = new ArrayList<>();
        amountsList = new ArrayList<>();

        mdisplay.setText(market != null ? market : "Market");

        adapter = new adapter_betting_delhi(this,numbersList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        // Shows the wallet value saved by an earlier fetch, with "0" if none is stored yet.
        balance.setText(prefs.getString("wallet","0"));

        // listeners
        submit.setOnClickListener(view -> submitBet());

        bbethistory.setOnClickListener(v->startActivity(new Intent(BettinganderdelhiActivity.this, played.class)));
        bhistory.setOnClickListener(v->startActivity(new Intent(BettinganderdelhiActivity.this, DelhichartActivity.class)));
        balance.setOnClickListener(v->{
            startActivity(new Intent(BettinganderdelhiActivity.this,BalancewithActivity.class));
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bander.setOnClickListener(v->anderActivity());
        bbahar.setOnClickListener(v->{baharActivity();});

    }

    public void betjodiActivity()
    {


        startActivity((new Intent(this, Bettingdelhi.class))
                .putExtra("game","jodi")
                .putExtra("market",market));
    }
    public void betcrossActivity()
    {
        startActivity((new Intent(this, crossing.class))
                .putExtra("game","crossing")
                .putExtra("market",market));
    }
    public void anderActivity()
    {
        // Starts a fresh copy of this same screen with game "single" and the current market, on
        // top of the current one.
        Intent i = new Intent(this, BettinganderdelhiActivity.class);
        i.putExtra("market", market);
        i.putExtra("game", "single");
       startActivity(i);
    }
    public void baharActivity()
    {
        Intent i = new Intent(this, BettingbahardelhiActivity.class);
        i.putExtra("market", market);
        i.putExtra("game", "triplepatti");
        startActivity(i);
    }
    /**
     * Works in three passes: sum every amount for the total check, compare it with the stored
     * wallet, then keep only the digits that carry a valid amount. For example, amounts "", "50",
     * "", "20" for digits 0 to 3 give a total of 70 and send numb "1,3" with amou "50,20".
     */
    public final void submitBet() {
        if (adapter == null) return;

        // The adapter's amount list is read fresh on each press, so edits made since the last
        // press are included.
        amountsList = adapter.getAmounts();

        total = 0;
        for (String a : amountsList) {
            if (!TextUtils.isEmpty(a)) {
                // Text that is not a number adds nothing, so a bad entry cannot stop the sum.
                try { total += Integer.parseInt(a.trim()); } catch (Exception ignored) {}
            }
        }
        // The total is shown even when a check below rejects it, so the user sees the figure that
        // failed.
        totalamount.setText(String.valueOf(total));

        // Validate total
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }

        // Wallet check
        int balance = 0;
        try {
            // The wallet comes from preferences, as last saved by fetchWalletBalance, not from the
            // text on screen. A stored value that does not parse leaves the balance at 0.
            balance = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (Exception ignored) {}

        if (total > balance) {
            showInsufficientBalance();
            return;
        }

        // keep only numbers that have an amount
        ArrayList<String> finalNumbers = new ArrayList<>();
        ArrayList<String> finalAmount  = new ArrayList<>();

        for (int i = 0; i < amountsList.size(); i++) {
            String amt = amountsList.get(i);
            // A blank or exact "0" entry is skipped without a range check, so unused digits do not
            // trip the per-bet minimum.
            if (TextUtils.isEmpty(amt) || "0".equals(amt)) continue;

            int val;
            try {
                val = Integer.parseInt(amt.trim());
            } catch (NumberFormatException e) {
                continue; // left out of the total as well
            }
            // One out-of-range amount stops the whole submission. Nothing is sent, and digits
            // already collected are dropped.
            if (val < constant.min_single || val > constant.max_single) {
                showAlert("Each single bet must be between " +
                        constant.min_single + " and " + constant.max_single + " INR.");
                return;
            }

            // The same index i picks the digit, which relies on the adapter's amount list being
            // aligned with numbersList.
            finalNumbers.add(numbersList.get(i));
            finalAmount.add(amt);
        }

        if (finalNumbers.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Digits and amounts are joined into matching comma strings, so the nth digit belongs with
        // the nth amount.
        numb = TextUtils.join(",", finalNumbers);
        amou = TextUtils.join(",", finalAmount);

        Intent i = new Intent(BettinganderdelhiActivity.this, ConfirmBetActivity.class);
        i.putExtra("market", market);
        i.putExtra("game", game);
        i.putExtra("number", numb);
        i.putExtra("amount", amou);
        i.putExtra("total", total);
        i.putStringArrayListExtra("fillnumber", finalNumbers);
        i.putStringArrayListExtra("fillamount", finalAmount);
        // The result comes back to the callback registered in setup, which decides whether apicall
        // runs.
        confirmLauncher.launch(i);
    }

    /**
     * Posts the bet using the field values saved by the last submitBet. The progress dialog stays
     * up until the success or the error callback hides it.
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        String url = constant.prefix + getString(R.string.bet);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();

                    try {
                        JSONObject res = new JSONObject(response);

                        // If the account is inactive or the server's session differs from the
                        // stored one, all preferences are wiped and login opens on a cleared task.
                        // The wallet and success fields are then never read.
                        if (res.getString("active").equals("0") ||
                                !res.getString("session").equals(prefs.getString("session", ""))) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // The balance text follows the server's wallet on every valid reply,
                        // whether the bet succeeded or not.
                        balance.setText(res.getString("wallet"));

                        if (res.getString("success").equals("1")) {
                            // On success the thank-you screen opens on a cleared task, and this
                            // screen closes.
                            startActivity(new Intent(this, thankyou.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        } else {
                            Toast.makeText(this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Also covers replies that are valid JSON but lack active, session,
                        // wallet, success or msg.
                        Toast.makeText(this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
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

        // Volley only retries while its retry count stays within the maximum, so a maximum of -1
        // means this bet is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(request);
    }

    /**
     * Fetches the latest results for all markets and turns each into "market-> result" for the
     * slider. Only an explicit "success" status fills the list.
     */
    public final void fetchLastResult() {

        String url = constant.prefix + "latestresultgali.php";
        StringRequest request = new StringRequest(Request.Method.GET, url,

                response -> {
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json.getString("status").equals("success")) {
                            JSONArray arr = json.getJSONArray("results");
                            // Clearing first means a later reply replaces the list instead of
                            // adding to it.
                            resultList.clear();

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.getJSONObject(i);
                                resultList.add(o.getString("market") + "-> " + o.getString("result"));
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

    // Cycles through the results every 3 seconds; stopped in onDestroy

    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        if(resultList.isEmpty()) return;

        // The runnable re-posts itself, so one post keeps it going until onDestroy removes it. The
        // modulo wraps the index: with three results it shows 0, 1, 2, 0 and so on.
        slideRunnable = new Runnable(){
            @Override
            public void run(){
                // currentIndex is kept across calls and is not reset here, so a restart continues
                // from where the last cycle stopped.
                autoResult.setText(resultList.get(currentIndex));
                currentIndex=(currentIndex+1)%resultList.size();

                handler.postDelayed(this,3000);
            }
        };
        handler.post(slideRunnable);
    }

    public final void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("OK", (d, w) -> d.dismiss())
                .show();
    }

    public final void showInsufficientBalance() {
        new AlertDialog.Builder(this)
                .setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> {
                    // The recharge button only opens the configured link in whatever app handles
                    // it. The wallet is not changed here.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Sums the given amounts the same way submitBet does, with blank or non-numeric text ignored,
     * and shows the result. It runs no range or wallet check.
     */
    public void recalculateTotalAmount(ArrayList<String> amountsList) {
        int sum = 0;

        for (String amt : amountsList) {
            if (!TextUtils.isEmpty(amt)) {
                try {
                    sum += Integer.parseInt(amt.trim());
                } catch (NumberFormatException ignored) { }
            }
        }
        totalamount.setText(String.valueOf(sum));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the runnable saved last is removed, which stops the self-posting slide so it does
        // not touch views after destroy.
        if (handler != null && slideRunnable != null)
            handler.removeCallbacks(slideRunnable);
    }
    /**
     * Posts the stored mobile and session to get the current wallet. The value is shown and also
     * saved to preferences, which is where the balance check in submitBet reads it.
     */
    public final void fetchWalletBalance() {
        String balanceurl = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, balanceurl,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // A reply without a wallet field throws here, so neither the screen nor
                        // the stored value changes.
                        String wallet = jsonResponse.getString("wallet");


                        balance.setText(wallet);
                        prefs.edit().putString("wallet", wallet).apply();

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


        queue.add(request);
    }
}
