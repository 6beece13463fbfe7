/*
 * Each pass resolves the current intent through the manifest, builds and sets up that activity,
 * then idles the main looper every 50 ms, printing the visible text whenever it changes. The next
 * intent is whatever the screen starts. The loop ends when a screen starts nothing within
 * QUIET_MILLIS of its last text change, which leaves the intent null. Screens are never paused or
 * destroyed, so earlier ones stay alive while later ones run.
 */
package com.ixvalia.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would from its launcher entry, with Robolectric as the host: opens
 * each screen that the app starts in turn and prints the text it shows, until a screen stays
 * quiet. Not part of the test run: mvn -q -pl <app> test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Each change of shown text restarts the wait, so a screen with a ticking countdown is not
     * taken for quiet while it counts.
     */
    private static final long QUIET_MILLIS = 2500;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("== " + info.activityInfo.name + " (" + app.getPackageManager()
                    .getApplicationLabel(app.getApplicationInfo()) + ")");
            String shown = null;
            long quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
            // The started-activity check comes first, so a screen that starts another during setup
            // is passed over without its text being printed.
            while ((intent = shadowOf(app).getNextStartedActivity()) == null
                    && System.currentTimeMillis() < quietUntil) {
                shadowOf(Looper.getMainLooper()).idle();
                String text = texts(screen.getWindow().getDecorView(), new StringBuilder()).toString();
                // shown starts as null, so a screen's first state is always printed, as "(no
                // text)" when it is empty.
                if (!text.equals(shown)) {
                    System.out.println("   " + (text.isEmpty() ? "(no text)" : text));
                    shown = text;
                    quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * Depth-first walk in child order that collects the text of shown, non-empty TextViews joined
     * by " | "; buttons count too, since they are TextViews.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
