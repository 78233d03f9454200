/*
 * Shows the user's friends and pending friend requests in a pull-to-refresh list, backed by the
 * friends list that is handed to FriendRequestAdapter. loadFriends asks FriendManager for the
 * entries with requestCallback. A successful result is copied into friends by setFriends, and
 * every callback path ends in refreshView, which redraws the list, stops the refresh indicator and
 * toggles the empty layout. The adapter is created in onInitData and wired up in onInitView, so
 * onInitData must run first. Taps open a profile, long taps delete a confirmed friend on the
 * server and then locally, and adapter callbacks accept requests or open a chat.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.AbsFriend;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.FriendRequest;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.FriendManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.ui.friend.FriendRequestAdapter.OnFriendClickListener;
import com.evdavan.sdk.ui.friend.FriendRequestAdapter.OnRequestAcceptedListener;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends BaseFragment2 implements
        OnScrollListener {
    @Binding(name = "lib_friend_listview", description = "id")
    private RefreshListView listView;
    
    @Binding(name = "no_content_layout", description = "id")
    private View noContentView;
    
    @Binding(name = "to_find_friend", description = "id")
    private Button findFriendButton;

    private FriendRequestAdapter adapter;
    /**
     * Only changed in place by setFriends (clear, then addAll), so it stays the same object that
     * onInitData hands to the adapter.
     */
    List<AbsFriend> friends = new ArrayList<AbsFriend>();

    private RequestExecutor.ResultCallback requestCallback = 
    		new RequestExecutor.DefaultResultCallback() {
    		 @Override
          public void onStart() {
              super.onStart();
              // Hides the empty layout while a load is running; refreshView decides again once the
              // load finishes.
              noContentView.setVisibility(View.INVISIBLE);
          }

          @Override
          public void onSuccess(StandardBaseResult result) {
              super.onSuccess(result);
            // Unchecked cast of the result payload; if it is null, setFriends ignores it and the
            // list keeps its previous entries.
            List<AbsFriend> friends = (List<AbsFriend>) result
                    .getResult();
            setFriends(friends);
          }

          @Override
          public void onNetworkError() {
              super.onNetworkError();
              // On errors the list keeps whatever it held, and refreshView still stops the
              // pull-to-refresh indicator.
              refreshView();
          }

          @Override
          public void onNoNetwork() {
              super.onNoNetwork();
              refreshView();
          }

          @Override
          public void onEnd() {
              super.onEnd();
              refreshView();
          }

          @Override
          public void onStopLoading() {
              super.onStopLoading();
              refreshView();
          }
    	
    };


    /**
     * Runs after every load outcome and every local change. With entries, it hides the empty
     * layout and puts an add-friend button on the title that opens AddFriendFragment. With none,
     * it shows the empty layout, whose find-friend button opens the same screen, and leaves the
     * title untouched.
     */
    final void refreshView() {

        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        if (friends.isEmpty()) {
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.INVISIBLE);
         // add title right button to add friends
            mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_add_friends"));
            mTitleLayout.setRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragment(AddFriendFragment.class, null);
                }
            });
        }
    }

    final void setFriends(List<AbsFriend> friendsList) {
        // A null list means no new data, so the current entries and the view are left as they are.
        if (friendsList != null) {
        	friends.clear();
        	friends.addAll(friendsList);
            refreshView();
        }
    }

    final void loadFriends() {
    	
    	FriendManager.getInstance().fetchAbsFriends(mContext,requestCallback);      
    	// Because the argument is null, this call changes nothing; the list is updated through
    	// requestCallback.
    	setFriends(null);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        adapter = new FriendRequestAdapter(mContext, friends);
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        loadFriends();
    }

    @Override
    protected void onInitTitle(boolean next) {
        super.onInitTitle(true);
        mTitleLayout.setTitle("好友列表");
    }

    @Override
    protected View onInitView(View container) {
        View mv = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_friend_list"), null);
        ViewInjector.inject(this, mv);

        adapter.setOnRequestAcceptedListener(new OnRequestAcceptedListener() {

            @Override
            public void onRequestAccepted(Friend friend) {              
                // Adds the friend to FriendManager first, then rebuilds the displayed list from
                // FriendManager.getAbsFriends, so the screen mirrors the manager's copy.
                FriendManager.getInstance().addFriend(friend);
                setFriends(FriendManager.getInstance().getAbsFriends());
                refreshView();
            }
        });

        adapter.setOnFriendClickListener(new OnFriendClickListener(){
        	       	
	        @Override
	        public void onFriendClicked(Friend friend){
	        	  // Concatenating with "" turns the user id into the String that newChatIntent
	        	  // takes.
	        	  Intent intent = MessageActivity.newChatIntent(mContext, friend.getUserId() + "",
                          friend.getNickname());
                  mContext.startActivity(intent);
	        }
        	
        });
        listView.setAdapter(adapter);

        listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        listView.setHasMore(false);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                loadFriends();

            }

            @Override
            public void more() {

            }
        });

        // The list's header row takes position 0, so position 1 maps to friends.get(0).
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// get friend position, position - 1 for header view
            	AbsFriend friend = friends.get(position - 1);
            	                
                // redirect to userProfileFragment
            	Intent intent = CommunityActivity.createFragmentIntent(mContext, 
            			UserProfileFragment.class);
            	
            	// The two type checks are independent. A FriendRequest entry gets friendSource -1,
            	// a Friend entry carries itself as the friend extra, and every entry gets uid.
            	if(friend instanceof FriendRequest){
            		intent.putExtra("friendSource", -1);
            	}
            	
            	if(friend instanceof Friend){
            		intent.putExtra("friend", (Friend)friend);
            	}
                intent.putExtra("uid", friend.getUserId());
                startActivity(intent);
            	
            }
        });
        
        // onItemLongClick -> delete friend
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	
        	 @Override
             public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		 // Same header offset as the tap handler: position n reads friends.get(n - 1).
        		 final AbsFriend friend = friends.get(position - 1);
                 // Only Friend entries can be deleted; long-pressing any other entry shows no
                 // dialog.
                 if (friend instanceof Friend) {
                     showConfirmDialog("确定要删除该好友？", new OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // delete on server
                             FriendManager.getInstance().deleteFriend(mContext, friend,
                                     new RequestExecutor.DefaultResultCallback() {
                                         @Override
                                         public void onSuccess(StandardBaseResult result) {
                                             super.onSuccess(result);
                                             // The local copy is changed only after the server
                                             // reports success, and then the list is rebuilt from
                                             // FriendManager.
                                             FriendManager.getInstance().removeFriend((Friend) friend);
                                             setFriends(FriendManager.getInstance().getAbsFriends());
                                             refreshView();
                                         }
                                     });
                         }
                     });
                 }
                
        		 // Returns true for every entry, so the long press is consumed and no item click
        		 // follows it.
        		 return true;
        	 }
        });

        
        // if click on add friend
        findFriendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(AddFriendFragment.class, null);
            }
        });

        return mv;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter is marked idle only once scrolling stops; both finger scrolling and flinging
        // mark it busy.
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                adapter.setIdle(false);
                break;
            case SCROLL_STATE_IDLE:
                adapter.setIdle(true);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                adapter.setIdle(false);
                break;
        }

    }

    /**
     * Required by OnScrollListener; nothing happens on each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }
}
