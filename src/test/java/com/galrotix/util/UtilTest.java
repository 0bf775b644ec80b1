/*
 * Tests Util helpers under Robolectric, with a fresh activity set as currentActivity before each
 * test.
 */
package com.galrotix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	private Activity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void sendMessageReachesTheGameObjectWithEmptyForNull()
	{
		Util.sendMessage("OnScore", "12");
		Util.sendMessage("OnReady", null);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// Reading from the end of the log ties the check to these two calls only; null is expected
		// to appear as nothing between the parentheses.
		assertEquals("ClientSDK.OnScore(12)", logs.get(logs.size() - 2).msg);
		assertEquals("ClientSDK.OnReady()", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void showToastShowsItsText()
	{
		Util.showToast("Saved");
		// The toast is read only after the main looper has run.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkPlayServicesIsFalseWithoutPlayServices()
	{
		// Robolectric provides no Play services, so the check is expected to report false.
		assertFalse(Util.checkPlayServices());
	}

	@Test
	public void getDateFormatsAKnownTime()
	{
		TimeZone zone = TimeZone.getDefault();
		// Forcing UTC keeps the expected string the same on every machine; the finally block
		// restores the zone so other tests keep their own.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try
		{
			// 1000000000000 ms after the epoch, formatted with the pattern given.
			assertEquals("09.09.2001 01:46:40", Util.getDate(1000000000000L, "dd.MM.yyyy HH:mm:ss"));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void getAppVersionIsTheManifestVersionCode()
	{
		assertEquals(1, Util.getAppVersion(activity));
	}

	@Test
	public void openAppStoreUsesMarketOnlyWhenThePlayStoreIsInstalled()
	{
		// With no Play Store package installed and an empty id, the helper should open a web page
		// for this app's own package.
		Util.openAppStore("");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.galrotix", web.getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// Once the store's package is installed, the market scheme should be used with the given
		// id.
		shadowOf(activity.getPackageManager()).installPackage(store);
		Util.openAppStore("com.example.game");
		assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void getCountryIsTheLocaleCountry()
	{
		assertEquals("FR", Util.getCountry());
	}

	@Test
	public void forceAppCrashThrowsForEachType()
	{
		// Types 0 and 1 each expect a specific exception, and type 7 expects a plain
		// RuntimeException. The exact class is compared, so a subclass does not pass for 7.
		Class<?>[] expected = { ArithmeticException.class, ArrayIndexOutOfBoundsException.class, RuntimeException.class };
		int[] types = { 0, 1, 7 };
		for ( int i = 0; i < types.length; i++ )
		{
			try
			{
				Util.forceAppCrash(types[i]);
				fail("no crash for " + types[i]);
			}
			catch ( RuntimeException ex )
			{
				assertEquals(expected[i], ex.getClass());
			}
		}
	}
}
