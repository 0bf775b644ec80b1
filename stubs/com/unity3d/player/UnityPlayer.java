// A plain stand-in for the Unity engine's UnityPlayer, which no registry serves: only the members
// that the plug-in calls. Unity sets currentActivity; messages to the game are logged under "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
