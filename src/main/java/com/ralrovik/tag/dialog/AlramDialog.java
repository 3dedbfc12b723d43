/*
 * Shows the alarm screen. It posts a notification that cannot be cleared and keeps repeating its
 * alert, with sound and vibration taken from the stored ring settings. It also shows a dialog that
 * cannot be cancelled and holds a wake lock that turns the screen on. Pressing the dialog's only
 * button cancels the notification, releases the lock and closes the activity.
 */
package com.ralrovik.tag.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import com.ralrovik.tag.R;
import com.ralrovik.tag.log.DebugLog;

public class AlramDialog extends Activity {
	DebugLog log = new DebugLog();
	NotificationManager nm;
	SharedPreferences sh;
	PowerManager.WakeLock wl;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Lets the window appear over the lock screen, so the dialog is visible while the device
		// is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.alarmdialog);

		sh = getSharedPreferences("sh", MODE_PRIVATE);
		CharSequence text = "NFC Smart Q";
		Notification noti = new Notification(R.drawable.ic_launcher, null,
				System.currentTimeMillis());
		noti.setLatestEventInfo(this,text, null, null);
		// ringType "0" plays the file at filePath, "1" only vibrates and "2" does both; any other
		// value, including the missing-key default "", sets neither sound nor vibration.
		if ("0".equals(sh.getString("ringType", ""))) {
			noti.sound = Uri.parse("file://"+ sh.getString("filePath", ""));
		
		} else if ("1".equals(sh.getString("ringType", ""))) {

			noti.defaults |= Notification.DEFAULT_VIBRATE;

		} else if ("2".equals(sh.getString("ringType", ""))) {
			noti.sound = Uri.parse("file://"+ sh.getString("filePath", ""));
			noti.defaults |= Notification.DEFAULT_VIBRATE;;
		}
		noti.flags = Notification.FLAG_NO_CLEAR;
		
		// |= keeps FLAG_NO_CLEAR, so the notification can't be cleared away before OK
		noti.flags |= Notification.FLAG_INSISTENT;
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 3 is the id the OK handler cancels; FLAG_INSISTENT keeps the alert repeating until
		// then.
		nm.notify(3, noti);

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(AlramDialog.this);
		alt_bld.setMessage(R.string.alramDialog).setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								nm.cancel(3);
								// the screen may sleep again once the alarm is confirmed
								wl.release();
								dialog.cancel();
								finish();
							}
						});
				
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Notification");
		alert.show();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// wl is only assigned here, after show(); the OK handler can still use it because button
		// clicks are handled after onCreate returns.
		wl = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "hello");
		wl.acquire(); // 화면을 켬
	}
}
