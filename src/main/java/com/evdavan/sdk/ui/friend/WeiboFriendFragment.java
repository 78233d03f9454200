/*
 * Loads a friend list through ApiClient and shows it in the same two-mode list as
 * AddressBookFragment. When the isGameInvite argument is true it uses FriendListAdapter2;
 * otherwise it uses FriendListAdapter with this fragment handling clicks. onInitRequest starts
 * WeiboFriendLoadTask with LOAD_TYPE_FRIENDS, which calls getFriendsList. A failure with code
 * 10017 opens SinaFansLoginFragment. When a result carrying WEIBO_LOGIN_CODE 0 arrives,
 * onFragmentResult starts a second load with LOAD_TYPE_INVITE_CANDIDATES, which calls
 * getBlacklist.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public class WeiboFriendFragment extends BaseFragment2 implements FriendListAdapter.OnAddFriendClickListener {

    
    /**
     * doInBackground compares loadType only with LOAD_TYPE_FRIENDS and treats any other value as
     * the second kind of load.
     */
    public static int LOAD_TYPE_FRIENDS = 1;
    public static int LOAD_TYPE_INVITE_CANDIDATES = 2;

    @Binding(name = "list", description = "id")
    private ListView listView;

    @Binding(name = "no_content_layout", description = "id")
    private RelativeLayout noContentLayout;
    
    @Binding(name = "addfriend_from_other", description = "id")
    private Button addFromOtherButton;

    private FriendListAdapter selectAdapter;
    
    private FriendListAdapter2 friendListAdapter;

    /**
     * Read once in onInitData; it decides which adapter onSuccess builds and which one
     * onFragmentResult redraws.
     */
    private Boolean isGameInvite = false;
    
    @Override
    public void onFriendClicked(Friend friend) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("friend", friend);
        switchFragment(SendFriendRequestFragment.class, bundle);
    }

    @Override
    protected void onInitTitle(boolean hasRight) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_addfriend_from_sina_weibo"));

    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_addfriend_list"), null);
        ViewInjector.inject(this, contentView);

        addFromOtherButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WeiboFriendFragment.this.goBack();
            }
        });
        return contentView;
    }

    @Override
    protected void onFragmentResult(Bundle data) {
        super.onFragmentResult(data);
        if (data != null) {
            // The value is -1 when the key is absent. Only a login code of 0 triggers a reload;
            // any other value falls through to the sendResultTag check.
            int code = data.getInt("WEIBO_LOGIN_CODE", -1);
            if (code == 0) {
                // Each reload builds a new adapter in onSuccess and replaces the list's current
                // adapter.
                WeiboFriendLoadTask task = new WeiboFriendLoadTask(LOAD_TYPE_INVITE_CANDIDATES);
                task.execute();
            } else {
                int sendResultTag = data.getInt("sendResultTag", -1);
                if (sendResultTag == 1) {
                	
                	if (isGameInvite) {
						friendListAdapter.notifyDataSetChanged() ;
					} else {
						selectAdapter.notifyDataSetChanged() ;
					} 
                    
                }
            }
        }

    }
    
    @Override
    protected void onInitData() {
    	super.onInitData();
    	if (null != getArguments() && !getArguments().isEmpty()) {
    	    isGameInvite = getArguments().getBoolean("isGameInvite", false);
        }
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        WeiboFriendLoadTask task = new WeiboFriendLoadTask(LOAD_TYPE_FRIENDS);
        task.execute();
    }

    private final class WeiboFriendLoadTask extends StandardResultTask {

        /**
         * The constructor always overwrites this, so -1 is never seen by doInBackground.
         */
        private int loadType = -1;

        public WeiboFriendLoadTask(int type) {
            // Uses the address-book uploading string resource as its message.
            super(getActivity(), getResString("lib_addfriend_from_addressbook_uploading"));
            this.loadType = type;
            // Hidden at construction; onSuccess, onFailure, onDialogCancel and checkNetwork decide
            // when it shows again.
            noContentLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient apiClient = new ApiClient(getActivity());
            if (loadType == LOAD_TYPE_FRIENDS) {
                return apiClient.getFriendsList(mCorePlatform.getAccount(getActivity()));
            } else {
                return apiClient.getBlacklist(mCorePlatform.getAccount(getActivity()));
            }

        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            super.onSuccess(result);
            // Unchecked cast, applied to the result of whichever ApiClient call ran.
            ArrayList<Friend> friends = (ArrayList<Friend>) result.getResult();
            if (friends != null && !friends.isEmpty()) {
                noContentLayout.setVisibility(View.INVISIBLE);
                if (isGameInvite) {
                    friendListAdapter = new FriendListAdapter2(getActivity(), friends);
                    listView.setOnScrollListener(friendListAdapter);
                    listView.setAdapter(friendListAdapter);
                } else {
                    selectAdapter = new FriendListAdapter(getActivity(), friends);
                    selectAdapter.setOnAddFriendClickListener(WeiboFriendFragment.this);
                    listView.setOnScrollListener(selectAdapter);
                    listView.setAdapter(selectAdapter);
                }

            } else {
                noContentLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            super.onFailure(result);
            noContentLayout.setVisibility(View.VISIBLE);
            // On code 10017, the empty view stays up and SinaFansLoginFragment is opened. A
            // WEIBO_LOGIN_CODE of 0 handed back in onFragmentResult then starts the second load.
            if (result.getCode() == 10017) {
                switchFragment(SinaFansLoginFragment.class, null);
            }
        }

        @Override
        protected void onDialogCancel() {
            super.onDialogCancel();
            // Cancelling leaves the empty view showing.
            noContentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected boolean checkNetwork() {
            boolean isNetWorkAvailable = super.checkNetwork();
            if (isNetWorkAvailable) {
                // Shows the empty view when the network is available and returns the base check's
                // result unchanged.
                noContentLayout.setVisibility(View.VISIBLE);
            }

            return isNetWorkAvailable;
        }
    }

}
