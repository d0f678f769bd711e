/*
 * Checks the bet history screen against the stub. A bet posted with two entries for one number
 * shows as two rows, each carrying the combined day's amount. The market spinner filters the rows,
 * and tapping a row opens a dialog with one line per entry. select and row drive the screen's
 * spinner and list directly, and wait for the adapter before reading holders.
 */
package com.melvano.matki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvano.matki.gamehistory.GameHistoryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Bet history: one row per bet entry showing the day's total for that number and market. */
public class GameHistoryTest extends AppTest {

    static GameHistoryAdapter.ViewHolder row(RecyclerView rv, int position) {
        // 1080 and 1920 carry no mode bits, so both measure specs are UNSPECIFIED with those
        // sizes.
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        return (GameHistoryAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    static void select(GameHistoryActivity a, String market, int rows) {
        // Selects by the market's index in allBazars, the list behind the spinner, then waits for
        // the filtered row count.
        a.bazarSpinner.setSelection(a.allBazars.indexOf(market));
        waitFor(() -> a.rc.getItemCount() == rows);
    }

    @Test
    public void rowsShowTheDaysTotalPerBetFilterByMarketAndOpenDetails() throws Exception {
        String session = signIn();
        // the same number twice today on Dubai Morning; seeded: 45 (50) and 46 (20) there on 2024-05-01
        post("bet.php", "mobile", DEMO, "session", session, "number", "45,45", "amount", "10,15",
                "bazar", "Dubai_Morning", "total", "25", "game", "jodi");
        GameHistoryActivity a = Robolectric.buildActivity(GameHistoryActivity.class).setup().get();
        waitFor(() -> a.rc.getItemCount() == 5);
        // The spinner begins with All Games, followed by the markets present in the history.
        assertEquals("[All Games, Dubai Morning, Gali Day]", a.allBazars.toString());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            GameHistoryAdapter.ViewHolder h = row(a.recyclerview, i);
            rows.append(h.bazar.getText()).append(' ').append(h.bet.getText()).append(' ')
                    .append(h.amount.getText()).append(' ').append(h.statuswinloss.getText()).append(';');
        }
        // Both new rows show 25.0 = 10 + 15, the day's total for 45 on that market, while the
        // older 45 keeps its own 50.0; newest rows come first.
        assertEquals("Dubai Morning 45 25.0 Pending;Dubai Morning 45 25.0 Pending;Gali Day 3 30.0 Loss;"
                + "Dubai Morning 46 20.0 Loss;Dubai Morning 45 50.0 Win;", rows.toString());

        select(a, "Gali Day", 1);
        assertEquals("3", row(a.recyclerview, 0).bet.getText().toString());
        // Dubai Morning keeps four of the five rows: both new ones, 46 and the older 45.
        select(a, "Dubai Morning", 4);
        select(a, "All Games", 5);

        row(a.recyclerview, 1).cardView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Total: 25.0", ((TextView) dialog.findViewById(R.id.tvTotal)).getText().toString());
        RecyclerView details = dialog.findViewById(R.id.rvDetails);
        details.measure(1080, 1920);
        details.layout(0, 0, 1080, 1920);
        assertEquals(2, details.getChildCount());
        for (int i = 0; i < 2; i++) {
            String line = ((TextView) details.getChildAt(i)).getText().toString();
            // One line per entry with its time, newest first: 15 then 10, both still Pending.
            assertTrue(line, line.matches("\u2022 \\d\\d:\\d\\d:\\d\\d - " + (i == 0 ? 15 : 10) + " \\(Pending\\)"));
        }
    }
}
