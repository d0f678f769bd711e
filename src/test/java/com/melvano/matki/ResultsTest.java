package com.melvano.matki;

import static org.junit.Assert.*;
import static com.melvano.matki.HomeTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvano.matki.webviewing.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ResultsTest extends AppTest {

    static ShadowCountDownTimer timer(CountDownTimer t) { return Shadow.extract(t); }

    static String shareText(FirstActivity a) {
        a.shareButtonContainer.performClick();
        return ((Intent) shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static String display(String t) { return LocalTime.parse(t).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)); }

    @Test
    @SuppressWarnings("unchecked")
    public void showsResultsCountdownShareAndCharts() throws Exception {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        waitFor(() -> a.isDataLoaded);
        JSONObject j = new JSONObject(post("first.php"));
        String[][] shown = {{"resultdub", "Dubai DRS: "}, {"resultdubaiking", "Dubai King: "},
                {"resultdel", "Gali: "}, {"resultsh", "Desawar: "}, {"resultsitara", "Sitara: "}};
        TextView[] numbers = {a.tvdubainumber, a.tvdubaikingnumber, a.tvdelhinumber, a.tvshrinumber, a.tvsitararesult};
        String share = shareText(a);
        for (int i = 0; i < 5; i++) {
            assertEquals(j.getString(shown[i][0]), text(numbers[i]));
            assertTrue(share, share.contains(shown[i][1] + j.getString(shown[i][0]) + "\n"));
        }
        assertEquals(display(j.getString("openddub")), text(a.tvdubaidate));
        assertEquals("Next Result " + display(j.getString("closedub")), text(a.tvdubaidateplus));
        assertEquals("Next Result " + display(j.getString("closedubaiking")), text(a.tvdubaikingdateplus));

        // Both countdowns run to their next result; a tick shows h:mm:ss.
        assertTrue(timer(a.countDownTimer).hasStarted() && timer(a.countDownTimerKing).hasStarted());
        timer(a.countDownTimer).invokeTick(3_725_000);
        assertEquals("01:02:05", text(a.tvCountdown));

        // A result still loading, or missing from the reply ("N/A"), is left out of the share text.
        a.handleApiResponse("{\"resultdub\":\"12\",\"resultsh\":\"34\"}");
        a.tvsitararesult.setText("Loading...");
        share = shareText(a);
        assertTrue(share.contains("Dubai DRS: 12\n") && share.contains("Desawar: 34\n"));
        assertFalse(share, share.contains("Dubai King:") || share.contains("Gali:") || share.contains("Sitara:"));

        Object[][] cards = {{a.dubaiCard, DubaichartActivity.class, "dubai"},
                {a.dubaiKingCard, DubaikingchartActivity.class, "dubaiking"},
                {a.delhiCard, DelhichartActivity.class, "gali"}, {a.shriCard, DiswarchartActivity.class, "desawar"},
                {a.sitaraCard, SitarachartActivity.class, "sitara"}};
        for (Object[] c : cards) {
            ((View) c[0]).performClick();
            String url = shadowOf((WebView) next(a, (Class<Activity>) c[1]).findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(constant.project_root + c[2] + "_chart.php", url);
            assertTrue(new String(new URL(url).openStream().readAllBytes()).contains(((String) c[2]).toUpperCase() + " CHART"));
        }
    }

    @Test
    public void leavingWhileAFetchRunsCancelsIt() throws Exception {
        ActivityController<FirstActivity> c = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity a = c.get();
        waitFor(() -> a.isDataLoaded);
        a.isDataLoaded = false;
        a.apicallfirst();
        c.pause().stop().destroy();
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse(a.isDataLoaded);
        assertEquals(4, volleyThreads());
    }

    @Test
    public void timeFormattingAndCountdownRules() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // A zone whose clocks go back 2 h twelve hours from now, so a time already past today
            // is more than 24 h away (its ID is one java.time knows: the stub runs in-process).
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(System.currentTimeMillis() - 10 * 86_400_000L);
            int startMonth = utc.get(Calendar.MONTH), startDay = utc.get(Calendar.DAY_OF_MONTH);
            utc.setTimeInMillis(System.currentTimeMillis() + 14 * 3600_000L); // UTC+2 wall clock, 12 h ahead
            TimeZone zone = new SimpleTimeZone(0, "GMT", startMonth, startDay, 0, 0, utc.get(Calendar.MONTH),
                    utc.get(Calendar.DAY_OF_MONTH), 0, utc.get(Calendar.HOUR_OF_DAY) * 3600_000 + utc.get(Calendar.MINUTE) * 60_000,
                    2 * 3600_000);
            TimeZone.setDefault(zone);
            FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
            waitFor(() -> a.isDataLoaded);

            assertNull(a.formatTimeDisplay(null));
            String[][] formats = {{"", ""}, {"00:00", "00:00"}, {"14:05:00", "02:05 PM"}, {"14:05", "02:05 PM"},
                    {"00:30:00", "12:30 AM"}, {"soon", "soon"}};
            for (String[] f : formats) assertEquals(f[1], a.formatTimeDisplay(f[0]));

            SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
            long now = System.currentTimeMillis();
            a.startCountdownForNextResult(hhmm.format(now + 3600_000), false);
            long left = timer(a.countDownTimer).getMillisInFuture();
            assertTrue("" + left, left > 3540_000 && left <= 3600_000);
            // Past today -> tomorrow, here over 24 h away -> clamped to 1 h.
            CountDownTimer dubai = a.countDownTimer;
            a.startCountdownForNextResult(hhmm.format(now - 1800_000), true);
            assertEquals(3600_000, timer(a.countDownTimerKing).getMillisInFuture());
            assertFalse(timer(dubai).isCancelled());
            // Bad input cancels the running timer and starts none.
            a.startCountdownForNextResult("soon", false);
            assertSame(dubai, a.countDownTimer);
            assertTrue(timer(dubai).isCancelled());

            a.updateCountdownDisplay(125_000, false);
            assertEquals("02:05", text(a.tvCountdown));
            assertEquals(0xFFFF6F00, a.tvCountdown.getCurrentTextColor());
            a.updateCountdownDisplay(59_000, true);
            assertEquals("00:59", text(a.tvCountdownKing));
            assertEquals(0xFFE53935, a.tvCountdownKing.getCurrentTextColor());
            a.updateCountdownDisplay(300_000, false);
            assertEquals(0xFFFFFFFF, a.tvCountdown.getCurrentTextColor());

            // When a countdown ends the results are fetched again and both timers restart.
            timer(a.countDownTimerKing).invokeFinish();
            assertEquals("Result time! Fetching latest results...", ShadowToast.getTextOfLatestToast());
            CountDownTimer king = a.countDownTimerKing;
            waitFor(() -> a.countDownTimerKing != king && a.isDataLoaded);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
