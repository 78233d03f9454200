/*
 * Shows a menu of four ways to add a friend and opens the screen for the chosen one. onInitView
 * inflates the layout and lets ViewInjector fill the four @Binding rows. It then gives each row a
 * click handler that calls switchFragment. The two search rows both open FriendSearchFragment and
 * differ only in the int they pass under search_friend_bundle.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ViewInjector;

public class AddFriendFragment extends BaseFragment2 {

    @Binding(name = "add_friend_from_phone_email", description = "id")
    private LinearLayout addFromPhoneLayout;

    @Binding(name = "add_friend_from_nike", description = "id")
    private LinearLayout addFromNickLayout;

    @Binding(name = "add_friend_from_address_book", description = "id")
    private LinearLayout addFromAddressBookLayout;

    @Binding(name = "add_friend_from_weibo", description = "id")
    private LinearLayout addFromWeiboLayout;

    @Override
    protected void onInitTitle(boolean hasRight) {
        // Ignores the hasRight argument and always passes true to the base class.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_addfriend"));

    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_add_friend"), null);
        // Must run before the listeners below, because it fills the @Binding fields from views in
        // contentView and they are null until then.
        ViewInjector.inject(this, contentView);
        
       addFromPhoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // FriendSearchFragment reads this key; this row sends 1 and the row below sends 2
                // under the same key.
                bundle.putInt("search_friend_bundle", 1);
                switchFragment(FriendSearchFragment.class, bundle);
            }
        });
        
        addFromNickLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("search_friend_bundle", 2);
                switchFragment(FriendSearchFragment.class, bundle);
            }
        });

        addFromAddressBookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// No bundle is given, so this call sets no isGameInvite flag, and
            	// AddressBookFragment's onInitData leaves it false.
            	switchFragment(AddressBookFragment.class, null);
            }
        });

        addFromWeiboLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	switchFragment(WeiboFriendFragment.class, null);
            }
        });
        return contentView;
    }

}
