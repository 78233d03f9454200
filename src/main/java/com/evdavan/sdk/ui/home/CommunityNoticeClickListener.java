/*
 * Opens the community activity on the personal subject fragment when the forum subject text on the
 * personal home screen is clicked, building the intent from the fragment's context with no account
 * check.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;

import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.PersonSubjectFragment;

final class CommunityNoticeClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    CommunityNoticeClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = CommunityActivity.createFragmentIntent(fragment.mContext, PersonSubjectFragment.class);
        fragment.startActivity(intent);
    }
}
