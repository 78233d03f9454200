/*
 * Collects a verification message and sends a friend request to one user. The target comes from
 * the arguments either as a Friend, whose user id and source take precedence, or as a bare
 * targetUserId with an optional friendSource. Confirm rejects an empty trimmed message with a
 * toast, otherwise runs SendFriendRequestTask in the background. On success the Friend is marked
 * as applied and the screen goes back with sendResultTag set to 1, while cancel goes back with no
 * result.
 */
package com.evdavan.sdk.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.StringUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

public class SendFriendRequestFragment extends BaseFragment2 {

    @Binding(name = "lib_check_msg", description = "id")
    EditText checkMsgInput;

    @Binding(name = "cancel", description = "id")
    private Button cancelButton;

    @Binding(name = "confirm", description = "id")
    private Button confirmButton;

    /**
     * Used only when no Friend was passed in the arguments.
     */
    long targetUserId;
    int  friendSource = -1;

    Friend friend;

    private boolean transparent;


    @Override
    protected void onInitData() {
        Bundle args = getArguments();
        if (args != null) {
            targetUserId = args.getLong("targetUserId");
            // The containsKey check keeps the -1 default rather than the 0 that getInt returns for
            // a missing key.
            if (args.containsKey("friendSource")) {
                friendSource = args.getInt("friendSource");
            }
            friend = args.getParcelable("friend");
            transparent=args.getBoolean("isSettingActivityTransparent");
        }
    }


    @Override
    protected View onInitView(View view) {

        setBackgroundTransparent();
        View v = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_send_friend_request"), null);
        ViewInjector.inject(this, v);
        // Puts the cursor after any text already in the message box.
        checkMsgInput.setSelection(checkMsgInput.getText().length());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String checkMsg = checkMsgInput.getText().toString().trim();
                // A message of only spaces is trimmed to empty and rejected here, before any
                // request is made.
                if (StringUtil2.isEmpty(checkMsg)) {
                    ToastUtil.show(mContext, "好友请求验证信息不能为空！");
                    return;

                }
                // A passed Friend wins over targetUserId and friendSource; the account is read at
                // click time.
                if (friend != null) {
                    new SendFriendRequestTask(mCorePlatform.getAccount(mContext), friend.getUserId(), checkMsg, friend.getSource()).execute();
                } else {
                    new SendFriendRequestTask(mCorePlatform.getAccount(mContext), targetUserId, checkMsg, friendSource).execute();
                }
            }
        });
        return v;
    }


    // 发送请求
    final class SendFriendRequestTask extends StandardResultTask {

        /**
         * Values are copied in at construction so the background call does not read fragment
         * fields.
         */
        private Account account;

        private long targetUserId;

        private String message;

        private int source;

        private SendFriendRequestTask(Account account, long targetUserId, String message, int source) {
            super(SendFriendRequestFragment.this.mContext, "正在发送请求，请稍候...");
            this.account = account;
            this.targetUserId = targetUserId;
            this.message = message;
            this.source = source;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            ApiClient mApiCore = new ApiClient(SendFriendRequestFragment.this.mContext);
            // Runs off the main thread; the returned result is handed to onSuccess on success.
            return mApiCore.inviteFriendWithMessage(account, targetUserId, message, source);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            ToastUtil.show(SendFriendRequestFragment.this.mContext, "发送好友请求成功！");
            Bundle bundle=new Bundle();
            bundle.putInt("sendResultTag",1);
            if(friend!=null){
                // Marks the passed Friend as having a pending request.
                friend.setApplyStatus(true);
            }

            // Returns with sendResultTag = 1 so the previous screen can tell a request was sent,
            // unlike the cancel path.
            goBack(bundle);

        }
    }
}
