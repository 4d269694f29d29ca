// Plain stand-in for the Unity engine's player: no scene runs here, so each message is logged and
// kept in order as {gameObject, method, message}, so a run can see what Unity would get.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * messages has no counterpart in Unity and grows until it is cleared by hand, so readers compare
 * its size before and after a call.
 */
public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
