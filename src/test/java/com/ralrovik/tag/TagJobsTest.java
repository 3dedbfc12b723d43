package com.ralrovik.tag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovik.tag.db.DBTest;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.TagStub;

/** Jobs 5, 6 and 11 to 14: the work list written to a tag or pushed by P2P; read, clone, lock, reset. */
@RunWith(RobolectricTestRunner.class)
public class TagJobsTest {
    static final byte[] ID = {0x04, (byte) 0xa1, (byte) 0xb2};
    static final byte[] ID2 = {0x04, 0x55};
    static final String FALLBACK = "http://tinyurl.com/75mw9ou";
    final Application app = RuntimeEnvironment.getApplication();
    final NdefMessage held = new NdefMessage(NdefRecord.createUri("http://a.example"));
    MainActivity main;

    @Before
    public void phone() {
        // the tag's AsyncTasks run at execute(); their results still wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** One work-list row stored as DialogActivity's OK button stores it. */
    void row(int listposition, String title, String workTag, String option) {
        DBTest db = new DBTest(app);
        db.open();
        workTag = URLEncoder.encode(workTag);
        db.work_tag_tmp("tb_tmp_proc", listposition, title, 0, "", "", "", "", workTag,
                workTag.getBytes().length, URLEncoder.encode(option));
        db.close();
    }

    /** MainActivity (drawer opened), one of its buttons, and the screen it starts. */
    <T extends Activity> ActivityController<T> press(int button, Class<T> type) {
        if (main == null) {
            main = Host.main(0);
            shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
            MainActivity.sliding.open();
        }
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Host.start(type, next);
    }

    static void tap(ActivityController<?> screen, Intent tap) {
        screen.newIntent(tap);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void toast(int text) {
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    static String uri(NdefRecord r) {
        return r.toUri().toString();
    }

    @Test
    public void writeWorkListLocksTagSavesHistoryAndLogsUsage() throws Exception {
        row(33, "Call", "T#|010*", "010");
        row(42, "URL", "URL#|http://a.example*", "http://a.example");
        app.getSharedPreferences("pref", 0).edit().putBoolean("check", true).commit();
        File log = File.createTempFile("usage", ".log");
        Process server = Host.server("1.0.0", log);
        try {
            ActivityController<WriteActivity> write = press(R.id.tagWriteBtn, WriteActivity.class);
            write.get().findViewById(R.id.checkBox1).performClick();
            TagStub tag = new TagStub(ID, null, 137);
            tap(write, tag.tap());

            NdefRecord[] records = tag.message.getRecords();
            assertEquals("nfcq://*T#|010*URL#|http://a.example*", uri(records[0]));
            assertEquals(FALLBACK, uri(records[1]));
            assertFalse(tag.writable);
            toast(R.string.Toast_lock);
            assertEquals(Collections.singletonList("0|2|33*42|US|NfcA|04a1b2"),
                    Files.readAllLines(log.toPath()));
        } finally {
            server.destroy();
            server.waitFor();
            log.delete();
        }
        DBTest db = new DBTest(app).open();
        Cursor h = db.history_Notes();
        assertTrue(h.moveToFirst());
        assertEquals("Work 01", h.getString(1));
        assertEquals(MainActivity.totalTagBytes, h.getInt(2));
        h.close();
        Cursor items = db.his_detl_Notes(1);
        assertEquals(2, items.getCount());
        items.moveToLast();
        assertEquals("42", items.getString(1));
        items.close();
        assertEquals(0, count(db.fetchAllNotes()));
        db.close();
    }

    @Test
    public void workListEndingInTextItemWritesTextRecord() {
        row(71, "Text", "TEXT#|hello*", "hello");
        TagStub tag = new TagStub(ID, null, 137);
        tap(press(R.id.tagWriteBtn, WriteActivity.class), tag.tap());
        NdefRecord text = tag.message.getRecords()[0];
        assertArrayEquals(NdefRecord.RTD_TEXT, text.getType());
        assertEquals("\u0002ennfcq://*TEXT#|hello*", new String(text.getPayload(), StandardCharsets.UTF_8));
        toast(R.string.Toast_tagsucces);
    }

    @Test
    public void writeRefusesReadOnlySmallAndUnsupportedTags() {
        row(33, "Call", "T#|010*", "010");
        ActivityController<WriteActivity> write = press(R.id.tagWriteBtn, WriteActivity.class);
        TagStub readOnly = new TagStub(ID, held, 137);
        readOnly.writable = false;
        tap(write, readOnly.tap());
        toast(R.string.Toast_readonly);
        assertSame(held, readOnly.message);

        TagStub small = new TagStub(ID, null, 16);
        write.get().findViewById(R.id.checkBox1).performClick(); // a failed write locks nothing
        tap(write, small.tap());
        toast(R.string.Toast_Message);
        assertNull(small.message);
        assertTrue(small.writable);

        Tag nfcAOnly = new Tag(ID, new int[] {1}, new Bundle[] {new Bundle()}, 1, 0, small);
        tap(write, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcAOnly));
        toast(R.string.Toast_support);
    }

    @Test
    public void p2pBuildsMessageAndLeavingSavesHistory() {
        row(111, "Wi-Fi On/Off", "W#|1*", "Off");
        row(42, "URL", "URL#|http://a.example*", "http://a.example");
        ActivityController<P2PWriteActivity> p2p = press(R.id.p2pWriteBtn, P2PWriteActivity.class);
        NdefRecord[] records = p2p.get().ndefMessage.getRecords();
        assertEquals("nfcq://*W#|1*URL#|http://a.example*", uri(records[0]));
        assertEquals(FALLBACK, uri(records[1]));
        // the second phone runs what it receives
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        RunTagTest.scan(uri(records[0]));
        assertFalse(wifi.isWifiEnabled());

        p2p.pause().stop().destroy();
        DBTest db = new DBTest(app).open();
        assertEquals(1, count(db.history_Notes()));
        assertEquals(2, count(db.his_detl_Notes(1)));
        assertEquals(0, count(db.fetchAllNotes()));
        db.close();
    }

    static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    String screen(Activity a) {
        StringBuilder out = new StringBuilder();
        texts(a.findViewById(android.R.id.content), out);
        return out.toString();
    }

    @Test
    public void readShowsTagEvenAfterTagWithoutMessage() {
        ActivityController<RowActivity> read = press(R.id.readBtn, RowActivity.class);
        tap(read, new TagStub(ID2, null, 137).tap());
        assertTrue(screen(read.get()).contains("No valid NDEF Messages"));

        tap(read, new TagStub(ID, held, 137).tap());
        toast(R.string.Toast_readSucc);
        String shown = screen(read.get());
        for (String part : new String[] {"Tag Type\nNfcA", "NFC Forum Tag Type 2\nMaximum NDEF Size: 137 bytes\nCan make read-only\nWritable",
                "Currently Used: " + held.toByteArray().length + " bytes", "Record Type: WELL-KNOWN\nType: URI\n\u0003a.example",
                "android.nfc.tech.NfcA\nandroid.nfc.tech.Ndef", "Tag ID: 04a1b2\nATQA: 0x4400\nSAK: 0x0000"}) {
            assertTrue(part + " in\n" + shown, shown.contains(part));
        }
        assertFalse(shown.contains("No valid NDEF Messages"));
    }

    @Test
    public void cloneCopiesThenWritesAndNeedsMessage() {
        ActivityController<RowActivity> clone = press(R.id.cloneBtn, RowActivity.class);
        tap(clone, new TagStub(ID, held, 137).tap());
        toast(R.string.Toast_readSucc);
        TagStub target = TagStub.blank(ID2, 137);
        tap(clone, target.tap());
        assertEquals(held, target.message);
        toast(R.string.Toast_copySucc);

        ActivityController<RowActivity> locked = press(R.id.cloneBtn, RowActivity.class);
        tap(locked, new TagStub(ID, held, 137).tap());
        locked.get().findViewById(R.id.checkBox1).performClick();
        TagStub small = new TagStub(ID2, null, 8);
        tap(locked, small.tap());
        toast(R.string.Toast_Message); // too small: neither written nor locked
        assertTrue(small.writable);

        tap(press(R.id.cloneBtn, RowActivity.class), new TagStub(ID, null, 137).tap());
        toast(R.string.Toast_noValue);
    }

    @Test
    public void lockMakesTagReadOnlyOrSaysItCannot() {
        TagStub tag = new TagStub(ID, held, 137);
        tap(press(R.id.lockBtn, RowActivity.class), tag.tap());
        assertFalse(tag.writable);
        toast(R.string.Toast_lock);

        TagStub fixed = new TagStub(ID2, held, 137);
        fixed.canMakeReadOnly = false;
        tap(press(R.id.lockBtn, RowActivity.class), fixed.tap());
        assertTrue(fixed.writable);
        toast(R.string.Toast_readonly);
    }

    @Test
    public void resetLeavesOneEmptyRecordUnlessReadOnly() {
        TagStub tag = new TagStub(ID, held, 137);
        tap(press(R.id.resetBtn, RowActivity.class), tag.tap());
        NdefRecord[] records = tag.message.getRecords();
        assertEquals(1, records.length);
        assertEquals(NdefRecord.TNF_EMPTY, records[0].getTnf());
        toast(R.string.Toast_resetSucc);

        TagStub readOnly = new TagStub(ID2, held, 137);
        readOnly.writable = false;
        tap(press(R.id.resetBtn, RowActivity.class), readOnly.tap());
        assertSame(held, readOnly.message);
        toast(R.string.Toast_readonly);
    }
}
