/*
 * Handles three broadcasts by action: "Alarm" opens AlramDialog, "Noti" cancels the daily alarm
 * and its notification, and boot completion registers the alarm again if its stored time has not
 * passed. setAlram and releaseAlarm build the same "Alarm" broadcast PendingIntent with request
 * code 0, so the cancel matches what was registered. sh and nm are set at the start of onReceive,
 * and the helpers rely on that.
 */
package com.ralrovik.tag.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralrovik.tag.R;
import com.ralrovik.tag.dialog.AlramDialog;
import com.ralrovik.tag.log.DebugLog;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	int i;
	/**
	 * Never assigned, so it stays 0 and a missing "alarm" preference reads as time 0.
	 */
	long l;
	NotificationManager nm;
	SharedPreferences sh;
	DebugLog log = new DebugLog();
	public void onReceive(Context context, Intent receivedIntent) {
		sh = context.getSharedPreferences("sh", context.MODE_PRIVATE);
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if ("Noti".equals(receivedIntent.getAction())) {
			releaseAlarm(context);
			Toast.makeText(context, R.string.Toast_alarmSelect, Toast.LENGTH_SHORT)
					.show();
			// Id 1 is the notification posted by setAlram.
			nm.cancel(1);
		} else if ("Alarm".equals(receivedIntent.getAction())) {
			Log.e("", "bbbbbbbbbbbbbbb");
			try {
				Intent intent = new Intent(context, AlramDialog.class);
				PendingIntent pIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_ONE_SHOT);
				pIntent.send();
			} catch (PendingIntent.CanceledException e1) {
				e1.printStackTrace();
			}
		} else if ("android.intent.action.BOOT_COMPLETED"
				.equals(receivedIntent.getAction())) {
			// -1 means the stored time is now or later; a missing preference reads as 0, which is
			// in the past, so nothing is set.
			if (compareAlarmTime() == -1) {
				setAlram(context);
			}
		}
	}

	private void releaseAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent("Alarm");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		alarmManager.cancel(pIntent);
	}

	@SuppressWarnings("deprecation")
	private void setAlram(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent("Alarm");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				0);
		// The alarm repeats daily from the stored time.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, sh.getLong("alarm",
				l), AlarmManager.INTERVAL_DAY, pIntent);

		Intent contentIntent = new Intent(context, AlarmReceiver.class);
		// The notification's button sends "Noti" straight to this receiver, which cancels the
		// alarm.
		contentIntent.setAction("Noti");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification nofi = new Notification(R.drawable.ic_launcher, null,
				System.currentTimeMillis());
		RemoteViews content = new RemoteViews(context.getPackageName(),
				R.layout.noti);
		content.setOnClickPendingIntent(R.id.button1, pendingIntent);
		nofi.contentView = content;
		// The notification cannot be swiped away; only the "Noti" path cancels it.
		nofi.flags = Notification.FLAG_NO_CLEAR;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, nofi);

	}

	/**
	 * Returns 1 when the stored alarm time is before the current time and -1 otherwise; e.g. a
	 * time one hour ahead gives -1.
	 */
	private int compareAlarmTime() {
		Calendar cal = Calendar.getInstance();
		if (sh.getLong("alarm", l) < cal.getTimeInMillis()) {
			return 1;
		} else {
			return -1;
		}
	}
}
