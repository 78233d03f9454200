/*
 * Presents five entry rows for finding people to invite to a game, and each row's click listener
 * replaces this screen with another fragment through switchFragment. The platform row opens the
 * invited-friends list with no arguments. The other four rows pass a Bundle with isGameInvite set
 * to true, and the two search rows also set search_friend_bundle to pick the search mode.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ViewInjector;

/**
 * 游戏邀请:添加游戏邀请
 */
public class AddGameInviteFragment extends BaseFragment2 {

    @Binding(name = "add_game_invite_from_platform", description = "id")
    private LinearLayout platformLayout; // 查看平台好友

    @Binding(name = "add_game_invite_from_phone_email", description = "id")
    private LinearLayout phoneEmailLayout; // 根据号码/邮箱查找

    @Binding(name = "add_game_invite_from_nike", description = "id")
    private LinearLayout nikeLayout; // 根据昵称查找

    @Binding(name = "add_game_invite_from_address_book", description = "id")
    private LinearLayout addressBookLayout; // 查看通讯录好友

    @Binding(name = "add_game_invite_from_weibo", description = "id")
    private LinearLayout weiboLayout; // 查看微博好友

    @Override
    protected void onInitTitle(boolean next) {
        // Passes true to the base class whatever value of next it received.
        super.onInitTitle(true);
        mTitleLayout.setTitle("邀请");

    }

    @Override
    protected View onInitView(View container) {
        View mv = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_add_game_invite"), null);
        // The @Binding fields are assigned nowhere else in this class, so injection has to finish
        // before any of the listeners below are attached.
        ViewInjector.inject(this, mv);

        // platform
        platformLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Bundle is passed here, unlike the other four rows.
                switchFragment(GameInvitedFriendsFragment.class, null);
            }
        });

        phoneEmailLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Value 1 is sent for the number/email row; the nickname row sends 2 under the
                // same key to the same FriendSearchFragment.
                bundle.putInt("search_friend_bundle", 1);
                bundle.putBoolean("isGameInvite", true);
                switchFragment(FriendSearchFragment.class, bundle);
            }
        });
        
        nikeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("search_friend_bundle", 2);
                bundle.putBoolean("isGameInvite", true);
                switchFragment(FriendSearchFragment.class, bundle);
            }
        });
        
        addressBookLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // No search mode is sent to the address book screen, only the game-invite flag.
                bundle.putBoolean("isGameInvite", true);
                switchFragment(AddressBookFragment.class, bundle);
            }
        });
        
        weiboLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isGameInvite", true);
                switchFragment(WeiboFriendFragment.class, bundle);
            }
        });

        return mv;
    }

}
