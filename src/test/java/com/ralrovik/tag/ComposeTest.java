/*
 * Exercises the path from NewTagActivity's nested lists through DialogActivity into the
 * tb_tmp_proc work table. walk taps every reachable row and collects the DialogActivity intents
 * keyed by their listposition code. The main test then replays each intent in a fresh dialog,
 * fills it through the action from its table, presses OK and compares the stored row. Bookmarks,
 * Media and the shadow package manager give the browser, media store and launcher known entries,
 * so the pickers list predictable rows. The second test covers the secured Wi-Fi checks and the
 * cancel button.
 */
package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralrovik.tag.Host.NOTI;
import static com.ralrovik.tag.Host.RING;
import static com.ralrovik.tag.ListJobsTest.db;
import static com.ralrovik.tag.ListJobsTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Browser;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.dialog.DialogActivity;
import com.ralrovik.tag.dialog.SwitchDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** NewTagActivity's lists -> DialogActivity -> one row in tb_tmp_proc per code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ComposeTest.Bookmarks.class)
public class ComposeTest {
    /** The phone's bookmarks: SDK 35's Browser.getAllBookmarks always answers an empty cursor. */
    @Implements(Browser.class)
    public static class Bookmarks {
        @Implementation
        public static Cursor getAllBookmarks(android.content.ContentResolver cr) {
            // Through @Config, this replaces the static Browser.getAllBookmarks for every test in
            // the class with a cursor holding a single url row.
            MatrixCursor c = new MatrixCursor(new String[] {"url"});
            c.addRow(new Object[] {"http://news.example/"});
            return c;
        }
    }

    /** The phone's media store: one song, one video, one photo. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            String kind = uri.getPathSegments().get(1);
            // With no projection requested, only _data and title are answered.
            if (cols == null) cols = new String[] {"_data", "title"};
            MatrixCursor c = new MatrixCursor(cols);
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                // Every requested column gets a value: _id is 1, _data a path, title "<kind> one",
                // and any other column an empty string; the cursor always holds one row.
                row[i] = cols[i].equals("_id") ? (Object) 1 : cols[i].equals("_data")
                        ? "/sdcard/" + kind + "/a1" : cols[i].equals("title") ? kind + " one" : "";
            }
            c.addRow(row);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * These are the listposition codes walk must reach, in tap order. Three-digit codes come from
     * top row 0 and are 1, then second-list row + 1, then third-list row + 1. Two-digit codes come
     * from the other top rows and are top row + 1, then second-list row + 1.
     */
    static List<Integer> REACHED = Arrays.asList(111, 112, 113, 121, 122, 131, 141, 142, 143, 144,
            145, 146, 151, 152, 161, 162, 21, 31, 32, 33, 34, 41, 42, 51, 52, 53, 54, 71);

    /** Taps every row of NewTagActivity's lists; returns the DialogActivity intents by code. */
    static Map<Integer, Intent> walk(NewTagActivity nt, List<String> toasts) {
        // LinkedHashMap keeps insertion order, so the key list can be compared with REACHED as a
        // sequence.
        Map<Integer, Intent> started = new LinkedHashMap<>();
        for (int c = 0; c < 8; c++) {
            ShadowToast.reset();
            tap(nt, R.id.tagList1, c);
            // A toast on tapping a top row is recorded by that row's index.
            if (ShadowToast.getTextOfLatestToast() != null) toasts.add("" + c);
            ListView l2 = nt.findViewById(R.id.tagList2);
            // Top row 5 is never descended into, so its second list is not tapped.
            for (int r = 0; c != 5 && r < l2.getCount(); r++) {
                tap(nt, R.id.tagList2, r);
                ListView l3 = nt.findViewById(R.id.tagList3);
                // Only top row 0 has a third level; e.g. second-list row 3 with third-list row 6
                // gives 100 + 40 + 7 = 147.
                for (int k = 0; c == 0 && k < l3.getCount(); k++) {
                    ShadowToast.reset();
                    tap(nt, R.id.tagList3, k);
                    collect(nt, started, toasts, 100 + (r + 1) * 10 + k + 1);
                }
                // Every other top row opens its dialog from the second list: top row 2 with
                // second-list row 0 gives 31.
                if (c != 0) collect(nt, started, toasts, (c + 1) * 10 + r + 1);
            }
        }
        return started;
    }

    static void collect(NewTagActivity nt, Map<Integer, Intent> started, List<String> toasts, int code) {
        Intent i = shadowOf(nt).getNextStartedActivity();
        // No started activity means the tap only toasted; that is recorded as "code:text".
        if (i == null) toasts.add(code + ":" + ShadowToast.getTextOfLatestToast());
        else if (i.getComponent().getClassName().equals(DialogActivity.class.getName())) {
            // A DialogActivity intent must carry its own code as listposition; any other activity
            // must be SwitchDialog and is not collected.
            assertEquals(code, i.getIntExtra("listposition", 0));
            started.put(code, i);
        } else assertEquals(SwitchDialog.class.getName(), i.getComponent().getClassName());
    }

    static void text(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    static int indexOf(AdapterView<?> l, String name) {
        // Returns the first row whose adapter item equals name and fails the test when there is
        // none.
        for (int i = 0; i < l.getCount(); i++) if (name.equals(l.getItemAtPosition(i))) return i;
        throw new AssertionError(name + " not listed");
    }

    /** Row i of the work list as proc_cd, proc_nm, decoded tag, bytes-match; null when absent. */
    static String row(int i) {
        // Opens and closes its own DBTest on every call, so each check reads what the dialogs have
        // committed.
        DBTest db = db();
        Cursor c = db.fetchAllNotes();
        String r = null;
        if (c.moveToPosition(i)) {
            // Column 7 holds the URL-encoded tag and column 9 its stored byte count; the count is
            // appended only when it differs from the encoded length, so a consistent row ends with
            // the decoded tag.
            String tag = c.getString(7);
            r = c.getString(0) + "," + c.getString(1) + "," + URLDecoder.decode(tag)
                    + (tag.getBytes().length == c.getInt(9) ? "" : ",bytes " + c.getInt(9));
        }
        c.close();
        db.close();
        return r;
    }

    static Object[] pick(int code, String tag, Consumer<DialogActivity> how) {
        // One table entry: the code, the expected decoded tag and the action that fills the
        // dialog.
        return new Object[] {code, tag, how};
    }

    /**
     * Dialog actions: radio taps a radio-list row, seek sets the seek bar, longPick taps a
     * long-list row by its text, and field fills the three email-style boxes.
     */
    static Consumer<DialogActivity> radio(int p) { return d -> tap(d, R.id.radioList, p); }
    static Consumer<DialogActivity> seek(int v) { return d -> ((SeekBar) d.findViewById(R.id.seekBar)).setProgress(v); }
    static Consumer<DialogActivity> longPick(String name) {
        return d -> { ListView l = d.findViewById(R.id.longList); tap(d, R.id.longList, indexOf(l, name)); };
    }
    static Consumer<DialogActivity> field(String to, String subject, String body) {
        return d -> { text(d, R.id.emailTo, to); text(d, R.id.emailSubject, subject); text(d, R.id.emailCompose, body); };
    }

    @Test
    public void everyCodeTheListsReachStoresItsTag() throws Exception {
        // Creates the sound folders and files that the ringtone, notification and file pickers
        // list.
        Host.sounds();
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName start = new ComponentName("com.example.game", "com.example.game.Start");
        // Registers an installed launcher activity labelled Game; the app picker lists it, and
        // code 21 stores its package name.
        pm.addActivityIfNotPresent(start).nonLocalizedLabel = "Game";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(start, launcher);

        // MainActivity has to exist before NewTagActivity is built; see Host.main.
        Host.main(0);
        NewTagActivity nt = Robolectric.buildActivity(NewTagActivity.class).setup().get();
        List<String> toasts = new ArrayList<>();
        Map<Integer, Intent> started = walk(nt, toasts);
        assertEquals(REACHED, new ArrayList<>(started.keySet()));
        // Code 147 only toasts instead of opening a dialog, and top row 5 toasts instead of
        // opening a second list.
        assertEquals(Arrays.asList("147:Not available yet.", "5"), toasts);

        // Rows follow REACHED order because row(i) reads the i-th stored work item and each pass
        // adds exactly one. Apostrophes typed into a field are stored doubled, as code 32 shows.
        Object[][] table = {
            pick(111, "W#|2*", radio(2)),
            pick(112, "WC#|1|home|0*", radio(1).andThen(d -> text(d, R.id.dialogWifiId, "home"))),
            pick(113, "WH#|0|ap|0*", d -> text(d, R.id.dialogWifiId, "ap")),
            pick(121, "B#|1*", radio(1)),
            pick(122, "BD#|0*", radio(0)),
            pick(131, "A#|1*", radio(1)),
            pick(141, "RT#|2*", radio(2)),
            pick(142, "RS#|" + RING + "nfcq_test.ogg*", longPick("nfcq_test.ogg")),
            pick(143, "RV#|3*", seek(3)),
            pick(144, "NT#|" + NOTI + "nfcq_test.ogg*", longPick("nfcq_test.ogg")),
            pick(145, "NV#|2*", seek(2)),
            pick(146, "MV#|4*", seek(4)),
            pick(151, "SA#|0905|1|" + RING + "nfcq_test.ogg|09 : 05*", radio(1).andThen(d -> {
                // For SA#, 09:05, ring type 1 and the ogg file from the spinner become time, type,
                // path and the display text "09 : 05".
                TimePicker t = d.findViewById(R.id.timePicker1);
                t.setCurrentHour(9);
                t.setCurrentMinute(5);
                Spinner s = d.findViewById(R.id.spinner1);
                s.setSelection(indexOf(s, "nfcq_test.ogg"));
            })),
            pick(152, "AV#|1*", seek(1)),
            pick(161, "BC#|51*", seek(51)),
            pick(162, "AR#|2*", radio(2)),
            pick(21, "APP#|com.example.game*", longPick("Game")),
            pick(31, "M#|a@b.example|Hi|Body*", field("a@b.example", "Hi", "Body")),
            pick(32, "S#|0101|it''s*", field("0101", "", "it's")),
            pick(33, "T#|0101*", field("0101", "", "")),
            pick(34, "CU#|geo:1,2*", field("geo:1,2", "", "")),
            pick(41, "BOOK#|http://news.example/*", longPick("http://news.example/")),
            pick(42, "URL#|http://www.x.example*", d -> text(d, R.id.urlEdit, "http://www.x.example")),
            pick(51, "P#|/sdcard/images/a1*", d -> shadowOf(d).receiveResult(
                    shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/1")))),
            pick(52, "MC#|/sdcard/audio/a1*", d -> tap(d, R.id.longList, 0)),
            pick(53, "VD#|/sdcard/video/a1*", d -> tap(d, R.id.longList, 0)),
            pick(54, "FILE#|/sdcard/nfcq_test.txt*", longPick("nfcq_test.txt")),
            pick(71, "TEXT#|hello*", field("hello", "", "")),
        };
        for (int i = 0; i < table.length; i++) {
            int code = (Integer) table[i][0];
            Intent intent = started.get(code);
            // Each collected intent is replayed into a fresh DialogActivity.
            DialogActivity d = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
            ((Consumer<DialogActivity>) table[i][2]).accept(d);
            // For code 51, receiving the picked image already completes the dialog, so OK is not
            // pressed.
            if (code != 51) d.findViewById(R.id.dialogOK).performClick();
            assertTrue(code + " closes", d.isFinishing());
            // The expected row is the code, the intent's work_title as proc_nm, then the decoded
            // tag; a byte-count mismatch would append to the row and fail the check.
            assertEquals(code + "," + intent.getStringExtra("work_title") + "," + table[i][1], row(i));
        }
    }

    @Test
    public void securedWifiNeedsBothFieldsAndCancelStoresNothing() {
        Host.main(0);
        // Code 112 is Wi-Fi Connect; this intent is reused for each dialog below.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("listposition", 112).putExtra("work_title", "Wi-Fi Connect");
        DialogActivity d = Robolectric.buildActivity(DialogActivity.class, i).setup().get();
        ((Spinner) d.findViewById(R.id.dialogWifiSpn)).setSelection(1);
        // Spinner selections reach their listener through the main looper, so the looper is
        // drained before typing; selection 1 makes a password required.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text(d, R.id.dialogWifiId, "home");
        d.findViewById(R.id.dialogOK).performClick();
        // With the password empty, OK shows a toast and stores nothing.
        assertEquals("Enter the network name and the password.", ShadowToast.getTextOfLatestToast());
        assertNull(row(0));
        text(d, R.id.dialogWifiPass, "pw");
        d.findViewById(R.id.dialogOK).performClick();
        // A secured entry stores flag 1 and then the password after the network name.
        assertEquals("112,Wi-Fi Connect,WC#|0|home|1|pw*", row(0));
        // a refused secured try does not keep an open network from being stored
        d = Robolectric.buildActivity(DialogActivity.class, i).setup().get();
        ((Spinner) d.findViewById(R.id.dialogWifiSpn)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This OK is refused again for missing fields; switching to the open network afterwards
        // must still store a row.
        d.findViewById(R.id.dialogOK).performClick();
        ((Spinner) d.findViewById(R.id.dialogWifiSpn)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text(d, R.id.dialogWifiId, "cafe");
        d.findViewById(R.id.dialogOK).performClick();
        // An open entry ends with flag 0 and has no password field.
        assertEquals("112,Wi-Fi Connect,WC#|0|cafe|0*", row(1));
        // putExtra changes the shared intent in place, so this dialog runs with code 111.
        d = Robolectric.buildActivity(DialogActivity.class, i.putExtra("listposition", 111)).setup().get();
        tap(d, R.id.radioList, 1);
        // The dialogFinsh button closes the dialog without writing a row.
        d.findViewById(R.id.dialogFinsh).performClick();
        assertTrue(d.isFinishing());
        assertNull(row(2));
    }
}
