/*
 * Builds the chat-details screen for the one-to-one or group session passed in as the "session"
 * argument. onInitData seeds a member list that the fragment and its grid adapter share by
 * reference, ending with an invite tile. For group sessions, onInitRequest then replaces that list
 * with members fetched from the server and keeps the invite tile last. onInitView sizes the grid,
 * shows the group settings row and wires the pin switch to local storage. It also turns the bottom
 * button into quit-group or clear-history; each action is confirmed, sent to the server, mirrored
 * in local data and followed by a return to the session list.
 */
package com.evdavan.sdk.ui.message;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ChatMember;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.ui.view.SlipButton;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GroupChatInfoFragment extends BaseFragment2 {
	/**
	 * Read from the arguments in onInitData and may stay null, so the handlers below check it
	 * before use.
	 */
	Session session;
	@Binding(name="lib_member_layout", description="id")
	GridView memberGrid;
	GroupMemberAdapter memberAdapter;
	/**
	 * The same list object is handed to the adapter, so changes made here appear in the grid once
	 * it is refreshed.
	 */
	List<ChatMember> members = new ArrayList<ChatMember>();
	/**
	 * Given member type 1 so the grid draws it as the invite tile instead of a person; it is
	 * appended after every other member.
	 */
	ChatMember selfMember;
	
	@Binding(name="lib_is_top",description="id")
	private SlipButton topSwitch;
	
	@Binding(name="lib_group_chat_info_setting_layout", description="id")
	private View settingLayout;
	
	@Binding(name="lib_group_chat_name", description="id")
	private TextView groupNameView;
	
	@Binding(name="lib_quit_group_chat", description="id")
	private Button quitButton;
	
	/**
	 * Grid adapter over the shared member list: type 0 draws a person, type 1 draws the invite
	 * tile, and any other type leaves the recycled view as it was.
	 */
	final class GroupMemberAdapter extends BaseAdapter {
		private List<ChatMember> members;

		private GroupMemberAdapter(List<ChatMember> members) {
			this.members = members;
		}

		private ChatMember getMember(int position){
			return members.get(position);
		}

		@Override
		public final int getCount() {
			return members != null ? members.size() : 0;
		}

		@Override
		public final Object getItem(int position) {
			return getMember(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row view gets its holder injected once and stored as the tag; a recycled row
			// reuses that holder.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_item_group_chat_members"),null);
				vh = new ViewHolder();
				ViewInjector.inject(vh, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final ChatMember member = getMember(position);
			switch(member.getMemberType()){
				case 0:
					// The placeholder background shows until the image loader fills in the
					// member's head image.
					vh.avatarView.setBackgroundResource(getResDrawableId("lib_account_avatar_small"));
					ImageLoader.getInstance(mContext).showHead(vh.avatarView, member.getHeadImg());
					vh.nicknameView.setText(""+member.getNickname());
					vh.avatarView.setOnClickListener(new View.OnClickListener() {//跳转到用户详情页面
						@Override
						public void onClick(View v) {

							Intent intent= CommunityActivity.createFragmentIntent(mContext, UserProfileFragment.class);
							intent.putExtra("friendSource", -1);
							intent.putExtra("uid", member.getUserId());
							startActivity(intent);

						}
					});
					break;
				case 1:
					// Clears any bitmap left over from a recycled person row, so only the invite
					// background shows.
					vh.avatarView.setImageBitmap(null);
					vh.avatarView.setBackgroundResource(getResDrawableId("lib_add_to_chat"));
					vh.nicknameView.setText(getResString("lib_invite_to_chat"));
					vh.avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A size of 1 means the list holds only the invite tile, so there are
							// no existing members to pass on.
							if(members.size() == 1){
								ToastUtil.show(mContext, "未获取到聊天成员，请关闭页面重试！");
							}else{
								Bundle b = new Bundle();
								b.putParcelable("session", session);
								// The current list, invite tile included, goes to
								// InviteMemberFragment under "existChatMembers" together with the
								// session.
								b.putParcelableArrayList("existChatMembers", (ArrayList)members);
								
								switchFragment(InviteMemberFragment.class,b);
							}
						}
					});
					break;
				default:
					break;
			}
			return convertView;
		}

		private final class ViewHolder {
			@Binding(name="lib_head", description="id")
			private ImageView avatarView;
			@Binding(name="lib_nickname", description="id")
			private TextView nicknameView;
		}
	};

	/**
	 * Fits as many 60dp columns as the grid width allows, with at least a 10dp gap in portrait or
	 * 20dp in landscape, then spreads the leftover width evenly between the columns. Example: a
	 * 1080px width at 3x density with no margins gives 180px items and 30px gaps, so columns =
	 * (1080+30)/(180+30) = 5 and spacing = (1080-5*180)/4 = 45px.
	 */
	private void layoutMembers(){

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int itemWidth = DensityUtil.dipToPx(mContext,60);
		int itemSpace;
		int totalWidth;

		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			itemSpace = DensityUtil.dipToPx(mContext,20);
			// Landscape takes the longer side of the display and portrait the shorter, so the
			// width follows the orientation in the configuration.
			totalWidth = Math.max(dm.widthPixels, dm.heightPixels);
		}else{
			itemSpace = DensityUtil.dipToPx(mContext,10);
			totalWidth = Math.min(dm.widthPixels, dm.heightPixels);
		}

		// The cast requires the grid to sit in a LinearLayout; its side margins are removed from
		// the usable width.
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) memberGrid.getLayoutParams();
		totalWidth = totalWidth - params.leftMargin - params.rightMargin;


		// One extra gap is added to the width because n columns need only n-1 gaps between them.
		int column = (totalWidth + itemSpace)/(itemWidth+itemSpace);
		memberGrid.setNumColumns(column);

		int hSpacing = totalWidth - itemWidth*column;
		hSpacing = hSpacing / (column - 1);
		memberGrid.setHorizontalSpacing(hSpacing);

		memberGrid.setAdapter(memberAdapter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A change of orientation changes the available width, so the columns and spacing are
		// computed again.
		layoutMembers();
	}



	@Override
	protected void onFragmentResult(Bundle result) {
		super.onFragmentResult(result);

		// A fragment that returns a "groupChatName" result updates the name shown here.
		String groupChatName =  result.getString("groupChatName");
		groupNameView.setText(groupChatName);
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		if (getArguments() != null) {
			session = (Session) getArguments().getParcelable("session");
		}

		selfMember = new ChatMember();
		selfMember.setMemberType(1);

		//对于一对一聊天，先把聊天对象的信息加入到列表中

		if (session != null && session.getSessionType() == 1) {
			// For a one-to-one session the peer is built from the session's to-user fields,
			// because no member request is sent for that type.
			ChatMember member = new ChatMember();
			member.setUserId(session.getToUserId());
			member.setHeadImg(session.getToUserHead());
			member.setNickname(session.getToUserName());
			members.add(member);
		}

		members.add(selfMember);

		memberAdapter = new GroupMemberAdapter(members);
	}

	@Override
	protected void onInitRequest() {
		super.onInitRequest();
		// Only group sessions (type 2) fetch members, using the current account and the session
		// id.
		if(session != null && session.getSessionType() == 2){
			//通过session中的sessionID请求聊天的成员信息
			ApiRequest request = new ApiRequest();
			request.setOperation(new RequestExecutor.NetworkOperation() {
				@Override
				public StandardBaseResult onExecuteEvdavanNetworkInterface() {
					return new ApiClient(mContext).getChatMembers(mCorePlatform.getAccount(mContext),session.getSessionId());
				}
			});
			request.setCallback(new RequestExecutor.DefaultResultCallback() {

				@Override
				public void onSuccess(StandardBaseResult robj) {
					super.onSuccess(robj);

					List<ChatMember> list = (List<ChatMember>) robj.getResult();
					// An empty or missing result leaves the seeded list in place.
					if(list == null || list.isEmpty()){
						return;
					}

					// The shared list is refilled in place with the invite tile put back at the
					// end, and setting the adapter again redraws the grid.
					members.clear();

					members.addAll(list);

					members.add(selfMember);

					memberGrid.setAdapter(memberAdapter);
				}
			});
			RequestExecutor.getInstance().sendRequest(mContext,request);
		}
	}

	@Override
	protected void onInitTitle(boolean titleExist) {
		// The caller's flag is ignored and true is passed on before the title text is set.
		super.onInitTitle(true);
		mTitleLayout.setTitle("聊天信息");
	}


	@Override
	protected View onInitView(View rootView) {
		// The passed root view is replaced by this inflated layout; injection must run before
		// layoutMembers, which reads memberGrid.
		rootView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_chat_info"), null);
		ViewInjector.inject(this, rootView);
		layoutMembers();
		
		if(session != null && session.getSessionType() == 2){
			//group session
			settingLayout.setVisibility(View.VISIBLE);
		}else{
			settingLayout.setVisibility(View.GONE);
		}
		topSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void onChanged(View v, boolean checkState) {
				if(session != null){
					// Each toggle is saved locally for this account and session, and nothing is
					// saved when there is no session.
					ChatDataManager.getInstance(mContext).setSessionTop(mCorePlatform.getAccount(mContext), session, checkState);
				}
			}
		});
		
		// The switch starts from the session's stored pin state, or off when there is no session.
		if(session != null && session.isTop()){
			topSwitch.setStatus(true);
		}else{
			topSwitch.setStatus(false);
		}
		
		
		if(session != null && !TextUtils.isEmpty(session.getSubject())){
			groupNameView.setText(session.getSubject());
		}
		
		if(session != null && session.getSessionType() == 2){
			Account account = mCorePlatform.getAccount(mContext);
			// Only the group's author gets a click handler that opens GroupManageFragment; for
			// everyone else the row is visible but does nothing when tapped.
			if(account != null && account.getUserId() == session.getAuthorId()){
				//本人是群创建者
				settingLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putParcelable("session", session);
						switchFragment(GroupManageFragment.class, b);
					}
				});
			}
		}
		
		if(session != null && session.getSessionType() == 1){
			// One-to-one sessions relabel the button to clear history, and the click handler below
			// branches on the same session type.
			quitButton.setText(getResString("lib_clear_record"));
		}
		quitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(session != null){
					// Group sessions confirm, ask the server to quit, then delete the local
					// session and return to the session list.
					if(session.getSessionType() == 2){
						
						showConfirmDialog("您确定要退出当前群聊吗？", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ApiRequest req = new ApiRequest();
								req.setLoadingText(getResString("lib_in_handle"));
								req.setOperation(new RequestExecutor.NetworkOperation() {
									@Override
									public StandardBaseResult onExecuteEvdavanNetworkInterface() {
										return new ApiClient(mContext).quitGroupChat(mCorePlatform.getAccount(mContext), session.getSessionId());
									}
								});
								req.setCallback(new RequestExecutor.DefaultResultCallback() {

									@Override
									public void onSuccess(StandardBaseResult robj) {
										super.onSuccess(robj);
										
										ToastUtil.show(mContext, "退出群聊并清空记录成功！");
										ChatDataManager.getInstance(mContext).deleteSession(mCorePlatform.getAccount(mContext), session);
										
										switchFragment(SessionListFragment.class,null,true);
									}
								});
								RequestExecutor.getInstance().sendRequest(mContext,req);
							}
						});
					}else{
						// Any other session type confirms, clears the record on the server, then
						// clears the session's last message locally and returns to the session
						// list.
						showConfirmDialog("您确定要清空聊天记录吗？", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								ApiRequest req = new ApiRequest();
								req.setLoadingText(getResString("lib_in_handle"));
								req.setOperation(new RequestExecutor.NetworkOperation() {
									@Override
									public StandardBaseResult onExecuteEvdavanNetworkInterface() {
										return new ApiClient(mContext).clearChatRecord(mCorePlatform.getAccount(mContext), session.getSessionId());
									}
								});
								req.setCallback(new RequestExecutor.DefaultResultCallback() {

									@Override
									public void onSuccess(StandardBaseResult robj) {
										super.onSuccess(robj);
										ToastUtil.show(mContext, "清空记录成功！");
										
										ChatDataManager.getInstance(mContext).clearLastMessage(mCorePlatform.getAccount(mContext), session);
										
										switchFragment(SessionListFragment.class,null,true);
									}
								});
								RequestExecutor.getInstance().sendRequest(mContext,req);
							}
						});
					}
				}
			}
		});
		
		return rootView;
	}
}
