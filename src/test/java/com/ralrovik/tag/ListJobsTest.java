/*
 * Checks the work-list drawer, saved My Tags, preset modes, history and switch tags against the
 * DBTest tables behind them. Tests seed tables through items, drive the activities by tapping rows
 * and row buttons, and read results both from freshly drawn views (rows, text) and from cursors
 * (dump). Host.main must run before any tab activity is built. consent sets the preference flag
 * that decides whether a tapped entry shows its details or a dialog offering InfoActivity.
 */
package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.dialog.DialogActivity;
import com.ralrovik.tag.dialog.SwitchDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 7, 8, 9, 10 and 17: the work list, My Tags, modes, history and switch tags. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    static DBTest db() {
        // Every call opens a new DBTest on the application context, and the caller must close it.
        DBTest d = new DBTest(RuntimeEnvironment.getApplication());
        d.open();
        return d;
    }

    /** Items as DialogActivity stores them: "code;name;tag;option", tag and option URL-encoded. */
    static int items(String table, int no, String... items) {
        DBTest d = db();
        int total = 0;
        for (String it : items) {
            // Splits on ';', so no field may contain a semicolon; exactly four fields are read:
            // code, name, tag and option.
            String[] f = it.split(";");
            // Tag and option are URL-encoded, and the byte count is the encoded tag's length:
            // W#|2* becomes W%23%7C2* with 9 bytes.
            String tag = URLEncoder.encode(f[2]), opt = URLEncoder.encode(f[3]);
            int n = tag.getBytes().length;
            total += n;
            // The work table takes the code as a number and ignores no; the My Tag and history
            // tables take the parent number and the code as a string.
            if (table.equals("tb_tmp_proc")) d.work_tag_tmp(table, Integer.parseInt(f[0]), f[1], 0, "", "", "", "", tag, n, opt);
            else if (table.equals("tb_mytag_detl")) d.work_tag_my_detl(table, no, f[0], f[1], 0, "", "", "", "", tag, n, opt);
            else d.work_tag_his_detl(table, no, f[0], f[1], 0, "", "", "", "", tag, n, opt);
        }
        // My Tag and history parents are named "Tag n" and "Work 0n" and carry the summed bytes;
        // work-table items get no parent row.
        if (table.equals("tb_mytag_detl")) d.work_tag_my("tb_mytag", no, "Tag " + no, total);
        if (table.equals("tb_history_detl")) d.work_tag_his("tb_history", no, "Work 0" + no, total);
        d.close();
        return total;
    }

    /**
     * Three items in items' format; their encoded tags take 9, 12 and 9 bytes.
     */
    static final String WIFI = "111;Wi-Fi On/Off;W#|2*;Toggle", CALL = "33;Call;T#|0101*;0101",
            BT = "121;Bluetooth On/Off;B#|1*;Off";

    /** Cursor rows as "c0,c1;..." over the given columns. */
    static String dump(Cursor c, int... cols) {
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            // Fields of one row are joined by commas and each row ends with ';', so an empty
            // cursor gives an empty string; the cursor is always closed afterwards.
            for (int i : cols) b.append(c.getString(i)).append(i == cols[cols.length - 1] ? ";" : ",");
        }
        c.close();
        return b.toString();
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** The texts of a list's rows, as its adapter draws them. */
    static String rows(ListView l, int id) {
        List<String> r = new ArrayList<>();
        // Each row view is built fresh from the adapter, so every row is read even if it is not
        // laid out on screen.
        for (int i = 0; i < l.getAdapter().getCount(); i++) r.add(text(l.getAdapter().getView(i, null, l), id));
        return String.join(";", r);
    }

    static void rowButton(ListView l, int row, int id) {
        // The click goes to a button on a freshly built row view, so it acts through the listeners
        // the adapter sets on that view.
        l.getAdapter().getView(row, null, l).findViewById(id).performClick();
    }

    /**
     * Fires an item click with no view, using the position as the id.
     */
    static void tap(Activity a, int list, int pos) { ((ListView) a.findViewById(list)).performItemClick(null, pos, pos); }

    static void touch(Activity a, int id) {
        // Dispatches only an ACTION_DOWN with no matching UP, so it reaches only handlers that act
        // on the touch down.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void consent(boolean on) {
        // Writes the "check" flag in the "pref" file; true shows the detail lists, false shows the
        // InfoActivity prompt instead, as the tests below check.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putBoolean("check", on).commit();
    }

    /** Runs the DialogActivity the intent starts with the name typed in. */
    static void nameIt(Intent i, String name) {
        // The name is typed into the emailTo box, which the naming dialog uses.
        DialogActivity d = Robolectric.buildActivity(DialogActivity.class, i).setup().get();
        ((EditText) d.findViewById(R.id.emailTo)).setText(name);
        d.findViewById(R.id.dialogOK).performClick();
    }

    static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    @Test
    public void drawerListsMovesDeletesAndAdds() {
        MainActivity main = Host.main(0);
        NewTagActivity nt = Robolectric.buildActivity(NewTagActivity.class).setup().get();
        // The work list is seeded only after NewTagActivity is built and tapped, so the drawer
        // must show rows inserted later.
        tap(nt, R.id.tagList1, 0);
        items("tb_tmp_proc", 0, WIFI, CALL, BT);
        MainActivity.sliding.open();
        ListView l = main.findViewById(R.id.work_list);
        // Drawer rows read "name : option", and the footer sums the encoded bytes: 9 + 12 + 9 =
        // 30.
        assertEquals("Wi-Fi On/Off : Toggle;Call : 0101;Bluetooth On/Off : Off", rows(l, R.id.work_tag_text));
        assertEquals("Bytes : 30", text(main.getWindow().getDecorView(), R.id.slidingText));
        // Moves at the ends do nothing, so up on row 0 and down on row 2 keep W, C, B; row 1 up
        // then gives C, W, B, and row 1 down gives C, B, W.
        rowButton(l, 0, R.id.up);
        rowButton(l, 2, R.id.down);
        rowButton(l, 1, R.id.up);
        rowButton(l, 1, R.id.down);
        assertEquals("Call : 0101;Bluetooth On/Off : Off;Wi-Fi On/Off : Toggle", rows(l, R.id.work_tag_text));
        rowButton(l, 0, R.id.work_delete);
        assertEquals("Bluetooth On/Off : Off;Wi-Fi On/Off : Toggle", rows(l, R.id.work_tag_text));
        // Deleting Call's 12 bytes leaves 18.
        assertEquals("Bytes : 18", text(main.getWindow().getDecorView(), R.id.slidingText));
        main.getTabHost().setCurrentTab(2);
        // work_add pressed on another tab returns to tab 0 with the first list visible.
        main.findViewById(R.id.work_add).performClick();
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertEquals(View.VISIBLE, nt.findViewById(R.id.tagList1).getVisibility());
    }

    @Test
    public void workListSavedAsMyTag() {
        MainActivity main = Host.main(0);
        int bytes = items("tb_tmp_proc", 0, WIFI, CALL);
        MainActivity.sliding.open();
        main.findViewById(R.id.myTagBtn).performClick();
        nameIt(next(main), "Office");
        DBTest d = db();
        // The new My Tag gets number 1 and the work list's byte total, its items keep code and
        // encoded tag, and the work table is emptied.
        assertEquals("1,Office," + bytes + ";", dump(d.mytag_Notes(), 0, 1, 2));
        assertEquals("111,W%23%7C2*;33,T%23%7C0101*;", dump(d.mytag_detl_Notes(1), 1, 8));
        assertEquals("", dump(d.fetchAllNotes(), 0));
        d.close();
    }

    @Test
    public void modesShowWriteShareAndSave() {
        consent(true);
        Host.main(1);
        RestTagActivity rest = Robolectric.buildActivity(RestTagActivity.class).setup().get();
        ListView modes = rest.findViewById(R.id.restList);
        // Tab 1 lists four preset modes; with consent on, tapping one shows its description and
        // its settings.
        assertEquals("Etiquette Mode;Business Mode;School Mode;Optimization Mode", rows(modes, R.id.eName));
        tap(rest, R.id.restList, 0);
        assertEquals("Sets the sound to vibrate and dims the screen.", text(rest.getWindow().getDecorView(), R.id.modetext_detl));
        assertEquals("Sound Type : Vibrate;Brightness : 20%", rows(rest.findViewById(R.id.restList_detl), R.id.eName));
        touch(rest, R.id.myTag_tagWriteBtn);
        WriteActivity w = Robolectric.buildActivity(WriteActivity.class, next(rest)).setup().get();
        assertEquals("\0nfcq://*RT#|3*BC#|51*", new String(w.ndefRecord1.getPayload()));
        touch(rest, R.id.myTag_myTagBtn);
        nameIt(next(rest), "Quiet");
        DBTest d = db();
        assertEquals("1,Quiet,12;", dump(d.mytag_Notes(), 0, 1, 2));
        assertEquals("141,RT//|2*;161,B//|50*;", dump(d.mytag_detl_Notes(1), 1, 8));
        d.close();
        tap(rest, R.id.restList, 3);
        // Mode 3 has no My Tag button.
        assertEquals(View.GONE, rest.findViewById(R.id.myTag_myTagBtn).getVisibility());
        touch(rest, R.id.myTag_p2pWriteBtn);
        Intent p = next(rest);
        assertEquals(3, p.getIntExtra("restint", 0));
        // After the pause, resume and pause cycle, the static uri holds the shared message, and
        // one history entry, Work 01, records it.
        Robolectric.buildActivity(P2PWriteActivity.class, p).setup().pause().resume().pause();
        assertEquals("nfcq://*Kill#|*", P2PWriteActivity.uri);
        d = db();
        assertEquals("Work 01;", dump(d.history_Notes(), 1));
        // The history item is stored with code 0 and the name Kill.
        assertEquals("0,Kill;", dump(d.his_detl_Notes(1), 1, 2));
        d.close();
    }

    @Test
    public void detailsWithoutConsentOfferInfo() {
        consent(false);
        Host.main(1);
        RestTagActivity rest = Robolectric.buildActivity(RestTagActivity.class).setup().get();
        tap(rest, R.id.restList, 0);
        // Without consent, tapping a mode hides the details, and confirming the dialog opens
        // InfoActivity; history behaves the same way below.
        assertEquals(View.GONE, rest.findViewById(R.id.restList_detl).getVisibility());
        yes();
        assertEquals(InfoActivity.class.getName(), next(rest).getComponent().getClassName());
        items("tb_history_detl", 1, WIFI);
        Host.main(3);
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        tap(his, R.id.restList, 0);
        yes();
        assertEquals(InfoActivity.class.getName(), next(his).getComponent().getClassName());
    }

    @Test
    public void myTagsOpenEditWriteShareAndMoveBack() {
        consent(true);
        // home is My Tag 1's byte total, 30; tags 2 and 3 fill the list, and tag 3 is the one
        // deleted.
        int home = items("tb_mytag_detl", 1, WIFI, CALL, BT);
        items("tb_mytag_detl", 2, BT);
        items("tb_mytag_detl", 3, CALL);
        Host.main(2);
        RestTagActivity rest = Robolectric.buildActivity(RestTagActivity.class).setup().get();
        ListView tags = rest.findViewById(R.id.restList);
        assertEquals("Tag 1;Tag 2;Tag 3", rows(tags, R.id.mytag_name));
        // The close button deletes that My Tag from the list.
        rowButton(tags, 2, R.id.myTag_close);
        assertEquals("Tag 1;Tag 2", rows(tags, R.id.mytag_name));
        tap(rest, R.id.restList, 0);
        // the tapped tag's own date and bytes, not those of the row drawn last
        assertTrue(text(rest.getWindow().getDecorView(), R.id.resTagtxt_by).endsWith("\nBytes " + home));
        ListView detl = rest.findViewById(R.id.restList_detl);
        rowButton(detl, 1, R.id.up);
        rowButton(detl, 1, R.id.down);
        // Detail rows read "name option" without a colon; row 1 up then row 1 down turns W, C, B
        // into C, W, B and then C, B, W.
        assertEquals("Call 0101;Bluetooth On/Off Off;Wi-Fi On/Off Toggle", rows(detl, R.id.work_tag_text));
        rowButton(detl, 1, R.id.work_delete);
        assertEquals("Call 0101;Wi-Fi On/Off Toggle", rows(detl, R.id.work_tag_text));
        rest.findViewById(R.id.myTag_tagWriteBtn).performClick();
        Intent w = next(rest);
        assertEquals(WriteActivity.class.getName(), w.getComponent().getClassName());
        assertEquals("nfcq://*T%23%7C0101*W%23%7C2*", w.getStringExtra("ndef"));
        assertEquals("[2, 1, 2, 111]", "[" + w.getIntExtra("tagItem", 0) + ", " + w.getIntExtra("RestMode", 0) + ", "
                + w.getIntExtra("singleTagNumber", 0) + ", " + w.getStringExtra("tagListNumber") + "]");
        rest.findViewById(R.id.myTag_p2pWriteBtn).performClick();
        Intent p = next(rest);
        assertEquals(P2PWriteActivity.class.getName(), p.getComponent().getClassName());
        Robolectric.buildActivity(P2PWriteActivity.class, p).setup().pause();
        // P2P sharing gets the same tags decoded.
        assertEquals("nfcq://*T#|0101*W#|2*", P2PWriteActivity.uri);
        // Tapping a detail row and confirming loads the items into the work list, removes the My
        // Tag and records a history entry.
        tap(rest, R.id.restList_detl, 0);
        yes();
        DBTest d = db();
        assertEquals("33;111;", dump(d.fetchAllNotes(), 0));
        assertEquals("2,Tag 2;", dump(d.mytag_Notes(), 0, 1));
        assertEquals("Work 01;", dump(d.history_Notes(), 1));
        assertEquals("33;111;", dump(d.his_detl_Notes(1), 1));
        d.close();
    }

    @Test
    public void historyOpensSavesWritesSharesAndMovesBack() {
        consent(true);
        items("tb_history_detl", 1, WIFI);
        int two = items("tb_history_detl", 2, CALL, BT);
        Host.main(3);
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView hist = his.findViewById(R.id.restList);
        assertEquals("Work 01;Work 02", rows(hist, R.id.mytag_name));
        tap(his, R.id.restList, 0);
        // Back from history 1's details returns to the list.
        his.onBackPressed();
        // history 1 deleted: row 0 is now history 2, and opening it shows only its own items
        rowButton(hist, 0, R.id.myTag_close);
        tap(his, R.id.restList, 0);
        assertEquals("Call 0101;Bluetooth On/Off Off", rows(his.findViewById(R.id.restList_detl), R.id.work_tag_text));
        touch(his, R.id.myTag_tagWriteBtn);
        Intent w = next(his);
        assertEquals("nfcq://*T%23%7C0101*B%23%7C1*", w.getStringExtra("ndef"));
        // History writes carry tagItem 3 and RestMode 2, while the My Tag write above carried 2
        // and 1.
        assertEquals("3,2,2,121", w.getIntExtra("tagItem", 0) + "," + w.getIntExtra("RestMode", 0) + ","
                + w.getIntExtra("singleTagNumber", 0) + "," + w.getStringExtra("tagListNumber"));
        touch(his, R.id.myTag_p2pWriteBtn);
        Intent p = next(his);
        // The share intent carries the same encoded message as the write intent.
        assertEquals(w.getStringExtra("ndef"), p.getStringExtra("ndef"));
        assertEquals(2, p.getIntExtra("RestMode", 0));
        touch(his, R.id.myTag_myTagBtn);
        nameIt(next(his), "Again");
        DBTest d = db();
        // Saving history 2 as a My Tag keeps its byte total, 12 + 9 = 21.
        assertEquals("1,Again," + two + ";", dump(d.mytag_Notes(), 0, 1, 2));
        assertEquals("33;121;", dump(d.mytag_detl_Notes(1), 1));
        d.close();
        // Tapping detail row 1 and confirming loads these items into the work list and removes the
        // history entry.
        tap(his, R.id.restList_detl, 1);
        yes();
        d = db();
        assertEquals("33;121;", dump(d.fetchAllNotes(), 0));
        assertEquals("", dump(d.history_Notes(), 0));
        d.close();
    }

    @Test
    public void historyItemDeleteKeepsTheRestAndTheirBytes() {
        consent(true);
        items("tb_history_detl", 1, WIFI, CALL);
        Host.main(3);
        HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        tap(his, R.id.restList, 0);
        ListView detl = his.findViewById(R.id.restList_detl);
        // Down on row 0 swaps Wi-Fi and Call.
        rowButton(detl, 0, R.id.down);
        assertEquals("Call 0101;Wi-Fi On/Off Toggle", rows(detl, R.id.work_tag_text));
        rowButton(detl, 1, R.id.work_delete);
        DBTest d = db();
        // Deleting Wi-Fi lowers the history total from 21 to 12.
        assertEquals("1,Work 01,12;", dump(d.history_Notes(), 0, 1, 2));
        assertEquals("33,T%23%7C0101*;", dump(d.his_detl_Notes(1), 1, 8));
        d.close();
        rowButton(detl, 0, R.id.work_delete);
        d = db();
        // Deleting the last item removes the history entry itself.
        assertEquals("", dump(d.history_Notes(), 0));
        d.close();
    }

    @Test
    public void switchTagJoinsTwoMyTags() {
        items("tb_mytag_detl", 1, CALL);
        items("tb_mytag_detl", 2, WIFI, CALL);
        items("tb_mytag_detl", 3, BT);
        Host.main(2);
        RestTagActivity rest = Robolectric.buildActivity(RestTagActivity.class).setup().get();
        rowButton(rest.findViewById(R.id.restList), 0, R.id.myTag_close); // "Tag 1" deleted
        Host.main(0);
        ActivityController<NewTagActivity> c = Robolectric.buildActivity(NewTagActivity.class).setup();
        NewTagActivity nt = c.get();
        // Top row 7 is the switch-tag screen; its two rows pick the first and the second My Tag.
        tap(nt, R.id.tagList1, 7);
        nt.findViewById(R.id.newTag_tagWriteBtn).performClick();
        assertEquals("Choose both the first and the second tag first.", ShadowToast.getTextOfLatestToast());
        for (int row = 1; row >= 0; row--) { // the second tag first; the first one is OK untapped
            tap(nt, R.id.tagList2, row);
            Intent pick = next(nt);
            // NewTagActivity is paused while SwitchDialog is in front and resumed after it, and
            // the list read later reflects both choices.
            c.pause();
            SwitchDialog s = Robolectric.buildActivity(SwitchDialog.class, pick).setup().get();
            // Only the second pick taps a row, switchList row 1; the first pick accepts the
            // dialog's initial choice, which turns out to be Tag 2.
            if (row == 1) tap(s, R.id.switchList, row);
            s.findViewById(R.id.switchdialogOK).performClick();
            c.resume();
        }
        assertEquals("Tag 2;Tag 3", rows(nt.findViewById(R.id.tagList2), R.id.eName));
        nt.findViewById(R.id.newTag_tagWriteBtn).performClick();
        c.pause(); // WriteActivity comes to the front
        Intent w = next(nt);
        assertEquals(WriteActivity.class.getName(), w.getComponent().getClassName());
        assertEquals("nfcq://;*W%23%7C2*T%23%7C0101*;*B%23%7C1*", w.getStringExtra("switchTag"));
    }

    @Test
    public void newMyTagTakesTheNumberAfterTheHighestAndOpensByIt() {
        consent(true);
        items("tb_mytag_detl", 1, WIFI);
        items("tb_mytag_detl", 2, BT);
        Host.main(2);
        RestTagActivity rest = Robolectric.buildActivity(RestTagActivity.class).setup().get();
        // Deletes Tag 1, leaving only number 2.
        rowButton(rest.findViewById(R.id.restList), 0, R.id.myTag_close);
        items("tb_tmp_proc", 0, CALL);
        MainActivity main = Host.main(2);
        main.findViewById(R.id.myTagBtn).performClick();
        // The new My Tag gets number 3, one past the highest number, not one past the row count.
        nameIt(next(main), "Phone");
        rest = Robolectric.buildActivity(RestTagActivity.class).setup().get();
        assertEquals("Tag 2;Phone", rows(rest.findViewById(R.id.restList), R.id.mytag_name));
        tap(rest, R.id.restList, 1);
        // Opening the second row loads by its number, 3, and shows only its own item.
        assertEquals("Call 0101", rows(rest.findViewById(R.id.restList_detl), R.id.work_tag_text));
        DBTest d = db();
        assertEquals("2;3;", dump(d.mytag_Notes(), 0));
        d.close();
    }
}
