// Stand-in for the Unity engine activity com.unity3d.player.UnityPlayerActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** Draws no game; like Unity's, it makes itself UnityPlayer.currentActivity while it lives. */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
    }
}
