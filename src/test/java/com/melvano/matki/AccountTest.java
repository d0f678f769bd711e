/*
 * Drives the account screens under Robolectric against the ApiStub server set up by AppTest. Each
 * test signs the demo account in, opens real activities and waits on the main looper until Volley
 * replies have updated the views. It then checks them against the stub's own records: bets,
 * wallet, lastOtp and deposits. The withdrawal helpers chain the form, the OTP dialog and code
 * entry.
 */
package com.melvano.matki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvano.matki.bettings.BalancewithActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The account screens: info lists, profile and referral, withdrawal with OTP, deposit by UTR. */
public class AccountTest extends AppTest {

    /** Signs in and stores what the OTP-login and home screens store for the demo account. */
    static void signInDemo() throws Exception {
        // Adds the keys the profile and earn screens read; wallet holds the stub's current balance
        // as text.
        signIn();
        prefs().edit().putString("name", "Demo User").putString("email", "demo@example.com")
                .putString("code", "DEMO10").putString("wallet", String.valueOf(stub.wallet(DEMO))).apply();
    }

    static <T extends android.app.Activity> T open(Class<T> cls) {
        // setup runs create, start and resume, so onCreate has already queued its request; the
        // reply lands only in a later waitFor.
        return Robolectric.buildActivity(cls).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView listOf(android.app.Activity a) {
        ListView list = a.findViewById(R.id.list);
        // A non-null adapter marks the reply as shown; rate, for one, sets its adapter only after
        // parsing.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void infoScreensShowTheServersData() throws Exception {
        signInDemo();
        List<Map<String, String>> bets = stub.bets(DEMO);
        played p = open(played.class);
        // Waits for one row per bet the stub holds; the stub's last bet is expected in row 0.
        waitFor(() -> p.rc.getItemCount() == bets.size());
        // Measure and layout bind the rows, since findViewHolderForAdapterPosition gives null for
        // a row not yet laid out.
        p.recyclerview.measure(1080, 1920);
        p.recyclerview.layout(0, 0, 1080, 1920);
        Map<String, String> newest = bets.get(bets.size() - 1);
        adapterplayed.ViewHolder row = (adapterplayed.ViewHolder) p.recyclerview.findViewHolderForAdapterPosition(0);
        // The row splits created_at into date and time; joined by one space they must restore it.
        assertEquals(newest.get("created_at"), row.date.getText() + " " + row.time.getText());
        assertEquals(newest.get("bazar").replace("_", " "), row.bazar.getText().toString());
        assertEquals(newest.get("number") + "/" + newest.get("amount") + "/" + newest.get("status"),
                row.bet.getText() + "/" + row.amount.getText() + "/" + row.statuswinloss.getText());

        ListView rates = listOf(open(rate.class));
        assertEquals(6, rates.getAdapter().getCount());
        assertEquals("Jodi: 10 ka 950", rates.getAdapter().getItem(0));

        notice n = open(notice.class);
        // The text arrives in an async reply, so the check waits for its known opening.
        waitFor(() -> text(n, R.id.text).startsWith("Results are declared"));
        howot h = open(howot.class);
        waitFor(() -> text(h, R.id.text).startsWith("Pick a market"));
        assertEquals("How to Play", text(h, R.id.title));

        // ledger: game entries only; transactions: every wallet entry, the deposit too
        ledger l = open(ledger.class);
        ListView games = listOf(l);
        assertEquals("Balance: " + stub.wallet(DEMO), text(l, R.id.wallet));
        // Each ledger row is the time, two spaces and the entry text, then a new line with the
        // signed amount, three spaces and a balance.
        assertEquals(3, games.getAdapter().getCount());
        assertEquals("2024-05-01 13:20:40  Bet single Gali_Day\nAmount: -30   Balance: 1000",
                games.getAdapter().getItem(0));
        transactions t = open(transactions.class);
        ListView all = listOf(t);
        assertEquals("Balance: " + stub.wallet(DEMO), text(t, R.id.wallet));
        // The deposit shows only in transactions, as the last row, with a plus sign.
        String last = (String) all.getAdapter().getItem(all.getAdapter().getCount() - 1);
        assertTrue(last, last.contains("Deposit (UTR 123456789012)\nAmount: +600"));
    }

    @Test
    public void profileAndReferralShowTheStoredAccount() throws Exception {
        signInDemo();
        profile p = open(profile.class);
        // The fields are joined with | so one assertion checks all three and prints them all on
        // failure.
        assertEquals("Demo User|demo@example.com|" + DEMO,
                text(p, R.id.name) + "|" + text(p, R.id.email) + "|" + text(p, R.id.mobile));

        earn e = open(earn.class);
        assertEquals("DEMO10", text(e, R.id.code));
        e.findViewById(R.id.share).performClick();
        // Sharing must start ACTION_SEND whose text holds both the referral code and
        // constant.link.
        Intent share = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String msg = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(msg, msg.contains("DEMO10") && msg.contains(constant.link));
    }

    /**
     * Returns the screen whether or not validation passed; callers check either a field error or
     * the OTP dialog.
     */
    static WithdrawalActivity withdrawal(String amount, String upi) {
        WithdrawalActivity w = open(WithdrawalActivity.class);
        w.etAmount.setText(amount);
        w.etUpi.setText(upi);
        w.btnWithdraw.performClick();
        return w;
    }

    static OTPVerificationDialog otpDialog(WithdrawalActivity w) {
        // Waits for the fragment tagged "otp", then for its dialog to exist and show.
        waitFor(() -> w.getSupportFragmentManager().findFragmentByTag("otp") != null);
        OTPVerificationDialog d = (OTPVerificationDialog) w.getSupportFragmentManager().findFragmentByTag("otp");
        waitFor(() -> d.getDialog() != null && d.getDialog().isShowing());
        return d;
    }

    static void verify(OTPVerificationDialog d, String otp) {
        d.edtOTP.setText(otp);
        d.btnVerify.performClick();
        waitFor(() -> !d.progressDialog.isShowing());
    }

    @Test
    public void withdrawalIsDebitedOnceItsOtpIsVerified() throws Exception {
        signInDemo();
        int before = stub.wallet(DEMO);
        OTPVerificationDialog d = otpDialog(withdrawal("100", "demo@upi"));
        // Asking for a withdrawal moves no money; the debit waits for a verified OTP.
        assertEquals(before, stub.wallet(DEMO));
        verify(d, stub.lastOtp(DEMO));
        waitFor(() -> !d.isAdded());
        assertEquals(before - 100, stub.wallet(DEMO));

        // resend: the new OTP (and its new session id) is the one that works; a wrong one keeps the dialog
        OTPVerificationDialog r = otpDialog(withdrawal("50", "demo@upi"));
        r.btnResend.performClick();
        waitFor(() -> "OTP resent".equals(ShadowToast.getTextOfLatestToast()));
        String otp = stub.lastOtp(DEMO);
        // Builds a wrong code from the right one by stepping its sixth digit mod 10, e.g. 123459
        // becomes 123450, so it always differs in one place.
        verify(r, otp.substring(0, 5) + (char) ('0' + (otp.charAt(5) - '0' + 1) % 10));
        // A wrong code keeps the dialog open and leaves the wallet at the first withdrawal's
        // level.
        assertTrue(r.isAdded());
        assertEquals(before - 100, stub.wallet(DEMO));
        verify(r, otp);
        waitFor(() -> !r.isAdded());
        // The resent code releases the second 50, for 150 in all.
        assertEquals(before - 150, stub.wallet(DEMO));
    }

    @Test
    public void withdrawalFieldErrorsSendNothing() throws Exception {
        signInDemo();
        int before = stub.wallet(DEMO);
        WithdrawalActivity w = withdrawal("", "demo@upi");
        assertEquals("Enter amount", String.valueOf(w.etAmount.getError()));
        w = withdrawal(String.valueOf(before + 1), "demo@upi");
        // before + 1 is one above the balance signInDemo stored, so it is refused.
        assertEquals("Insufficient balance", String.valueOf(w.etAmount.getError()));
        w = withdrawal("10", " ");
        // A UPI ID of one space counts as empty.
        assertEquals("Enter UPI ID", String.valueOf(w.etUpi.getError()));
        // Idling lets any queued request or fragment add surface before asserting that none
        // happened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(w.getSupportFragmentManager().findFragmentByTag("otp"));
        assertEquals(before, stub.wallet(DEMO));
    }

    @Test
    public void depositAndWithdrawScreensFromTheWalletHub() throws Exception {
        signInDemo();
        BalancewithActivity hub = open(BalancewithActivity.class);
        hub.withbutton.performClick();
        next(hub, WithdrawalActivity.class);
        hub.balbutton.performClick();
        PaymentActivity p = next(hub, PaymentActivity.class);
        waitFor(() -> p.tvUpiId.getText().toString().equals("UPI ID: matki.demo@upi"));
        assertEquals("Name: Matki Demo Account", p.tvUpiName.getText().toString());
        p.btnCopyUpi.performClick();
        ClipboardManager clip = (ClipboardManager) p.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("matki.demo@upi", clip.getPrimaryClip().getItemAt(0).getText().toString());

        for (Button b : new Button[]{p.btn200, p.btn500, p.btn1000, p.btn1500, p.btn2000, p.btn5000}) {
            b.performClick();
            // Each quick amount fills the field with its label minus the rupee sign; 5000, the
            // last, stays for the submit below.
            assertEquals(b.getText().toString().replace("₹", ""), p.etAmount.getText().toString());
        }

        int deposits = stub.deposits().size();
        for (String utr : new String[]{"", "12345"}) {
            p.etUtr.setText(utr);
            p.btnSubmit.performClick();
            // An empty UTR and the five-character 12345 both break the 6-12 rule.
            assertEquals("UTR must be 6-12 characters", String.valueOf(p.etUtr.getError()));
        }
        p.etUtr.setText("UTR998877");
        // A nine-character UTR passes and is sent with the amount 5000.
        p.btnSubmit.performClick();
        waitFor(() -> "UTR submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(deposits + 1, stub.deposits().size());
        Map<String, String> d = stub.deposits().get(deposits);
        assertEquals(DEMO + "/5000/UTR998877", d.get("mobile") + "/" + d.get("amount") + "/" + d.get("utr"));
        assertEquals("", p.etUtr.getText().toString());

        p.etAmount.setText("500");
        p.etUtr.setText("UTR998877");
        p.btnSubmit.performClick();
        // The same UTR with another amount is refused; the field keeps it and no deposit is added.
        waitFor(() -> "Submission unsuccessful: this UTR was already submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("UTR998877", p.etUtr.getText().toString());
        assertEquals(deposits + 1, stub.deposits().size());
    }
}
