// Stand-in for the Unity engine class com.unity3d.player.UnityPlayer.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** No engine runs here: UnitySendMessage keeps what the game would receive, in order, so a start can print it. */
public class UnityPlayer {
    /** The activity hosting the game; game scripts reach the SDK through it. */
    public static Activity currentActivity;
    /** Each message as "gameObject.method(arg)". */
    public static final List<String> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        SENT_MESSAGES.add(gameObject + "." + method + "(" + arg + ")");
    }
}
