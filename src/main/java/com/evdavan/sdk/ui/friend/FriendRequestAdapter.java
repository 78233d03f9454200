/*
 * Shows a mixed list of AbsFriend items: FriendRequest entries get agree and deny buttons, and
 * Friend entries get a send-message button. Agree or deny starts a RequestResponseTask that calls
 * ApiClient.respondFriendInvite in the background. On success the task records the decision on the
 * request, hands the returned Friend to the accepted listener when agreeing, and rebinds the list
 * so the row swaps its buttons for a status text. Callers drive avatar loading through setIdle.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public final class FriendRequestAdapter extends BaseAdapter {

    Context                         context;
    private List<AbsFriend>         items;
    /**
     * Receives the Friend returned by the server after an agree succeeds. It may stay null, and
     * the task then skips the callback.
     */
    private OnRequestAcceptedListener friendAdapter;
    OnFriendClickListener           friendListener;
    private boolean                 idle = true;

    public FriendRequestAdapter(Context context, List<AbsFriend> items) {
        this.context = context;
        this.items = items;
    }

    public final void setOnRequestAcceptedListener(OnRequestAcceptedListener friendAdapter) {
        this.friendAdapter = friendAdapter;
    }

    public final void setOnFriendClickListener(OnFriendClickListener friendListener) {
        this.friendListener = friendListener;
    }

    /**
     * This adapter does not listen to scrolling itself, so the owner has to call this. Passing
     * true rebinds all rows so deferred avatars load; passing false only stores the flag.
     */
    public final void setIdle(boolean idle) {
        this.idle = idle;
        if (this.idle) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        FriendRequestViewHolder holder;
        // Only a newly inflated row is injected and tagged. The line after the block reads the
        // holder back from the tag for both new and recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "lib_item_friend_list", "layout"), null);
            holder = new FriendRequestViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        }

        holder = (FriendRequestViewHolder) convertView.getTag();
        final AbsFriend friend = getItemAt(position);
        ImageLoader.getInstance(context).showHeadOrDownload(holder.avatar, friend.getHeadImg(), idle);
        holder.nickname.setText(friend.getNickname());

        // The branch is chosen by runtime type. Each branch sets which of the two layouts is
        // visible, and the status line shows the request message or the friend status.
        if (friend instanceof FriendRequest) {
            final FriendRequest request = (FriendRequest) friend;
            if (request.isShowMark()) {
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setText(ResourceUtils.getString3(context, "lib_new_friend"));
            } else {
                holder.mark.setVisibility(View.GONE);
            }
            holder.status.setText(request.getRequestMsg());
            holder.friendLayout.setVisibility(View.GONE);
            holder.newFriendLayout.setVisibility(View.VISIBLE);
            // Any state other than DEFAULT hides the buttons and shows the status text. AGREE and
            // DENY each set their own string; any other state leaves the text as it was.
            if (request.getAgreeState() != FriendRequest.AgreeState.DEFAULT) {
                holder.operateLayout.setVisibility(View.GONE);
                holder.operateStatus.setVisibility(View.VISIBLE);
                if (request.getAgreeState() == FriendRequest.AgreeState.AGREE)
                    holder.operateStatus.setText(ResourceUtils.getString3(context, "lib_has_add_friend"));
                else if (request.getAgreeState() == FriendRequest.AgreeState.DENY)
                    holder.operateStatus.setText(ResourceUtils.getString3(context, "lib_has_deny_friend_request"));
            } else {
                holder.operateLayout.setVisibility(View.VISIBLE);
                holder.operateStatus.setVisibility(View.GONE);
                // Each click starts a new task for this row's request, with agree set to true here
                // and false on the deny button.
                holder.agreeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new RequestResponseTask(context, true, request).execute();
                    }
                });
                holder.denyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new RequestResponseTask(context, false, request).execute();
                    }
                });
            }
        } else if (friend instanceof Friend) {
            final Friend friendItem = (Friend) friend;
            if (friendItem.isShowMark()) {
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setText(ResourceUtils.getString3(context, "lib_friend"));
            } else {
                holder.mark.setVisibility(View.GONE);
            }
            holder.status.setText(friendItem.getStatus());
            holder.newFriendLayout.setVisibility(View.GONE);
            holder.friendLayout.setVisibility(View.VISIBLE);
            // The message button reports this Friend to friendListener, and does nothing if no
            // listener is set.
            holder.sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendListener != null) {
                        friendListener.onFriendClicked(friendItem);
                    }
                }
            });
        }
        return convertView;
    }

    private AbsFriend getItemAt(int position) {
        return items.get(position);
    }

    private final class FriendRequestViewHolder {

        @Binding(name = "mark", description = "id")
        private TextView   mark;

        @Binding(name = "friend_avatar", description = "id")
        private ImageView  avatar;

        @Binding(name = "friend_nickname", description = "id")
        private TextView   nickname;

        @Binding(name = "friend_status", description = "id")
        private TextView   status;

        @Binding(name = "new_friend_layout", description = "id")
        private View       newFriendLayout;

        @Binding(name = "new_friend_operate_layout", description = "id")
        private View       operateLayout;

        @Binding(name = "agree_friend_request", description = "id")
        private Button     agreeButton;

        @Binding(name = "deny_friend_request", description = "id")
        private Button     denyButton;

        @Binding(name = "new_friend_operate_status", description = "id")
        private TextView   operateStatus;

        @Binding(name = "friend_layout", description = "id")
        private View       friendLayout;

        @Binding(name = "send_message", description = "id")
        private Button     sendMessageButton;
    }

    /**
     * Sends one agree or deny decision. StandardResultTask shows the progress message, runs
     * doInBackground, and hands a successful result to onSuccess.
     */
    final class RequestResponseTask extends StandardResultTask {

        private Context context;
        private boolean agree;
        private FriendRequest request;

        private RequestResponseTask(Context context, boolean agree, FriendRequest request) {
            super(context, "正在发送请求，请稍候...");
            this.context = context;
            this.agree = agree;
            this.request = request;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Sends the current account, the requester's user id and the decision.
            return new ApiClient(context).respondFriendInvite(SdkCore.getInstance().getAccount(context), request.getUserId(), agree);
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            if (agree) {
                // On agree the result payload is cast to Friend, so an accept response has to
                // carry a Friend.
                Friend resultFriend = (Friend) result.getResult();
                request.setAgreeState(FriendRequest.AgreeState.AGREE);
                if (friendAdapter != null) {
                    friendAdapter.onRequestAccepted(resultFriend);
                }
            } else
                request.setAgreeState(FriendRequest.AgreeState.DENY);
            // Rebinding sends the row through the non-DEFAULT branch of getView, which replaces
            // the buttons with the status text.
            notifyDataSetChanged();
        }
    }

    public interface OnRequestAcceptedListener {
        public void onRequestAccepted(Friend friend);
    }

    public interface OnFriendClickListener {
        public void onFriendClicked(Friend friend);
    }

}
