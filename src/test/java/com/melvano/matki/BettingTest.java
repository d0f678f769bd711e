/*
 * Drives the bet screens end to end under Robolectric against the shared stub. Each test first
 * reads the DEMO wallet and bet count. It then opens a list or bet screen with market, game and
 * list extras, fills its grid or fields, and submits. confirm runs ConfirmBetActivity by hand from
 * the captured intent and hands its result back to the bet screen. after waits for the screen the
 * reply opens, and since renders only the bets added after the saved count. Checks compare
 * differences from the saved values, so bets left by other tests do not matter.
 */
package com.melvano.matki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.bettings.BettingSitaraActivity;
import com.melvano.matki.bettings.BettingSitaraAnderActivity;
import com.melvano.matki.bettings.BettinganderActivity;
import com.melvano.matki.bettings.BettinganderdelhiActivity;
import com.melvano.matki.bettings.BettingbaharActivity;
import com.melvano.matki.bettings.BettingbaharshriActivity;
import com.melvano.matki.bettings.Bettingdelhi;
import com.melvano.matki.bettings.Bettingshri;
import com.melvano.matki.bettings.ConfirmBetActivity;
import com.melvano.matki.delhi.bazarrdelhi;
import com.melvano.matki.shri.bazarshri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class BettingTest extends AppTest {

    /** Lays the grid out and returns the view of the row at pos. */
    static View row(RecyclerView rv, int pos) {
        // Measuring with EXACTLY specs and then calling layout makes the RecyclerView bind view
        // holders without a window. Only rows that fit in 800 pixels get a holder, so a position
        // beyond them returns null here and the itemView read throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 800);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Types "position=amount" pairs into a bet screen's grid. */
    static void type(Activity a, String... cells) {
        for (String c : cells) {
            // The limit of -1 keeps a trailing empty string, so "0=" splits to ["0", ""] and
            // clears cell 0; with the default limit pa[1] would not exist.
            String[] pa = c.split("=", -1);
            ((EditText) row(a.findViewById(R.id.recyclerview), Integer.parseInt(pa[0]))
                    .findViewById(R.id.amount)).setText(pa[1]);
        }
    }

    /**
     * Builds a bet screen directly with market and game extras, skipping the market list; a null
     * list leaves the list extra out entirely.
     */
    static <T extends Activity> T open(Class<T> cls, String market, String game, List<String> list) {
        Intent i = new Intent().setClassName("com.melvano.matki", cls.getName())
                .putExtra("market", market).putExtra("game", game);
        // putStringArrayListExtra takes an ArrayList, which Arrays.asList does not return, hence
        // the copy.
        if (list != null) i.putStringArrayListExtra("list", new ArrayList<>(list));
        // the balance HomeActivity stores; crossing and the sangams read only this
        prefs().edit().putString("wallet", String.valueOf(stub.wallet(DEMO))).apply();
        // setup() runs create, start and resume, so the wallet pref written above must already be
        // in place when the screen reads it.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Clicks submit, checks the confirm screen opened, confirms and feeds its result back. */
    static ConfirmBetActivity confirm(Activity a) {
        a.findViewById(R.id.submit).performClick();
        // Submit must have used startActivityForResult; a plain start would leave this null and
        // the .intent read would throw.
        Intent ci = shadowOf(a).getNextStartedActivityForResult().intent;
        // Robolectric also queues the same start as a plain started activity. Draining it here
        // keeps after(), which peeks that queue, from mistaking the confirm intent for the screen
        // the bet reply opens.
        shadowOf(a).getNextStartedActivity();
        // The confirm screen is built from the exact intent submit produced, so its title, total
        // and table come from the extras the bet screen passed.
        ConfirmBetActivity c = Robolectric.buildActivity(ConfirmBetActivity.class, ci).setup().get();
        c.findViewById(R.id.confirm_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(shadowOf(c).getResultIntent().getBooleanExtra("submit_confirmed", false));
        assertTrue(c.isFinishing());
        // Robolectric does not route a finished screen's result back by itself. receiveResult
        // delivers it to the bet screen's onActivityResult, and the wallet and bet checks that
        // follow depend on this step.
        shadowOf(a).receiveResult(ci, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return c;
    }

    /** Waits for the bet reply and asserts the screen it opened. */
    static <T extends Activity> T after(Activity a, Class<T> cls) {
        // The bet reply arrives asynchronously, so this polls until the screen starts its next
        // activity: thankyou on success, login when the session or account is rejected.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, cls);
    }

    /** The bets placed since there were n, as "bazar game number=amount;...". */
    static String since(int n) {
        List<Map<String, String>> all = stub.bets(DEMO);
        StringBuilder s = new StringBuilder();
        // subList(n, size) keeps only the bets appended after the count taken at the start of the
        // test, in the order the stub holds them, one ';'-terminated item per bet.
        for (Map<String, String> b : all.subList(n, all.size())) {
            s.append(b.get("bazar")).append(' ').append(b.get("game")).append(' ')
                    .append(b.get("number")).append('=').append(b.get("amount")).append(';');
        }
        return s.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message() {
        // android.R.id.message is the message view of a standard AlertDialog; with no dialog
        // shown, getLatestDialog returns null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The bet table as "cell|cell|cell/cell|...". */
    static String table(ConfirmBetActivity c) {
        StringBuilder s = new StringBuilder();
        for (int r = 0; r < c.betTable.getChildCount(); r++) {
            TableRow row = (TableRow) c.betTable.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                // Cells within a row are joined by "|" and each row after the first starts with
                // "/": two rows of three where the second has one filled cell give "a|b|c/d||".
                s.append(k > 0 ? "|" : r > 0 ? "/" : "").append(((TextView) row.getChildAt(k)).getText());
            }
        }
        return s.toString();
    }

    @Test
    public void jodiFromHomeThroughConfirmToThankyou() throws Exception {
        signIn();
        // Wallet and bet count are read first so later checks are differences from them.
        int wallet = stub.wallet(DEMO), bets = stub.bets(DEMO).size();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cardView).performClick();
        bazar list = next(home, bazar.class);
        // The market list fills its adapter only after its request returns.
        waitFor(() -> list.recyclerview.getAdapter() != null);
        row(list.recyclerview, 1).performClick(); // Dubai Noon, open
        betting bet = next(list, betting.class);
        // Waits until the wallet pref exists, since submit compares the total with the wallet
        // balance.
        waitFor(() -> prefs().contains("wallet"));
        assertEquals("Dubai_Noon", text(bet, R.id.marketdisplay));

        type(bet, "7=20", "12=30");
        // The total sums every filled cell: 20 + 30 = 50, then with 15 and 5 more it becomes 70.
        assertEquals("50", text(bet, R.id.totalamount));
        type(bet, "3=15", "5=5");
        assertEquals("70", text(bet, R.id.totalamount));

        ConfirmBetActivity c = confirm(bet);
        assertEquals("Market: Dubai_Noon \nGame: Jodi", text(c, R.id.market_game));
        assertEquals("Total Bet: \u20b970", text(c, R.id.total_bet));
        // Entries are listed by ascending position with two-digit numbers, three per row: 03, 05,
        // 07, then 12, whose two empty cells give the trailing "||".
        assertEquals("03 \u20b9 15|05 \u20b9 5|07 \u20b9 20/12 \u20b9 30||", table(c));
        c.findViewById(R.id.savereciept).performClick();
        // Only the toast text is checked here, not any saved file.
        assertEquals("Receipt saved in Pictures/Receipts", ShadowToast.getTextOfLatestToast());

        after(bet, thankyou.class);
        // 70 is the whole confirmed total; the stub holds one bet per cell, in the same ascending
        // order as the table.
        assertEquals(wallet - 70, stub.wallet(DEMO));
        assertEquals("Dubai_Noon jodi 03=15;Dubai_Noon jodi 05=5;Dubai_Noon jodi 07=20;Dubai_Noon jodi 12=30;",
                since(bets));
    }

    @Test
    public void anderInGaliAndBaharInDesawar() throws Exception {
        signIn();
        int wallet = stub.wallet(DEMO), bets = stub.bets(DEMO).size();
        // The list extra maps grid positions to numbers, so position 3 bets on "3".
        BettinganderdelhiActivity ander = open(BettinganderdelhiActivity.class, "Gali", "single",
                Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
        // 2.5 is left out of the total (15, not 17.5) and, as since() shows below, is never
        // posted.
        type(ander, "3=15", "6=2.5");
        assertEquals("15", text(ander, R.id.totalamount));
        // The title says Ander, the screen's own game, while the posted game stays the "single"
        // extra.
        assertEquals("Market: Gali \nGame: Ander", text(confirm(ander), R.id.market_game));
        after(ander, thankyou.class);

        BettingbaharshriActivity bahar = open(BettingbaharshriActivity.class, "Desawar", "triplepatti",
                Arrays.asList("000", "111", "222", "333", "444", "555", "666", "777", "888", "999"));
        // A blank-only cell counts as empty; positions 4 and 9 pick "444" and "999", totalling 25
        // + 10 = 35.
        type(bahar, "4=25", "9=10", "2=  ");
        assertEquals("35", text(bahar, R.id.totalamount));
        assertEquals("Market: Desawar \nGame: Bahar", text(confirm(bahar), R.id.market_game));
        after(bahar, thankyou.class);

        // 15 from Gali plus 35 from Desawar.
        assertEquals(wallet - 50, stub.wallet(DEMO));
        assertEquals("Gali single 3=15;Desawar triplepatti 444=25;Desawar triplepatti 999=10;", since(bets));
    }

    @Test
    public void crossingPostsEveryPairOfDifferentDigits() throws Exception {
        signIn();
        int wallet = stub.wallet(DEMO), bets = stub.bets(DEMO).size();
        // Crossing takes a digits field and one amount instead of a grid, so no list extra is
        // passed.
        crossing x = open(crossing.class, "Dubai_Morning", "crossing", null);
        ((EditText) x.findViewById(R.id.digits)).setText("1213");
        ((EditText) x.findViewById(R.id.amount)).setText("10");
        ConfirmBetActivity c = confirm(x);
        // Crossing marks its confirm intent with from_crossing.
        assertTrue(c.getIntent().getBooleanExtra("from_crossing", false));
        assertEquals("Market: Dubai_Morning \nGame: Crossing", text(c, R.id.market_game));
        // Digits 1213 reduce to the distinct 1, 2 and 3. Their ordered pairs of different digits
        // are 12, 13, 21, 23, 31 and 32, so six bets of 10 cost 60.
        assertEquals("12 \u20b9 10|13 \u20b9 10|21 \u20b9 10/23 \u20b9 10|31 \u20b9 10|32 \u20b9 10", table(c));
        after(x, thankyou.class);
        assertEquals(wallet - 60, stub.wallet(DEMO));
        assertEquals(6, stub.bets(DEMO).size() - bets);
        // Only the first two posted bets are checked in order; the count above covers the rest.
        assertTrue(since(bets).startsWith("Dubai_Morning crossing 12=10;Dubai_Morning crossing 13=10;"));
    }

    @Test
    public void halfSangamPostsDigitDashPatti() throws Exception {
        signIn();
        int wallet = stub.wallet(DEMO), bets = stub.bets(DEMO).size();
        // Half sangam has separate digit, patti and amount fields.
        halfsangam h = open(halfsangam.class, "Sitara_Morning", "halfsangam", null);
        ((EditText) h.findViewById(R.id.first)).setText("4");
        ((EditText) h.findViewById(R.id.second)).setText("123");
        ((EditText) h.findViewById(R.id.amount)).setText("20");
        confirm(h);
        after(h, thankyou.class);
        assertEquals(wallet - 20, stub.wallet(DEMO));
        // The posted number joins digit and patti with a dash: 4 and 123 become 4-123.
        assertEquals("Sitara_Morning halfsangam 4-123=20;", since(bets));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void marketListsShowStubMarketsAndOpenTheBetScreen() throws Exception {
        signIn();
        // list screen, the stub's markets (the closed one marked *), the jodi screen its rows open
        Object[][] screens = {
                {bazar.class, "Dubai Morning,Dubai Noon,*Dubai Night", betting.class},
                {bazarrdelhi.class, "Gali Day,Gali,*Gali Early", Bettingdelhi.class},
                {bazarshri.class, "Desawar,Desawar Evening,*Desawar Late", Bettingshri.class},
                {BazarsitaraActivity.class, "Sitara Morning,*Sitara Star,Sitara Night", BettingSitaraActivity.class}};
        for (Object[] s : screens) {
            // Each entry of screens holds the list class, its expected names in order with a
            // leading * for a closed market, and the jodi screen its rows start.
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            Activity list = Robolectric.buildActivity(cls, new Intent().setClassName("com.melvano.matki", cls.getName())
                    .putExtra("game", "jodi")).setup().get();
            RecyclerView rv = list.findViewById(R.id.recyclerview);
            waitFor(() -> rv.getAdapter() != null);
            String[] names = ((String) s[1]).split(",");
            // The list must show exactly the stub's markets, no more.
            assertEquals(names.length, rv.getAdapter().getItemCount());
            for (int i = 0; i < names.length; i++) {
                View row = row(rv, i);
                assertEquals(names[i].replace("*", ""), ((TextView) row.findViewById(R.id.name)).getText().toString());
                // Reset so the closed-market toast is seen only if this row's click raised it.
                ShadowToast.reset();
                row.performClick();
                Intent in = shadowOf(list).getNextStartedActivity();
                // A closed market must show the toast and start nothing.
                if (names[i].startsWith("*")) {
                    assertEquals("Market is closed for betting", ShadowToast.getTextOfLatestToast());
                    assertNull(in);
                    continue;
                }
                assertEquals(((Class<?>) s[2]).getName(), in.getComponent().getClassName());
                // The market extra is the shown name with spaces turned to underscores: "Dubai
                // Noon" becomes "Dubai_Noon".
                assertEquals(names[i].replace(" ", "_"), in.getStringExtra("market"));
                assertEquals("jodi", in.getStringExtra("game"));
                // Each jodi screen gets 100 numbers in its list extra.
                assertEquals(100, in.getStringArrayListExtra("list").size());
                // Only the first row of each list is built into a bet screen; the other rows are
                // checked through their intents alone.
                if (i > 0) continue;
                Activity bet = Robolectric.buildActivity((Class<? extends Activity>) s[2], in).setup().get();
                assertEquals(in.getStringExtra("market"), text(bet, R.id.marketdisplay));
            }
        }
    }

    @Test
    public void rejectedBetsPostNothing() throws Exception {
        signIn();
        int bets = stub.bets(DEMO).size();
        betting bet = open(betting.class, "Dubai_Noon", "jodi", null);
        String[][] cases = { // cells, what stops the bet
                {"0=3", "You can only bet between"}, // total below min_total
                {"0=5,1=4", "You can only bet between"}, // 4 below min_single
                {"0=5,1=abc", "Invalid input at position 2"},
                {"0=100000", "You don't have enough wallet balance"}};
        for (String[] c : cases) {
            // Clearing cells 0 and 1 first keeps a previous case's amounts out of this one.
            type(bet, "0=", "1=");
            type(bet, c[0].split(","));
            ShadowToast.reset();
            ShadowDialog.reset();
            bet.findViewById(R.id.submit).performClick();
            // No confirm screen may start for a rejected bet; c[0] labels the failing case.
            assertNull(c[0], shadowOf(bet).getNextStartedActivityForResult());
            // Invalid input is reported by toast, while the range and balance checks use a dialog.
            // "position 2" in the message is cell index 1, counted from one.
            String shown = c[1].startsWith("Invalid") ? ShadowToast.getTextOfLatestToast() : message();
            assertTrue(shown, shown.startsWith(c[1]));
        }
        // None of the rejected submits reached the stub.
        assertEquals(bets, stub.bets(DEMO).size());
    }

    @Test
    public void resultTickerStopsWithItsScreen() throws Exception {
        signIn();
        // Each of these screens runs a sliding result ticker in autoResult.
        for (Class<? extends Activity> cls : Arrays.asList(BettinganderActivity.class, BettingbaharActivity.class,
                BettingSitaraAnderActivity.class, BettinganderdelhiActivity.class)) {
            Intent i = new Intent().setClassName("com.melvano.matki", cls.getName()).putExtra("market", "Dubai_Noon")
                    .putExtra("game", "single").putStringArrayListExtra("list", new ArrayList<>(Arrays.asList("0", "1")));
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
            Activity a = c.get();
            // A "->" in the ticker means a result has loaded and the slide has started.
            waitFor(() -> text(a, R.id.autoResult).contains("->"));
            // Runs the screen through pause, stop and destroy, as a real close would.
            c.pause().stop().destroy();
            cls.getMethod("fetchLastResult").invoke(a); // results that arrive after the screen closed
            // waitFor on the clock alone gives a late reply half a second to arrive.
            long until = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > until);
            // getField and getMethod find only public members, so handler, slideRunnable and
            // fetchLastResult must stay public under these names.
            Handler h = (Handler) cls.getField("handler").get(a);
            // After destroy, no slide step may still be queued on the handler, including one a
            // late result would post.
            assertFalse(cls.getSimpleName(), h.hasCallbacks((Runnable) cls.getField("slideRunnable").get(a)));
        }
    }

    @Test
    public void staleSessionOrInactiveAccountSendsToLogin() throws Exception {
        int bets = stub.bets(DEMO).size();
        // Passes 0 and 1 use the jodi grid, 2 and 3 the crossing screen; even passes overwrite the
        // stored session, odd passes disable the account on the stub.
        for (int k = 0; k < 4; k++) {
            // Signs in again each pass because the previous pass logged out and cleared prefs.
            signIn();
            Activity a;
            if (k < 2) {
                a = open(betting.class, "Dubai_Noon", "jodi", null);
                type(a, "0=10");
            } else {
                a = open(crossing.class, "Dubai_Noon", "crossing", null);
                ((EditText) a.findViewById(R.id.digits)).setText("12");
                ((EditText) a.findViewById(R.id.amount)).setText("10");
            }
            if (k % 2 == 0) prefs().edit().putString("session", "stale").apply();
            else stub.setActive(DEMO, false);
            try {
                ShadowToast.reset();
                confirm(a);
                after(a, login.class);
                // Login must be the last screen started; nothing may follow it.
                assertNull(shadowOf(a).getNextStartedActivity());
                // Only the disabled-account grid pass checks the toast.
                if (k == 1) assertEquals("Your account temporarily disabled by admin", ShadowToast.getTextOfLatestToast());
            } finally {
                // Re-enabled even on failure so later passes and tests start from an active
                // account.
                stub.setActive(DEMO, true);
            }
            // Logging out must remove both session and mobile; the assert message prints whatever
            // prefs remain.
            assertTrue(prefs().getAll().toString(), !prefs().contains("session") && !prefs().contains("mobile"));
        }
        // No pass may have posted a bet.
        assertEquals(bets, stub.bets(DEMO).size());
    }
}
