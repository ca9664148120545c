// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: the running activity, and the
// messages the plug-in sends to the game's objects, written to the log (tag "Unity") as
// "object.method(message)" so that runs and tests can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + "(" + message + ")");
	}
}
