/*
 * Lists game invites for the current account in a pull-to-refresh list. LoadGameInvitesTask
 * fetches them through ApiClient in doInBackground, and success replaces invites. Each outcome,
 * including failure, dialog cancel and a passing network check, hands invites to the adapter,
 * redraws, toggles the empty layout and ends the refresh. Accepting an invite opens the game in
 * GameWebFragment, and tapping a row opens the sender's profile. Both the title button and the
 * find-friend view lead to AddGameInviteFragment.
 */
package com.evdavan.sdk.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.GameInvite;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.game.GameWebFragment;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.UserProfileFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class GameInviteListFragment extends BaseFragment2  {
    @Binding(name = "lib_friend_listview", description = "id")
    private RefreshListView listView;
    @Binding(name = "no_content_layout", description = "id")
    private View noContentView;
    @Binding(name = "to_find_friend", description = "id")
    private View findFriendView;

    private GameInviteAdapter adapter;

    /**
     * Reassigned by onSuccess to the list from the server, which is then passed to the adapter
     * through setInvites; the item click handler reads this field.
     */
    List<GameInvite> invites = new ArrayList<GameInvite>();

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        // The task's constructor touches noContentView and its callbacks use adapter, so a task
        // may only be created after onInitView has injected the views and built the adapter.
        new LoadGameInvitesTask().start();
    }

    @Override
    protected void onInitTitle(boolean next) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("listisTop_game_invite"));
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_add_friends"));
        mTitleLayout.setRightListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(AddGameInviteFragment.class, null);
            }
        });
    }

    final class LoadGameInvitesTask extends StandardResultTask {

        private LoadGameInvitesTask() {
            super(mContext, "正在获取游戏邀请列表，请稍候...");
            // Hides the empty layout when a load begins; each outcome decides again.
            noContentView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            ApiClient apiClient = new ApiClient(mContext);
            // Fetches invites for the account that SdkCore returns for this context.
            return apiClient.getGameInvites(SdkCore.getInstance()
                    .getAccount(mContext));
        }

        @Override
        protected void onDialogCancel() {
            // Cancelling keeps the previous invites and redraws them, so the refresh indicator
            // still stops.
            super.onDialogCancel();

            adapter.setInvites(invites);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (invites == null || invites.isEmpty()) {
                noContentView.setVisibility(View.VISIBLE);
            } else {
                noContentView.setVisibility(View.INVISIBLE);
            }

            listView.onRefreshComplete();
        }

        @Override
        protected boolean checkNetwork() {
            // Only when the base check reports a network does it redraw with the current invites;
            // the base result is returned unchanged.
            boolean available = super.checkNetwork();
            if (available) {
                adapter.setInvites(invites);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (invites == null || invites.isEmpty()) {
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    noContentView.setVisibility(View.INVISIBLE);
                }

                listView.onRefreshComplete();
            }

            return available;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> baseResult) {
            // Unchecked cast; a null payload is stored as it is and leads to the empty layout
            // below.
            invites = (List<GameInvite>) baseResult.getResult();
            adapter.setInvites(invites);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (invites == null || invites.isEmpty()) {
                noContentView.setVisibility(View.VISIBLE);
            } else {
                noContentView.setVisibility(View.INVISIBLE);
            }

            listView.onRefreshComplete();
        }

        @Override
        protected void onFailure(StandardBaseResult<?> baseResult) {
            // Failure keeps the earlier invites, so a failed refresh still shows the last
            // successful list.
            super.onFailure(baseResult);

            adapter.setInvites(invites);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (invites == null || invites.isEmpty()) {
                noContentView.setVisibility(View.VISIBLE);
            } else {
                noContentView.setVisibility(View.INVISIBLE);
            }

            listView.onRefreshComplete();
        }
    }

    @Override
    protected View onInitView(View container) {
        View mv = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_game_invite_list"), null);
        ViewInjector.inject(this, mv);

        adapter = new GameInviteAdapter(mContext, invites);
        listView.setAdapter(adapter);

        listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        adapter.setOnInviteAcceptedListener(new GameInviteAdapter.OnInviteAcceptedListener() {
            @Override
            public void onInviteAccepted(GameInvite invite) {
                // Only the name and URL are copied from the invite into the Game that
                // GameWebFragment receives under extraGame.
                Game game = new Game();
                game.setName(invite.getGameName());
                game.setUrl(invite.getGameUrl());
                Bundle extras = new Bundle();
                extras.putParcelable("extraGame", game);
                switchFragment(GameWebFragment.class, extras);
            }
        });
        listView.setHasMore(false);
        // The adapter itself listens to scrolling, unlike FriendListFragment, which forwards
        // scroll states to its adapter.
        listView.setOnScrollListener(adapter);
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling down starts a new task; its result replaces invites only if it succeeds.
                new LoadGameInvitesTask().start();
            }

            @Override
            public void more() {

            }
        });

        // The header row occupies position 0, so position n reads invites.get(n - 1) from whatever
        // list onSuccess last stored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position - 1 for header view
                GameInvite invite = invites.get(position - 1);

                // redirect to user_profile_fragment
                Intent intent = CommunityActivity.createFragmentIntent(mContext,
                        UserProfileFragment.class);
                // Every invite opens the profile with friendSource -1 and the sender's uid, the
                // same pair FriendListFragment sends for a friend request.
                intent.putExtra("friendSource", -1);
                intent.putExtra("uid", invite.getUserId());
                startActivity(intent);
            }
        });

        // if click on add friend
        findFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFragment(AddGameInviteFragment.class, null);
            }
        });

        return mv;
    }

}
