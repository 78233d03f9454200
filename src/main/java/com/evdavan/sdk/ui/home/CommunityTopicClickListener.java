/*
 * Opens the community activity on the personal collection fragment when the forum collection text
 * on the personal home screen is clicked, building the intent from the fragment's context with no
 * account check.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.view.View;

import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.PersonCollectionFragment;

final class CommunityTopicClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    CommunityTopicClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = CommunityActivity.createFragmentIntent(fragment.mContext, PersonCollectionFragment.class);
        fragment.startActivity(intent);
    }
}
