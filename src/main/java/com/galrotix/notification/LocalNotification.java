/*
 * Alarms go out as broadcasts addressed to this class, so the notification is built only when one
 * fires. The notificationsEnabled switch is read at that moment, and the content travels in the
 * intent's extras. The counter in shared preferences only grows until cancelAll removes it, so
 * request codes start again at 0 afterwards.
 */
package com.galrotix.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Schedules notifications with AlarmManager; the alarm's broadcast comes back here and is shown.
 * Each alarm has its own request code, 0 up to the count kept in PREFS_NOTIFICATIONS_NAME, so that
 * cancelAll can find them after the process has ended.
 */
public class LocalNotification extends BroadcastReceiver
{
	private static final String PREF_SCHEDULED_COUNT = "scheduledCount";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_MESSAGE = "message";
	private static final String EXTRA_ICON = "icon";
	private static final String EXTRA_TIME = "time";

	public static void schedule( Context context, String title, String message, String iconName, long time )
	{
		SharedPreferences settings = context.getSharedPreferences(NotificationManager.PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE);
		int requestCode = settings.getInt(PREF_SCHEDULED_COUNT, 0);
		// Commit synchronously so a schedule call made right after gets the next code. If a code
		// were reused, FLAG_UPDATE_CURRENT would make the later alarm replace the earlier one,
		// leaving only one of the two.
		settings.edit().putInt(PREF_SCHEDULED_COUNT, requestCode + 1).commit();

		Intent intent = new Intent(context, LocalNotification.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_ICON, iconName);
		intent.putExtra(EXTRA_TIME, time);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	public static void cancelAll( Context context )
	{
		SharedPreferences settings = context.getSharedPreferences(NotificationManager.PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE);
		int count = settings.getInt(PREF_SCHEDULED_COUNT, 0);
		for ( int requestCode = 0; requestCode < count; requestCode++ )
		{
			// Intent.filterEquals ignores extras, so a bare intent for this class with the same
			// request code matches the scheduled PendingIntent. FLAG_NO_CREATE returns null when
			// none exists for that code.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, LocalNotification.class), PendingIntent.FLAG_NO_CREATE);
			if ( pendingIntent != null )
			{
				alarmManager(context).cancel(pendingIntent);
				// Cancelling the PendingIntent itself as well means a later FLAG_NO_CREATE lookup
				// for this code returns null.
				pendingIntent.cancel();
			}
		}
		settings.edit().remove(PREF_SCHEDULED_COUNT).commit();
	}

	private static AlarmManager alarmManager( Context context )
	{
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		// The switch is read when the alarm fires, not when it is scheduled, so disabling drops
		// notifications for alarms already set.
		if ( !NotificationManager.notificationsEnabled ) return;

		String message = intent.getStringExtra(EXTRA_MESSAGE);
		// The message doubles as the ticker text. A missing time extra falls back to the current
		// time.
		NotificationManager.showNotification(context, intent.getStringExtra(EXTRA_TITLE), message,
			intent.getStringExtra(EXTRA_ICON), message, intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis()));
	}
}
