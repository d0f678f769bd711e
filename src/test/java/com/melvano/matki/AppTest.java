/*
 * Every test runs against one ApiStub server started per test class, and pointAtStub re-aims the
 * app's URLs before each test. signIn creates a session on the server directly through post.
 * waitFor lets the replies Volley posts to the main looper reach the activities. next checks
 * activity hand-offs and keeps their intent extras.
 */
package com.melvano.matki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.ApiStub;

/**
 * Base of the tests: the API stand-in from stubs/ runs in-process on a free port, the app's
 * constant.prefix and project_root point at it, and Volley replies are awaited on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DEMO = "9876543210", DEMO_PASSWORD = "demo123";
    public static ApiStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the server take any free port; port() gives the real one for the URLs.
        stub = ApiStub.start(0);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void pointAtStub() {
        // These are static and read when screens build URLs, so they must be set before any
        // activity opens; resetting per test undoes changes from an earlier test.
        constant.prefix = "http://127.0.0.1:" + stub.port() + "/Admin/api/";
        constant.project_root = "http://127.0.0.1:" + stub.port() + "/Admin/admin/";
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the callbacks Volley has posted to the main looper so far; the condition
            // is checked after each pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                // The short sleep gives Volley's network threads time to finish the HTTP call
                // between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Live Volley network dispatchers: four while the app keeps to its one queue. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(constant.prefs, Context.MODE_PRIVATE);
    }

    /** A form POST to the stand-in, as the app sends it; returns the reply body. */
    public static String post(String file, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come in key and value pairs. Keys are sent as given and values URL-encoded,
        // e.g. "otp", "12 3" gives otp=12+3. An odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        // Uses constant.prefix, so pointAtStub must already have run.
        HttpURLConnection c = (HttpURLConnection) new URL(constant.prefix + file).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, which fails the calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Signs the demo account in on the stand-in and stores what the sign-in screens store. */
    public static String signIn() throws Exception {
        String session = new JSONObject(post("login.php", "mobile", DEMO, "password", DEMO_PASSWORD))
                .getString("session");
        // Completes the OTP step with the code the stub last issued for the account; the reply is
        // not checked.
        post("verify_otplogin.php", "mobile", DEMO, "otp", stub.lastOtp(DEMO), "session", session);
        // Stores mobile, session and the login flag, so app screens that read these preferences
        // find a signed-in account.
        prefs().edit().putString("mobile", DEMO).putString("session", session)
                .putString("login", "true").apply();
        return session;
    }

    /** Asserts that the activity started the given one, and starts it with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras on to the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
