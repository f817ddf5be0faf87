// Stand-in for Unity's UnityPlayer, which only the Unity engine provides: it keeps the one member that the plug-in
// calls, and writes each message to the Android log under the tag "UnityPlayer", in the order that it is sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "UnityPlayer";

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + ": " + message);
	}
}
