/*
 * Shows a grid of the ten triple numbers 000 to 999 and lets the user enter an amount for each,
 * then validates and submits them as one bet. The submit button totals the amounts, checks the
 * total and each amount against limits in constant, and checks the total against the wallet cached
 * in SharedPreferences. It then opens ConfirmBetActivity, and only a confirmed result triggers
 * apicall, which posts the bet and routes to login or thank-you based on the reply. Alongside
 * this, it refreshes the wallet from the server and cycles the latest market results through a
 * fading text view every three seconds.
 */
package com.melvano.matki.bettings;

import android.annotation.SuppressLint;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class BettingbaharActivity extends AppCompatActivity {

    public RecyclerView recyclerview;
    public EditText totalamount;
    public TextView mdisplay;
    public Button submit, bcross, bjodi, bhistory, bander, bbahar, bbethistory;
    /**
     * Labels shown by the grid, set in onCreate; index i here matches index i of the adapter's
     * amount list, which the submit handler relies on to pair numbers with amounts.
     */
    public ArrayList numbersList;

    public ArrayList number = new ArrayList<>();
    public ArrayList list;
    public int total = 0;
    public SharedPreferences prefs;
    public ViewDialog progressDialog;
    public TextView balance;    //Main balance textview
    public String url;      //bet
    /**
     * Set by the submit handler (numb, amou) and from the launching Intent (game, market); apicall
     * reads them when building its POST parameters, so it must only run after a submit has filled
     * them.
     */
    public String numb, amou, game, market;
    /**
     * Numbers and amounts that passed the per-number check, kept in the same order so
     * fillnumber.get(k) pairs with fillamount.get(k).
     */
    public ArrayList fillnumber = new ArrayList<>();
    public ArrayList fillamount = new ArrayList<>();
    public adapterbetting adapterbetting;
    public List<String> resultList = new ArrayList<>();
    public TextView autoResult;
    public Handler handler = new Handler();
    public Runnable slideRunnable;
    /**
     * Index into resultList of the next result the slide will show; it wraps to 0 after the last
     * entry.
     */
    public int currentIndex = 0;
    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity is started.
     */
    public ActivityResultLauncher confirmLauncher;


    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bettingbahar);
        initView();

        // String concatenation runs left to right, so for i = 3 the value is "3" + 3 + 3 = "333";
        // the loop yields "000", "111" … "999".
        ArrayList<String> numberList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            numberList.add(String.valueOf(i) + i + i);
        }
        numbersList = numberList;
        adapterbetting = new adapterbetting(this, numberList);
        recyclerview.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerview.setAdapter(adapterbetting);

        url = constant.prefix+getString(R.string.bet);
        prefs = getSharedPreferences(constant.prefs, MODE_PRIVATE);

        // Only a RESULT_OK reply that carries submit_confirmed = true sends the bet; a back press
        // or a missing extra leaves everything unsent.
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

        balance=findViewById(R.id.balance);

        mdisplay=findViewById(R.id.marketdisplay);
        // Shows the cached wallet at once; fetchWalletBalance replaces it when the server answers.
        if(prefs.getString("wallet",null)!=null) {
            balance.setText(prefs.getString("wallet",null));
        }else{
            balance.setText("Loading");
        }

        findViewById(R.id.back).setOnClickListener(v -> finish());
        game = getIntent().getStringExtra("game");
        market = getIntent().getStringExtra("market");
        number = getIntent().getStringArrayListExtra("list");
        mdisplay.setText(market);

        fetchLastResult();
        fetchWalletBalance();

        submit.setOnClickListener(v -> {
            // Amounts come from the adapter in grid order, so index i is the amount typed for
            // numbersList.get(i).
            list = adapterbetting.getAmounts();
            total = 0;

            // First pass only totals: empty entries count as nothing, and any non-numeric entry
            // stops the submit with a toast naming its 1-based position. For example, "10", "",
            // "25" gives a total of 35.
            for (int i = 0; i < list.size(); i++) {
                String val = (String) list.get(i);
                if (val == null || val.trim().isEmpty()) continue;

                try {
                    int parsed = Integer.parseInt(val.trim());
                    total += parsed;
                } catch (NumberFormatException e) {
                    Log.e("Betting", "Invalid input at index " + i + ": " + val);
                    Toast.makeText(this, "Invalid input at position " + (i + 1), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            totalamount.setText(String.valueOf(total));

            // Total amount validation
            if (total < constant.min_total || total > constant.max_total) {
                showAlert("You can only bet between 10 INR to 1000000000 INR");
                return;
            }

            // Wallet check
            if (total <= Integer.parseInt(prefs.getString("wallet", "0"))) {

                fillamount.clear();
                fillnumber.clear();
                // Second pass builds the bet: entries that are empty or exactly "0" are skipped,
                // and every other amount must lie within constant.min_single..max_single.
                for (int i = 0; i < list.size(); i++) {
                    String val = (String) list.get(i);
                    if (val != null && !val.equals("0") && !val.trim().isEmpty()) {
                        int a = Integer.parseInt(val.trim());

                        // Check if single number amount is within allowed limits
                        if (a < constant.min_single || a > constant.max_single) {
                            // Clearing both lists on a rejected amount keeps a half-built
                            // selection from surviving into a later submit.
                            fillamount.clear();
                            fillnumber.clear();
                            showAlert("You can only bet between 10 INR to 1000000000 INR");
                            return;
                        }

                        fillnumber.add(numbersList.get(i));
                        fillamount.add(val);
                    }
                }

                // Entries "20" on 111 and "50" on 555 give numb "111,555", amou "20,50" and total
                // 70.
                numb = TextUtils.join(",", fillnumber);
                amou = TextUtils.join(",", fillamount);

                // Launch confirmation
                Intent confirmIntent = new Intent(BettingbaharActivity.this, ConfirmBetActivity.class);
                confirmIntent.putExtra("market", market);
                confirmIntent.putExtra("game", game);
                confirmIntent.putExtra("number", numb);
                confirmIntent.putExtra("amount", amou);
                confirmIntent.putExtra("total", total);
                confirmIntent.putStringArrayListExtra("fillnumber", fillnumber);
                confirmIntent.putStringArrayListExtra("fillamount", fillamount);
                confirmLauncher.launch(confirmIntent);

            } else {
                // Insufficient balance alert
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

        // Tapping the balance opens BalancewithActivity.
        balance.setOnClickListener((view)-> {
            startActivity(new Intent(BettingbaharActivity.this,BalancewithActivity.class));
        });
    }

    public final void showAlert(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setNegativeButton("Okay", (dialog, id) -> dialog.cancel())
                .create()
                .show();
    }


    /**
     * Posts the bet held in numb, amou, total, game and market together with the stored mobile and
     * session, showing a progress dialog until a reply or error arrives.
     */
    public final void apicall() {

        progressDialog = new ViewDialog(BettingbaharActivity.this);
        progressDialog.showDialog();

        RequestQueue requestQueue = AppRequestQueue.get(getApplicationContext());

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.hideDialog();
                    try {

                        // The reply must hold active, wallet, session and success (and msg on
                        // failure); a missing key throws JSONException, which is only logged after
                        // hiding the dialog.
                        JSONObject jsonObject1 = new JSONObject(response);

                        // These checks run one after another. finish() only schedules closing the
                        // screen, so a disabled account returns before the session and success
                        // checks.
                        if (jsonObject1.getString("active").equals("0")) {
                            Toast.makeText(BettingbaharActivity.this, "Your account temporarily disabled by admin", Toast.LENGTH_SHORT).show();
                            prefs.edit().clear().apply();

                            startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                            return;
                        }
                        // Updates the view only; the cached wallet in preferences is left as it
                        // was.
                        balance.setText(jsonObject1.getString("wallet"));

                        if (!jsonObject1.getString("session").equals(prefs.getString("session",null))){
                            Toast.makeText(BettingbaharActivity.this, "Session expired! Please login again", Toast.LENGTH_SHORT).show();
                            prefs.edit().clear().apply();
                            startActivity(new Intent(getApplicationContext(), login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        }
                        // Success clears the task down to the thank-you screen; any other value
                        // shows the server's msg and keeps this screen open for another try.
                        if (jsonObject1.getString("success").equalsIgnoreCase("1")) {
                            Intent in = new Intent(getApplicationContext(), thankyou.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject1.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialog.hideDialog();
                    }
                }, error -> {
                    error.printStackTrace();
                    progressDialog.hideDialog();
                    Toast.makeText(BettingbaharActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", numb);
                params.put("amount", amou);
                params.put("bazar", market);
                params.put("total", String.valueOf(total));
                params.put("game", game);
                params.put("mobile", prefs.getString("mobile", null));
                params.put("session", prefs.getString("session",null));
                return params;
            }
        };
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    public final void openWhatsApp(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(constant.whatsapplink)));
    }


    /**
     * Binds the views used by onCreate's listeners; it must run after setContentView, which
     * inflates them.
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
     * Recomputes the sum of the typed amounts and shows it in totalamount. Unlike the submit
     * handler, it silently skips non-numeric entries instead of stopping. The null check covers
     * calls made before onCreate has created the adapter.
     */
    public void updateTotal() {
        if (adapterbetting == null) return;

        list = adapterbetting.getAmounts();

        int liveTotal = 0;
        for (String val : (ArrayList<String>) list) {
            if (val != null && !val.trim().isEmpty()) {
                try {
                    liveTotal += Integer.parseInt(val.trim());
                } catch (NumberFormatException ignored) {}
            }
        }

        if (totalamount != null) {
            totalamount.setText(String.valueOf(liveTotal));
        }
    }


    /**
     * Each navigation helper passes the current market, and most also pass the game type, to the
     * target screen.
     */
    public void betjodiActivity() {
        startActivity(new Intent(this, betting.class)
                .putExtra("game","jodi")
                .putExtra("market",market)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void betcrossActivity() {
        startActivity(new Intent(this, crossing.class)
                .putExtra("game","crossing")
                .putExtra("market",market)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void bethistoryActivity(){
        startActivity(new Intent(this, played.class));
    }

    public void historysActivity(){
        startActivity(new Intent(this,DubaichartActivity.class));
    }

    public void anderActivity(){
        startActivity(new Intent(this,BettinganderActivity.class)
                .putExtra("game","single")
                .putExtra("market",market)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Starts another instance of this same screen, with game "triplepatti".
     */
    public void baharActivity(){
        startActivity(new Intent(this,BettingbaharActivity.class)
                .putExtra("game","triplepatti")
                .putExtra("market",market)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Fetches the latest results and turns each one into a "market -> result" line for the slide;
     * the local market shadows the field only inside this loop.
     */
    public final void fetchLastResult() {
        String url = constant.prefix+"latestresultdubai.php";
        RequestQueue queue = AppRequestQueue.get(this);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Any status other than "success" leaves resultList and the slide as they
                        // were.
                        if (obj.getString("status").equals("success")) {
                            JSONArray results = obj.getJSONArray("results");
                            // Clearing first means a repeat fetch replaces the lines instead of
                            // adding to them.
                            resultList.clear(); // Clear previous results
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject res = results.getJSONObject(i);
                                String market = res.getString("market");
                                String result = res.getString("result");
                                resultList.add(market +" -> "+ result);
                            }
                            // An empty result set starts no slide, so autoResult keeps whatever
                            // text it already had.
                            if (!resultList.isEmpty()) {
                                startAutoSlide(); // Begin the slideshow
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

    /**
     * Restarts the slide from the first result, removing any earlier runnable first so two loops
     * never post to the same view at the same time.
     */
    public final void startAutoSlide() {
        if (isDestroyed()) return; // a results reply after onDestroy starts no slide
        currentIndex = 0;
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
        slideRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick fades the text out over 300 ms, swaps in the next line and fades back
                // in over 300 ms, then posts itself again after 3000 ms; with three results the
                // order is 0, 1, 2, 0, and so on.
                if (!resultList.isEmpty()) {
                    // Apply fade out animation
                    String shown = resultList.get(currentIndex);
                    autoResult.animate().alpha(0f).setDuration(300).withEndAction(() -> {
                        autoResult.setText(shown);
                        autoResult.animate().alpha(1f).setDuration(300).start();
                    }).start();

                    currentIndex++;
                    if (currentIndex >= resultList.size()) {
                        currentIndex = 0; // Loop back to start
                    }
                    // Reposting happens only while resultList is non-empty; once it is empty, the
                    // loop stops on its own.
                    handler.postDelayed(this, 3000); // Change every 3 seconds
                }
            }
        };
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
     * Asks bet.php for the current wallet using only mobile and session, then writes the value to
     * both the view and preferences. The submit handler's balance check reads that cached value,
     * so it uses fresh figures only after this reply has arrived.
     */
    public final void fetchWalletBalance() {
        String url = constant.prefix+"bet.php";
        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String updatedBalance = jsonObject.getString("wallet");
                        balance.setText(updatedBalance);

                        prefs.edit().putString("wallet", updatedBalance).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(BettingbaharActivity.this, "Error refreshing balance", Toast.LENGTH_SHORT).show();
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
