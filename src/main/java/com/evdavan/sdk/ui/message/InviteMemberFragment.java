/*
 * Shows the user's friends as a checklist for inviting into a chat. onInitData reads the optional
 * session and the members already in it from the arguments. onInitRequest and pull-to-refresh
 * fetch friends through FriendManager, and showFriends filters out existing members and refreshes
 * the adapter. Tapping a row toggles the friend in members, which FriendAdapter reads to set each
 * checkbox, and the confirm button sends a request whose operation and callback objects are given
 * this fragment.
 */
package com.evdavan.sdk.ui.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.ChatMember;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.FriendManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友加入聊天: friends already in the chat are left out; the title's confirm button adds the
 * checked friends to the session (a new group chat when there is none) and opens its chat.
 */
public class InviteMemberFragment extends BaseFragment2 {
	/**
	 * Null until set from the arguments or by the confirm button; whether it is null picks the
	 * title.
	 */
	Session session;
	/**
	 * The checked friends, read by InviteMemberFragmentNetworkOperation when the request runs.
	 */
	List<Friend> members = new ArrayList<Friend>();
	/**
	 * The friends actually shown, a filtered copy that the adapter reads directly.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/**
	 * Null when no arguments carried it, in which case no friend is filtered out.
	 */
	private List<ChatMember> existMembers;
	private FriendAdapter adapter = new FriendAdapter();

	@Binding(name = "lib_listview", description = "id")
	private RefreshListView listView;
	@Binding(name = "to_find_friend", description = "id")
	private View findFriendView;

	/**
	 * Used when FriendManager loads friends asynchronously; onEnd stops the list's refresh
	 * spinner.
	 */
	private RequestExecutor.ResultCallback friendsCallback = new RequestExecutor.DefaultResultCallback() {
		@Override
		public void onSuccess(StandardBaseResult result) {
			super.onSuccess(result);
			showFriends((List<Friend>) result.getResult());
		}

		@Override
		public void onEnd() {
			super.onEnd();
			listView.onRefreshComplete();
		}
	};

	static void openFragment(InviteMemberFragment fragment, Class<? extends Fragment> clazz) {
		fragment.switchFragment(clazz, null);
	}

	static void openFragmentWithArgs(InviteMemberFragment fragment, Class<? extends Fragment> clazz, Bundle args) {
		fragment.switchFragment(clazz, args);
	}

	static void reloadMessages(InviteMemberFragment fragment) {
		// Passes true where onInitRequest passes false; the result goes through the same filter in
		// showFriends.
		fragment.showFriends(FriendManager.getInstance().getFriends(fragment.mContext, fragment.friendsCallback, true));
	}

	private void showFriends(List<Friend> list) {
		// A null list means the friends are still loading; the callback shows them.
		if (list == null)
			return;
		// Example: with existing members 5 and 7 and a loaded list of 3, 5 and 9, friends becomes
		// 3 and 9.
		friends.clear();
		for (Friend friend : list) {
			if (!isInChat(friend))
				friends.add(friend);
		}
		// Drops checked friends that are no longer listed, so the selection never holds someone
		// hidden from the user; this relies on Friend's equals.
		members.retainAll(friends);
		adapter.notifyDataSetChanged();
		// An empty filtered list shows the find-friend entry, even when friends exist but all are
		// already in the chat.
		findFriendView.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private boolean isInChat(Friend friend) {
		if (existMembers != null) {
			for (ChatMember member : existMembers) {
				// Matching is by user id only.
				if (member.getUserId() == friend.getUserId())
					return true;
			}
		}
		return false;
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		// Without arguments both fields stay null, which means creating a new chat with nobody
		// excluded.
		if (getArguments() != null) {
			session = (Session) getArguments().getParcelable("session");
			existMembers = getArguments().getParcelableArrayList("existChatMembers");
		}
	}

	@Override
	protected void onInitRequest() {
		super.onInitRequest();
		showFriends(FriendManager.getInstance().getFriends(mContext, friendsCallback, false));
	}

	@Override
	protected void onInitTitle(boolean isShowTitle) {
		// Always passes true, so the title bar is shown whatever isShowTitle was.
		super.onInitTitle(true);
		mTitleLayout.setTitle(getResString(session == null ? "lib_FragmentInviteToGroupChat_title_create_chat"
				: "lib_FragmentInviteToGroupChat_title"));
		mTitleLayout.setRightText(getResString("lib_FragmentInviteToGroupChat_title_right_confirm_button"));
		mTitleLayout.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is never sent with an empty selection.
				if (members.isEmpty()) {
					ToastUtil.show(mContext, "请选择要邀请的好友");
					return;
				}
				// Session id 0 asks the server for a new group chat.
				if (session == null)
					session = new Session();
				ApiRequest request = new ApiRequest();
				request.setLoadingText(getResString("lib_in_handle"));
				request.setOperation(new InviteMemberFragmentNetworkOperation(InviteMemberFragment.this));
				request.setCallback(new InviteMemberFragmentResultCallback(InviteMemberFragment.this));
				RequestExecutor.getInstance().sendRequest(mContext, request);
			}
		});
	}

	@Override
	protected View onInitView(View container) {
		View view = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_general_listview"), null);
		// Injection fills listView and findFriendView, which the following lines use, so it must
		// come first.
		ViewInjector.inject(this, view);
		findFriendView.setOnClickListener(new InviteMemberFragmentClickListener(this));
		listView.setAdapter(adapter);
		listView.setHasMore(false);
		listView.setOnRefreshListener(new InviteMemberFragmentRefreshListener(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the pull-to-refresh header row.
				Friend friend = (Friend) parent.getItemAtPosition(position);
				// remove returns false when the friend was not checked, so one tap toggles: a
				// checked friend is unchecked and an unchecked one is added.
				if (friend != null && !members.remove(friend))
					members.add(friend);
				// Redraws the rows so each checkbox follows the new selection.
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	private final class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows get a ViewHolder stored as the tag; recycled rows reuse it and skip the
			// injection lookups.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_invite_to_groupchat"), null);
				holder = new ViewHolder();
				ViewInjector.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Friend friend = friends.get(position);
			ImageLoader.getInstance(mContext).showHead(holder.avatarView, friend.getHeadImg());
			holder.nicknameView.setText(friend.getNickname());
			// Set on every bind so a recycled row never keeps a previous friend's check.
			holder.selectState.setChecked(members.contains(friend));
			return convertView;
		}
	}

	private final class ViewHolder {
		@Binding(name = "lib_head", description = "id")
		private ImageView avatarView;
		@Binding(name = "lib_nickname", description = "id")
		private TextView nicknameView;
		@Binding(name = "select_state", description = "id")
		private CheckBox selectState;
	}
}
