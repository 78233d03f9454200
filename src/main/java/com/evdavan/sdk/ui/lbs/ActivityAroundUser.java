/*
 * Hosts one fragment whose class travels in the launching Intent: createIntent stores it under
 * "fragmentClazz", parseIntent reads it back into the inherited fragmentClazz field, and
 * initFragment then shows it with the inherited fragmentArgs.
 */
package com.evdavan.sdk.ui.lbs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

public class ActivityAroundUser extends BaseActivity {
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz) {
        Intent intent = new Intent(context, ActivityAroundUser.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", clazz);
        return intent;
    }


    @Override
    protected final void initFragment() {
        showFragment(fragmentClazz, fragmentArgs);
    }

    @Override
    protected final void parseIntent(Intent intent) {
        Class<? extends Fragment> clazz = (Class<? extends Fragment>)intent.getSerializableExtra("fragmentClazz");
        super.fragmentClazz = clazz;
    }
}
