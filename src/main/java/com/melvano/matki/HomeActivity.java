/*
 * Shows the signed-in user's wallet balance and the latest results for four markets. All of it
 * comes from one POST endpoint, loaded on create, on swipe, on the refresh button and every ten
 * seconds while the screen is resumed. fetchHomeData is the single loader: it sends the mobile and
 * session kept in SharedPreferences and checks the reply's active flag and session against the
 * stored session. It then either logs out or fills the views and stores the wallet for the next
 * launch. A navigation drawer, the four market cards and the balance view start other screens, and
 * the gateway flag from the last good reply decides where Deposit goes.
 */
package com.melvano.matki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.bettings.BalancewithActivity;
import com.melvano.matki.delhi.bazarrdelhi;
import com.melvano.matki.shri.bazarshri;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    public TextView tvdubainumber, tvdubaidate, tvmarketname, tvdubaidateplus , tvdelhidate , tvdelhinumber , tvdelhiname , tvdelhidatenext , tvshridate , tvshrinumber , tvshriname , tvshridatenext , tvsitararesult
            ;
    public CardView dubaiCard, delhiCard, shriCard, sitaraCard;

    public TextView balance;
    public SharedPreferences preferences;
    public ProgressBar progressbar;
    /**
     * is_gateway starts at "0", so Deposit routes to openWithdrawal until a successful response sets
     * "gateway". It is never saved to preferences, so each new instance starts at "0" again.
     */
    public String url, is_gateway = "0";
    public Button refreshbut;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created with no arguments while the activity is constructed, so it posts to the main
     * thread's looper; autoRefreshRunnable therefore runs there and can touch views directly.
     */
    public final Handler handler = new Handler();

    public final int AUTO_REFRESH_INTERVAL = 10000; // 10 seconds in milliseconds

    /**
     * Each run loads data and then reposts itself, so one post from onResume keeps a chain going
     * every 10000 ms until onPause removes it. A tick is not skipped while an earlier request is
     * still pending.
     */
    public final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchHomeData();
            handler.postDelayed(this, AUTO_REFRESH_INTERVAL); // Schedule next execution
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        // The success and error paths of fetchHomeData both clear this spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            fetchHomeData();
        });

        balance = findViewById(R.id.balance);

        // The endpoint is the shared prefix plus a string resource; fetchHomeData reuses this
        // value for every request.
        url = constant.prefix + getString(R.string.homeactivityphp);

        preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // The wallet saved by the last good response is shown at once, so the balance isn't blank
        // while the first request runs; after logout has cleared preferences this shows "Loading"
        // instead.
        if (preferences.getString("wallet", null) != null) {
            balance.setText(preferences.getString("wallet", null));
        } else {
            balance.setText("Loading");
        }

        // Font
        Typeface oxygenBold = Typeface.createFromAsset(getAssets(), "Oxygen-Bold.ttf");

        // Menu items
        PrimaryDrawerItem home = new PrimaryDrawerItem().withName("Home").withIcon(R.drawable.house).withIdentifier(999).withTypeface(oxygenBold);
        PrimaryDrawerItem account = new PrimaryDrawerItem().withName("My Profile").withIcon(R.drawable.user_icon).withIdentifier(1).withTypeface(oxygenBold);
        PrimaryDrawerItem betHistory = new PrimaryDrawerItem().withName("Games Bet History").withIdentifier(2).withIcon(R.drawable.chart_icon).withTypeface(oxygenBold);
        PrimaryDrawerItem earn = new PrimaryDrawerItem().withName("Refer and Earn").withIcon(R.drawable.refer_icon).withIdentifier(21).withTypeface(oxygenBold);
        PrimaryDrawerItem deposit = new PrimaryDrawerItem().withName("Deposit").withIcon(R.drawable.rupee_icon).withIdentifier(4).withTypeface(oxygenBold);
        PrimaryDrawerItem withdraw = new PrimaryDrawerItem().withName("Withdrawal").withIcon(R.drawable.rupee_icon).withIdentifier(41).withTypeface(oxygenBold);
        PrimaryDrawerItem ledger = new PrimaryDrawerItem().withName("Game Ledger").withIcon(R.drawable.two_arraw).withIdentifier(6).withTypeface(oxygenBold);
        PrimaryDrawerItem transaction = new PrimaryDrawerItem().withName("Balance Enquiry").withIcon(R.drawable.wallet_icon).withIdentifier(8).withTypeface(oxygenBold);
        PrimaryDrawerItem share = new PrimaryDrawerItem().withName("Share").withIcon(R.drawable.share_icon).withIdentifier(11).withTypeface(oxygenBold);
        PrimaryDrawerItem logout = new PrimaryDrawerItem().withName("Logout").withIcon(R.drawable.logout_icon).withIdentifier(7).withTypeface(oxygenBold);
        // Clicks are dispatched by each item's identifier, not its list position, so the order
        // passed to addDrawerItems can change without touching the switch below.
        Drawer drawer = new DrawerBuilder()
                .withHeaderDivider(true)
                .withActivity(this)
                .withSliderBackgroundColor(getResources().getColor(android.R.color.white))
                .withTranslucentStatusBar(true)
                .withHeader(R.layout.header)
                // Disabling action bar toggle
                .withActionBarDrawerToggle(false)
                .addDrawerItems(
                        home, betHistory, ledger, earn, account, deposit, withdraw, transaction, share, logout
                )
                // Drawer Item click listener
                .withOnDrawerItemClickListener((view, position, drawerItem) -> {
                    long id = drawerItem.getIdentifier();

                    switch ((int) id) {
                        case 9:
                            startActivity(new Intent(this, played.class));
                            break;
                        case 1:
                            startActivity(new Intent(this, profile.class));
                            break;
                        case 11:

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // Sends a plain-text share intent with the app name and constant.link,
                            // and the system picks the receiving app.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + " and earn money at home, Download link - " + constant.link);
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);

                            break;
                        case 21:
                            startActivity(new Intent(this, earn.class));
                            break;
                        case 6:
                            startActivity(new Intent(this, ledger.class));
                            break;
                        case 8:
                            startActivity(new Intent(this, transactions.class));
                            break;
                        case 4:
                            // Only the exact string "1" opens PaymentActivity. Any other value,
                            // including the "0" default, goes to openWithdrawal.
                            if(is_gateway.equals("1")) {
                                startActivity(new Intent(this, PaymentActivity.class));
                            }else {
                                openWithdrawal();
                            }
                            break;
                        case 41:
                            openWithdrawal();
                            break;
                        case 2:
                            startActivity(new Intent(this, GameHistoryActivity.class));
                            break;

                        case 7:
                            // Clears every stored key, including mobile, session and wallet, so
                            // the next launch has no credentials and onCreate shows "Loading" for
                            // the balance.
                            preferences.edit().clear().apply();

                            Intent intentLogout = new Intent(this, login.class);
                            // CLEAR_TOP drops any activities above an existing login instance, and
                            // NEW_TASK lets login start as the root of a task.
                            intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intentLogout);
                            finish(); // Kill current activity so user can't go back
                            break;

                    }

                    // Returning false reports the click as not consumed, leaving the drawer
                    // library's default handling in place.
                    return false;
                })
                .build();

        View back = findViewById(R.id.back);
        // The header's back view is the only drawer toggle here, because the action bar toggle is
        // disabled in the builder above.
        back.setOnClickListener(v -> {
            if (drawer.isDrawerOpen()) {
                drawer.closeDrawer();
            } else {
                drawer.openDrawer();
            }
        });

        progressbar = findViewById(R.id.progressBar1);
        tvmarketname = findViewById(R.id.marketname);
        tvdubainumber = findViewById(R.id.tvdubainumber);
        tvdubaidate = findViewById(R.id.tvdubaidate);
        tvdubaidateplus = findViewById(R.id.tvdubaidateplus);

        tvdelhinumber = findViewById(R.id.tvdelhinumber);
        tvdelhidate = findViewById(R.id.tvdelhidate);
        tvdelhiname = findViewById(R.id.tvdelhiname);
        tvdelhidatenext = findViewById(R.id.tvdelhidatenext);

        tvshrinumber = findViewById(R.id.tvshrinumber);
        tvshridate = findViewById(R.id.tvshridate);
        tvshriname = findViewById(R.id.tvshriname);
        tvshridatenext = findViewById(R.id.tvshridatenext);

        tvsitararesult = findViewById(R.id.tvsitararesult);




        dubaiCard = findViewById(R.id.cardView);
        delhiCard = findViewById(R.id.delhicard);
        shriCard = findViewById(R.id.shri);
        sitaraCard = findViewById(R.id.delhicard5);
        refreshbut = findViewById(R.id.refreshbut);


        // Each market card opens its own screen, and all four pass the same "game" extra set to
        // "jodi".
        dubaiCard.setOnClickListener(view -> {
            startActivity(new Intent(this, bazar.class).putExtra("game", "jodi"));
        });

        delhiCard.setOnClickListener(view -> {
            startActivity(new Intent(this, bazarrdelhi.class).putExtra("game", "jodi"));
        });
        shriCard.setOnClickListener(view -> {
            startActivity(new Intent(this, bazarshri.class).putExtra("game", "jodi"));
        });
        sitaraCard.setOnClickListener(view -> {
            startActivity(new Intent(this, BazarsitaraActivity.class).putExtra("game", "jodi"));
        });

        balance.setOnClickListener(v -> {
            startActivity(new Intent(HomeActivity.this, BalancewithActivity.class));
        });

        // A manual refresh does not reset the auto-refresh timer, so a scheduled tick may follow
        // soon after it.
        refreshbut.setOnClickListener(v -> {
            Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show();
            fetchHomeData();
        });


        // The first load runs here, after every view field, url and preferences used by
        // fetchHomeData has been assigned; calling it earlier would dereference null fields.
        fetchHomeData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts one auto-refresh chain per resume. The first tick comes 10000 ms later, so
        // returning from another screen shows the old data until then; onCreate supplies the
        // immediate first load.
        handler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairing this with onResume keeps at most one chain pending; without it the runnable
        // would keep fetching in the background and a second chain would stack on the next resume.
        handler.removeCallbacks(autoRefreshRunnable); // stop auto-refresh when paused
    }



    /**
     * Posts the stored mobile and session, then refreshes the balance and result views, through the
     * app's shared RequestQueue.
     */
    public final void fetchHomeData() {
        // Only show progress bar if not refreshing
        if (!swipeRefreshLayout.isRefreshing()) {
            // During a swipe the layout's own spinner is already showing, so the progress bar
            // stays hidden to avoid two indicators; both are cleared when the request ends.
            progressbar.setVisibility(View.VISIBLE);
        }

        RequestQueue requestQueue = AppRequestQueue.get(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        Log.d("API_RESPONSE", "Response received");
                        JSONObject jsonObject = new JSONObject(response);

                        // getString throws JSONException when active or session is missing, which
                        // lands in the catch below rather than logging out. When both keys are
                        // present, a stored session of null never equals the server's string, so a
                        // device with no saved session is sent to login.
                        if (jsonObject.getString("active").equals("0") ||
                                !jsonObject.getString("session").equals(preferences.getString("session", null))) {
                            Toast.makeText(this, "Session or Account issue", Toast.LENGTH_SHORT).show();
                            preferences.edit().clear().apply();
                            startActivity(new Intent(this, login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        } else {
                            // optString supplies placeholders, so a reply missing a result still
                            // shows "Wait" and a missing wallet shows 0 without raising an error.
                            balance.setText(jsonObject.optString("wallet", "0"));
                            tvdubainumber.setText(jsonObject.optString("resultdub", "Wait"));
                            tvdubaidate.setText(jsonObject.optString("openddub", "--:--"));
                            tvdubaidateplus.setText("Next Result " + jsonObject.optString("closedub", "--:--"));

                            tvshrinumber.setText(jsonObject.optString("resultsh", "Wait"));
                            tvdelhinumber.setText(jsonObject.optString("resultdel", "Wait"));
                            tvsitararesult.setText(jsonObject.optString("resultsitara", "Wait"));

                            // Save data for offline use
                            SharedPreferences.Editor editor = preferences.edit();
                            // The saved wallet is what onCreate shows on the next launch; homeline
                            // and code are stored as empty strings when the reply lacks them.
                            editor.putString("wallet", jsonObject.optString("wallet", "0"));
                            editor.putString("homeline", jsonObject.optString("homeline", ""));
                            editor.putString("code", jsonObject.optString("code", ""));
                            editor.apply();

                            // Reassigned on every good reply, so a later reply without gateway
                            // sets it back to "0" and Deposit routes to withdrawal again.
                            is_gateway = jsonObject.optString("gateway", "0");
                        }
                    } catch (JSONException e) {
                        // Reached on malformed JSON or a missing active or session key; the four
                        // result views show "Error" while the balance keeps its previous text.
                        Log.e("API_ERROR", "JSON parsing error: " + e.getMessage());
                        // Show error but don't crash
                        runOnUiThread(() -> {
                            Toast.makeText(HomeActivity.this, "Data format error. Please try again later.", Toast.LENGTH_LONG).show();
                            // Set default values
                            tvdubainumber.setText("Error");
                            tvdelhinumber.setText("Error");
                            tvshrinumber.setText("Error");
                            tvsitararesult.setText("Error");
                        });
                    } finally {
                        // Hide loading indicators
                        runOnUiThread(() -> {
                            // finally runs after both branches, including after the logout path
                            // has called finish, so the spinner and progress bar are hidden once a
                            // reply has been handled.
                            swipeRefreshLayout.setRefreshing(false);
                            progressbar.setVisibility(View.GONE);
                        });
                    }
                },
                error -> {
                    // Timeouts and failed retries land here; the result views keep whatever they
                    // showed before.
                    Log.e("API_ERROR", "Network error: " + error.getMessage());
                    // Show network error
                    runOnUiThread(() -> {
                        Toast.makeText(HomeActivity.this, "Network error. Please check connection.", Toast.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                        progressbar.setVisibility(View.GONE);
                    });
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Missing stored values are sent as empty strings rather than left out of the
                // request.
                params.put("mobile", preferences.getString("mobile", ""));
                params.put("session", preferences.getString("session", ""));
                return params;
            }
        };

        // Increase timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Each attempt may wait up to 30000 ms before Volley's default retry count and backoff
        // apply. With the 10000 ms auto-refresh interval, a stalled connection can leave about
        // three requests in flight at once.
        requestQueue.add(stringRequest);
    }







    public final void openWithdrawal() {
        // Reached from the Withdrawal item, and from Deposit whenever is_gateway is not "1".
        Intent intent = new Intent(HomeActivity.this,WithdrawalActivity.class);
        startActivity(intent);
    }




}
