// Stand-in for the Unity engine's UnityPlayer, which only a Unity build supplies. It holds the
// running activity and writes each message meant for a game object on one log line.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnitySendMessage", gameObject + " " + method + " " + message);
    }
}
