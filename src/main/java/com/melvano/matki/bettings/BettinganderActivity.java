/*
 * Lets the user stake an amount on each digit 0 to 9 for one market, totals the stakes and posts
 * the chosen digits and amounts to the server once a confirmation screen agrees. onCreate builds
 * the digit grid, reads game and market from the launching intent, and starts two background
 * fetches. One fetch loads the latest results, which cycle through autoResult. The other loads the
 * wallet balance, which is written both to the label and to the shared preferences. On submit the
 * stakes are summed and range-checked, the filled ones are packed into numb and amou, and
 * ConfirmBetActivity is launched; only a returned submit_confirmed flag makes apicall post them
 * with the stored mobile and session.
 */
package com.melvano.matki.bettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.AppRequestQueue;
import com.melvano.matki.R;
import com.melvano.matki.ViewDialog;
import com.melvano.matki.adapterbetting;
import com.melvano.matki.betting;
import com.melvano.matki.constant;
import com.melvano.matki.crossing;
import com.melvano.matki.login;
import com.melvano.matki.played;
import com.melvano.matki.thankyou;
import com.melvano.matki.webviewing.DubaichartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in public fields shared by the click handlers, the Volley callbacks and
 * apicall's getParams, which reads numb, amou and total when the request is sent.
 */
public class BettinganderActivity extends AppCompatActivity {

    public TextView mdisplay, balance;
    public ArrayList list;
    public RecyclerView recyclerview;
    public Button submit, bcross, bjodi, bbethistory, bhistory, bander,bbahar;
    public EditText totalamount;
    /**
     * Comma-joined digits and amounts from the last accepted submit, such as "3,7" and "50,20";
     * apicall posts them, so submit must fill them first.
     */
    public String numb, amou;
    public ArrayList number = new ArrayList();
    /**
     * Sum of the stakes from the last submit; it is reset to zero at the start of each submit and
     * posted as the total parameter.
     */
    public int total = 0;
    public ArrayList<String> numbersList;

    /**
     * fillnumber and fillamount are parallel lists: entry k of each describes the same bet, and
     * both are rebuilt on every submit.
     */
    public ArrayList fillnumber = new ArrayList();
    public ArrayList fillamount = new ArrayList();
    public String url;
    public SharedPreferences prefs;

    public adapterbetting adapterbetting;

    public String game;
    public ViewDialog progressDialog;

    public TextView autoResult; // Auto-slide TextView
    public List<String> resultList = new ArrayList<>(); // Combined list
    /**
     * Runs on the main thread's looper, so slideRunnable can touch autoResult directly.
     */
    public Handler handler = new Handler();
    /**
     * Position in resultList of the next result to show; it wraps to 0 past the end.
     */
    public int currentIndex = 0;
    public Runnable slideRunnable;

    public String market;

    public ActivityResultLauncher confirmLauncher;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bettingander);
        initView();

        // Digits are held as the strings "0" to "9", so index i of the adapter's amounts belongs
        // to digit i.
        ArrayList<String> numberList = new ArrayList<>();
        {
            for (int i = 0; i < 10; i++) {
                numberList.add(String.valueOf(i));
            }
        }
        // Kept so the submit handler can map an amount's index back to its digit.
        numbersList = numberList;
        adapterbetting = new adapterbetting(this, numberList);
        // Four columns put the ten digits in rows of 4, 4 and 2.
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapterbetting);
        adapterbetting.notifyDataSetChanged();
        // Endpoint that apicall posts the final bet to.
        url = constant.prefix + getString(R.string.bet);
        prefs = getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);


        // The result launcher has to be registered here in onCreate, before the activity is
        // started, as the Activity Result API requires.
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled confirmation, one with no data or one without a true
                        // submit_confirmed flag places no bet.
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            boolean confirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                            if (confirmed) {
                                apicall();
                            }
                        }
                    }
                });




        balance = findViewById(R.id.balance);
        mdisplay = findViewById(R.id.marketdisplay);
        // Shows the wallet cached by an earlier fetchWalletBalance until the fresh balance
        // arrives; with no cache it shows "Loading".
        if (prefs.getString("wallet", null)!=null){
            balance.setText(prefs.getString("wallet", null));
        }
        else{
            balance.setText("Loading");
        }

        findViewById(R.id.back).setOnClickListener(v -> finish());

        game = getIntent().getStringExtra("game");
        market = getIntent().getStringExtra("market");
        // Replaces the initial empty list with the intent's "list" extra, which is null when the
        // extra is absent.
        number = getIntent().getStringArrayListExtra("list");


        mdisplay.setText(market);
        // Both calls only queue Volley requests and return at once; the replies arrive later on
        // the main thread.
        fetchLastResult();
        fetchWalletBalance();



        submit.setOnClickListener(v -> {
            // Amounts come back in adapter order, index for index with numbersList.
            list = adapterbetting.getAmounts();
            total = 0;

            // Blank entries are skipped, and a non-numeric entry aborts with a 1-based position;
            // for amounts ["", "50", "x"] the toast names position 3.
            for (int j = 0; j < list.size(); j++) {
                String item = (String) list.get(j);
                if (item != null && !item.trim().isEmpty()) {
                    try {
                        total += Integer.parseInt(item.trim());
                    } catch (NumberFormatException e) {
                        Log.e("Betting", "Invalid input at index " + j + ": " + item);
                        Toast.makeText(this, "Invalid input at position " + (j + 1), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // The computed total is shown even if the checks below reject it.
            totalamount.setText(String.valueOf(total));

            // Both bounds are inclusive, so a total equal to constant.min_total passes.
            if (total < constant.min_total || total > constant.max_total) {
                showAlert("You can only bet between 10 INR to 1000000000 INR");
                return;
            }

            // Compares against the cached wallet string, not the server; with no cache the default
            // "0" rejects any positive total.
            if (total <= Integer.parseInt(prefs.getString("wallet", "0"))) {
                fillamount.clear();
                fillnumber.clear();

                // A second pass keeps only filled, non-"0" entries. Any single stake outside
                // min_single to max_single clears both lists and aborts, so a partial bet is never
                // sent. For "50" at digit 3 and "20" at digit 7 this builds fillnumber ["3","7"]
                // and fillamount ["50","20"].
                for (int i = 0; i < list.size(); i++) {
                    String valStr = (String) list.get(i);
                    if (valStr == null || valStr.equals("0") || valStr.trim().isEmpty()) continue;

                    int val = Integer.parseInt(valStr.trim());

                    if (val < constant.min_single || val > constant.max_single) {
                        fillamount.clear();
                        fillnumber.clear();
                        showAlert("You can only bet between 10 INR to 1000000000 INR");
                        return;
                    }

                    fillnumber.add((String) numbersList.get(i));
                    fillamount.add(valStr);
                }

                // Joins to "3,7" and "50,20" in the example above; these strings are what apicall
                // posts.
                numb = TextUtils.join(",", fillnumber);
                amou = TextUtils.join(",", fillamount);

                Intent intent = new Intent(this, ConfirmBetActivity.class);
                intent.putExtra("market", market);
                intent.putExtra("game", game);
                intent.putExtra("number", numb);
                intent.putExtra("amount", amou);
                // total goes as an int extra, while number and amount go as the joined strings.
                intent.putExtra("total", total);

                intent.putStringArrayListExtra("fillnumber", fillnumber);
                intent.putStringArrayListExtra("fillamount", fillamount);

                // Nothing is sent to the server here; the bet is posted only from the launcher
                // callback after confirmation.
                confirmLauncher.launch(intent);


            } else {
                // Shown when the total exceeds the cached balance; Recharge opens
                // constant.whatsapplink through openWhatsApp.
                new AlertDialog.Builder(this)
                        .setMessage("You don't have enough wallet balance to place this bet, Recharge your wallet to play")
                        .setCancelable(true)
                        .setPositiveButton("Recharge", (dialog, id) -> {
                            openWhatsApp();
                            dialog.dismiss();
                        })
                        .setNegativeButton("Cancel", (dialog, id) -> dialog.cancel())
                        .create()
                        .show();
            }
        });


        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bbethistory.setOnClickListener(v -> bethistoryActivity());
        bhistory.setOnClickListener(v -> historysActivity());
        bander.setOnClickListener(v -> anderActivity());
        bbahar.setOnClickListener(v -> baharActivity());
        // Tapping the balance label opens BalancewithActivity.
        balance.setOnClickListener(view -> startActivity(new Intent(BettinganderActivity.this, BalancewithActivity.class)));


    }

    /**
     * Plain message dialog with a single "Okay" button that cancels it; a tap outside also
     * dismisses it.
     */
    public final void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("Okay", (dialog, id) -> dialog.cancel())
                .create()
                .show();
    }

    /**
     * Posts the packed bet. The reply is checked in order: an inactive account logs the user out,
     * then the wallet label is updated, then the session is compared, and finally success opens
     * thankyou or the server's msg is shown as a toast.
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();
        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, response -> {
            // The progress dialog is hidden as soon as any reply arrives, before parsing.
            progressDialog.hideDialog();
            try {
                JSONObject obj = new JSONObject(response);

                if (obj.getString("active").equals("0")) {
                    Toast.makeText(this, "Your account temporarily disabled by admin", Toast.LENGTH_SHORT).show();
                    // Clearing the preferences drops mobile, session and the cached wallet
                    // together.
                    prefs.edit().clear().apply();
                    // NEW_TASK is needed because the start comes from the application context
                    // rather than the activity.
                    startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    return;
                }

                // Only the label is updated here; the cached wallet in prefs is written by
                // fetchWalletBalance.
                balance.setText(obj.getString("wallet"));

                // A missing stored session is null, which never equals the reply's string, so that
                // case counts as a mismatch.
                if (!obj.getString("session").equals(prefs.getString("session", null))) {
                    Toast.makeText(this, "Session expired! Please login again", Toast.LENGTH_SHORT).show();
                    prefs.edit().clear().apply();
                    startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }

                // "1" is compared ignoring case; any other value shows the server's msg.
                if (obj.getString("success").equalsIgnoreCase("1")) {
                    Intent intent = new Intent(getApplicationContext(), thankyou.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.hideDialog();
            }
        }, error -> {
            error.printStackTrace();
            progressDialog.hideDialog();
            Toast.makeText(BettinganderActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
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
        // Initial timeout 0 ms with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Hands constant.whatsapplink to whatever app handles ACTION_VIEW for that URI.
     */
    public final void openWhatsApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
    }

    /**
     * Must run after setContentView and before onCreate wires the listeners, or findViewById finds
     * nothing.
     */
    public final void initView() {
        recyclerview = findViewById(R.id.recyclerview);
        submit = findViewById(R.id.submit);
        totalamount = findViewById(R.id.totalamount);
        bcross = findViewById(R.id.crossbutton);
        bjodi = findViewById(R.id.jodibutton);
        bbethistory = findViewById(R.id.bethistorybutton);
        bhistory = findViewById(R.id.historybutton);
        bander = findViewById(R.id.ander);
        bbahar = findViewById(R.id.bahar);
        autoResult = findViewById(R.id.autoResult);
    }

    /**
     * Sums the amounts like submit does, but skips non-numeric entries silently and applies no
     * range check; ["50","","x","20"] gives 70. The null checks let it run before the adapter or
     * views exist.
     */
    public void updateTotal() {
        if (adapterbetting == null) return;

        list = adapterbetting.getAmounts();
        int sum = 0;
        for (Object obj : list) {
            String val = (String) obj;
            if (val != null && !val.trim().isEmpty()) {
                try {
                    sum += Integer.parseInt(val.trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        if (totalamount != null) {
            totalamount.setText(String.valueOf(sum));
        }
    }

    /**
     * Each navigation method passes the current market on, and most also set a fixed game tag.
     */
    public void betjodiActivity() {
        startActivity(new Intent(this, betting.class).putExtra("game", "jodi").putExtra("market", market));
    }

    public void betcrossActivity() {
        startActivity(new Intent(this, crossing.class).putExtra("game", "crossing").putExtra("market", market).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bethistoryActivity() {
        startActivity(new Intent(this, played.class));
    }

    public void historysActivity() {
        startActivity(new Intent(this, DubaichartActivity.class));
    }
    public void anderActivity() {
        // Starts a fresh instance of this same screen, tagged with game "single".
        startActivity(new Intent(this, BettinganderActivity.class).putExtra("game", "single").putExtra("market", market).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void baharActivity() {
        // Opens BettingbaharActivity tagged with game "triplepatti".
        startActivity(new Intent(this, BettingbaharActivity.class).putExtra("game", "triplepatti").putExtra("market", market).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    // Fetch last results
    public final void fetchLastResult() {

        // GET request for the latest results; the reply must have status "success" and a results
        // array of objects with market and result.
        String url = constant.prefix+ "latestresultdubai.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {
                            JSONArray results = jsonObject.getJSONArray("results");
                            // Clearing first stops a repeated fetch from appending duplicates.
                            resultList.clear();  // clear existing list

                            for (int i = 0; i < results.length(); i++) {
                                JSONObject obj = results.getJSONObject(i);
                                String marketName = obj.getString("market");
                                String resultNumber = obj.getString("result");

                                // Each entry becomes one line such as "market -> result", the text
                                // the slider shows.
                                String combined = marketName + " -> " + resultNumber;
                                resultList.add(combined);  // store the combined string
                            }

                            // Start auto-slide if we have results
                            if (!resultList.isEmpty()) {
                                startAutoSlide();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        autoResult.setText("Error parsing results.");
                    }
                },
                error -> {
                    error.printStackTrace();
                    autoResult.setText("Error loading results.");
                });

        queue.add(request);
    }

    // Auto-slide single TextView
    public final void startAutoSlide() {
        // Any reposted slide for this screen is ended by onDestroy.
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        currentIndex = 0;
        // Removing the old runnable means a second fetch restarts the cycle instead of running two
        // loops side by side.
        if (slideRunnable != null) handler.removeCallbacks(slideRunnable);

        slideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!resultList.isEmpty()) {
                    // Captured before the index advances, because the end action that sets the
                    // text runs 300 ms later.
                    String shown = resultList.get(currentIndex);
                    // Fades out over 300 ms, swaps the text, then fades back in over 300 ms, all
                    // inside the 3000 ms step.
                    autoResult.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction(() -> {
                                autoResult.setText(shown);
                                autoResult.animate().alpha(1f).setDuration(300).start();
                            })
                            .start();

                    currentIndex++;
                    // With three results the shown indices go 0, 1, 2, 0, and so on, one every 3
                    // seconds.
                    if (currentIndex >= resultList.size()) {
                        currentIndex = 0; // Loop back
                    }

                    // Reposts only while resultList is non-empty; an empty list lets the loop end
                    // by itself.
                    handler.postDelayed(this, 3000); // 3 seconds delay
                }
            }
        };

        // Posted without delay, so the first result appears at once.
        handler.post(slideRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the slide so it no longer reposts itself for a destroyed screen.
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Posts mobile and session and reads "wallet" from the reply. A JSON error leaves the label
     * and cache unchanged, and a network error shows a toast.
     */
    public final void fetchWalletBalance() {
        String url = constant.prefix+"bet.php";
        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest postrequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String updatedBalance = obj.getString("wallet");
                            balance.setText(updatedBalance);
                            // This cache is what submit compares the total against and what the
                            // next onCreate shows first.
                            prefs.edit().putString("wallet", updatedBalance).apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        Toast.makeText(BettinganderActivity.this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session", null));
                return params;
            }
        };
        requestQueue.add(postrequest);
    }

}
