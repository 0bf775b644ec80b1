/*
 * Posts and reads back local notifications for an app hosted in a Unity player. The full
 * showNotification overload picks a notification id and builds a NotificationCompat notification.
 * Tapping it broadcasts ACTION_NOTIFICATION_OPENED to IntentReceiver with the payload attached as
 * an extra, and the shorter overloads fill in the current time or an empty uid and payload. The
 * remaining static methods cancel notifications, pass scheduling to LocalNotification, and read
 * and then delete a payload stored in the PREFS_NOTIFICATIONS_NAME preferences file.
 */
package com.galrotix.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galrotix.util.Util;
import com.unity3d.player.UnityPlayer;

public class NotificationManager
{
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
	private static final String TAG = "LOCAL PUSH";
	
	public static String ACTION_NOTIFICATION_OPENED = "com.galrotix.notification.NotificationManager.ACTION_NOTIFICATION_OPENED";
	/**
	 * Used both as the intent extra key and as the key read from the preferences file in
	 * getOpenedNotification.
	 */
	public static String EXTRA_NOTIF_PAYLOAD = "payload";
	public static String PREFS_NOTIFICATIONS_NAME = "GALROTIX_NOTIFICATIONS"; 
	
	public static boolean notificationsEnabled = true;
	
	private static NotificationManager _instance = null;
	
	private NotificationManager() {}

	/**
	 * Creates the instance lazily on first call; every other member is static, so the instance
	 * holds no state.
	 */
	public static NotificationManager instance()
	{
		if ( _instance == null )
		{
			_instance = new NotificationManager();
		}
		
		return _instance;
	}
	
	
	/**
	 * Any exception is logged and swallowed, so a failure leaves nothing posted and the caller
	 * gets no signal.
	 */
	public static void showNotification( Context context, String contentTitle, String contentText, String drawableIconName, String tickerText, long when, String uid, String payload) 
	{
		try 
		{
			Log.i(TAG, "showNotification when: "+ Util.getDate(when, "dd.MM.yyyy HH:mm:ss") + " contentText:" + contentText  + " uid:" + uid + " payload:" + payload);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
			builder.setTicker(tickerText);
			builder.setContentText(contentText);
			builder.setContentTitle(contentTitle);
			builder.setWhen(when);
			// The notification stays in the shade after it is tapped until it is cancelled.
			builder.setAutoCancel(false);
			
			// An empty uid uses the text's hash and a numeric uid is parsed, so "42" gives id 42.
			// A non-numeric uid such as "abc" fails to parse and falls back to the hash. Posting
			// again with the same id replaces the shown notification.
			int nid;
			try
			{
				if ( uid.isEmpty() )
				{
					nid = contentText.hashCode();
				}
				else 
				{
					nid = Integer.parseInt(uid);
				}
				
			}
			catch ( Exception ex )
			{
				// If contentText is null the hash throws again here, the outer catch logs it, and
				// nothing is posted.
				nid = contentText.hashCode();
			}

			Intent resultIntent = new Intent(context, IntentReceiver.class);
			resultIntent.setAction(ACTION_NOTIFICATION_OPENED);
			resultIntent.putExtra(EXTRA_NOTIF_PAYLOAD, payload);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// The notification id is the request code, so each notification keeps its own payload;
			// FLAG_UPDATE_CURRENT replaces it only for a notification posted again under the same id.
			PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context,nid,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(resultPendingIntent);

			// getIdentifier returns 0 when no drawable has this name, and that 0 is passed to
			// setSmallIcon unchanged.
			if ( drawableIconName.isEmpty()) drawableIconName = "ic_stat_notify_msg";			
			Log.i(TAG, "showNotification icon= "+drawableIconName + "  context.getPackageName() " + context.getPackageName());
			int iconId = context.getResources().getIdentifier(drawableIconName, "drawable", context.getPackageName());
			Log.d(TAG, "showNotification iconId=" + iconId );
			builder.setSmallIcon(iconId);
			builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);			

			android.app.NotificationManager manager =  (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(nid, builder.build());
		} 
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}

	}

	/**
	 * Posts with an empty uid and payload, so the id is always derived from the hash of
	 * contentText.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification( Context context, String contentTitle, String contentText, String drawableIconName, String tickerText, long when) 
	{
		showNotification( context, contentTitle, contentText, drawableIconName, tickerText, when, "", "" );
	}
	
	/**
	 * Uses the current time as the notification timestamp.
	 */
	public static void showNotification( Context context, String contentTitle, String contentText, String drawableIconName, String tickerText) 
	{
		showNotification( context, contentTitle, contentText, drawableIconName, tickerText, System.currentTimeMillis() );
	}
	
	/**
	 * Same as the full overload, with the timestamp taken as the current time.
	 */
	public static void showNotification( Context context, String contentTitle, String contentText, String drawableIconName, String tickerText, String uid, String payload) 
	{
		showNotification( context, contentTitle, contentText, drawableIconName, tickerText, System.currentTimeMillis(), uid, payload );
	}
		
	/**
	 * Needs UnityPlayer.currentActivity to be non-null. It cancels every notification this app has
	 * posted, then lets LocalNotification cancel its own scheduled ones.
	 */
	public static void clearAllNotifications()
	{
		Log.v(TAG, "clearAllNotifications");
		
		android.app.NotificationManager manager =  (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		
		LocalNotification.cancelAll(UnityPlayer.currentActivity);
	}
	 
	public static void setNotificationsEnabled( boolean newEnabled )
	{
		Log.v(TAG, "setNotificationsEnabled: " + newEnabled);
		notificationsEnabled = newEnabled;
	}
	
	/**
	 * Failures are only logged, so the caller cannot tell whether scheduling succeeded.
	 */
	public static void scheduleLocalNotification( String _appName, String _appMessage, String _iconName, long time )
	{
		try 
		{
			LocalNotification.schedule(UnityPlayer.currentActivity, _appName, _appMessage, _iconName, time);
		} 
		catch (Exception ex)
		{
			Log.e(TAG, ex.toString());
		}
	}
	
	/**
	 * The payload is returned once: the key is removed and committed synchronously, so a second
	 * call returns "" until a new payload is stored. Any exception also yields "".
	 */
	public static String getOpenedNotification()
	{
		String payload = "";
		Log.i(TAG, "getOpenNotification");
		
		try 
		{
			SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(PREFS_NOTIFICATIONS_NAME, Context.MODE_PRIVATE);
			payload = settings.getString(EXTRA_NOTIF_PAYLOAD, "");
				
			Log.i(TAG, "getOpenNotification  payload " + payload);
				
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(EXTRA_NOTIF_PAYLOAD);
			editor.commit();
		
				
		} 
		catch (Exception ex) 
		{
			Log.e(TAG, "getOpenNotification" + ex.toString() );
			payload = "";
		}
		
		return payload;
	}
	
}
