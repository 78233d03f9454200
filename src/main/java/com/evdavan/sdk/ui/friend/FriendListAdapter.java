/*
 * Binds a list of Friend objects to rows of an add-friend layout and holds back avatar downloads
 * while the list scrolls. The adapter is also the list's scroll listener: touch scrolling and
 * flinging clear the idle flag, and settling sets it and rebinds every row, so avatars skipped
 * during the scroll get loaded. Each row shows the avatar, the nickname, a source icon and
 * message, and either an add button or a status text. The add button reports to the registered
 * listener, and tapping the row opens the friend's profile.
 */
package com.evdavan.sdk.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public final class FriendListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Passed to ImageLoader on every bind. It starts true so that the first bind, before any
     * scroll event, may download avatars.
     */
    private boolean           idle             = true;
    /**
     * The caller's list is held by reference. getCount treats null as empty, but getItem and
     * getView index it directly.
     */
    private ArrayList<Friend> mFriends;
    private Context           mContext;

    private OnAddFriendClickListener onAddFriendClickListener;

    public FriendListAdapter(Activity context, ArrayList<Friend> friends) {
        mFriends = friends;
        mContext = context;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Touch scrolling falls through to the fling case, so both mark the list busy.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                setIdle(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                setIdle(true);
                break;
            default:
                break;

        }
    }

    /**
     * Every idle state event rebinds all rows, even when the flag was already true; going busy
     * only stores the flag.
     */
    private void setIdle(boolean idle) {
        this.idle = idle;
        if (this.idle) {
            notifyDataSetChanged();
        }
    }

    private final class AddFriendViewHolder {

        @Binding(name = "head_portrait", description = "id")
        private ImageView headImage;

        @Binding(name = "nike_name", description = "id")
        private TextView  nickname;

        @Binding(name = "phone_icon", description = "id")
        private ImageView phoneIcon;

        @Binding(name = "source_msg", description = "id")
        private TextView  sourceMsg;

        @Binding(name = "add_button", description = "id")
        private TextView  addButton;

        @Binding(name = "added_text", description = "id")
        private TextView  addedText;

        private AddFriendViewHolder() {
        }
    }

    public interface OnAddFriendClickListener {
        public void onFriendClicked(Friend friend);
    }

    public final void setOnAddFriendClickListener(OnAddFriendClickListener listener) {
        this.onAddFriendClickListener = listener;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position, which BaseAdapter
        // answers with true.
        return false;
    }

    @Override
    public final int getCount() {
        return mFriends == null ? 0 : mFriends.size();
    }

    @Override
    public final Object getItem(int position) {
        return mFriends.get(position);
    }

    @Override
    public final long getItemId(int postion) {
        // The position serves as the id, so an id does not follow a friend when the list changes.
        return postion;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AddFriendViewHolder viewHolder;
        // A new row gets its holder filled by ViewInjector from the Binding ids and kept as the
        // view tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getResourceId(mContext, "lib_item_friend_list_addfriend", "layout"), null);
            viewHolder = new AddFriendViewHolder();
            ViewInjector.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddFriendViewHolder) convertView.getTag();
        }

        final Friend friend = mFriends.get(position);
        // Clearing the bitmap first keeps a recycled row from showing the previous friend's avatar
        // while the new one loads. The idle flag tells the loader whether it may download now.
        viewHolder.headImage.setImageBitmap(null);
        ImageLoader.getInstance(mContext).showHeadOrDownload(viewHolder.headImage, friend.getHeadImg(), idle);
        viewHolder.nickname.setText(friend.getNickname());
        // Source codes 3, 4, 0 and 1 pick an icon; -1 and every other value hide it, so a recycled
        // view never keeps the previous friend's icon.
        viewHolder.phoneIcon.setVisibility(View.VISIBLE);
        if (friend.getSource() == 3) {
            viewHolder.phoneIcon.setImageResource(ResourceUtils.getResourceId(mContext, "lib_mail_list_small", "drawable"));
        } else if (friend.getSource() == 4) {
            viewHolder.phoneIcon.setImageResource(ResourceUtils.getResourceId(mContext, "lib_blog_small", "drawable"));
        } else if(friend.getSource() == 0){
            viewHolder.phoneIcon.setImageResource(ResourceUtils.getResourceId(mContext, "lib_nickname", "drawable"));
        } else if(friend.getSource() == 1){
            viewHolder.phoneIcon.setImageResource(ResourceUtils.getResourceId(mContext, "lib_mail_list_normal", "drawable"));
        } else {
            viewHolder.phoneIcon.setVisibility(View.GONE);
        }
        // An empty message clears whatever text the recycled view held.
        if (!TextUtils.isEmpty(friend.getSourceMsg())) {
            viewHolder.sourceMsg.setText(friend.getSourceMsg());
        } else {
            viewHolder.sourceMsg.setText("");
        }
        // addedText only gets text when the friend is already added or the request was applied
        // for. Otherwise it is hidden by the next block, so its leftover text never shows.
        if (friend.isFriend()) {
            viewHolder.addedText.setText(ResourceUtils.getString3(mContext, "lib_addfriend_had_added"));
        } else if (friend.isApplied()) {
            viewHolder.addedText.setText(ResourceUtils.getString3(mContext, "lib_addfriend_appied"));
        }
        // For example, isFriend false and isApplied true hides the add button and shows addedText
        // with the applied string.
        if (!friend.isFriend() && !friend.isApplied()) {
            viewHolder.addButton.setVisibility(View.VISIBLE);
            viewHolder.addedText.setVisibility(View.GONE);
        } else {
            viewHolder.addButton.setVisibility(View.GONE);
            viewHolder.addedText.setVisibility(View.VISIBLE);
        }
        // Both click listeners are set again on every bind, so each one captures the friend of the
        // row as it is bound now, not the friend of an earlier use of the recycled view.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend != null && onAddFriendClickListener != null) {
                    onAddFriendClickListener.onFriendClicked(friend);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap opens the profile fragment in CommunityActivity, passing the whole
                // Friend and its user id as extras.
                Intent intent = CommunityActivity.createFragmentIntent(mContext, UserProfileFragment.class);
                intent.putExtra("friend", friend);
                intent.putExtra("uid", friend.getUserId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

}
