/*
 * Shows a grid of bet numbers for one market and game, collects per-number amounts through
 * adapter_betting_sitara, checks them against the limits in constant and the cached wallet, and
 * sends the bet only after ConfirmBetActivity returns a confirmation. onCreate reads market, game
 * and an optional number list from the launching intent, registers the confirm launcher, and
 * starts two background requests: one refreshes the wallet into SharedPreferences and one loads
 * recent results that rotate in a text view. submitBet fills the numb, amou and total fields that
 * apicall reads when Volley builds the POST body, so submitBet must run first.
 */
package com.melvano.matki.bettings;

import android.app.Activity;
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
import com.melvano.matki.webviewing.SitarachartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BettingSitaraActivity extends AppCompatActivity {

    public Button submit, bcross, bjodi, bbethistory, bhistory, bander, bbahar;
    public TextView balance,mdisplay;
    /**
     * numb and amou hold the comma-joined numbers and amounts from the last submitBet, and total
     * holds their sum; apicall's params read all three at send time.
     */
    public String market, numb, amou,game;
    public ViewDialog progressDialog;
    public SharedPreferences prefs;
    public RecyclerView recyclerview;
    public EditText totalamount;
    public ArrayList<String> numbersList;
    public ArrayList<String> amountsList = new ArrayList<>();
    public int total = 0;
    public adapter_betting_sitara adapter;

    public TextView autoResult;
    /**
     * Created with the activity on the main thread, so it posts the result slideshow there;
     * onDestroy removes its pending callback.
     */
    public Handler handler = new Handler();
    /**
     * resultList holds the "market-> result" lines from fetchLastResult and currentIndex is the
     * next one to show.
     */
    public List<String> resultList = new ArrayList<>();
    public int currentIndex = 0;
    public Runnable slideRunnable;

    // Launcher for ConfirmBetActivity
    public ActivityResultLauncher<Intent> confirmLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting);

        initView();

        market = getIntent().getStringExtra("market");
        game = getIntent().getStringExtra("game");
        // The optional "list" extra replaces the default numbers; an absent or empty list falls
        // through to 00 to 99.
        numbersList = getIntent().getStringArrayListExtra("list");

        if (numbersList == null || numbersList.isEmpty()) {
            numbersList = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                // Two-digit padding gives the 100 entries 00 to 99, e.g. i = 7 becomes "07".
                String jodi = String.format("%02d", i);
                numbersList.add(jodi);
            }
        }

        adapter = new adapter_betting_sitara(this, numbersList);
        // Four columns, so the default 100 numbers fill 25 rows.
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapter);

        // prefs must be set here before the wallet display below and before any submit or request
        // callback reads it.
        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);

        // Register ActivityResultLauncher to get result from ConfirmBetActivity
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Anything other than RESULT_OK with data, or a missing or false
                    // "submit_confirmed" extra, counts as a cancel and sends nothing.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        boolean confirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (confirmed) {
                            apicall();  // call API only when user clicked SUBMIT in confirm screen
                        }
                    }
                }
        );

        // Shows the cached wallet at once; fetchWalletBalance replaces it when the server answers.
        if (prefs.getString("wallet", null) != null) {
            balance.setText(prefs.getString("wallet", null));
        } else {
            balance.setText("0");
        }

        findViewById(R.id.back).setOnClickListener(v -> finish());

        mdisplay.setText(market);
        submit.setOnClickListener(v -> {
            submitBet();
        });
        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bbethistory.setOnClickListener(v -> bethistoryActivity());
        bhistory.setOnClickListener(v -> historysActivity());
        bander.setOnClickListener(v -> anderActivity());
        bbahar.setOnClickListener(v -> baharActivity());

        balance.setOnClickListener(view -> {
            startActivity(new Intent(BettingSitaraActivity.this, BalancewithActivity.class));
        });

        // Both requests run in the background, and their replies touch autoResult, balance and
        // prefs, which are all set above.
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

    /**
     * Validate entered bets and numbers, then launch ConfirmBetActivity (with user confirm).
     */
    public final void submitBet() {
        if (adapter == null) {
            Toast.makeText(this, "Adapter not loaded yet!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (numbersList == null || numbersList.size() == 0) {
            Toast.makeText(this, "Number list is empty. Please reopen the activity.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Amounts are paired by index with numbersList below, so the adapter must return them in
        // the same order.
        amountsList = adapter.getAmounts();
        total = 0;

        // Recalculate total from inputs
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

        // The computed total is shown even when a later check rejects the bet.
        totalamount.setText(String.valueOf(total));

        // Overall limit checks (from constants)
        if (total < constant.min_total || total > constant.max_total) {
            showAlert("Total bet must be between " + constant.min_total + " and " + constant.max_total + " INR.");
            return;
        }

        // Insufficient wallet balance check
        int walletbalance = 0;
        // A missing wallet reads as "0" and an unparsable one leaves 0, so either way any positive
        // total is refused as insufficient.
        try {
            walletbalance = Integer.parseInt(prefs.getString("wallet", "0"));
        } catch (Exception ignored) {}

        if (total > walletbalance) {
            showInsufficientBalance();
            return;
        }

        ArrayList<String> fillnumber = new ArrayList<>();
        ArrayList<String> fillamount = new ArrayList<>();

        // Keeps only non-empty amounts other than "0", with their numbers; parseInt cannot fail
        // here because the same trimmed strings parsed in the first loop. Continuing the example
        // with the default list gives fillnumber ["01", "03"] and fillamount ["10", "25"].
        for (int i = 0; i < amountsList.size(); i++) {
            String amt = amountsList.get(i);
            if (amt != null && !amt.equals("0") && !amt.trim().isEmpty()) {
                int val = Integer.parseInt(amt.trim());
                // Per-number limits are checked only after the total and wallet pass, and the
                // first out-of-range entry aborts the whole submit.
                if (val < constant.min_single || val > constant.max_single) {
                    showAlert("Each single bet must be between " + constant.min_single + " and " + constant.max_single + " INR.");
                    return;
                }
                fillnumber.add(numbersList.get(i));
                fillamount.add(amt);
            }
        }

        // Reached when every amount is blank or "0".
        if (fillnumber.isEmpty()) {
            Toast.makeText(this, "Please select at least one bet.", Toast.LENGTH_SHORT).show();
            return;
        }

        // For the example this yields numb "01,03" and amou "10,25".
        numb = TextUtils.join(",", fillnumber);
        amou = TextUtils.join(",", fillamount);

        // Prepare intent to ConfirmBetActivity with all data
        Intent i = new Intent(BettingSitaraActivity.this, ConfirmBetActivity.class);
        // The confirm screen gets both the joined strings and the lists, with total as an int
        // extra.
        i.putExtra("market", market);
        i.putExtra("game", game);
        i.putExtra("number", numb);
        i.putExtra("amount", amou);
        i.putExtra("total", total);
        i.putStringArrayListExtra("fillnumber", fillnumber);
        i.putStringArrayListExtra("fillamount", fillamount);

        // Open ConfirmBetActivity; it will return RESULT_OK + "submit_confirmed" if user presses SUBMIT
        confirmLauncher.launch(i);
    }

    /**
     * Real API call, executed only after user confirms in ConfirmBetActivity.
     */
    public final void apicall() {
        // A new dialog is made per call and hidden in both the success and error callbacks.
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        String url = constant.prefix + getString(R.string.bet);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject res = new JSONObject(response);

                        // An inactive account is checked first: preferences are wiped, login opens
                        // as a new task with CLEAR_TOP, and this screen closes.
                        if (res.getString("active").equals("0")) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(BettingSitaraActivity.this, login.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // The returned wallet is shown before the session check, but only the
                        // label changes; the cached "wallet" keeps its old value until
                        // fetchWalletBalance runs again.
                        balance.setText(res.getString("wallet"));

                        // A session that differs from the stored one is handled like an inactive
                        // account.
                        if (!res.getString("session").equals(prefs.getString("session", ""))) {
                            prefs.edit().clear().apply();
                            startActivity(new Intent(BettingSitaraActivity.this, login.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // Only success "1" moves on to thankyou; any other value shows the
                        // server's msg and keeps this screen open.
                        if (res.getString("success").equals("1")) {
                            startActivity(new Intent(BettingSitaraActivity.this, thankyou.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        } else {
                            Toast.makeText(this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Also reached when any expected key such as "active", "wallet" or
                        // "session" is missing from the reply.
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

        // With -1 retries Volley makes no second attempt, so a failed bet post shows the network
        // error instead of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppRequestQueue.get(this).add(stringRequest);
    }

    public final void fetchLastResult() {
        // Plain GET with no parameters.
        String url = constant.prefix + "latestresultsitara.php";

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only status "success" fills resultList; the list is cleared first so a
                        // repeat fetch does not duplicate lines. The local market below shadows
                        // the field and leaves it unchanged.
                        if (json.getString("status").equals("success")) {
                            JSONArray arr = json.getJSONArray("results");
                            resultList.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj = arr.getJSONObject(i);
                                String market = obj.getString("market");
                                String result = obj.getString("result");
                                String line = market + "-> " + result;
                                resultList.add(line);
                            }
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

    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        // Restarts from the first line; with three results the text shows entries 0, 1, 2, 0, and
        // so on, every 3000 ms.
        currentIndex = 0;
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // With an empty list the runnable neither shows text nor reposts itself, so the
                // slideshow stops.
                if (!resultList.isEmpty()) {
                    autoResult.setText(resultList.get(currentIndex));
                    currentIndex = (currentIndex + 1) % resultList.size();  // loop through list
                    handler.postDelayed(this, 3000); // change every 3 seconds
                }
            }
        };
        // The first line appears immediately; later ones follow the delayed reposts.
        handler.post(slideRunnable);
    }

    public final void showAlert(String msg) {
        // A single OK button that only dismisses.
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
                    // Recharge opens constant.whatsapplink in whatever app handles ACTION_VIEW for
                    // it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
                    dialog.dismiss();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && slideRunnable != null) {
            // Drops the pending repost so the runnable stops touching views after destruction.
            handler.removeCallbacks(slideRunnable);
        }
    }

    // Navigation methods
    public void betjodiActivity() {
        // Opens a fresh instance of this same activity with game "jodi" and no "list" extra, so it
        // shows the default 00 to 99 grid.
        startActivity(new Intent(BettingSitaraActivity.this, BettingSitaraActivity.class)
                .putExtra("game", "jodi").putExtra("market", market));
    }

    public void betcrossActivity() {
        // Each navigation method passes the current market and a fixed game name to the next
        // screen.
        startActivity(new Intent(BettingSitaraActivity.this, crossing.class)
                .putExtra("game", "crossing").putExtra("market", market));
    }

    public void bethistoryActivity() {
        startActivity(new Intent(BettingSitaraActivity.this, played.class));
    }

    public void historysActivity() {
        startActivity(new Intent(BettingSitaraActivity.this, SitarachartActivity.class));
    }

    public void anderActivity() {
        startActivity(new Intent(BettingSitaraActivity.this, BettingSitaraAnderActivity.class)
                .putExtra("game", "single").putExtra("market", market));
    }

    public void baharActivity() {
        startActivity(new Intent(BettingSitaraActivity.this, BettingSitaraBaharActivity.class)
                .putExtra("game", "triplepatti").putExtra("market", market));
    }

    /**
     * Unlike submitBet, non-numeric entries are skipped silently, so the shown total sums only
     * parsable amounts; ["5", "x", ""] shows 5.
     */
    public void recalculateTotalAmount(ArrayList<String> amountsList) {
        int newTotal = 0;
        for (String amt : amountsList) {
            if (amt != null && !amt.trim().isEmpty()) {
                try {
                    newTotal += Integer.parseInt(amt.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        totalamount.setText(String.valueOf(newTotal));
    }

    public final void fetchWalletBalance() {
        // Posts only mobile and session to bet.php; the reply's wallet updates both the label and
        // the cached "wallet" that submitBet checks against.
        String url = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String walletRaw = jsonResponse.getString("wallet");
                        balance.setText(walletRaw);
                        prefs.edit().putString("wallet", walletRaw).apply();
                    } catch (JSONException e) {
                        // A reply without "wallet" leaves both the label and the cache unchanged.
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    // On a network error the label keeps the cached value shown in onCreate.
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
