/*
 * Static helpers for the Unity bridge. They send messages to the Unity object named ClientSDK,
 * show toasts, check Play Services, format timestamps, read the app version code and the device
 * country, open the store page, and throw exceptions on demand for crash testing. Several of them
 * reach the host through UnityPlayer.currentActivity and post work to its UI thread.
 */
package com.galrotix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Util 
{
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage call made here.
	 */
	private static final String RECEIVER_NAME = "ClientSDK";
	private static Util _instance = null;

	private Util() {}

	public static Util instance() 
	{
		if (_instance == null) {
			_instance = new Util();
		}
		return _instance;
	}
	
	/**
	 * A null or empty message is sent as "". An UnsatisfiedLinkError is caught and printed, so a
	 * call made without the native Unity library loaded does not propagate.
	 */
	public static void sendMessage(final String method, final String message) {
		try {
			if (TextUtils.isEmpty(message)) {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, method, "");
			} else {
				UnityPlayer.UnitySendMessage(RECEIVER_NAME, method, message);
			}
		} catch (UnsatisfiedLinkError err) {
			err.printStackTrace();
		}
	}
	
	/**
	 * A Toast must be shown from the UI thread, so the call is posted there and this method
	 * returns before it appears.
	 */
	public static void showToast(final String message){
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
		    }
		});
	}

	public static boolean checkPlayServices() {
		
		final Activity activity = UnityPlayer.currentActivity;
		
		// Only ConnectionResult.SUCCESS counts; any other status, such as a missing or outdated
		// service, returns false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());       
    	if (resultCode == ConnectionResult.SUCCESS) return true;
		return false;
	}
	
	public static String getDate(long milliSeconds, String dateFormat)
    {
        // A new formatter is built on each call, using the default locale and the default time
        // zone from Calendar.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat,  Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) {
			Log.e("getAppVersion", e.toString());
		}
		return 0;
	}

	public static void openAppStore(String packageName) {
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "openAppShop Unity player activity is null");
			return;
		}
		final Context context = activity.getApplicationContext();
		if (context == null) {
			Log.e("Util", "openAppShop Unity player context is null");
			return;
		}

		// An empty packageName opens this app's own store page.
		final String storePackage = packageName.length() == 0
				? UnityPlayer.currentActivity.getPackageName() : packageName;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				String url;
				try {
					// If the Play Store package is not installed, getPackageInfo throws and the
					// web URL is used instead.
					activity.getPackageManager().getPackageInfo("com.android.vending", 0);
					url = "market://details?id=" + storePackage;
				} catch (Exception e1) {
					url = "https://play.google.com/store/apps/details?id=" + storePackage;
				}
				Log.i("Util", "openAppShop url="+url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// Required because the intent may be started outside the current task's stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Returns "" when no activity is available. Otherwise it returns the country code of the
	 * configuration locale, which can itself be empty.
	 */
	public static String getCountry(){
		
		final Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			Log.e("Util", "openAppShop Unity player activity is null");
			return "";
		}
		final Context context = activity.getApplicationContext();
		if (context == null) {
			Log.e("Util", "openAppShop Unity player context is null");
			return "";
		}
		
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Types 0 and 1 throw on the calling thread. Type 2 returns normally and throws later on the
	 * UI thread. Any other value throws a RuntimeException.
	 */
	public static void forceAppCrash(int crashType) {
		switch (crashType) {
			//Cause an ArithmeticException
			case 0: {
				int crash = 1 / 0;
				break;
			}
			//Cause an ArrayIndexOutOfBoundsException
			case 1: {
				String crashStackTrace[] = new String[2];
				// Index 3 is past the end of a length-2 array.
				crashStackTrace[3] = "array index out of bounds";
				break;
			}
			//Cause an IndexOutOfBoundsException on the UI thread
			case 2: {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						final ArrayList<String> list = new ArrayList<String>();
						String retrievedObject = list.get(0);
					}
				});
				break;
			}
			//Cause a RuntimeException
			default:{
				throw new RuntimeException("Runtime exception");
			}
		}
	}

}
