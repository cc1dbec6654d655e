// Stand-in for the Unity engine's player, which no registry serves: only the members this plug-in calls.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/** The activity the player runs in, set when the player starts. */
	public static Activity currentActivity;

	/** Logs each message that a Unity object would receive. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unlike Unity, no object's method runs; the message is only logged.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
