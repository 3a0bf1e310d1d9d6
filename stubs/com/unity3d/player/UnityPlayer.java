// Stand-in for Unity's UnityPlayer, a host that is not rebuilt here: a message that the plug-in
// sends to the game is written to the Android log under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unlike Unity, which calls the named method on the named GameObject, this stub only
		// writes the call to the log.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
