/*
 * Screen checks start each activity through Host and fail if it is already finishing after start.
 * One test opens every screen, including the RowActivity modes, write screens and DialogActivity
 * panels keyed by list position. Another works the main screen's tabs, buttons, delayed
 * NFC-settings alert and back handling on the static sliding drawer. The last walks InfoActivity's
 * list items and checks that their boxes are saved to the "pref" preferences and that back returns
 * to the list and then finishes.
 */
package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.tag.db.DBTest;
import com.ralrovik.tag.dialog.AlramDialog;
import com.ralrovik.tag.dialog.DialogActivity;
import com.ralrovik.tag.dialog.SwitchDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Every screen opens in its first state; the main screen and Info. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The message carries the class name, so a screen that closes itself during start is named in
     * the failure.
     */
    private static Activity open(Class<? extends Activity> type, Intent intent) {
        Activity a = Host.start(type, intent).get();
        assertFalse(type.getSimpleName(), a.isFinishing());
        return a;
    }

    /**
     * The id must exist in the activity's layout, or findViewById returns null and this throws.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void everyScreenOpens() throws Exception {
        Host.sounds();
        MainActivity main = Host.main(0);
        open(NewTagActivity.class, new Intent());
        // The tab is switched before each RestTagActivity open, so it is started under tab 1 and
        // then tab 2. Under tab 1 its list has 4 entries.
        main.getTabHost().setCurrentTab(1);
        assertEquals(4, ((ListView) open(RestTagActivity.class, new Intent())
                .findViewById(R.id.restList)).getAdapter().getCount());
        main.getTabHost().setCurrentTab(2);
        open(RestTagActivity.class, new Intent());
        main.getTabHost().setCurrentTab(3);
        open(HistoryActivity.class, new Intent());
        open(InfoActivity.class, new Intent());
        // The mode name is passed as both key and value, the same way the main screen buttons send
        // it.
        for (String mode : new String[] {"Read", "Clone", "Lock", "Reset"}) {
            open(RowActivity.class, new Intent().putExtra(mode, mode));
        }
        Intent write = new Intent().putExtra("ndef", "nfcq://*W#|2*")
                .putExtra("tagListNumber", "111").putExtra("main", true);
        open(WriteActivity.class, write);
        // The adapter is enabled before P2PWriteActivity opens.
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
        open(P2PWriteActivity.class, write);
        // Pairs are {listposition, panel that must be visible}.
        int[][] panels = {{111, R.id.radioView}, {142, R.id.longView}, {112, R.id.dialogWifiView},
                {143, R.id.seckView}, {31, R.id.emailView}, {42, R.id.urlView}};
        for (int[] panel : panels) {
            Activity dialog = open(DialogActivity.class,
                    new Intent().putExtra("listposition", panel[0]));
            assertTrue("panel of " + panel[0], shown(dialog, panel[1]));
        }
        // A tag row is saved before SwitchDialog opens.
        DBTest db = new DBTest(main).open();
        db.work_tag_my("tb_mytag", 1, "Home", 10);
        db.close();
        open(SwitchDialog.class, new Intent());
        open(AlramDialog.class, new Intent());
    }

    @Test
    public void mainScreenButtonsTabsAndBack() {
        MainActivity main = Host.main(0);
        main.getTabHost().setCurrentTab(2);
        // Tab indexes start at 0, so tab 2 shows the tab_3 background.
        assertEquals(R.drawable.tab_3,
                shadowOf(main.getTabHost().getTabWidget().getBackground()).getCreatedFromResId());
        main.findViewById(R.id.button1).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.button2).performClick();
        assertEquals(InfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        int[] buttons = {R.id.readBtn, R.id.cloneBtn, R.id.lockBtn, R.id.resetBtn};
        String[] modes = {"Read", "Clone", "Lock", "Reset"};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent row = shadowOf(main).getNextStartedActivity();
            assertEquals(RowActivity.class.getName(), row.getComponent().getClassName());
            assertEquals(modes[i], row.getStringExtra(modes[i]));
        }
        // Advancing the looper by 1.1 s lets the delayed NFC-settings alert appear.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.Toast_nfcsetting),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // sliding is static, so it is reached through the class, not the instance.
        MainActivity.sliding.open();
        // The first back closes the open drawer. The second one, with the drawer closed, still
        // leaves the activity running.
        main.onBackPressed();
        assertFalse(MainActivity.sliding.isOpened());
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void infoPanelsSaveTheirBoxesAndBackClosesThem() {
        // NFC is reported present before InfoActivity opens.
        Host.nfcPresent();
        InfoActivity info = (InfoActivity) open(InfoActivity.class, new Intent());
        ListView list = info.findViewById(R.id.listView1);
        SharedPreferences pref = info.getSharedPreferences("pref", 0);

        // Item 0 shows layoutDate. Checking the box and pressing infoBtn saves "check" and returns
        // to the list.
        list.performItemClick(null, 0, 0);
        assertTrue(shown(info, R.id.layoutDate));
        ((CheckBox) info.findViewById(R.id.infoCheck)).setChecked(true);
        info.findViewById(R.id.infoBtn).performClick();
        assertTrue(pref.getBoolean("check", false));
        assertTrue(shown(info, R.id.listView1));

        // Item 1 shows the guide text, and item 2 shows the company view. Back closes each one.
        list.performItemClick(null, 1, 1);
        assertTrue(shown(info, R.id.howView));
        assertEquals(info.getString(R.string.guide_New),
                ((TextView) info.findViewById(R.id.textView1)).getText().toString());
        info.onBackPressed();
        list.performItemClick(null, 2, 2);
        assertTrue(shown(info, R.id.companyView));
        info.onBackPressed();

        list.performItemClick(null, 3, 3);
        // The work box starts checked. Unchecking it and pressing back saves false, and the
        // default of true in the read proves the value was written.
        assertTrue(((CheckBox) info.findViewById(R.id.infoWork)).isChecked());
        ((CheckBox) info.findViewById(R.id.infoWork)).setChecked(false);
        info.onBackPressed();
        assertFalse(pref.getBoolean("workCheckBox", true));
        assertTrue(shown(info, R.id.listView1));
        // Back with only the list showing finishes the activity.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }
}
