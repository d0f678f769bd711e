/*
 * Shows the latest results for five markets fetched from a server, with live countdowns to the
 * next result for two of them. onCreate binds the views, attaches the card, share and
 * swipe-refresh listeners, then calls apicallfirst, which POSTs to url through a shared request
 * queue. handleApiResponse fills the text views from JSON fields and starts countdowns through
 * startCountdownForNextResult and startCountdownTimer. When a countdown finishes it clears
 * isDataLoaded and fetches again, so the screen refreshes at each scheduled result time. The two
 * CountDownTimer fields and isDataLoaded are the state these callbacks share, and onDestroy
 * cancels both timers and all requests tagged "FirstActivity".
 */
package com.melvano.matki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvano.matki.webviewing.DelhichartActivity;
import com.melvano.matki.webviewing.DiswarchartActivity;
import com.melvano.matki.webviewing.DubaichartActivity;
import com.melvano.matki.webviewing.DubaikingchartActivity;
import com.melvano.matki.webviewing.SitarachartActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends AppCompatActivity {

    public TextView tvmarketnameKing, tvdubaikingnumber, tvdubaikingdate, tvdubaikingdateplus;
    public TextView tvmarketname, tvdubainumber, tvdubaidate, tvdubaidateplus;
    public TextView tvdelhinumber, tvdelhidate, tvdelhiname, tvdelhidatenext;
    public TextView tvshrinumber, tvshridate, tvshriname, tvshridatenext, tvsitararesult;
    public TextView tvCountdown, tvCountdownKing;

    public SharedPreferences preferences;
    public String url;
    public ProgressBar progressBar, progressBarKing;
    public LinearLayout shareButtonContainer;
    public SwipeRefreshLayout swipeRefreshLayout;

    public CardView dubaiCard, delhiCard, shriCard, dubaiKingCard, sitaraCard;

    /**
     * timeFormat and displayTimeFormat both use the 12-hour "hh:mm a" pattern, while apiTimeFormat
     * reads 24-hour server times; these instances are reused on every call, unlike the locals
     * created in formatTimeDisplay.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);
    public SimpleDateFormat apiTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a", Locale.US);

    // Separate countdown timers for Dubai and Dubai King
    public CountDownTimer countDownTimer;
    public CountDownTimer countDownTimerKing;
    /**
     * Decides whether handleApiResponse starts countdowns: swipe refresh and a finished timer
     * clear it before refetching, and it becomes true only after the UI update succeeds, so a
     * response that arrives while it is true updates the text but leaves the running timers alone.
     */
    public boolean isDataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen and translucent status flags are cleared, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because setStatusBarColor has no effect
        // without them. SYSTEM_UI_FLAG_VISIBLE clears any light-status-bar flag.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(0xFF0D47A1);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        setContentView(R.layout.activity_main2);

        preferences = getSharedPreferences(constant.prefs, MODE_PRIVATE);
        // Built once; every apicallfirst request POSTs to this address.
        url = constant.prefix + getString(R.string.firstactivityphp);

        // initializeViews must run before setupClickListeners, because listeners are attached only
        // to views that are already non-null in their fields.
        initializeViews();
        setupClickListeners();
        setupSwipeRefresh();

        // Fetch API data immediately
        apicallfirst();
    }

    /**
     * A view id missing from the layout leaves its field null; every later writer (updateTextView,
     * showLoading, the countdown display, the click setup) checks for null, so missing views are
     * skipped instead of crashing.
     */
    public final void initializeViews() {
        try {
            shareButtonContainer = findViewById(R.id.shareButtonContainer);
            tvCountdown = findViewById(R.id.tvCountdown);
            tvCountdownKing = findViewById(R.id.tvCountdownKing);

            // Dubai chart
            tvmarketname = findViewById(R.id.marketname);
            tvdubainumber = findViewById(R.id.tvdubainumber);
            tvdubaidate = findViewById(R.id.tvdubaidate);
            tvdubaidateplus = findViewById(R.id.tvdubaidateplus);

            // Dubai King chart
            tvmarketnameKing = findViewById(R.id.marketnameKing);
            tvdubaikingnumber = findViewById(R.id.tvdubaikingnumber);
            tvdubaikingdate = findViewById(R.id.tvdubaikingdate);
            tvdubaikingdateplus = findViewById(R.id.tvdubaikingdateplus);

            // Delhi chart
            tvdelhinumber = findViewById(R.id.tvdelhinumber);
            tvdelhidate = findViewById(R.id.tvdelhidate);
            tvdelhiname = findViewById(R.id.tvdelhiname);
            tvdelhidatenext = findViewById(R.id.tvdelhidatenext);

            // Shri chart
            tvshrinumber = findViewById(R.id.tvshrinumber);
            tvshridate = findViewById(R.id.tvshridate);
            tvshriname = findViewById(R.id.tvshriname);
            tvshridatenext = findViewById(R.id.tvshridatenext);
            tvsitararesult = findViewById(R.id.tvsitararesult);

            dubaiCard = findViewById(R.id.cardView);
            dubaiKingCard = findViewById(R.id.dubaiKingCard);
            delhiCard = findViewById(R.id.delhicard);
            shriCard = findViewById(R.id.shri);
            sitaraCard = findViewById(R.id.delhicard5);

            progressBar = findViewById(R.id.progressBar1);
            progressBarKing = findViewById(R.id.progressBarKing);

            Log.d("FirstActivity", "All views initialized successfully");

        } catch (Exception e) {
            Log.e("FirstActivity", "Error initializing views", e);
            showToast("Welcome to DRS Results");
        }
    }

    public final void setupSwipeRefresh() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_blue_light
            );

            // Clearing isDataLoaded before the fetch makes the new response restart both
            // countdowns from the fresh close times.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                isDataLoaded = false;
                apicallfirst();

                // Fallback that stops the spinner after two seconds even if neither the success
                // nor the error handler has stopped it yet; both of those also stop it themselves.
                new Handler().postDelayed(() -> {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            });
        }
    }

    /**
     * Builds the share text only from results actually shown, then hands it to the system chooser
     * as plain text with a subject line.
     */
    public final void shareApp() {
        try {
            StringBuilder shareText = new StringBuilder();
            shareText.append("📊 DRS Results Update! 📊\n\n");

            // A value is skipped while it still shows "Loading..." or "N/A"; "N/A" is the default
            // handleApiResponse writes when a JSON field is absent.
            if (tvdubainumber != null && tvdubainumber.getText() != null &&
                    !tvdubainumber.getText().toString().equals("Loading...") &&
                    !tvdubainumber.getText().toString().equals("N/A")) {
                shareText.append("🇦🇪 Dubai DRS: ").append(tvdubainumber.getText().toString()).append("\n");
            }

            if (tvdubaikingnumber != null && tvdubaikingnumber.getText() != null &&
                    !tvdubaikingnumber.getText().toString().equals("Loading...") &&
                    !tvdubaikingnumber.getText().toString().equals("N/A")) {
                shareText.append("👑 Dubai King: ").append(tvdubaikingnumber.getText().toString()).append("\n");
            }

            if (tvdelhinumber != null && tvdelhinumber.getText() != null &&
                    !tvdelhinumber.getText().toString().equals("Loading...") &&
                    !tvdelhinumber.getText().toString().equals("N/A")) {
                shareText.append("🇮🇳 Gali: ").append(tvdelhinumber.getText().toString()).append("\n");
            }

            if (tvshrinumber != null && tvshrinumber.getText() != null &&
                    !tvshrinumber.getText().toString().equals("Loading...") &&
                    !tvshrinumber.getText().toString().equals("N/A")) {
                shareText.append("🎯 Desawar: ").append(tvshrinumber.getText().toString()).append("\n");
            }

            if (tvsitararesult != null && tvsitararesult.getText() != null &&
                    !tvsitararesult.getText().toString().equals("Loading...") &&
                    !tvsitararesult.getText().toString().equals("N/A")) {
                shareText.append("⭐ Sitara: ").append(tvsitararesult.getText().toString()).append("\n");
            }

            shareText.append("\n📱 Get Live Updates: ")
                    .append("https://results.example/")
                    .append("\n#DRSResults #DubaiKing #SattaMatka");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DRS Results - Live Updates");
            startActivity(Intent.createChooser(shareIntent, "Share DRS Results via"));

        } catch (Exception e) {
            Log.e("FirstActivity", "Error sharing", e);
            // If building or launching the detailed share fails, a fixed message is shared instead
            // so the user still gets a chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out DRS Results at: https://results.example/");
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }

    /**
     * Converts a server time to 12-hour display form, returning the input unchanged when it is
     * null, empty, "00:00" or unparseable. Example: "14:05:00" parses with the first pattern and
     * becomes "02:05 PM"; "14:05" fails the first pattern, parses with the second and also becomes
     * "02:05 PM"; the default "00:00" stays "00:00" and is never shown as "12:00 AM".
     */
    public final String formatTimeDisplay(String time) {
        if (time == null || time.isEmpty() || time.equals("00:00")) {
            return time;
        }

        try {
            SimpleDateFormat apiFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.US);
            Date date = apiFormat.parse(time);
            return displayFormat.format(date);
        } catch (ParseException e) {
            try {
                SimpleDateFormat apiFormat = new SimpleDateFormat("HH:mm", Locale.US);
                Date date = apiFormat.parse(time);
                return displayTimeFormat.format(date);
            } catch (ParseException e2) {
                return time;
            }
        }
    }

    /**
     * Turns a clock time such as "21:30" into milliseconds from now until its next occurrence,
     * then starts the matching timer. An unparseable time logs and returns after the old timer was
     * already cancelled, leaving that countdown stopped.
     */
    public final void startCountdownForNextResult(String nextTime, boolean isDubaiKing) {
        // Stop existing timer for this specific type
        CountDownTimer existingTimer = isDubaiKing ? countDownTimerKing : countDownTimer;
        if (existingTimer != null) {
            existingTimer.cancel();
        }

        try {
            Calendar now = Calendar.getInstance();
            Calendar nextTimeCal = Calendar.getInstance();
            Date nextTimeDate;

            try {
                // SimpleDateFormat.parse stops once the pattern is matched, so "HH:mm" also
                // accepts "21:30:00"; the 12-hour pattern is tried only when this fails, for
                // inputs such as "09:30 PM".
                nextTimeDate = apiTimeFormat.parse(nextTime);
                if (nextTimeDate != null) {
                    nextTimeCal.setTime(nextTimeDate);
                    // The parsed Date carries only a time of day, so year, month and day are
                    // copied from now to place it on today's date.
                    nextTimeCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    nextTimeCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                    nextTimeCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
                }
            } catch (ParseException e1) {
                try {
                    nextTimeDate = timeFormat.parse(nextTime);
                    if (nextTimeDate != null) {
                        nextTimeCal.setTime(nextTimeDate);
                        nextTimeCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
                        nextTimeCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
                        nextTimeCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
                    }
                } catch (ParseException e2) {
                    Log.e("FirstActivity", "Error parsing time: " + nextTime);
                    return;
                }
            }

            // A time already past today is moved to tomorrow. Example: at 22:00 a close of "21:30"
            // becomes 21:30 tomorrow, a difference of 23.5 hours, and the default "00:00" becomes
            // the coming midnight.
            if (nextTimeCal.before(now)) {
                nextTimeCal.add(Calendar.DAY_OF_MONTH, 1);
            }

            long difference = nextTimeCal.getTimeInMillis() - now.getTimeInMillis();
            // Any gap over 24 hours is capped at one hour, and a zero or negative gap becomes one
            // minute, so the timer always runs for a positive, bounded time.
            if (difference > 24 * 60 * 60 * 1000) {
                difference = 60 * 60 * 1000;
            }
            if (difference <= 0) {
                difference = 60 * 1000;
            }

            Log.d("FirstActivity", "Countdown set for " + (isDubaiKing ? "Dubai King" : "DRS") + ": " + (difference / 1000) + " seconds");

            startCountdownTimer(difference, isDubaiKing);

        } catch (Exception e) {
            Log.e("FirstActivity", "Error setting countdown", e);
        }
    }

    /**
     * Replaces the timer for one countdown with a new one that ticks each second; the isDubaiKing
     * flag picks both the field that stores it and the TextView it updates.
     */
    public final void startCountdownTimer(long millisInFuture, boolean isDubaiKing) {
        // Cancel existing timer for this type
        if (isDubaiKing && countDownTimerKing != null) {
            countDownTimerKing.cancel();
        } else if (!isDubaiKing && countDownTimer != null) {
            countDownTimer.cancel();
        }

        // start() returns the timer itself, so newTimer is the running instance that later cancel
        // calls in this method, startCountdownForNextResult and onDestroy reach.
        CountDownTimer newTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownDisplay(millisUntilFinished, isDubaiKing);
            }

            @Override
            public void onFinish() {
                // Refresh results when the countdown completes
                isDataLoaded = false;
                // This refetch runs with isDataLoaded false, so the response restarts both
                // countdowns, not only the one that just finished.
                apicallfirst();

                showToast("Result time! Fetching latest results...");
            }
        }.start();

        if (isDubaiKing) {
            countDownTimerKing = newTimer;
        } else {
            countDownTimer = newTimer;
        }
    }

    /**
     * Splits the remaining time into fields and shows hours only when there is at least one.
     * Example: 3,725,000 ms gives 1 h, 62 % 60 = 2 min, 3,725 % 60 = 5 s, shown as "01:02:05";
     * 125,000 ms gives "02:05".
     */
    public final void updateCountdownDisplay(long millisUntilFinished, boolean isDubaiKing) {
        runOnUiThread(() -> {
            TextView targetTv = isDubaiKing ? tvCountdownKing : tvCountdown;
            if (targetTv != null) {
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                String timeFormatted;
                if (hours > 0) {
                    timeFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
                } else {
                    timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                }

                targetTv.setText(timeFormatted);

                // Under one minute the text takes the first colour, from one to five minutes the
                // second, otherwise white.
                if (millisUntilFinished < 60000) {
                    targetTv.setTextColor(0xFFE53935);
                } else if (millisUntilFinished < 300000) {
                    targetTv.setTextColor(0xFFFF6F00);
                } else {
                    targetTv.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Each market card opens its own chart screen; the share container plays a short
     * shrink-and-restore animation before calling shareApp.
     */
    public final void setupClickListeners() {
        if (shareButtonContainer != null) {
            shareButtonContainer.setOnClickListener(v -> {
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100)
                        .withEndAction(() -> {
                            v.animate().scaleX(1f).scaleY(1f).setDuration(100);
                        });
                shareApp();
            });
        }

        if (dubaiCard != null) {
            dubaiCard.setOnClickListener(v -> openChartActivity(DubaichartActivity.class));
        }

        if (dubaiKingCard != null) {
            dubaiKingCard.setOnClickListener(v -> openChartActivity(DubaikingchartActivity.class));
        }

        if (delhiCard != null) {
            delhiCard.setOnClickListener(v -> openChartActivity(DelhichartActivity.class));
        }

        if (shriCard != null) {
            shriCard.setOnClickListener(v -> openChartActivity(DiswarchartActivity.class));
        }

        if (sitaraCard != null) {
            sitaraCard.setOnClickListener(v -> openChartActivity(SitarachartActivity.class));
        }
    }

    /**
     * Launch failures are caught so a card tap only shows a toast instead of crashing the list
     * screen.
     */
    public final void openChartActivity(Class<?> activityClass) {
        try {
            Intent intent = new Intent(FirstActivity.this, activityClass);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            Log.e("FirstActivity", "Error opening chart activity", e);
            showToast("Error opening chart");
        }
    }

    /**
     * Each call queues a new request; nothing here stops two requests from running at once if a
     * refresh and a timer finish overlap.
     */
    public final void apicallfirst() {
        // Always fetch data, even if isDataLoaded is true
        showLoading(true);

        RequestQueue queue = AppRequestQueue.get(this);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                this::handleApiResponse, this::handleApiError) {
            @Override
            public Map<String, String> getParams() {
                // The POST carries no form fields, so the server answers the same way for every
                // call.
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0");
                headers.put("Accept", "application/json");
                return headers;
            }
        };

        // Each attempt waits 10 seconds, with up to two retries using Volley's default backoff
        // multiplier, so a request makes at most three attempts before handleApiError runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel this request along with any others still queued under it.
        request.setTag("FirstActivity");
        queue.add(request);
    }

    /**
     * Hides the progress bars first, then parses the body; a body that is not a JSON object ends
     * in the JSONException branch with a toast and leaves the views as they were.
     */
    public final void handleApiResponse(String response) {
        showLoading(false);

        try {
            if (response == null || response.isEmpty()) {
                showToast("Empty response from server");
                return;
            }

            Log.d("FirstActivity", "API Response: " + response);
            JSONObject obj = new JSONObject(response);

            // The views are updated inside runOnUiThread, which runs at once when already on the
            // main thread and otherwise posts the block there.
            runOnUiThread(() -> {
                try {
                    // Dubai chart
                    String resultdub = obj.optString("resultdub", "N/A");
                    // Missing result fields fall back to "N/A" and missing times to "00:00", which
                    // formatTimeDisplay leaves unformatted and which the countdown treats as the
                    // coming midnight.
                    String opend = obj.optString("openddub", "00:00");
                    String close = obj.optString("closedub", "00:00");

                    updateTextView(tvdubainumber, resultdub);
                    updateTextView(tvdubaidate, formatTimeDisplay(opend));
                    updateTextView(tvdubaidateplus, "Next Result " + formatTimeDisplay(close));

                    // Start countdown for Dubai chart
                    if (!close.isEmpty() && !isDataLoaded) {
                        // Because the default is "00:00", close is empty only when the server
                        // sends an empty string, and then no countdown starts for this market.
                        startCountdownForNextResult(close, false);
                    }

                    // Dubai King chart
                    String resultKing = obj.optString("resultdubaiking", "N/A");
                    String openKing = obj.optString("openddubaiking", "00:00");
                    String closeKing = obj.optString("closedubaiking", "00:00");

                    updateTextView(tvdubaikingnumber, resultKing);
                    updateTextView(tvdubaikingdate, formatTimeDisplay(openKing));
                    updateTextView(tvdubaikingdateplus, "Next Result " + formatTimeDisplay(closeKing));

                    // Start countdown for Dubai King chart
                    if (!closeKing.isEmpty() && !isDataLoaded) {
                        startCountdownForNextResult(closeKing, true);
                    }

                    // Other charts
                    String resultdel = obj.optString("resultdel", "N/A");
                    updateTextView(tvdelhinumber, resultdel);

                    String resultsh = obj.optString("resultsh", "N/A");
                    updateTextView(tvshrinumber, resultsh);

                    String resultSitara = obj.optString("resultsitara", "N/A");
                    updateTextView(tvsitararesult, resultSitara);

                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // Set only after a successful update
                    isDataLoaded = true;

                } catch (Exception e) {
                    Log.e("FirstActivity", "Error updating UI", e);
                    showToast("Error displaying data");
                }
            });

        } catch (JSONException e) {
            Log.e("FirstActivity", "JSON parsing error", e);
            showToast("Data format error");
        }
    }

    /**
     * The toast text depends on how far the request got. Example: a reply with status 500 shows
     * "Server error: 500", a failure with a cause shows that cause's message, and anything else
     * shows the generic connection message.
     */
    public final void handleApiError(VolleyError error) {
        showLoading(false);
        Log.e("FirstActivity", "API Error: " + error.toString());

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        String errorMessage;
        if (error.networkResponse != null) {
            errorMessage = "Server error: " + error.networkResponse.statusCode;
        } else if (error.getCause() != null) {
            errorMessage = "Connection error: " + error.getCause().getMessage();
        } else {
            errorMessage = "Network error - check your connection";
        }

        showToast(errorMessage);
    }

    /**
     * Null text is ignored, so a view keeps its previous value instead of being cleared.
     */
    public final void updateTextView(TextView textView, String text) {
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    /**
     * Both progress bars always switch together, shown while a request is pending and removed on
     * success or error.
     */
    public final void showLoading(boolean loading) {
        runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            if (progressBarKing != null) {
                progressBarKing.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Null or empty messages are dropped; posting through runOnUiThread lets this be called from
     * any thread.
     */
    public final void showToast(String message) {
        runOnUiThread(() -> {
            if (message != null && !message.isEmpty()) {
                Toast.makeText(FirstActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancelling both timers stops a late onFinish from calling apicallfirst after the screen is
     * gone, and cancelling the tagged requests stops their handlers from updating views that no
     * longer exist.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (countDownTimerKing != null) {
            countDownTimerKing.cancel();
        }
        RequestQueue queue = AppRequestQueue.get(this);
        queue.cancelAll("FirstActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
