/*
 * Hosts one fragment chosen by the caller. newIntent stores the fragment class as a serializable
 * extra. parseIntent reads that class back into mFragmentClass and copies the extras that class
 * needs into mFragmentArgs. initFragment then shows that class with those arguments, so
 * parseIntent has to run before initFragment.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.game.GameWebFragment;

public class ActivityFriend extends BaseActivity {

    /**
     * The NEW_TASK flag lets callers start this activity from a Context that is not an Activity.
     */
    public static Intent newIntent(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, ActivityFriend.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentClazz", fragmentClass);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void parseIntent(Intent intent) {
        mFragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");

        if (SendFriendRequestFragment.class == mFragmentClass) {
            // Missing extras fall back to a user id of 0, a friend source of -1 and a transparency
            // flag of false.
            mFragmentArgs.putLong("targetUserId", intent.getLongExtra("targetUserId", 0));
            mFragmentArgs.putInt("friendSource", intent.getIntExtra("friendSource", -1));
            mFragmentArgs.putBoolean("isSettingActivityTransparent", intent.getBooleanExtra("isSettingActivityTransparent", false));
        }

        if (GameWebFragment.class == mFragmentClass) {
            mFragmentArgs.putParcelable("extraGame", intent.getParcelableExtra("extraGame"));
        }
    }

    @Override
    protected final void initFragment() {
        showFragment(mFragmentClass, mFragmentArgs);
    }
}
