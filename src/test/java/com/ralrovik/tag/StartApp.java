/*
 * Drives the app's start-up in Robolectric and reports what the user would see, without asserting
 * anything. It marks the NFC feature present, builds LodingActivity and advances the main looper
 * past its timer. It then either prints the message of the dialog LodingActivity showed, or builds
 * MainActivity from the intent it started, steps through its tabs and walks the window's view tree
 * printing each visible button. All output goes to standard out, so the test passes whenever
 * nothing throws.
 */
package com.ralrovik.tag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): does the phone's part only. With NFC on the device it launches
 * LodingActivity as the launcher would, lets its one-second timer run, follows the activity it
 * starts and prints what the user sees there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // The feature has to be set before the activity is built; StartTest's no-NFC test builds
        // the same activity without it and gets the nfcisEnabled dialog instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
        // Advancing the main looper's clock by 1500 ms runs everything posted with a delay up to
        // that point, so a one-second timer fires here.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(loding).getNextStartedActivity();
        // Null means LodingActivity started nothing in that time, for example because it stopped
        // at a dialog, so the latest dialog's message is printed instead.
        if (next == null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("LodingActivity shows a dialog: "
                    + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
            return;
        }
        // Building from the captured intent hands MainActivity whatever extras LodingActivity put
        // there, and setup() takes it through create, start and resume.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        // The cast throws ClassCastException if MainActivity is not a TabActivity.
        TabHost tabs = ((android.app.TabActivity) main).getTabHost();
        // TabHost ignores an out-of-range index, so with fewer than four tabs the last valid tag
        // is printed again for each missing one.
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            System.out.println("Tab: " + tabs.getCurrentTabTag());
        }
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with its whole subtree, so a VISIBLE button
        // inside an invisible layout is not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        }
        // A Button is never a ViewGroup, so at most one branch applies, and buttons print
        // depth-first in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
