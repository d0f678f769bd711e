/*
 * A betting screen: it shows the wallet balance, rotates the latest results, and lets the user
 * enter amounts against the digits 0 to 9 in a four-column grid. On submit it totals the amounts,
 * checks the total and each single bet against limits in constant and against the stored wallet,
 * and opens ConfirmBetActivity. Only when that screen returns confirmed does apicall post the bet,
 * reading the numb, amou and total fields that submitBet filled just before. The wallet kept in
 * SharedPreferences by fetchWalletBalance is the balance submitBet checks against.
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

/**
 * The fields are shared across callbacks: numb, amou and total are written by submitBet and read
 * later, when Volley builds the bet request's parameters.
 */
public class BettingandershriActivity extends AppCompatActivity {

    public ActivityResultLauncher<Intent> confirmLauncher;
    public String numb, amou,game, market;
    public SharedPreferences prefs;

    public TextView balance, mdisplay,autoResult;
    public RecyclerView recyclerview;
    public adapter_betting_shri adapter;
    public Button submit,bander,bbahar;

    public ArrayList<String> amountsList = new ArrayList<>();
    public ArrayList<String> numbersList;
    public int total = 0;
    public Button bcross, bjodi, bbethistory, bhistory;
    public EditText totalamount;

    public Handler handler = new Handler();
    public Runnable slideRunnable;
    public List<String> resultList = new ArrayList<>();
    public int currentIndex = 0;
    public ViewDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bettingandershri);

        initView();
        setup();
        fetchLastResult();
        fetchWalletBalance();
        ArrayList<String> numberList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numberList.add(String.valueOf(i));
        }

        numbersList = numberList;
        adapter = new adapter_betting_shri(this, numberList);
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
        bander=findViewById(R.id.ander);
        bbahar=findViewById(R.id.bahar);
    }

    public final void setup() {
        // All wallet, mobile and session values used in this screen come from this preferences
        // file.
        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);

        handler = new Handler();
        resultList = new ArrayList<>();
        currentIndex = 0;

        // Places the bet only after the confirmation screen reports it was confirmed
        this.confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean confirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (confirmed)
                            apicall();
                    }
                });

        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");
        numbersList = getIntent().getStringArrayListExtra("list");
        if (numbersList == null) numbersList = new ArrayList<>();
        amountsList = new ArrayList<>();
        mdisplay.setText(market == null ? "Market" : market);

        adapter = new adapter_betting_shri(this, numbersList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        balance.setText(prefs.getString("wallet", "0"));

        submit.setOnClickListener(v -> submitBet());

        bbethistory.setOnClickListener(v -> startActivity(new Intent(this, played.class)));
        bhistory.setOnClickListener(v -> startActivity(new Intent(this, DiswarchartActivity.class)));

        balance.setOnClickListener(v -> startActivity(new Intent(this, BalancewithActivity.class)));

        findViewById(R.id.back).setOnClickListener(v -> finish());

        bcross.setOnClickListener(v -> betcrossActivity());

        bjodi.setOnClickListener(v -> betjodiActivity());
        bander.setOnClickListener(v -> anderActivity());
        bbahar.setOnClickListener(v -> baharActivity());
    }

    public void betjodiActivity() {
        Intent i = new Intent(this, Bettingshri.class);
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

    /**
     * Opens a fresh instance of this same activity with game "single", stacked on top of the
     * current one.
     */
    public void anderActivity() {
        Intent intent = new Intent(BettingandershriActivity.this, BettingandershriActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "single");
        startActivity(intent);
    }

    public void baharActivity() {
        Intent intent = new Intent(BettingandershriActivity.this, BettingbaharshriActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "triplepatti");
        startActivity(intent);
    }

    /**
     * Example: with amounts "", "10", "0" and "20" at positions 0 to 3, total is 30, numb becomes
     * "1,3" and amou becomes "10,20". This assumes position i in the adapter's amounts matches
     * position i in numbersList.
     */
    public final void submitBet() {
        if (adapter == null) return;
        amountsList = adapter.getAmounts();
        total = 0;
        // Blank or unparseable entries add nothing to the total, so input like "abc" is not
        // refused here.
        for (String a : amountsList) {
            if (!TextUtils.isEmpty(a)) {
                try {
                    total += Integer.parseInt(a.trim());
                } catch (Exception ignored) {
                }
            }
        }
        totalamount.setText(String.valueOf(total));
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }
        int bal = 0;
        // If the stored wallet is missing or not numeric, bal stays 0, and any positive total then
        // counts as insufficient balance.
        try {
            bal = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (Exception ignored) {
        }
        if (total > bal) {
            showInsufficientBalance();
            return;
        }
        ArrayList<String> fillnumber = new ArrayList<>();
        ArrayList<String> fillamount = new ArrayList<>();
        for (int i = 0; i < amountsList.size(); i++) {
            String a = amountsList.get(i);
            // Only the exact string "0" is skipped here. Input such as "00" parses to 0 and is
            // then checked against min_single.
            if (!TextUtils.isEmpty(a) && !"0".equals(a)) {
                int v;
                try {
                    v = Integer.parseInt(a.trim());
                } catch (NumberFormatException e) {
                    continue; // left out of the total as well
                }
                // The first out-of-range amount stops the whole submission. Nothing is sent and no
                // partial list is kept.
                if (v < constant.min_single || v > constant.max_single) {
                    showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                    return;
                }
                fillnumber.add(numbersList.get(i));
                fillamount.add(a);
            }
        }
        if (fillnumber.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }
        // These comma-joined strings are kept in fields so that apicall's getParams can send them
        // after the confirmation screen returns.
        numb = TextUtils.join(",", fillnumber);
        amou = TextUtils.join(",", fillamount);

        Intent i = new Intent(this, ConfirmBetActivity.class);
        i.putExtra("market", market);
        i.putExtra("game", game);
        i.putExtra("number", numb);
        i.putExtra("amount", amou);
        i.putExtra("total", total);
        i.putStringArrayListExtra("fillnumber", fillnumber);
        i.putStringArrayListExtra("fillamount", fillamount);
        confirmLauncher.launch(i);
    }

    /**
     * Called only from the confirm launcher callback, after submitBet has set numb, amou, total,
     * market and game.
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        String url = constant.prefix + getString(R.string.bet);
        StringRequest s = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject obj = new JSONObject(response);
                        // If the server marks the account inactive or returns a session different
                        // from the stored one, all preferences are cleared and the user goes back
                        // to login. This check runs before the wallet or success fields are read.
                        if (obj.getString("active").equals("0") || !obj.getString("session").equals(prefs.getString("session", ""))) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                            return;
                        }
                        // The returned wallet updates the label only. The stored "wallet"
                        // preference is left as it was.
                        balance.setText(obj.getString("wallet"));
                        if (obj.getString("success").equals("1")) {
                            startActivity(new Intent(this, thankyou.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else
                            Toast.makeText(this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // This also catches a reply that lacks any of the keys read above, because
                        // getString throws JSONException for a missing key.
                        Toast.makeText(this, "Unexpected server response.", Toast.LENGTH_SHORT).show();
                    }
                },
                e -> {
                    progressDialog.hideDialog();
                    Toast.makeText(this, "Network error!", Toast.LENGTH_SHORT).show();
                }) {
            // Volley calls this when it sends the request, so it reads the field values as they
            // are at that moment.
            public Map<String, String> getParams() {
                Map<String, String> m = new HashMap<>();
                m.put("number", numb);
                m.put("amount", amou);
                m.put("bazar", market);
                m.put("total", String.valueOf(total));
                m.put("game", game);
                m.put("mobile", prefs.getString("mobile", ""));
                m.put("session", prefs.getString("session", ""));
                return m;
            }
        };
        // A negative retry count means Volley's retry policy has no attempt left after the first
        // failure, so a failed or timed-out bet post is not sent again.
        s.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.get(this).add(s);
    }

    public final void fetchLastResult() {
        String url = constant.prefix + "latestresultdesawar.php";
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            resultList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String market = obj.getString("market");
                                String result = obj.getString("result");
                                // Each entry reads like "<market>-> <result>", which is the text
                                // the slide shows.
                                resultList.add(market + "-> " + result);
                            }
                            // The slide starts only after a successful parse. Both failure
                            // branches leave a fixed message in the label instead.
                            startAutoSlide();
                        } else {
                            autoResult.setText("No results available.");
                        }
                    } catch (JSONException e) {
                        autoResult.setText("Parsing error.");
                    }
                },
                error -> autoResult.setText("Network error fetching results.")
        );

        AppRequestQueue.get(this).add(request);
    }

    // Cycles through the latest results every 3 seconds
    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        if (resultList.isEmpty()) return;

        // The runnable reposts itself. Only the last one assigned to slideRunnable can be removed
        // in onDestroy.
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                autoResult.setText(resultList.get(currentIndex));
                // Wraps back to the start. With three results the index runs 0, 1, 2, 0, and so
                // on.
                currentIndex = (currentIndex + 1) % resultList.size();
                handler.postDelayed(this, 3000);
            }
        };
        handler.post(slideRunnable);
    }

    public final void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setNegativeButton("OK", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public final void showInsufficientBalance() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Insufficient wallet balance. Please recharge your wallet.")
                .setCancelable(true)
                .setPositiveButton("Recharge", (dialog, which) -> {
                    // "Recharge" opens constant.whatsapplink with an ACTION_VIEW intent, leaving
                    // the handling to whatever app claims that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Shows a sum of the given amounts, using the same parsing as submitBet. The local total hides
     * the field of the same name, so the field that apicall sends is not changed here.
     */
    public void recalculateTotalAmount(ArrayList<String> amountsList) {
        int total = 0;

        for (String amount : amountsList) {
            if (!TextUtils.isEmpty(amount)) {
                try {
                    total += Integer.parseInt(amount.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        totalamount.setText(String.valueOf(total));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending callback stops the three-second loop from touching views after the
        // activity is gone.
        if (handler != null && slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Posts only mobile and session, then stores the returned wallet in preferences. That stored
     * value is the balance submitBet compares the total against.
     */
    public final void fetchWalletBalance() {
        String url = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String walletAmount = obj.getString("wallet");
                        balance.setText(walletAmount);

                        // apply writes in the background, but the in-memory preferences are
                        // updated at once, so a later submitBet already sees this value.
                        prefs.edit()
                                .putString("wallet", walletAmount)
                                .apply();

                    } catch (JSONException e) {
                        // A reply without "wallet" is only logged. The label and stored balance
                        // keep their earlier values.
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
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
