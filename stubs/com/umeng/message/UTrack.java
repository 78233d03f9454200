// Stand-in for the Umeng push SDK class com.umeng.message.UTrack.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/** Message clicks are kept in {@link #clickedMessageIds} instead of being reported to Umeng. */
public class UTrack {
    private static final UTrack instance = new UTrack();
    public final List<String> clickedMessageIds = new ArrayList<String>();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    public void trackMsgClick(UMessage msg) {
        clickedMessageIds.add(msg.msg_id);
    }
}
