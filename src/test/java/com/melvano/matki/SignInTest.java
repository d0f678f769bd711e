package com.melvano.matki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvano.ChangePasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Launcher, sign-in with OTP, sign-up and password reset, through the screens against the stub. */
public class SignInTest extends AppTest {
    static final String SECOND = "9123456780";

    /** Waits until the activity has started another one and returns that intent (not consumed). */
    static Intent started(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).peekNextStartedActivity();
    }

    static String component(Intent i) {
        return i.getComponent().getClassName();
    }

    static login typeLogin(String mobile, String password) {
        login l = Robolectric.buildActivity(login.class).setup().get();
        l.mobile.setText(mobile);
        l.password.setText(password);
        l.loginBtn.performClick();
        return l;
    }

    @Test
    public void launcherOpensLoginOrHome() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(login.class.getName(), component(shadowOf(m).getNextStartedActivity()));
        assertTrue(m.isFinishing());

        prefs().edit().putString("login", "true").apply();
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), component(shadowOf(m).getNextStartedActivity()));
    }

    @Test
    public void demoAccountSignsInWithOtp() throws Exception {
        login l = typeLogin(DEMO, DEMO_PASSWORD);
        started(l);
        OtpVerifyloginActivity otp = next(l, OtpVerifyloginActivity.class);
        assertEquals(DEMO, otp.mobile);
        String current = new JSONObject(post("home.php", "mobile", DEMO, "session", "x")).getString("session");
        assertEquals(current, otp.session);

        otp.otpEditText.setText(stub.lastOtp(DEMO));
        otp.verifyBtn.performClick();
        assertEquals(HomeActivity.class.getName(), component(started(otp)));
        assertEquals("true", prefs().getString("login", ""));
        assertEquals(DEMO, prefs().getString("mobile", ""));
        assertEquals(current, prefs().getString("session", ""));
    }

    @Test
    public void wrongOtpStaysOnOtpScreen() throws Exception {
        String session = new JSONObject(post("login.php", "mobile", DEMO, "password", DEMO_PASSWORD))
                .getString("session");
        String right = stub.lastOtp(DEMO);
        String wrong = (char) ('0' + (right.charAt(0) - '0' + 1) % 10) + right.substring(1);
        OtpVerifyloginActivity otp = Robolectric.buildActivity(OtpVerifyloginActivity.class,
                new Intent().putExtra("mobile", DEMO).putExtra("session", session)).setup().get();

        otp.otpEditText.setText(wrong);
        otp.verifyBtn.performClick();
        waitFor(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong OTP", String.valueOf(otp.otpEditText.getError()));
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertTrue(!otp.isFinishing() && otp.verifyBtn.isEnabled());
        assertEquals("", prefs().getString("login", ""));
    }

    @Test
    public void passwordResetReplacesThePassword() throws Exception {
        ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        f.etMobile.setText(SECOND);
        f.btnSendOTP.performClick();
        Intent i = started(f);
        assertEquals(SECOND, i.getStringExtra("mobile"));
        assertTrue(i.getStringExtra("session_id").length() > 0);

        OtpVerifyActivity v = next(f, OtpVerifyActivity.class);
        v.editTextOtp.setText(stub.lastOtp(SECOND));
        v.btnVerifyOtp.performClick();
        started(v);
        ChangePasswordActivity c = next(v, ChangePasswordActivity.class);
        c.newPassword.setText("fresh99");
        c.confirmPassword.setText("fresh99");
        c.changeBtn.performClick();
        started(c);

        login l = next(c, login.class);
        l.mobile.setText(SECOND);
        l.password.setText("second1");
        l.loginBtn.performClick();
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(l).getNextStartedActivity());
        assertEquals("1", new JSONObject(post("login.php", "mobile", SECOND, "password", "fresh99"))
                .getString("success"));
    }

    @Test
    public void newAccountSignsUpThenSignsIn() {
        signup s = Robolectric.buildActivity(signup.class).setup().get();
        s.name.setText("New Person");
        s.email.setText("new@example.com");
        s.mobile.setText("9555512345");
        s.password.setText("newpass1");
        s.signupBtn.performClick();
        assertEquals(login.class.getName(), component(started(s)));
        assertEquals("Account created, please login", ShadowToast.getTextOfLatestToast());

        login l = next(s, login.class);
        l.mobile.setText("9555512345");
        l.password.setText("newpass1");
        l.loginBtn.performClick();
        Intent i = started(l);
        assertEquals(OtpVerifyloginActivity.class.getName(), component(i));
        assertEquals("9555512345", i.getStringExtra("mobile"));
    }

    @Test
    public void formErrorsStopBeforePosting() {
        login l = typeLogin(DEMO, "");
        assertEquals("Please enter password", String.valueOf(l.password.getError()));

        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("mobile", DEMO)).setup().get();
        c.newPassword.setText("abc123");
        c.confirmPassword.setText("abc124");
        c.changeBtn.performClick();
        assertEquals("Passwords do not match", String.valueOf(c.confirmPassword.getError()));

        // A post would come back as a toast ("Wrong password" / "Verify the OTP ...") within this time.
        long until = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > until || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(l).getNextStartedActivity());
    }
}
