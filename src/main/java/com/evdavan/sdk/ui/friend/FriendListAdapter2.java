/*
 * Backs a ListView of friends who can be invited into the game. getView reuses rows through a
 * ViewHolder filled by ViewInjector. It picks a source icon from friend.getSource() and shows
 * either an invite button or a status label, based on isInGame and isInvited. The adapter is also
 * the list's scroll listener: onScrollStateChanged flips scrollIdle, which is passed to
 * ImageLoader, and the list is redrawn each time it comes back to rest. Tapping invite runs
 * GameInviteTask, which on success updates the friend and redraws; tapping the row opens that
 * user's profile.
 */
package com.evdavan.sdk.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

public final class FriendListAdapter2 extends BaseAdapter implements OnScrollListener {

    /**
     * The list is kept by reference, so GameInviteTask's changes to a Friend are visible to the
     * fragment that passed the list in.
     */
    private List<Friend> friends;

    private Context context;

    /**
     * Starts as true, so rows bound before any scrolling pass true to ImageLoader.
     */
    private boolean scrollIdle = true;

    public FriendListAdapter2(Activity context, List<Friend> friends) {
        this.friends = friends;
        this.context = context;
    }

    private void setScrollIdle(boolean idle) {
        this.scrollIdle = idle;
        // Redraws only when the list comes to rest, so rows bound while it was moving are bound
        // again with scrollIdle set to true.
        if (scrollIdle) {
            FriendListAdapter2.this.notifyDataSetChanged();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getItem or getView for a
        // position.
        return friends == null ? 0 : friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when the ListView offers no recycled view; the holder is stored
        // in the view's tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResourceUtils.getResourceId(context, "lib_item_friend_list_addfriend", "layout"), null);
            holder = new ViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Friend friend = friends.get(position);

        // Listeners are set on every bind, not only when a row is inflated, so a recycled row acts
        // on the friend now at this position.
        holder.addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new GameInviteTask(friend).start();
            }
        });

        ImageLoader.getInstance(context).showHeadOrDownload(holder.avatar, friend.getHeadImg(), scrollIdle);
        holder.nickname.setText(friend.getNickname());
        // Reset to VISIBLE on every bind, because source -1 hides it and the row may be reused.
        holder.sourceLayout.setVisibility(View.VISIBLE);
        // Sources 3 and 4 each have their own drawable, and so does source 0. Sources 1 and 2
        // share one drawable, -1 hides the source layout, and any other value gets the from-game
        // icon.
        if (friend.getSource() == 3) {
            holder.sourceIcon.setImageResource(ResourceUtils.getResourceId(
                    context, "lib_mail_list_small", "drawable"));
        } else if (friend.getSource() == 4) {
            holder.sourceIcon.setImageResource(ResourceUtils.getResourceId(
                    context, "lib_blog_small", "drawable"));
        } else if (friend.getSource() == 0) {
            holder.sourceIcon.setImageResource(ResourceUtils.getResourceId(
                    context, "lib_nickname", "drawable"));
        } else if (friend.getSource() == 1 || friend.getSource() == 2) {
            holder.sourceIcon.setImageResource(ResourceUtils.getResourceId(
                    context, "lib_mail_list_normal", "drawable"));
        } else if (friend.getSource() == -1) {
            // 不显示推荐理由
            holder.sourceLayout.setVisibility(View.GONE);
        } else {
            holder.sourceIcon.setImageResource(ResourceUtils.getResourceId(
                    context, "lib_source_from_game", "drawable"));
        }
        // An empty message clears the text, so a recycled row never shows another friend's
        // message.
        if (!TextUtils.isEmpty(friend.getSourceMsg())) {
            holder.sourceMessage.setText(friend.getSourceMsg());
        } else {
            holder.sourceMessage.setText("");
        }
        // Boolean.TRUE.equals treats a null flag as false. In-game takes priority over invited;
        // with neither flag set, the button reads "invite".
        if (Boolean.TRUE.equals(friend.isInGame())) {
            holder.addedText.setVisibility(View.VISIBLE);
            // The label reads "joined the game"; the invited branch below shows "invite sent".
            holder.addedText.setText("已加入游戏");
            holder.addButton.setVisibility(View.GONE);
        } else if (Boolean.TRUE.equals(friend.isInvited())) {
            holder.addedText.setText("已发送邀请");
            holder.addButton.setVisibility(View.GONE);
            holder.addedText.setVisibility(View.VISIBLE);
        } else {
            holder.addedText.setVisibility(View.GONE);
            holder.addButton.setText("邀请");
            holder.addButton.setVisibility(View.VISIBLE);
        }
        // Opens UserProfileFragment in CommunityActivity, with the friend and its user id as
        // extras. The constructor only accepts an Activity, so context is always one when
        // startActivity is called.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CommunityActivity.createFragmentIntent(context, UserProfileFragment.class);
                intent.putExtra("friend", friend);
                intent.putExtra("uid", friend.getUserId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // Fling and touch scrolling both count as not idle.
        case OnScrollListener.SCROLL_STATE_FLING:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            setScrollIdle(false);
            break;
        case OnScrollListener.SCROLL_STATE_IDLE:
            setScrollIdle(true);
            break;
        default:
            break;
        }

    }

    private final class ViewHolder {
        @Binding(name = "source_layout", description = "id")
        private View sourceLayout;
        @Binding(name = "head_portrait", description = "id")
        private ImageView avatar;
        @Binding(name = "phone_icon", description = "id")
        private ImageView sourceIcon;
        @Binding(name = "nike_name", description = "id")
        private TextView nickname;
        @Binding(name = "source_msg", description = "id")
        private TextView sourceMessage;
        @Binding(name = "add_button", description = "id")
        private TextView addButton;
        @Binding(name = "added_text", description = "id")
        private TextView addedText;

    }

    /**
     * One task runs per click. It keeps its own Friend, so the result applies to that friend even
     * if the row has been recycled in the meantime.
     */
    private final class GameInviteTask extends StandardResultTask {

        private Friend friend;

        public GameInviteTask(Friend friend) {
            super(context,
                    "正在发送游戏邀请...");
            this.friend = friend;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Takes the account from SdkCore, since this adapter has no fragment to ask.
            return new ApiClient(context).inviteFriend(SdkCore.getInstance().getAccount(context), friend.getUserId());
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            ToastUtil.show(context, "邀请成功");
            // Changes the Friend object held in this adapter's list, then redraws all rows.
            friend.setIsGameInvited(true);
            FriendListAdapter2.this.notifyDataSetChanged();
        }

    }
}
