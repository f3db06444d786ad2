// Stand-in for Unity's player, not the real one: the game's Unity build supplies that. It holds
// only what the plug-in calls, and prints each message that Unity would deliver to the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    // Set by the host to the activity that runs the game.
    public static Activity currentActivity;

    public static void UnitySendMessage(String a_gameObject, String a_methodName, String a_message) {
        // Unity would call that method on that GameObject; this stub only prints.
        System.out.println("UnitySendMessage " + a_gameObject + " " + a_methodName + " " + a_message);
    }
}
