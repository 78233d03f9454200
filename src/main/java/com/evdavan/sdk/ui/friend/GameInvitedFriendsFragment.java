/*
 * Shows the friends who can be invited to a game, or an empty layout with a hint that leads back.
 * The list comes from the friendList argument when one was given. Otherwise it comes from
 * FriendManager.getFriends, which may return entries at once and also report through
 * requestCallback. showFriends builds a fresh FriendListAdapter2 each time it has entries, while
 * the error and end callbacks only refresh the adapter already installed.
 */
package com.evdavan.sdk.ui.friend;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.FriendManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

public class GameInvitedFriendsFragment extends BaseFragment2 {

    @Binding(name = "list", description = "id")
    private ListView listView;

    @Binding(name = "no_gameinvited_friend", description = "id")
    private TextView noGameInvitedText;

    @Binding(name = "no_content_layout", description = "id")
    private RelativeLayout noContentLayout;

    private FriendListAdapter2 adapter;

    /**
     * Reassigned from the arguments, from FriendManager or from a callback result, so after an
     * empty result it can differ from the list the current adapter holds.
     */
    private List<Friend> friends = new ArrayList<Friend>();

    private RequestExecutor.ResultCallback requestCallback = new RequestExecutor.DefaultResultCallback() {
        @Override
        public void onStart() {
            super.onStart();
            // Hides the empty layout while the request runs.
            noContentLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSuccess(StandardBaseResult result) {
            super.onSuccess(result);
            // Replaces the field with the unchecked result and rebuilds the adapter from it.
            friends = (List<Friend>) result.getResult();
            showFriends(friends);
        }

        @Override
        public void onNetworkError() {
            super.onNetworkError();
            // The adapter is still null if no non-empty list has been shown yet, hence the check.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (friends == null || friends.isEmpty()) {
                noContentLayout.setVisibility(View.VISIBLE);
            } else {
                noContentLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (friends == null || friends.isEmpty()) {
                noContentLayout.setVisibility(View.VISIBLE);
            } else {
                noContentLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onEnd() {
            super.onEnd();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (friends == null || friends.isEmpty()) {
                noContentLayout.setVisibility(View.VISIBLE);
            } else {
                noContentLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onInitRequest() {
        super.onInitRequest();
        // Arguments take precedence: when friendList is present, no request is made and that list
        // is shown directly.
        if (getArguments() != null && getArguments().containsKey("friendList")) {
            friends = getArguments().getParcelableArrayList("friendList");
            // refresh UI
            showFriends(friends);
        } else {
            friends = FriendManager.getInstance().getFriends(mContext, requestCallback, false);
            // A null return means nothing is available yet; the list is then filled only through
            // requestCallback.
            if (friends != null) {
                showFriends(friends);
            }
        }
    }

    private void showFriends(List<Friend> friends) {
        // A null or empty list shows the empty layout without touching the adapter, so any earlier
        // adapter stays on the list view.
        if (friends == null || friends.isEmpty()) {
            noContentLayout.setVisibility(View.VISIBLE);
        } else {
            noContentLayout.setVisibility(View.INVISIBLE);
            adapter = new FriendListAdapter2(getActivity(), friends);
            // The new adapter is also the scroll listener, replacing the one from any earlier
            // call.
            listView.setOnScrollListener(adapter);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onInitTitle(boolean next) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("lib_invite_friend"));
    }

    @Override
    protected View onInitView(View container) {
        View mv = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_addgameinvite_list"), null);
        ViewInjector.inject(this, mv);

        // style characters 11 to 15 of the hint text as a link
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(
                noGameInvitedText.getText().toString());
        // The end index is exclusive, so the span covers four characters; the hint text must be at
        // least 15 characters long or setSpan throws IndexOutOfBoundsException.
        stylesBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 11, 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stylesBuilder.setSpan(new URLSpan(""), 11, 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        noGameInvitedText.setText(stylesBuilder);
        // The link span only styles the text; the tap is handled on the whole TextView, whose
        // listener calls goBack.
        noGameInvitedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        return mv;
    }
}
