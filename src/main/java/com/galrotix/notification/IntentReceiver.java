package com.galrotix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on a notification: stores its payload for NotificationManager.getOpenedNotification
 * and brings the game to the front.
 */
public class IntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( !NotificationManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()) ) return;

		context.getSharedPreferences(NotificationManager.PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE).edit()
			.putString(NotificationManager.EXTRA_NOTIF_PAYLOAD, intent.getStringExtra(NotificationManager.EXTRA_NOTIF_PAYLOAD))
			.commit();

		// The host app's launcher activity; none is declared under tests.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if ( launchIntent != null )
		{
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
	}
}
