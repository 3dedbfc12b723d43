/*
 * Drives the alarm feature end to end under Robolectric. A scanned tag URI with an SA# record
 * schedules a daily RTC_WAKEUP alarm and shows ongoing notification 1. Firing that alarm opens
 * AlramDialog, which rings through notification 3, while the Noti broadcast cancels the alarm and
 * a boot broadcast re-arms it. The "sh" preferences carry ringType, filePath and the trigger time
 * between these steps, so each test seeds or reads them directly. The last test pins NfcClass's
 * date helpers and how a tag's HHmm maps to the next trigger.
 */
package com.ralrovik.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ralrovik.tag.dialog.AlramDialog;
import com.ralrovik.tag.nfc.NfcClass;
import com.ralrovik.tag.receiver.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.TagStub;

/** The SA# alarm of a tag, its broadcasts (AlarmReceiver) and AlramDialog. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * One day in milliseconds; onlyAlarm requires every alarm the app sets to repeat at exactly
     * this interval.
     */
    static final long DAY = 86400000;
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
    final NotificationManager nm =
            (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    /**
     * The same preferences file and mode the app writes to, so the tests can seed values and read
     * the app's results.
     */
    final SharedPreferences sh = app.getSharedPreferences("sh", 0);

    /**
     * Delivers the URI as an NDEF_DISCOVERED intent to a fresh NfcClass run through its full
     * start-up, so its parsing and scheduling are done when this returns.
     */
    static void scan(String uri) {
        Robolectric.buildActivity(NfcClass.class, TagStub.ndefDiscovered(uri)).setup();
    }

    /**
     * Requires exactly one scheduled alarm that wakes the device on wall-clock time and repeats
     * daily, and returns it for further checks.
     */
    ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(DAY, a.interval);
        return a;
    }

    /** The local time now, whole minutes (as the app reads it), moved by the given minutes. */
    static Calendar minuteFromNow(int minutes) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are zeroed to match the minute-granular trigger the app derives
        // from an HHmm string; e.g. 10:17:42.310 with minutes 30 gives 10:47:00.000.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    @Test
    public void anAlarmTagRingsDailyUntilStopped() {
        // Thirty minutes ahead keeps the alarm on today's date; the record fields are HHmm, ring
        // type, sound path and message.
        String hhmm = new SimpleDateFormat("HHmm").format(minuteFromNow(30).getTime());
        scan("nfcq://*SA#|" + hhmm + "|2|/sdcard/bell.mp3|wake up*");
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals("2", sh.getString("ringType", null));
        assertEquals("/sdcard/bell.mp3", sh.getString("filePath", null));
        // The trigger time is persisted under "alarm" so that a boot can re-arm it, as
        // bootReArmsOnlyAnAlarmStillAhead checks.
        assertEquals(alarm.triggerAtTime, sh.getLong("alarm", 0));
        Notification ongoing = shadowOf(nm).getNotification(1);
        // Notification 1 carries exactly FLAG_NO_CLEAR and a custom layout; its button sends the
        // Noti broadcast used further down.
        assertEquals(Notification.FLAG_NO_CLEAR, ongoing.flags);
        assertEquals(R.layout.noti, ongoing.contentView.getLayoutId());

        // the alarm goes off: the "Alarm" broadcast opens AlramDialog
        shadowOf(alarms).fireAlarm(alarm);
        // Broadcast delivery is posted to the main looper, so the looper must be drained before
        // the started activity can be seen.
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AlramDialog.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AlramDialog.class, open).setup();
        // Ring type 2 gives both sound and vibration; the stored path becomes a file URI, and
        // FLAG_INSISTENT repeats the sound until the notification is cancelled.
        Notification ring = shadowOf(nm).getNotification(3);
        assertEquals(Uri.parse("file:///sdcard/bell.mp3"), ring.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, ring.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT, ring.flags);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A wake lock is held while the dialog shows; the positive button must release it and
        // cancel notification 3.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(3));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // the ongoing notification's button sends "Noti": alarm and notification 1 go away
        PendingIntent stop = PendingIntent.getBroadcast(app, 0,
                new Intent(app, AlarmReceiver.class).setAction("Noti"), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(stop);
        try {
            stop.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        // After Noti, both the repeating alarm and ongoing notification 1 are gone, and the
        // alarm-selection toast is shown.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(1));
        assertEquals(app.getString(R.string.Toast_alarmSelect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringTypeGivesSoundAndOrVibration() {
        sh.edit().putString("filePath", "/sdcard/a.mp3").commit();
        // Parallel arrays: ringType 0 means sound only, 1 vibration only and 2 both, while an
        // unknown value such as 9 gives neither.
        String[] types = {"0", "1", "2", "9"};
        String[] sounds = {"file:///sdcard/a.mp3", null, "file:///sdcard/a.mp3", null};
        int[] vibrate = {0, Notification.DEFAULT_VIBRATE, Notification.DEFAULT_VIBRATE, 0};
        for (int i = 0; i < types.length; i++) {
            sh.edit().putString("ringType", types[i]).commit();
            // Each pass builds a new AlramDialog that reads ringType from the preferences and
            // posts notification 3 again, which replaces the previous one.
            Robolectric.buildActivity(AlramDialog.class).setup();
            Notification n = shadowOf(nm).getNotification(3);
            assertEquals(types[i], sounds[i], n.sound == null ? null : n.sound.toString());
            assertEquals(types[i], vibrate[i], n.defaults & Notification.DEFAULT_VIBRATE);
        }
    }

    @Test
    public void bootReArmsOnlyAnAlarmStillAhead() {
        // One hour from now is the future case; the same moment two days earlier is a stored alarm
        // that has already passed.
        long ahead = System.currentTimeMillis() + 3600000;
        sh.edit().putLong("alarm", ahead - 2 * DAY).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // A stored time in the past leaves nothing scheduled and no ongoing notification after
        // boot.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(1));

        sh.edit().putLong("alarm", ahead).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // A stored time in the future is re-armed at exactly that time with daily repeat, and the
        // ongoing notification comes back.
        assertEquals(ahead, onlyAlarm().triggerAtTime);
        assertEquals(Notification.FLAG_NO_CLEAR, shadowOf(nm).getNotification(1).flags);
    }

    @Test
    public void alarmTimeArithmetic() throws Exception {
        // diffOfDate takes two yyyyMMddHHmm strings and returns the minutes from the first to the
        // second: 23:50 to 00:10 across a year end is 20, and an earlier second time gives a
        // negative number.
        assertEquals(20, NfcClass.diffOfDate("201212312350", "201301010010"));
        assertEquals(-90, NfcClass.diffOfDate("201206011200", "201206011030"));
        // add moves a yyyyMMdd date by whole days, rolling over year ends and through 2012's leap
        // day.
        assertEquals("20130101", NfcClass.add("20121231", 1));
        assertEquals("20120229", NfcClass.add("20120228", 1));
        assertEquals("20120301", NfcClass.add("20120229", 1));
        try {
            NfcClass.diffOfDate("noon", "201206011030");
            fail();
        } catch (Exception e) {
            assertEquals("날짜 계산 오류", e.getMessage()); // "date calculation error"
        }
        // the tag's HHmm rings today when it is still ahead, else (also when it is this very
        // minute) tomorrow; the toast tells hours : minutes until then
        int[] offsets = {90, 0, -60};
        String[] waits = {"1 : 30", "24 : 0", "23 : 0"};
        for (int i = 0; i < offsets.length; i++) {
            // The trigger is computed from the wall clock at scan time, so a minute that turns
            // during the scan would shift the expected value by one minute; the check two lines
            // down retries such a case.
            Calendar before = minuteFromNow(0);
            Calendar at = minuteFromNow(offsets[i]);
            scan("nfcq://*SA#|" + new SimpleDateFormat("HHmm").format(at.getTime()) + "|1|x|y*");
            if (!minuteFromNow(0).equals(before)) { i--; continue; } // the minute turned: again
            // Offset 0 counts as not ahead and moves to tomorrow like -60 does, so it waits 24 : 0
            // and -60 waits 23 : 0, while +90 stays today and waits 1 : 30.
            if (offsets[i] <= 0) at.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(new Date(at.getTimeInMillis()), new Date(onlyAlarm().triggerAtTime));
            assertEquals(app.getString(R.string.Toast_alarmSelect1) + " " + waits[i] + " "
                    + app.getString(R.string.Toast_alarmSelect2), ShadowToast.getTextOfLatestToast());
        }
    }
}
