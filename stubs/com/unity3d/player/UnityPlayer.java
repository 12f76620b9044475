// Stand-in for the Unity engine's UnityPlayer (not rebuilt here): the current
// activity, and messages to the game's scripts, which are logged so they can be seen.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
