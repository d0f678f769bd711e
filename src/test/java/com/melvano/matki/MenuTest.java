/*
 * Checks the Dubai and Shri main screens and the nine per-market menus. The main screens' play
 * button, drawer items, Share and Logout are driven through HomeTest's helpers. Each menu's
 * buttons must start the right bet or history screen. Bet screens must receive the menu's market
 * and the expected game, while history screens receive neither extra. Both tests are table-driven,
 * so adding a screen means adding a row.
 */
package com.melvano.matki;

import static com.melvano.matki.HomeTest.assertOpens;
import static com.melvano.matki.HomeTest.drawer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvano.matki.delhi.*;
import com.melvano.matki.dubai.*;
import com.melvano.matki.shri.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTest {

    @Test
    public void dubaiAndShriPlayAndDrawerOpenTheirScreens() {
        for (Class<? extends Activity> cls : java.util.List.of(DubaiActivity.class, ShriActivity.class)) {
            // Set on each pass, since shareAndLogout at the end clears prefs.
            prefs().edit().putString("mobile", DEMO).putString("login", "true").apply();
            Activity a = Robolectric.buildActivity(cls).setup().get();
            // Each screen's play button has its own id.
            a.findViewById(cls == DubaiActivity.class ? R.id.playdubai : R.id.playshri).performClick();
            assertOpens(MainActivity.class, shadowOf(a).getNextStartedActivity());

            HomeTest.openDrawer(a);
            Object[][] items = {{"Played Match", played.class}, {"Game Ledger", ledger.class},
                    {"Refer and Earn", earn.class}, {"My Profile", profile.class}, {"Game Rate", rate.class},
                    {"Notice", notice.class}, {"How to Play", howot.class}, {"Balance Enquiry", transactions.class}};
            for (Object[] item : items) assertOpens((Class<?>) item[1], drawer(a, (String) item[0]));
            // Deposit (no gateway here) and Withdrawal open the WhatsApp link.
            for (String name : new String[]{"Deposit", "Withdrawal"}) {
                Intent view = drawer(a, name);
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                // Both items open the same link, constant.whatsapplink.
                assertEquals(constant.whatsapplink, view.getDataString());
            }
            HomeTest.shareAndLogout(a);
        }
    }

    @Test
    public void menuButtonsOpenTheirTargetsWithTheMarket() {
        // Short names for the nine menu screens: d, l and s for the three markets, j, a and b for
        // jodi, ander harruf and bahar harruf.
        Class<?> dj = DubaijodiActivity.class, da = DubaianderharrufActivity.class, db = DubaibaharharrufActivity.class,
                lj = DelhijodiActivity.class, la = DelhianderharrufActivity.class, lb = DelhibaharharrufActivity.class,
                sj = ShrijodiActivity.class, sa = ShrianderharrufActivity.class, sb = ShribaharharrufActivity.class;
        // menu, market, game of cross and harraf, then the targets of jodi, harraf, ander, bahar
        Object[][] menus = {{dj, "Dubai", "jodi", dj, db, null, null}, {da, "Dubai", "jodi", dj, da, da, db},
                {db, "Dubai", "jodi", dj, da, da, db}, {lj, "Delhi", "single", lj, la, null, null},
                {la, "Delhi", "jodi", lj, la, la, lb}, {lb, "Delhi", "jodi", lj, la, la, lb},
                {sj, "Shri", "jodi", sj, sb, null, null}, {sa, "Shri", "jodi", sj, sa, sa, sb}, {sb, "Shri", "jodi", sj, sa, sa, sb}};
        // Button order matches targets below: cross, jodi, harraf, ander, bahar, bet history,
        // history.
        int[] buttons = {R.id.crossbutton, R.id.jodibutton, R.id.harrafbutton, R.id.ander, R.id.bahar,
                R.id.bethistorybutton, R.id.historybutton};
        for (Object[] m : menus) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) m[0]).setup().get();
            // Cross always opens crossing, and the two history buttons open played and
            // transactions; the rest come from the row.
            Object[] targets = {crossing.class, m[3], m[4], m[5], m[6], played.class, transactions.class};
            for (int b = 0; b < buttons.length; b++) {
                String what = ((Class<?>) m[0]).getSimpleName() + " button " + b;
                // A null target means the menu's layout has no such button, as with ander and
                // bahar on the jodi menus.
                if (targets[b] == null) {
                    assertNull(what, a.findViewById(buttons[b]));
                    continue;
                }
                a.findViewById(buttons[b]).performClick();
                Intent i = shadowOf(a).getNextStartedActivity();
                assertEquals(what, ((Class<?>) targets[b]).getName(), i.getComponent().getClassName());
                // The first five buttons start bet screens and pass the market; the history
                // buttons pass neither extra.
                boolean bet = b < 5;
                assertEquals(what, bet ? m[1] : null, i.getStringExtra("market"));
                // Cross and harraf pass the row's game, the others "jodi". For example, the Delhi
                // jodi menu sends "single" from cross and harraf but "jodi" from its jodi button.
                assertEquals(what, bet ? (b == 0 || b == 2 ? m[2] : "jodi") : null, i.getStringExtra("game"));
            }
        }
    }
}
