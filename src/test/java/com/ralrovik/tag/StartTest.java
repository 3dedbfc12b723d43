/*
 * Runs LodingActivity the way the launcher does and checks where it leads. With a current version
 * it starts MainActivity and stores first-run preferences and database rows. With no server it
 * still reaches MainActivity. With a newer version it shows the server's message and sends the
 * user to the market. Without NFC it shows a dialog that closes it, and the other screens still
 * run. Tests needing the version server start it as a separate process through Host.server and
 * keep it in the server field for the @After method to stop.
 */
package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.ralrovik.tag.db.DBTest;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** LodingActivity as the launcher starts it, against the version server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This stays null in tests that start no server, and JUnit builds a fresh instance for each
     * test method, so it never carries over between tests.
     */
    private Process server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting for the process to exit makes sure it has released its listening socket
            // before the next test starts its own server.
            server.waitFor();
        }
    }

    private LodingActivity launch() {
        LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
        // The 1500 ms advance lets LodingActivity's delayed work run before callers look for the
        // started activity. The no-NFC test needs no delay and builds the activity itself.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return loding;
    }

    @Test
    public void currentVersionGoesOnToMainAndFirstRunIsStored() throws Exception {
        // 1.0.0 is given as the latest version, and MainActivity is expected next, so the app must
        // count as current against it. The usage log goes to a throwaway temp file.
        server = Host.server("1.0.0", Files.createTempFile("usage", ".log").toFile());
        Host.nfcPresent();
        LodingActivity loding = launch();
        Intent next = shadowOf(loding).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences pref = loding.getSharedPreferences("pref", 0);
        // All three lookups default to false, so this passes only if LodingActivity stored each
        // flag as true.
        assertTrue(pref.getBoolean("isFirst", false) && pref.getBoolean("check", false)
                && pref.getBoolean("workCheckBox", false));
        DBTest db = new DBTest(loding).open();
        Cursor modes = db.mode_Notes();
        // Opening the database and counting the mode rows checks that the first run seeded it with
        // exactly four.
        assertEquals(4, modes.getCount());
        modes.close();
        assertFalse(db.updateNote(0, "", "", "", "", "")); // its table is there, with no rows
        db.close();
    }

    @Test
    public void noServerGoesOnToMain() {
        // No server is started here, so the version check has nothing to reach, and start-up must
        // still fall through to MainActivity.
        Host.nfcPresent();
        LodingActivity loding = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(loding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionShowsTheServersMessageAndYesOpensTheMarket() throws Exception {
        // With 1.0.7 as the latest version, the check answers that the app is behind, and
        // LodingActivity shows that answer instead of moving on. The expected text is the one
        // VersionLogServer builds for its 01 answer.
        server = Host.server("1.0.7", Files.createTempFile("usage", ".log").toFile());
        Host.nfcPresent();
        LodingActivity loding = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0.7 is available. Update now?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click is handled through a message on the main looper, so the looper is
        // idled before the started intent is read.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.ralrovik.tag",
                shadowOf(loding).getNextStartedActivity().getDataString());
        // The Yes path both opens the market URI and finishes LodingActivity.
        assertTrue(loding.isFinishing());
    }

    @Test
    public void noNfcShowsTheDialogAndOkCloses() {
        // No NFC feature is set here, so setup() alone already produces the dialog, and no looper
        // time is advanced before reading it.
        LodingActivity loding = Robolectric.buildActivity(LodingActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nfcisEnabled),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling first lets the OK click's handler run before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(loding.isFinishing());
        // the main screen and those it opens still run without NFC, and offer no NFC settings
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.readBtn).performClick();
        // Each screen reached from the read and write buttons is started from the captured intent
        // and paused at once, so its resume and pause paths run without NFC.
        Host.start(RowActivity.class, shadowOf(main).getNextStartedActivity()).pause();
        main.findViewById(R.id.tagWriteBtn).performClick();
        Host.start(WriteActivity.class, shadowOf(main).getNextStartedActivity()).pause();
        home.pause();
        // After everything is paused, the clock runs on again. The latest dialog must still be the
        // no-NFC one, so none of these screens opened a dialog of its own, such as one offering
        // NFC settings, in that time.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
