/*
 * Lets the user search for another user by a typed keyword and routes the results. Arguments read
 * in onInitData pick a search mode (1 for phone or email, 2 for nickname) and whether the search
 * is for a game invite. The mode sets the input hint and the validation, and the invite flag sets
 * the title and where results go. A click validates the trimmed text, classifies it and runs
 * FriendSearchTask. A non-empty result opens either GameInvitedFriendsFragment with the whole list
 * or a profile of the first match, and an empty or null result shows a reusable "not found"
 * dialog.
 */
package com.evdavan.sdk.ui.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.ui.view.EditTextWithClearButton;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public class FriendSearchFragment extends BaseFragment2 {

    @Binding(name = "input_phone_or_email", description = "id")
    EditTextWithClearButton phoneOrEmailInput;

    @Binding(name = "lib_search_button", description = "id")
    private Button searchButton;

    /**
     * Created on the first empty result and reused afterwards, so repeated empty searches show the
     * same dialog instead of building new ones.
     */
    Dialog notExistDialog;

    /**
     * Search mode from the arguments; the default -1 (key absent) makes onInitView throw.
     */
    int          searchTag = -1;
    private Boolean gameInvite;


    @Override
    protected void onInitData() {
        super.onInitData();
        // Arguments must be set before this runs, since getArguments() is dereferenced directly.
        searchTag = this.getArguments().getInt("search_friend_bundle", -1);
        gameInvite=this.getArguments().getBoolean("isGameInvite",false);
    }

    @Override
    protected void onInitTitle(boolean hasTitle) {
        // Always passes true, so a title is shown whatever hasTitle says.
        super.onInitTitle(true);
        if(gameInvite){
            mTitleLayout.setTitle(getResString("lib_invite_friend"));
        }else{
            mTitleLayout.setTitle(getResString("lib_addfriend"));
        }
    }


    @Override
    protected View onInitView(View view) {
        View v = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_search_friend_from_evdavan"), null);
        // Fills the @Binding fields from the inflated view; phoneOrEmailInput and searchButton are
        // only usable after this.
        ViewInjector.inject(this, v);

        if (2 == searchTag) {
            phoneOrEmailInput.setHint(getResString("lib_addfriend_search_from_nike"));
        } else if (1 == searchTag) {
            phoneOrEmailInput.setHint(getResString("lib_addfriend_from_phone_email_hint"));
        } else {
            // Any mode other than 1 or 2 fails here, before a screen with no defined validation is
            // shown.
            throw new IllegalArgumentException("FragementSearchFriendFromEvdavan:mSearchTag Error,mSearchTag=" + searchTag);
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so surrounding spaces neither fail validation nor reach the server.
                String keyword = phoneOrEmailInput.getText().toString().trim();
                if (checkInput(keyword)) {
                    // In nickname mode the keyword is usually neither phone nor email, so type 0
                    // is sent; for example "alice" gives 0, while an email-shaped nickname gives 2
                    // even in mode 2.
                    int type = getSearchType(keyword);
                    new FriendSearchTask(keyword, type).execute();
                }
            }
        });

        return v;
    }

    // 1 = phone, 2 = email, 0 = anything else
    private static int getSearchType(String keyword) {
        // Phone is tested first, so a string matching both patterns is sent as type 1.
        return StringUtil2.isPhone(keyword) ? 1 : StringUtil2.isEmail(keyword) ? 2 : 0;
    }

    /**
     * Returns false after showing a toast when the keyword is unusable: empty in either mode, or
     * in mode 1 neither phone nor email; any other mode accepts everything.
     */
    private boolean checkInput(String keyword) {
        if (2 == searchTag) {
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.show(this.getActivity(), getResString("lib_toast_nick_cannot_null"));
                return false;
            }
        } else if (1 == searchTag) {
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.show(this.getActivity(), getResString("lib_toast_cannot_null"));
                return false;
            }
            // For example "abc" fails here in mode 1 with the format-error toast, but passes in
            // mode 2.
            if (!StringUtil2.isPhone(keyword) && !StringUtil2.isEmail(keyword)) {
                ToastUtil.show(this.getActivity(), getResString("lib_toast_format_error"));
                return false;
            }
        }
        return true;
    }

    /**
     * Keyword and type are captured when the button is clicked, so editing the input afterwards
     * does not change a running search.
     */
    final class FriendSearchTask extends StandardResultTask {

        private String keyword;

        private int type;

        public FriendSearchTask(String keyword, int type) {
            super(FriendSearchFragment.this.getActivity(), FriendSearchFragment.this.getResString("lib_addfriend_searching_prompt"));
            this.keyword = keyword;
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient mApiCore = new ApiClient(FriendSearchFragment.this.getActivity());
            // Searches as the currently signed-in account, with the type from getSearchType.
            return mApiCore.searchFriends(SdkCore.getInstance().getAccount(FriendSearchFragment.this.getActivity()), keyword, type);
        }

        @Override
        protected void showNetworkError() {
            super.showNetworkError();
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            super.onSuccess(result);
            @SuppressWarnings("unchecked")
            ArrayList<Friend> friendList = (ArrayList<Friend>)result.getResult();
            if (friendList != null && !friendList.isEmpty()) {
                if(gameInvite){
                    Bundle bundle=new Bundle();
                    bundle.putParcelableArrayList("friendList", friendList);
                    // The invite flow hands over every match so several can be chosen.
                    switchFragment(GameInvitedFriendsFragment.class, bundle);
                }else{
                    // Otherwise only the first match is shown, in a CommunityActivity hosting
                    // UserProfileFragment.
                    Intent intent = CommunityActivity.createFragmentIntent(FriendSearchFragment.this.mContext, UserProfileFragment.class);
                    intent.putExtra("friend", friendList.get(0));
                    startActivity(intent);
                }

            } else {
                showNotExistDialog();
            }
        }
    }

    void showNotExistDialog() {
        if (notExistDialog == null) {
            Context context = mContext;
            View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_dialog_friend_not_exist", "layout"), null);
            contentView.findViewById(ResourceUtils.getResourceId(context, "confirm", "id")).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses; the instance stays in notExistDialog for reuse.
                    notExistDialog.dismiss();
                }
            });

            notExistDialog = new Dialog(context, ResourceUtils.getResourceId(context, "LibLoadingDialog", "style"));
            // Not cancelable, so the confirm button is the only way to close it.
            notExistDialog.setCancelable(false);
            notExistDialog.setContentView(contentView);
        }

        // The isShowing check keeps a second empty result from showing an already visible dialog
        // again.
        if (notExistDialog != null && !notExistDialog.isShowing()) {
            notExistDialog.show();
        }
    }
}
