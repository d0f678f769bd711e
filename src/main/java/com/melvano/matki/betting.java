/*
 * Places bets on the two-digit numbers 00 to 99 in one market. A four-column grid takes an amount
 * per number, and the submit button sums those amounts and checks them against the limits in
 * constant and the cached wallet. It then hands the non-empty entries to ConfirmBetActivity, and
 * only when that screen returns RESULT_OK with submit_confirmed true does apicall post the bet,
 * using the numb, amou and total the submit handler stored beforehand. The wallet balance is held
 * in the balance view and under "wallet" in SharedPreferences, which the submit check reads back.
 * A separate results request fills resultList, which a Handler runnable cycles through in
 * autoResult.
 */
package com.melvano.matki;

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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.bettings.BalancewithActivity;
import com.melvano.matki.bettings.BettinganderActivity;
import com.melvano.matki.bettings.BettingbaharActivity;
import com.melvano.matki.bettings.ConfirmBetActivity;
import com.melvano.matki.webviewing.DubaichartActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class betting extends AppCompatActivity {

    /**
     * Replaced in onCreate by the "list" string-array extra of the launching intent, so it is null
     * when the caller sends none.
     */
    public ArrayList number = new ArrayList<String>();
    public TextView balance, mdisplay;
    public Button bcross,bjodi,bbethistory,bhistory,bander,bbahar;
    public String game,market;
    public adapterbetting adapterbetting;
    public RecyclerView recyclerview;
    public Button submit;
    /**
     * Sum of all grid amounts from the last submit; sent to ConfirmBetActivity and later as the
     * "total" parameter of apicall.
     */
    public int total = 0;
    /**
     * numb and amou are the comma-joined numbers and amounts of the accepted entries in matching
     * order, e.g. 05 with 20 and 42 with 50 give "05,42" and "20,50"; apicall reads them when the
     * confirmation returns.
     */
    public String numb,amou,url;
    public EditText totalamount;
    public ViewDialog progressDialog;
    /**
     * Holds "wallet", "mobile" and "session"; the last two are sent with every request.
     */
    public SharedPreferences prefs;
    /**
     * Same list that is handed to the adapter, so position i here is the number for amount
     * position i in adapterbetting.getAmounts().
     */
    public ArrayList numbersList;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ActivityResultLauncher<Intent> confirmLauncher;


    public TextView autoResult;
    /**
     * Formatted "market-> result" lines shown one at a time by the slide runnable.
     */
    public List<String> resultList = new ArrayList<>();
    public Handler handler = new Handler();
    public Runnable slideRunnable;
    /**
     * Index of the next resultList entry to show; reset to 0 each time a slide starts.
     */
    public int currentIndex = 0;
    /**
     * fillnumber and fillamount are parallel lists: entry k of one is the number for entry k of
     * the other.
     */
    public ArrayList fillnumber = new ArrayList();
    public ArrayList fillamount = new ArrayList();
    /**
     * Snapshot of the adapter's amount list, one string per grid cell.
     */
    public ArrayList list;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betting);


        // Runs first so the views it looks up exist before the listeners below are attached to
        // them.
        initView();

        // Builds the 100 labels; index i holds i zero-padded, e.g. index 7 is "07", so an amount's
        // index maps straight to its number.
        ArrayList<String> numberList = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            String jodi = String.format("%02d", i); // Converts 0-99 to 00, 01, 02, ..., 99
            numberList.add(jodi);
        }

        numbersList = numberList;

        adapterbetting = new adapterbetting(this,numberList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapterbetting);

        // Endpoint used by apicall to place the bet.
        url = constant.prefix + getString(R.string.bet);
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

        // Initialize the activity result launcher
        confirmLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a confirmed result triggers the bet; cancelling or backing out of the
                    // confirmation screen places nothing.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        boolean submitConfirmed = result.getData().getBooleanExtra("submit_confirmed", false);
                        if (submitConfirmed) {
                            apicall();
                        }
                    }
                }
        );


        balance = findViewById(R.id.balance);
        mdisplay=findViewById(R.id.marketdisplay);

        // Shows the cached balance at once until fetchWalletBalance replies.
        if (prefs.getString("wallet",null)!=null){
            balance.setText(prefs.getString("wallet",null));
        } else{
            balance.setText("Loading");
        }

        findViewById(R.id.back).setOnClickListener(v -> finish());

        game=getIntent().getStringExtra("game");
        market=getIntent().getStringExtra("market");
        number=getIntent().getStringArrayListExtra("list");

        mdisplay.setText(market);

        fetchLastResult();
        fetchWalletBalance();
        submit.setOnClickListener(v->{

            // Checked before anything else, so no totals are computed while the window is closed.
            if (isBettingBlocked()) {
                showAlert("Betting is blocked 2 minutes before market open time");
                return;
            }

            list = adapterbetting.getAmounts();
            total = 0;

            for (int i = 0; i < list.size(); i++) {
                String value = (String) list.get(i);

                // Blank cells count as zero, but one non-numeric cell aborts the whole submit with
                // a toast naming its 1-based position.
                if (value != null && !value.trim().isEmpty()) {
                    try {
                        total += Integer.parseInt(value.trim());
                    } catch (NumberFormatException e) {
                        Log.e("Betting", "Invalid input at index " + i + ": " + value);
                        Toast.makeText(this, "Invalid input at position " + (i + 1), Toast.LENGTH_SHORT).show();
                        return; // Stop further execution if there's invalid input
                    }
                }
            }

            totalamount.setText(String.valueOf(total));

            // Order of checks: the total must be within min_total..max_total, then within the
            // cached wallet; a missing wallet falls back to "0", so any positive total is then
            // refused as unaffordable.
            if (total < constant.min_total || total > constant.max_total) {
                showAlert("You can only bet between 10 INR to 1000000000 INR");
            } else if (total > Integer.parseInt(prefs.getString("wallet", "0"))) {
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
            } else {
                fillamount.clear();
                fillnumber.clear();

                // Second pass keeps only entries that are neither blank nor "0"; each must lie
                // within min_single..max_single, and one out-of-range amount clears both lists and
                // stops the submit.
                for (int i = 0; i < list.size(); i++) {
                    String val = (String) list.get(i);

                    if (val != null && !val.equals("0") && !val.trim().isEmpty()) {
                        int amt = Integer.parseInt(val.trim());

                        if (amt < constant.min_single || amt > constant.max_single) {
                            fillamount.clear();
                            fillnumber.clear();
                            showAlert("You can only bet between 10 INR to 1000000000 INR");
                            return;
                        } else {
                            // The amount's index picks its number, e.g. "30" at index 42 records
                            // "42" with "30".
                            fillnumber.add(numbersList.get(i));
                            fillamount.add(val);
                        }
                    }
                }

                numb = TextUtils.join(",", fillnumber);
                amou = TextUtils.join(",", fillamount);

                // Launch the confirmation screen; the bet is placed once it is confirmed
                Intent confirmIntent = new Intent(this, ConfirmBetActivity.class);
                confirmIntent.putExtra("market", market);
                confirmIntent.putExtra("game", game);
                confirmIntent.putExtra("number", numb);
                confirmIntent.putExtra("amount", amou);
                confirmIntent.putExtra("total", total);
                confirmIntent.putStringArrayListExtra("fillnumber", fillnumber);
                confirmIntent.putStringArrayListExtra("fillamount", fillamount);

                // The bet itself is sent later, from the launcher callback registered above.
                confirmLauncher.launch(confirmIntent);
            }
        });


        // Each button opens another screen; most pass the current market along.
        bcross.setOnClickListener(v -> betcrossActivity());
        bjodi.setOnClickListener(v -> betjodiActivity());
        bbethistory.setOnClickListener(v -> bethistoryActivity());
        bhistory.setOnClickListener(v -> historysActivity());
        bander.setOnClickListener(v->anderActivity());
        bbahar.setOnClickListener(v->baharActivity());
        balance.setOnClickListener(view -> {
            startActivity(new Intent(this, BalancewithActivity.class));
        });

        fetchWalletBalance();

    }


    /**
     * The requests are asynchronous, so the spinner is stopped after a fixed 2000 ms whether or
     * not their replies have arrived.
     */
    public final void refreshData() {
        fetchWalletBalance();
        fetchLastResult();

        fetchWalletBalance();

        // Stop the refreshing animation after the data is loaded
        new Handler().postDelayed(() -> {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }



    /**
     * Posts mobile and session from prefs; on reply the "wallet" value updates both the view and
     * the cache, while a malformed reply is only logged.
     */
    public final void fetchWalletBalance() {
        String url = constant.prefix + "bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        String newBalance = jsonResponse.getString("wallet");
                        balance.setText(newBalance);


                        // Update wallet balance in SharedPreferences
                        prefs.edit().putString("wallet", newBalance).apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
                })
        {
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


    public final void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("Okay", (dialog, id) -> dialog.cancel())
                .create()
                .show();
    }

    /**
     * Shows a progress dialog and posts the bet. The reply is handled in order: "active" equal to
     * "0" clears all prefs and returns to login; otherwise the balance is shown, a session
     * differing from the stored one sends the user to login, and "success" of "1" opens thankyou
     * while anything else shows the server's "msg".
     */
    public final void apicall() {
        progressDialog = new ViewDialog(this);
        progressDialog.showDialog();

        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {
                        JSONObject jsonObject1 = new JSONObject(response);

                        // Check account status
                        if (jsonObject1.getString("active").equals("0")) {
                            Toast.makeText(this, "Your account temporarily disabled by admin", Toast.LENGTH_SHORT).show();
                            // Clearing removes the stored session and wallet too, so the next
                            // login starts from an empty cache.
                            prefs.edit().clear().apply();
                            // CLEAR_TOP with NEW_TASK starts login from the application context
                            // and clears the activities above it in its task.
                            startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }

                        // Update balance
                        balance.setText(jsonObject1.getString("wallet"));

                        // Check session
                        if (!jsonObject1.getString("session").equals(prefs.getString("session", null))) {
                            Toast.makeText(this, "Session expired! Please login again", Toast.LENGTH_SHORT).show();
                            prefs.edit().clear().apply();
                            startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        }

                        // Check bet success status
                        if (jsonObject1.getString("success").equalsIgnoreCase("1")) {
                            Intent in = new Intent(getApplicationContext(), thankyou.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply hides the dialog and shows the user nothing further.
                        e.printStackTrace();
                        progressDialog.hideDialog();
                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    // Any network or server error gets the same toast; the bet is not retried from
                    // here.
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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

        // Initial timeout 0 with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }



    /**
     * Opens constant.whatsapplink with ACTION_VIEW, so whichever installed app handles that link
     * receives it.
     */
    public final void openWhatsApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
    }

    /**
     * Looks up every view the listeners and handlers rely on; must run after setContentView.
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
     * Live total for the totalamount field. It returns early while adapterbetting is still null
     * and skips non-numeric cells silently rather than aborting as submit does, e.g. "20", "-" and
     * "5" give 25.
     */
    public void updateTotal() {
        if (adapterbetting == null) return;

        list = adapterbetting.getAmounts();
        int liveTotal = 0;

        for (String value : (ArrayList<String>) list) {
            if (value != null && !value.trim().isEmpty()) {
                try {
                    liveTotal += Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    // ignore invalid values
                }
            }
        }

        if (totalamount != null) {
            totalamount.setText(String.valueOf(liveTotal));
        }
    }


    /**
     * Reopens this same screen for game "jodi" with the current market and no "list" extra.
     */
    public void betjodiActivity(){
        startActivity(new Intent(this, betting.class).putExtra("game","jodi").putExtra("market",market).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void betcrossActivity(){
        startActivity(new Intent(this, crossing.class).putExtra("game","crossing").putExtra("market",market).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bethistoryActivity(){
        startActivity(new Intent(this, GameHistoryActivity.class));

    }

    public void historysActivity(){
        startActivity(new Intent(this, DubaichartActivity.class));


    }

    /**
     * Passes game "single" with the market; baharActivity below does the same with "triplepatti".
     */
    public void anderActivity(){
        Intent intent = new Intent(betting.this, BettinganderActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "single");
        startActivity(intent);
    }
    public void baharActivity(){
        Intent intent = new Intent(betting.this, BettingbaharActivity.class);
        intent.putExtra("market", market);
        intent.putExtra("game", "triplepatti");
        startActivity(intent);
    }


    /**
     * GETs the latest results; when "status" is "success" each entry of "results" becomes one line
     * in resultList, and an empty array starts no slide, leaving the previous text in place.
     */
    public final void fetchLastResult() {
        String url = constant.prefix + "latestresultdubai.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        if (jsonResponse.getString("status").equals("success")) {
                            JSONArray resultsArray = jsonResponse.getJSONArray("results");
                            // Cleared first so a refresh replaces the lines instead of appending
                            // duplicates.
                            resultList.clear(); // Clear previous results

                            for (int i = 0; i < resultsArray.length(); i++) {
                                JSONObject resultObj = resultsArray.getJSONObject(i);
                                String market = resultObj.getString("market");
                                String result = resultObj.getString("result");

                                // Create a formatted string for each result
                                String formattedResult = market + "-> " + result;
                                resultList.add(formattedResult);
                            }

                            // Start sliding animation if there's data
                            if (!resultList.isEmpty()) {
                                startAutoSlide();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse and network failures are shown in the result view itself rather
                        // than as toasts.
                        autoResult.setText("Error parsing results.");
                    }
                },
                error -> {
                    error.printStackTrace();
                    autoResult.setText("Error loading results.");
                });

        queue.add(request);
    }

    /**
     * Restarts the cycle from index 0; removing the old runnable first means a repeated fetch,
     * such as from a swipe refresh, does not leave two slides running.
     */
    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        // Reset variables
        currentIndex = 0;

        // Remove any existing callbacks
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }

        // Create new runnable
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                if (!resultList.isEmpty()) {
                    // Animate text change
                    String shown = resultList.get(currentIndex);
                    autoResult.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction(() -> {
                                autoResult.setText(shown);
                                autoResult.animate()
                                        .alpha(1f)
                                        .setDuration(300)
                                        .start();
                            })
                            .start();

                    // Update index for next item
                    currentIndex++;
                    // Wraps around, e.g. with 3 lines the order is 0, 1, 2, 0, 1, and so on.
                    if (currentIndex >= resultList.size()) {
                        currentIndex = 0;
                    }

                    // Schedule next change
                    handler.postDelayed(this, 3000); // 3 seconds delay
                }
            }
        };

        // Start sliding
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
     * True only from 09:58:00 up to but excluding 10:00:00 in India time. 10:00 is 36000 s after
     * midnight and the block starts at 35880 s; e.g. 09:59:30 is 35970 s and is blocked, while
     * 10:00:00 is 36000 s and is not.
     */
    public final boolean isBettingBlocked() {
        try {
            // Get current time in IST
            Calendar calendar = Calendar.getInstance();
            // The zone is fixed, so the window does not move with the device's own time zone.
            TimeZone istTimeZone = TimeZone.getTimeZone("Asia/Kolkata");
            calendar.setTimeZone(istTimeZone);

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            int currentSecond = calendar.get(Calendar.SECOND);

            // Convert current time to seconds since midnight
            int currentTimeInSeconds = (currentHour * 3600) + (currentMinute * 60) + currentSecond;

            // Set market open time to 10:00 AM
            int marketOpenHour = 10;
            int marketOpenMinute = 0;
            int marketOpenTimeInSeconds = (marketOpenHour * 3600) + (marketOpenMinute * 60);

            // Calculate 2 minutes before market open time
            int blockingStartTimeInSeconds = marketOpenTimeInSeconds - (2 * 60);

            // Check if current time is between blocking start time and market open time
            return currentTimeInSeconds >= blockingStartTimeInSeconds &&
                    currentTimeInSeconds < marketOpenTimeInSeconds;
        } catch (Exception e) {
            // Any failure here lets betting proceed rather than blocking it.
            Log.e("Betting", "Error checking betting time", e);
            return false;
        }
    }



}
