/*
 * Shows a user's profile: avatar, name, where the friendship came from, recently played games, and
 * forum statistics with a list of credits. onInitData reads the target user from the arguments,
 * where a "friend" parcelable overrides "uid", onInitView binds the views and click handlers, and
 * onResume fills them. For the signed-in user the forum data comes from the cache in ForumManager;
 * when nothing is cached, or for anyone else, ForumInfoTask fetches it, while personal details
 * come from the passed Friend, the local Account or FriendInfoTask. Comparing userId with the
 * signed-in account's id decides whether the personal links, the message button and the add-friend
 * action appear. Both tasks write shared fields (forumInfo, credits, friend, games) that the bind
 * methods read.
 */
package com.evdavan.sdk.ui.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.util.DisplayUtil;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.Credit;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.Friend;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.login.ForumManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.SendFriendRequestFragment;
import com.evdavan.sdk.ui.home.GameListAdapter;
import com.evdavan.sdk.ui.message.MessageActivity;
import com.evdavan.sdk.ui.view.CustomHorizontalView;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 显示好友信息
 */
public class UserProfileFragment extends BaseFragment2 {
    @Binding(name = "lib_forum_person_avatar", description = "id")
    private ImageView avatarImage;

    @Binding(name = "lib_forum_name", description = "id")
    private TextView nameText;

    @Binding(name = "lib_forum_usergroup", description = "id")
    private TextView userGroupText;

    @Binding(name = "lib_forum_register_time", description = "id")
    private TextView registerTimeText;

    @Binding(name = "lib_forum_online_time", description = "id")
    private TextView onlineTimeText;

    @Binding(name = "lib_forum_lastvisit_time", description = "id")
    private TextView lastVisitTimeText;

    @Binding(name = "lib_forum_lastpublish_time", description = "id")
    private TextView lastPublishTimeText;

    @Binding(name = "lib_my_collection", description = "id")
    private TextView myCollectionText;

    @Binding(name = "lib_my_theme", description = "id")
    private TextView myThemeText;

    /**
     * 私信按钮
     */
    @Binding(name = "lib_send_message", description = "id")
    private TextView sendMessageButton;

    @Binding(name = "lib_personal_layout", description = "id")
    private LinearLayout personalLayout;

    @Binding(name = "lib_credit_list", description = "id")
    private ListView creditList;

    /**
     * Replaced with a new adapter on every bindGames call that has games.
     */
    private GameListAdapter gameAdapter;

    @Binding(name = "game_layout", description = "id")
    private View gameLayout;

    @Binding(name = "lib_recent_play_game_layout", description = "id")
    private CustomHorizontalView recentGamesView;

    /**
     * 用户的来源界面内容
     */
    @Binding(name = "source_layout", description = "id")
    private View sourceLayout;

    @Binding(name = "source_msg", description = "id")
    private TextView sourceMsgText;

    @Binding(name = "source_mark", description = "id")
    private ImageView sourceMarkImage;

    /**
     * Must be set before bindForumInfo attaches a CreditAdapter, which reads it directly.
     */
    private ArrayList<Credit> credits;

    /**
     * Set only by bindFriend and bindAccount; while it is null or empty the game section is
     * hidden.
     */
    private List<Game> games;

    private ForumInformation forumInfo;

    /**
     * Captured in onInitData; onResume and the message button fetch their own fresh copies
     * instead.
     */
    private Account account;

    private ScrollView scrollView;

    /**
     * Comes from the arguments or from FriendInfoTask; bindSource reads its source message
     * whenever friendSource is not -1, so a non-null friend is needed then.
     */
    Friend friend;
    /**
     * 好友来源，-1 为默认，也就是自己（不显示来源）
     */
    int friendSource = -1;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    long userId;

    @Override
    protected View onInitView(View rootView) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The inflated root must be a ScrollView, since it is cast and injected directly.
        View contentView = inflater.inflate(getResLayoutId("lib_fragment_forum_info"), null);
        scrollView = (ScrollView) contentView;
        ViewInjector.inject(this, scrollView);
        // 初始化游戏的内容
        bindGames();

        // Collections and own-thread links are hidden only when a signed-in user views someone
        // else; with no account they stay visible.
        if (account != null && userId != account.getUserId()) {
            personalLayout.setVisibility(View.GONE);
        }
        adjustHeaderWidths();
        myCollectionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(PersonCollectionFragment.class, null);
            }
        });
        myThemeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(PersonSubjectFragment.class, null);
            }
        });
        sendMessageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is read at click time; one whose platform is -1 gets the
                // "function_temp_account_limit" toast instead of opening a chat.
                Account account = mCorePlatform.getAccount(mContext);
                if (account != null && account.getPlatform() == -1) {
                    ToastUtil.show(mContext, getResString("function_temp_account_limit"));
                } else {
                    if (friend != null) {
                        // The chat intent takes the friend's id as a string.
                        startActivity(MessageActivity.newChatIntent(mContext, friend.getUserId() + "", friend.getNickname()));
                    }
                }
            }
        });
        scrollToTop(scrollView);
        return scrollView;
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            // getLong yields 0 when "uid" is missing.
            userId = getArguments().getLong("uid");
            if (getArguments().containsKey("friendSource")) {
                friendSource = getArguments().getInt("friendSource");
            }

            if (getArguments().containsKey("friend")) {
                // A passed Friend wins over "uid", so its id becomes the profile shown.
                friend = getArguments().getParcelable("friend");
                if (friend != null) {
                    userId = friend.getUserId();
                }
            }
        }
        account = mCorePlatform.getAccount(mContext);
    }

    @Override
    protected void onInitTitle(boolean transparent) {
        // Always asks for a transparent title, whatever the caller passed.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("ForumInfoFragment_1"));
    }

    @Override
    public void onResume() {
        super.onResume();
        Account account = mCorePlatform.getAccount(mContext);
        if (account != null) {
            // With no forum data yet, another user's data is always fetched, while one's own is
            // taken from ForumManager when cached and fetched otherwise.
            if (forumInfo == null) {
                // 本地没有数据，从服务器获取数据
                if (userId != account.getUserId()) {
                    loadForumInfo();
                } else {
                    forumInfo = ForumManager.getInstance().getForumInformation();
                    if (forumInfo == null) {
                        loadForumInfo();
                    } else {
                        credits = forumInfo.getTotalCreditList();
                        bindForumInfo();
                    }
                }
            } else {
                // 有数据，刷新界面的显示
                credits = forumInfo.getTotalCreditList();
                bindForumInfo();
            }
            // A passed Friend is shown without any request; without one, the local account is
            // shown first for one's own profile and FriendInfoTask then fetches the details.
            if (friend != null) {
                if (friend.getUserId() == account.getUserId()) {
                    // 显示自己
                    bindAccount(account);
                } else {
                    // 显示好友信息
                    bindFriend();
                }
            } else {
                // 先显示本地的信息 如果是显示自己
                if (userId == account.getUserId()) {
                    bindAccount(account);
                }
                // 从服务器获取好友的信息
                if (NetworkUtil2.getInstance(mContext).checkNetwork(false)) {
                    new FriendInfoTask(account, userId).execute();
                }
            }
        }
    }

    private void loadForumInfo() {
        // Does nothing when offline; forumInfo stays null, so the next onResume tries again.
        if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
            new ForumInfoTask().execute();
        }
    }

    private void bindForumInfo() {
        // Guards against a task finishing after the fragment has been detached.
        if (getActivity() == null) {
            return;
        }
        if (forumInfo != null) {
            creditList.setVisibility(View.VISIBLE);
            nameText.setText(forumInfo.getNickname());
            userGroupText.setText(forumInfo.getUserGroup());
            lastPublishTimeText.setText(forumInfo.getLastPublishTime());
            lastVisitTimeText.setText(forumInfo.getLastVisitTime());
            // The online time is inserted into the "ForumInfoFragment_3" format string.
            onlineTimeText.setText(String.format(getResString("ForumInfoFragment_3"), forumInfo.getOnlineTime()));
            registerTimeText.setText(forumInfo.getRegisterTime());
            // A new adapter on each bind, reading the credits field as it stands.
            creditList.setAdapter(new CreditAdapter());
            scrollToTop(scrollView);
        } else {
            // 没有论坛信息时隐藏积分列表
            creditList.setVisibility(View.GONE);
        }
    }

    private void adjustHeaderWidths() {
        // For another user, names are capped at the screen width minus 180 dp; e.g. on a 1080 px
        // screen where 180 dp is 540 px, the cap is 540 px.
        if (account != null && userId != account.getUserId()) {
            // 当不是显示自己信息的时候，才显示私信的标示
            sendMessageButton.setVisibility(View.VISIBLE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int width = screenWidth - DisplayUtil.dipToPx(mContext, 180);
            nameText.setMaxWidth(width);
            sourceMsgText.setMaxWidth(width);
        } else {
            // INVISIBLE keeps the button's space, so the header layout does not shift.
            sendMessageButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputed because the screen width changes on rotation.
        adjustHeaderWidths();
    }

    private final class ForumInfoTask extends ForumResultTask {
        private ForumInfoTask() {
            super(mContext, getResString("ForumInfoFragment_4"));
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            // Only the signed-in user's own data is saved to ForumManager, so viewing someone else
            // never replaces the cached copy.
            forumInfo = (ForumInformation) result.getContent();
            if (forumInfo != null) {
                Account account = mCorePlatform.getAccount(mContext);
                if (account != null && userId == account.getUserId()) {
                    // 保存forumInformation
                    ForumManager.getInstance().setForumInformation(forumInfo);
                }
                credits = forumInfo.getTotalCreditList();
                bindForumInfo();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Fetches the profile for whatever userId holds when the task runs.
            return new ApiClient(mContext).getForumProfile(userId);
        }
    }

    private final class CreditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return credits.size();
        }

        @Override
        public Object getItem(int position) {
            return credits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CreditViewHolder creditViewHolder;
            if (convertView == null) {
                // Row views are looked up by resource name each time a row is inflated.
                convertView = LayoutInflater.from(mContext).inflate(getResId("lib_credit_list_item", "layout"), null);
                creditViewHolder = new CreditViewHolder();
                creditViewHolder.nameText = (TextView) convertView.findViewById(getResId("lib_credit_name", "id"));
                creditViewHolder.creditText = (TextView) convertView.findViewById(getResId("lib_forum_credit", "id"));
                convertView.setTag(creditViewHolder);
            } else {
                creditViewHolder = (CreditViewHolder) convertView.getTag();
            }
            Credit credit = credits.get(position);
            creditViewHolder.nameText.setText(credit.getCreditName());
            // The score is shown as plain decimal text.
            creditViewHolder.creditText.setText(Integer.toString(credit.getScore()));
            return convertView;
        }

        final class CreditViewHolder {
            private TextView nameText;
            private TextView creditText;
        }
    }

    private void bindFriend() {
        // The friend's source and id replace the fields, so the add-friend action sends these
        // values.
        friendSource = friend.getSource();
        userId = friend.getUserId();
        if (!TextUtils.isEmpty(friend.getHeadImg())) {
            ImageLoader.getInstance(mContext).showHeadHourly(avatarImage, friend.getHeadImg());
        }

        nameText.setText(friend.getNickname());
        bindSource();
        games = friend.getGameList();
        bindGames();
        // The add-friend action appears only for a signed-in viewer looking at another user who is
        // not yet a friend.
        if (account != null && account.getUserId() != userId && !friend.isFriend()) {
            // 如果不是自己也不是好友用户，就显示添加按钮
            mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_add_friends"));
            mTitleLayout.setRightListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityFriend.newIntent(mContext, SendFriendRequestFragment.class);
                    // The extras are read when the button is clicked, so they carry the latest
                    // userId and friendSource.
                    intent.putExtra("targetUserId", userId);
                    intent.putExtra("friendSource", friendSource);
                    intent.putExtra("isSettingActivityTransparent", true);
                    startActivity(intent);
                }
            });
        }
    }

    private void bindAccount(Account account) {
        // -1 makes bindSource hide the source row for one's own profile.
        friendSource = -1;
        if (!TextUtils.isEmpty(account.getAvatar())) {
            ImageLoader.getInstance(mContext).showHeadHourly(avatarImage, account.getAvatar());
        }
        nameText.setText(account.getNick());
        bindSource();
        games = account.getUserGames();
        bindGames();
    }

    private void bindSource() {
        if (friendSource == -1) {
            sourceLayout.setVisibility(View.GONE);
        } else {
            sourceLayout.setVisibility(View.VISIBLE);
            // Sources 1 and 2 share an icon, and any value outside 0 to 4 gets the game-source
            // icon.
            switch (friendSource) {
                case 0:
                    sourceMarkImage.setImageResource(getResDrawableId("lib_nickname"));
                    break;
                case 1:
                case 2:
                    sourceMarkImage.setImageResource(getResDrawableId("lib_mail_list_normal"));
                    break;
                case 3:
                    sourceMarkImage.setImageResource(getResDrawableId("lib_address_book"));
                    break;
                case 4:
                    sourceMarkImage.setImageResource(getResDrawableId("lib_weibo_logo_normal"));
                    break;
                default:
                    sourceMarkImage.setImageResource(getResDrawableId("lib_source_from_game"));
                    break;
            }
            sourceMsgText.setText(friend.getSourceMsg());
        }
    }

    private void bindGames() {
        // A null or empty list hides the section instead of showing an empty strip.
        if (games != null && !games.isEmpty()) {
            gameLayout.setVisibility(View.VISIBLE);
            gameAdapter = new GameListAdapter(getActivity(), games);
            recentGamesView.setAdapter(gameAdapter);
            recentGamesView.refreshLayout(false);
        } else {
            gameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取好友具体信息
     */
    private final class FriendInfoTask extends StandardResultTask {
        /**
         * The task keeps the account and id it was created with; these shadow the fragment fields
         * of the same names.
         */
        private Account account;

        private long userId;

        private FriendInfoTask(Account account, long userId) {
            super(mContext, "", false);
            this.account = account;
            this.userId = userId;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // The result replaces the friend field; a null result leaves friend null and nothing
            // is rebound.
            friend = (Friend) result.getResult();
            if (friend != null) {
                bindFriend();
                // For one's own profile, the fetched game list is copied into the account, saved
                // and announced so other screens see it.
                if (account != null && friend.getUserId() == account.getUserId()) {
                    // 更新一下account对象里面的游戏列表
                    account.setUserGames(friend.getGameList());
                    AccountManager2.getInstance().saveCurrentAccount(mContext, account);
                    AccountManager2.getInstance().notifyAccountUpdate(account);
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(mContext).getFriendInfo(account, userId);
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            // On failure, another user's name falls back to the forum nickname; the outer userId
            // is named explicitly because the task's field shadows it.
            if (forumInfo != null) {
                if (account != null && UserProfileFragment.this.userId != account.getUserId()) {
                    nameText.setText(forumInfo.getNickname());
                }
            }
            // Redraws the games from whatever list the fragment already holds.
            bindGames();
        }
    }
}
