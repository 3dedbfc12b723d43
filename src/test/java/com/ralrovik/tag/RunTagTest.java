package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.provider.MediaStore;
import android.provider.Settings;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.nfc.NfcClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.TagStub;

/** Running a tag, and the switch tag: NfcClass as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class RunTagTest {
    /**
     * Gives RS#/NT# real files on disk, removed again after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These managers are the ones NfcClass changes, so reading them through the same application
     * sees its effects.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
    final AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
    final ContentResolver cr = app.getContentResolver();

    /** A tap of a tag holding uri: the phone starts NfcClass with the NDEF_DISCOVERED intent. */
    static NfcClass scan(String uri) {
        // setup() carries the activity through create, start and resume, so the whole payload has
        // run before scan returns. The activity is handed back so a test can read its window.
        return Robolectric.buildActivity(NfcClass.class, TagStub.ndefDiscovered(uri)).setup().get();
    }

    Intent next() {
        // Takes the next queued started intent off the shadow, or null when none is left. Intents
        // started later come out first.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTagOfTheAppRunsEveryActionItHolds() {
        wifi.setWifiEnabled(false);
        // With 0 meaning On, this turns Wi-Fi and Bluetooth on. It also sets RT# to 2 (vibrate)
        // and the music volume to 9, queues an SMS and opens a link.
        scan("nfcq://*W#|0*B#|0*RT#|2*MV#|9*S#|0101234567|See you at 7*URL#|http://example.com/*");
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // URL# was started last, so it is dequeued before the S# intent.
        Intent url = next();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://example.com/", url.getDataString());
        // the text goes to the messaging app for the user to send; the tag sends nothing itself
        Intent sms = next();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0101234567", sms.getDataString());
        assertEquals("See you at 7", sms.getStringExtra("sms_body"));
        // SmsManager never sent a text, so the only way out is the intent above.
        assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void payloadSplit() {
        // an empty nfcq:// opens the app
        scan("nfcq://");
        // An empty payload starts LodingActivity.
        assertEquals(LodingActivity.class.getName(), next().getComponent().getClassName());
        // items are split on '*', their fields on '|'; an item without '|' is skipped
        wifi.setWifiEnabled(true);
        // "W#" has no '|' and is skipped, so Wi-Fi keeps the state set above. RV#|2 still runs,
        // which shows a skipped item does not stop the rest.
        scan("nfcq://*W#*RV#|2*");
        assertTrue(wifi.isWifiEnabled());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Neither item starts an activity, so the queue is empty.
        assertNull(next());
        // an NDEF_DISCOVERED intent without messages only toasts
        Robolectric.buildActivity(NfcClass.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)).setup();
        assertEquals(app.getString(R.string.Toast_notTag), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchTagRunsItsHalvesInTurn() {
        // The leading ';' splits the payload into two halves. The first scan runs W#|0 and RV#|1,
        // the second runs W#|1 and RV#|5, and the third is back to the first.
        String tag = "nfcq://;*W#|0*RV#|1*;*W#|1*RV#|5*";
        scan(tag);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
        scan(tag);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        scan(tag);
        assertTrue(wifi.isWifiEnabled());
        // Three scans of the same tag leave a single switch row, not one row per scan.
        DBTest db = new DBTest(app).open();
        Cursor rows = db.switchAllNotes();
        assertEquals(1, rows.getCount());
        rows.close();
        db.close();
    }

    /** Runs code's values 0 (On), 1 (Off) and 2 (Toggle) and checks the state after each. */
    static void onOffToggle(String code, BooleanSupplier on) {
        // Each pair is {value written, expected on}. Traced: 1 gives off, 2 from off gives on, 0
        // while on stays on, 2 gives off, 0 gives on, and 1 gives off. Toggle is covered in both
        // directions, and On is applied when already on.
        int[][] steps = {{1, 0}, {2, 1}, {0, 1}, {2, 0}, {0, 1}, {1, 0}};
        for (int[] s : steps) {
            scan("nfcq://*" + code + "|" + s[0] + "*");
            // The message names the item, so a failure shows which step broke.
            assertEquals(code + "|" + s[0], s[1] == 1, on.getAsBoolean());
        }
    }

    int setting(String name) {
        // -1 for an unset name keeps "never written" apart from 0 and 1.
        return Settings.System.getInt(cr, name, -1);
    }

    @Test
    public void wifiFamily() {
        onOffToggle("W#", wifi::isWifiEnabled);
        // WC# open network, Wi-Fi on: added, enabled and saved at once
        wifi.setWifiEnabled(true);
        // Per the comment above, 0 is the on field, Home is the SSID and 0 means open.
        scan("nfcq://*WC#|0|Home|0*");
        // Configured SSIDs are stored in double quotes, so the lookup uses the quoted name.
        WifiConfiguration open = network("\"Home\"");
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // The first field of getLastEnabledNetwork() is the network id, so this ties the enable
        // call to the added network.
        assertEquals(open.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
        // WC# WPA, Wi-Fi off: turned on, the network is enabled once the 10 s wait is over
        wifi.setWifiEnabled(false);
        scan("nfcq://*WC#|0|Office|1|secret*");
        assertTrue(wifi.isWifiEnabled());
        WifiConfiguration wpa = network("\"Office\"");
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // Advancing the main looper by 10 s fires the delayed enable posted while Wi-Fi came up.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The enabled id is resolved back to its configuration to prove it is Office and not Home.
        assertEquals("\"Office\"", shadowOf(wifi).getWifiConfiguration(
                shadowOf(wifi).getLastEnabledNetwork().first).SSID);
        // WC#|1 turns Wi-Fi off
        scan("nfcq://*WC#|1|Office|0*");
        assertFalse(wifi.isWifiEnabled());
        // WH# on: after 10 s WifiApManager turns Wi-Fi off for the hotspot (SDK 35 has no
        // setWifiApEnabled, so the hotspot itself is the host's and stays off)
        wifi.setWifiEnabled(true);
        // After the hotspot items are parsed, Wi-Fi is still on until the delay runs out.
        scan("nfcq://*WH#|0|MyAp|1|password*");
        assertTrue(wifi.isWifiEnabled());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(wifi.isWifiEnabled());
    }

    WifiConfiguration network(String ssid) {
        // get() throws if no network has that SSID, which fails the test.
        return wifi.getConfiguredNetworks().stream().filter(c -> ssid.equals(c.SSID))
                .findFirst().get();
    }

    @Test
    public void bluetoothAirplaneAndScreen() {
        onOffToggle("B#", BluetoothAdapter.getDefaultAdapter()::isEnabled);
        // BD#|0 starts the system request for discoverability instead of switching anything
        // itself.
        scan("nfcq://*BD#|0*");
        Intent disc = next();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, disc.getAction());
        // A discoverable duration of 300 seconds is asked for.
        assertEquals(300, disc.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        // A#: the setting, and the system is told the new state
        onOffToggle("A#", () -> setting(Settings.System.AIRPLANE_MODE_ON) == 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast comes from the final onOffToggle step, value 1 (Off), so its state
        // extra is 0.
        Intent air = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, air.getAction());
        assertEquals(0, air.getIntExtra("state", -1));
        // AR# drives the auto-rotate setting with the same On/Off/Toggle values.
        onOffToggle("AR#", () -> setting(Settings.System.ACCELEROMETER_ROTATION) == 1);
        // BC#: manual brightness, the value on the system and the window, DummyActivity applies it
        NfcClass run = scan("nfcq://*BC#|102*");
        // Mode 0 is manual, so the stored value takes effect.
        assertEquals(0, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(102, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.4f, run.getWindow().getAttributes().screenBrightness, 0.001f);
        Intent dummy = next();
        assertEquals(DummyActivity.class.getName(), dummy.getComponent().getClassName());
        // DummyActivity is already finishing once set up.
        assertTrue(Robolectric.buildActivity(DummyActivity.class, dummy).setup().get().isFinishing());
        scan("nfcq://*BC#|0*");
        // A value of 0 is stored as 25.
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void soundFamily() throws Exception {
        // The ringer starts normal, so every step below has a known starting mode.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Pairs are {RT# value, expected mode}. 1 goes from normal to silent and back, 2 goes from
        // normal to vibrate and back, 3 gives vibrate and 0 gives normal.
        int[][] steps = {{1, AudioManager.RINGER_MODE_SILENT}, {1, AudioManager.RINGER_MODE_NORMAL},
                {2, AudioManager.RINGER_MODE_VIBRATE}, {2, AudioManager.RINGER_MODE_NORMAL},
                {3, AudioManager.RINGER_MODE_VIBRATE}, {0, AudioManager.RINGER_MODE_NORMAL}};
        for (int[] s : steps) {
            scan("nfcq://*RT#|" + s[0] + "*");
            assertEquals("RT#|" + s[0], s[1], audio.getRingerMode());
        }
        // Each volume code sets the index of its own stream: ring, notification, music and alarm.
        scan("nfcq://*RV#|3*NV#|4*MV#|11*AV#|5*");
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // RS#/NT#: the file goes into the media store as ringtone / notification sound and
        // becomes the default (the host's store is a modern one that refuses _data; a 2012 one
        // plays it here)
        OldMediaStore media = Robolectric.setupContentProvider(OldMediaStore.class, "media");
        String ring = tmp.newFile("bell.mp3").getPath();
        String note = tmp.newFile("ding.ogg").getPath();
        scan("nfcq://*RS#|" + ring + "*NT#|" + note + "*RS#|" + ring + "*");
        // Traced: RS# is inserted as id 1 and NT# as id 2. The second RS# deletes the row with the
        // same _data and is inserted as id 3, leaving [NT#, RS#].
        assertEquals(2, media.rows.size()); // the second RS# replaced the first one's row
        // The order follows the trace above: NT# is row 0 and the newer RS# is row 1.
        ContentValues nt = media.rows.get(0), rs = media.rows.get(1);
        assertEquals(ring, rs.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("bell", rs.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(rs.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(note, nt.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("ding", nt.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(nt.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        // The defaults point at the ids from the trace: 3 for the ringtone and 2 for the
        // notification sound.
        assertEquals("content://media/internal/audio/media/3",
                Settings.System.getString(cr, Settings.System.RINGTONE));
        assertEquals("content://media/internal/audio/media/2",
                Settings.System.getString(cr, Settings.System.NOTIFICATION_SOUND));
    }

    /** The media store of a 2012 phone: rows by file path (_data). */
    public static class OldMediaStore extends ContentProvider {
        /**
         * Rows are kept in insertion order. ids only grows, so deleting a row never reuses or
         * shifts a number.
         */
        final List<ContentValues> rows = new ArrayList<>();
        int ids;
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) {
            rows.add(v);
            // The pre-increment makes the first id 1.
            return ContentUris.withAppendedId(uri, ++ids);
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            int n = rows.size();
            // Matches on the first selection argument against _data and ignores the where text.
            // The count removed is the size difference.
            rows.removeIf(v -> args[0].equals(v.getAsString(MediaStore.MediaColumns.DATA)));
            return n - rows.size();
        }
        /**
         * This store answers no query, type or update.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void intentsFamily() {
        // A launchable package with a main/launcher activity is set up so that APP# finds it.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.other.app";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ComponentName launcher = new ComponentName(pkg.packageName, "com.other.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // A running process that lists the package gives Kill# something to kill.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
        proc.pkgList = new String[] {"com.other.app"};
        ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(proc));

        // The list holds eleven items that start activities, with APP# once for the installed
        // package and once for a missing one. Kill#| starts nothing.
        scan("nfcq://*S#|0101234567|it''s me*M#|a@b.example|Hi|Body*T#|0101234567"
                + "*CU#|geo:37.5,127.0*BOOK#|http://b.example/*VD#|content://media/external/video/media/5"
                + "*P#|/sdcard/a.jpg*MC#|/sdcard/a.mp3*FILE#|/sdcard/a.pdf"
                + "*APP#|com.other.app*APP#|com.missing.app*Kill#|*");
        List<Intent> started = new ArrayList<>();
        // Inserting each intent at index 0 undoes the last-first order, so the list follows the
        // payload.
        for (Intent i; (i = next()) != null; ) started.add(0, i); // the shadow gives the last first
        // the SMS text had its quotes doubled for the database; the messaging app gets single ones
        assertEquals("it's me", started.remove(0).getStringExtra("sms_body"));
        // The mail intent is wrapped, and the actual send intent is the EXTRA_INTENT of the outer
        // one.
        Intent mail = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/csv", mail.getType());
        assertEquals("a@b.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Intent.ACTION_DIAL, started.get(1).getAction());
        assertEquals("tel:0101234567", started.get(1).getDataString());
        view(started.get(2), "geo:37.5,127.0", null);
        view(started.get(3), "http://b.example/", null);
        // Media and files get a MIME family by item type. Plain links carry no type.
        view(started.get(4), "content://media/external/video/media/5", "video/*");
        view(started.get(5), "file:///sdcard/a.jpg", "image/*");
        view(started.get(6), "file:///sdcard/a.mp3", "audio/*");
        view(started.get(7), "file:///sdcard/a.pdf", "application/*");
        assertEquals(launcher, started.get(8).getComponent());
        // A package that is not installed goes to its store page.
        view(started.get(9), "market://details?id=com.missing.app", null);
        // After the SMS intent was removed, 10 of the 11 remain. Kill# added none.
        assertEquals(10, started.size());
        assertEquals(app.getString(R.string.Toast_kill), ShadowToast.getTextOfLatestToast());
        // The process list set above is what Kill# targeted.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
    }

    /**
     * type may be null, for items that start a plain link.
     */
    static void view(Intent i, String data, String type) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(data, i.getDataString());
        assertEquals(type, i.getType());
    }
}
