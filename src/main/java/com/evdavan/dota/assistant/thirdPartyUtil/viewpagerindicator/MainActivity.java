package com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only base setup runs here; no layout is set.
        super.onCreate(savedInstanceState);
    }
}
