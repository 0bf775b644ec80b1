/*
 * Drives the plug-in the way the game would, printing what happens instead of asserting it. It
 * posts a notification, taps it and reads back its payload, schedules an alarm one hour ahead,
 * sends a message to the game and queries app details.
 */
package com.galrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.galrotix.notification.NotificationManager;
import com.galrotix.util.Util;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Plays the Unity game's part: run with `mvn test -Dtest=UnityHostExample`. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void playTheGame() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Plays the engine's part of setting currentActivity before any plug-in call is made.
		UnityPlayer.currentActivity = activity;
		android.app.NotificationManager shade = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// The numeric uid "7" becomes the notification id, so the shadow can find it under 7.
		NotificationManager.showNotification(activity, "Galrotix", "Your reward is waiting", "", "Reward!", "7", "reward:100");
		System.out.println("posted notification 7: " + shadowOf(shade).getNotification(7).tickerText);

		shadowOf(shade).getNotification(7).contentIntent.send();
		// Sending only queues the broadcast; idling the main looper lets IntentReceiver run and
		// store the payload before it is read.
		shadowOf(activity.getMainLooper()).idle();
		System.out.println("opened notification payload: " + NotificationManager.getOpenedNotification());

		NotificationManager.scheduleLocalNotification("Galrotix", "Energy is full", "", System.currentTimeMillis() + 3600000);
		// The alarm is only counted here, not fired, so nothing is shown for it.
		System.out.println("scheduled alarms: " + shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		Util.sendMessage("OnPluginReady", "ok");
		// UnityPlayer logs each message under the "Unity" tag, so the first entry is this call.
		System.out.println("sent to the game: " + ShadowLog.getLogsForTag("Unity").get(0).msg);
		System.out.println("app version: " + Util.getAppVersion(activity) + ", country: " + Util.getCountry());
	}
}
