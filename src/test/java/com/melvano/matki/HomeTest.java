/*
 * Tests the home screen and its navigation drawer against the stub. The wallet and results shown
 * must equal what home.php returns for the same session, and both Refresh and the timed poll must
 * reload them. A changed session or an inactive account must log out, and each drawer item must
 * start its screen. find walks the decor tree, openDrawer steps frames by hand until the drawer is
 * open, and drawer lays the drawer list out tall enough to click any item by its label. MenuTest
 * reuses openDrawer, drawer, assertOpens and shareAndLogout.
 */
package com.melvano.matki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.bettings.BalancewithActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

public class HomeTest extends AppTest {

    /**
     * Searches depth-first, checking v before its children; returns the first match, or null.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** Opens the drawer with the top bar's back view; LEGACY graphics draws no frames, so draw until it settles. */
    static void openDrawer(Activity a) {
        // The top bar's back view opens the drawer on these screens.
        a.findViewById(R.id.back).performClick();
        View decor = a.getWindow().getDecorView();
        DrawerLayout d = (DrawerLayout) find(decor, v -> v instanceof DrawerLayout);
        // The bitmap takes the decor's size, so the screen must already be laid out.
        Canvas c = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Runs at most 200 frames of 16 ms, about 3.2 seconds of looper time. Each frame advances
        // the looper and then draws, stopping once the drawer reports open.
        for (int i = 0; i < 200 && !d.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(c);
        }
        assertTrue(d.isDrawerOpen(GravityCompat.START));
    }

    /** Clicks the drawer item with this name (laid out tall enough to hold every item); returns what it started. */
    static Intent drawer(Activity a, String name) {
        // Takes the first RecyclerView in tree order as the drawer list.
        RecyclerView rv = (RecyclerView) find(a.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        // A height of exactly 4000 pixels makes every item a child; only attached children are
        // searched below.
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            // An item matches when any TextView inside it reads exactly the name.
            if (find(item, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(name)) != null) {
                item.performClick();
                // Idles the main looper so work the click posts runs before the started screen is
                // read.
                shadowOf(Looper.getMainLooper()).idle();
                // Null when the click started nothing, as for Home.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    static void assertOpens(Class<?> cls, Intent intent) {
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    static String text(TextView v) { return v.getText().toString(); }

    /** Share sends the download link; Logout clears prefs, opens login and finishes. */
    static void shareAndLogout(Activity a) {
        Intent share = drawer(a, "Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(constant.link));
        // Prefs must hold something first, so the empty check after Logout shows that Logout
        // cleared them.
        assertFalse(prefs().getAll().isEmpty());
        assertOpens(login.class, drawer(a, "Logout"));
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsWalletAndResultsAndRefreshReloadsThem() throws Exception {
        String session = signIn();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Calls home.php with the same session to get the values the screen should show.
        JSONObject j = new JSONObject(post("home.php", "mobile", DEMO, "session", session));
        // Waiting on the balance means the screen's first reply has been applied.
        waitFor(() -> text(a.balance).equals(j.optString("wallet")));
        assertEquals(j.getString("resultdub"), text(a.tvdubainumber));
        assertEquals(j.getString("resultdel"), text(a.tvdelhinumber));
        assertEquals(j.getString("resultsh"), text(a.tvshrinumber));
        assertEquals(j.getString("resultsitara"), text(a.tvsitararesult));
        assertEquals(j.getString("openddub"), text(a.tvdubaidate));
        assertEquals("Next Result " + j.getString("closedub"), text(a.tvdubaidateplus));
        // The screen also stores the shown wallet and the code field in prefs.
        assertEquals(text(a.balance), prefs().getString("wallet", null));
        assertEquals("DEMO10", prefs().getString("code", null));

        // A bet placed elsewhere shows after Refresh, and again after the 10 s poll.
        for (int round = 0; round < 2; round++) {
            int before = stub.wallet(DEMO);
            // Posting straight to bet.php changes the stub's wallet without the screen knowing.
            post("bet.php", "mobile", DEMO, "session", session, "number", "45", "amount", "10",
                    "bazar", "Dubai_Morning", "total", "10", "game", "jodi");
            assertEquals(before - 10, stub.wallet(DEMO));
            if (round == 0) {
                // Round 0 reloads through the Refresh button.
                a.refreshbut.performClick();
                assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
            } else {
                // Round 1 advances the main looper by the poll interval so the timed reload fires.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(a.AUTO_REFRESH_INTERVAL));
            }
            waitFor(() -> text(a.balance).equals(String.valueOf(before - 10)));
        }
        assertEquals(4, volleyThreads());
    }

    @Test
    public void changedSessionOrInactiveAccountLogsOut() throws Exception {
        for (int i = 0; i < 2; i++) {
            signIn();
            // Pass 0 replaces the stored session so it no longer matches; pass 1 disables the
            // account on the stub.
            if (i == 0) prefs().edit().putString("session", "from-another-device").apply();
            else stub.setActive(DEMO, false);
            try {
                HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
                // The home request fails asynchronously, so this waits for the redirect.
                waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
                assertOpens(login.class, shadowOf(a).getNextStartedActivity());
                assertEquals("Session or Account issue", ShadowToast.getTextOfLatestToast());
                // This logout clears every pref and finishes home.
                assertTrue(prefs().getAll().isEmpty());
                assertTrue(a.isFinishing());
            } finally {
                // Re-enabled in finally so a failed assert does not leave the account disabled.
                stub.setActive(DEMO, true);
            }
        }
    }

    @Test
    public void drawerItemsAndBalanceOpenTheirScreens() throws Exception {
        signIn();
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until home has written the wallet pref from its first reply.
        waitFor(() -> prefs().contains("wallet"));
        // With is_gateway "1", Deposit is expected to open PaymentActivity.
        assertEquals("1", a.is_gateway);

        a.balance.performClick();
        assertOpens(BalancewithActivity.class, shadowOf(a).getNextStartedActivity());

        openDrawer(a);
        // Home is the current screen, so its item starts nothing.
        assertNull(drawer(a, "Home"));
        assertOpens(GameHistoryActivity.class, drawer(a, "Games Bet History"));
        assertOpens(ledger.class, drawer(a, "Game Ledger"));
        assertOpens(earn.class, drawer(a, "Refer and Earn"));
        assertOpens(profile.class, drawer(a, "My Profile"));
        assertOpens(PaymentActivity.class, drawer(a, "Deposit"));
        assertOpens(WithdrawalActivity.class, drawer(a, "Withdrawal"));
        assertOpens(transactions.class, drawer(a, "Balance Enquiry"));
        shareAndLogout(a);
    }
}
