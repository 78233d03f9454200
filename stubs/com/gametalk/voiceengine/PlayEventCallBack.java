// Stand-in for the GameTalk voice engine interface com.gametalk.voiceengine.PlayEventCallBack.
package com.gametalk.voiceengine;

public interface PlayEventCallBack {
    /** Playback reached the end of the file. */
    void PlayingIsAutoStop();
}
