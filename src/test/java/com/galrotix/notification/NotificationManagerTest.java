/*
 * Checks NotificationManager against the shadows of the system notification and alarm services,
 * using a fresh activity set as currentActivity for each test. It covers which id a notification
 * gets, the payload handed back after a tap, display when an alarm fires, the enable switch, and
 * clearing everything.
 */
package com.galrotix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest
{
	private Activity activity;
	private ShadowNotificationManager notifications;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		notifications = shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The enable switch is static and outlives a single test, so it is restored here to keep a
	 * disabled state from leaking into later tests.
	 */
	@After
	public void tearDown()
	{
		NotificationManager.setNotificationsEnabled(true);
	}

	/**
	 * Each fired alarm sends its broadcast to LocalNotification.onReceive. Idling the looper makes
	 * those queued broadcasts run before the caller checks the shade.
	 */
	private void fireAllAlarms()
	{
		for ( ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms() ) alarms.fireAlarm(alarm);
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void showNotificationPostsUnderTheUidOrTheTextHash()
	{
		NotificationManager.showNotification(activity, "Title", "Text", "", "Ticker", "42", "p");
		Notification shown = notifications.getNotification(42);
		assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Ticker", shown.tickerText);
		// An empty icon name is expected to resolve to the drawable named here. A non-zero id
		// shows the resource exists in the test build.
		int icon = activity.getResources().getIdentifier("ic_stat_notify_msg", "drawable", activity.getPackageName());
		assertNotEquals(0, icon);
		assertEquals(icon, shown.getSmallIcon().getResId());

		// "abc" is not a number, so the id is expected to fall back to the text's hashCode.
		NotificationManager.showNotification(activity, "Title", "Other text", "", "Ticker", "abc", "p");
		assertNotNull(notifications.getNotification("Other text".hashCode()));
	}

	@Test
	public void tappedNotificationHandsItsOwnPayloadOnce() throws Exception
	{
		// Two notifications with different payloads are posted, but only the first is tapped. This
		// shows the payload is tied to the tapped notification and not to the most recent one.
		NotificationManager.showNotification(activity, "T", "First", "", "T", "1", "first payload");
		NotificationManager.showNotification(activity, "T", "Second", "", "T", "2", "second payload");
		notifications.getNotification(1).contentIntent.send();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("first payload", NotificationManager.getOpenedNotification());
		// A second read returns an empty string, so reading consumes the stored payload.
		assertEquals("", NotificationManager.getOpenedNotification());
	}

	@Test
	public void scheduledNotificationsEachShowWhenTheirAlarmFires()
	{
		long now = System.currentTimeMillis();
		// The two alarms, 60000 and 120000 ms ahead, get request codes 0 and 1. Because the codes
		// differ, both alarms stay scheduled.
		NotificationManager.scheduleLocalNotification("Game", "Energy is full", "", now + 60000);
		NotificationManager.scheduleLocalNotification("Game", "Chest is ready", "", now + 120000);
		assertEquals(2, alarms.getScheduledAlarms().size());
		fireAllAlarms();
		assertEquals(2, notifications.size());
		// Scheduled notifications carry no uid, so their id is the message's hashCode.
		assertNotNull(notifications.getNotification("Chest is ready".hashCode()));
	}

	@Test
	public void disabledNotificationsShowNothingWhenTheAlarmFires()
	{
		// Disabled after the schedule call would give the same result, since the flag is checked
		// when the alarm fires.
		NotificationManager.setNotificationsEnabled(false);
		NotificationManager.scheduleLocalNotification("Game", "Energy is full", "", System.currentTimeMillis() + 60000);
		fireAllAlarms();
		assertEquals(0, notifications.size());
	}

	@Test
	public void clearAllNotificationsRemovesShownAndScheduled()
	{
		// The five-argument form posts without a uid or payload.
		NotificationManager.showNotification(activity, "T", "Shown", "", "T");
		NotificationManager.scheduleLocalNotification("Game", "Later", "", System.currentTimeMillis() + 60000);
		NotificationManager.scheduleLocalNotification("Game", "Even later", "", System.currentTimeMillis() + 120000);
		NotificationManager.clearAllNotifications();
		assertEquals(0, notifications.size());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
