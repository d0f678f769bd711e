package com.melvano.matki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The README's start command (mvn -Pstart test), not a test: starts the API stand-in, opens a
 * launcher activity of the manifest under Robolectric, follows the screens it opens, and prints
 * the screen that shows with its texts. -Dstart.activity=FirstActivity picks the other launcher
 * entry; -Dstart.login=true signs the demo account in first.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in on " + constant.prefix);
        if (Boolean.getBoolean("start.login")) signIn();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        String wanted = System.getProperty("start.activity", "MainActivity");
        for (ResolveInfo entry : entries) {
            if (!entry.activityInfo.name.endsWith("." + wanted)) continue;
            Activity activity = Robolectric.buildActivity(
                    Class.forName(entry.activityInfo.name).asSubclass(Activity.class),
                    new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name))
                    .setup().get();
            for (Intent started; ; ) {
                long until = System.currentTimeMillis() + 3000;
                waitFor(() -> System.currentTimeMillis() > until);
                if ((started = shadowOf(activity).getNextStartedActivity()) == null) break;
                activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
            }
            System.out.println("Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            return;
        }
        throw new AssertionError("no launcher entry " + wanted);
    }

    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
