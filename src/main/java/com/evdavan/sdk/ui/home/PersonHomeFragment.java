/*
 * Personal center home screen that inflates one scroll view, fills it from cached account, game,
 * balance, forum, friend-request, promotion and order state, and wires each clickable view to a
 * listener class in this package. onInitData registers the fragment as an account listener and
 * caches the account, onInitView binds every section from fields, and onResume refreshes each
 * section from managers or the network. The async callbacks write the same fields the bind methods
 * read, so each bind shows the latest stored value. onDetach removes the listener and onDestroy
 * clears the pay and forum caches.
 */
package com.evdavan.sdk.ui.home;

import android.content.res.Configuration;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavan.pay.BasePayManager;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.bean.PayRecord;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ImageLoader;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.login.ForumManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.view.CustomHorizontalView;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 个人中心首页
 */

public class PersonHomeFragment extends BaseFragment2 implements AccountManager2.AccountListener {
    /**
     * Root view returned from onInitView; it is also scrolled back to the top after a
     * configuration change.
     */
    private ScrollView scrollView;

    /**
     * Balance in hundredths, with -1 meaning not yet known; bindBalance shows "--" for -1 and
     * otherwise divides by 100, so 1234 is shown as 12.34.
     */
    private int balanceCents = -1;
    /**
     * Set to true only by a successful PromotionTask; bindPromotion uses it to show or hide the
     * promotion section.
     */
    private boolean hasPromotion;

    /**
     * Pending friend requests from FriendCountTask; zero or less clears the tip text.
     */
    private int friendRequestCount;
    /**
     * Formats each order's creation time as the date, three spaces, then hours and minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
    /**
     * Latest order list from queryRecords; at most the first two entries are displayed.
     */
    private List<PayRecord> payRecords;
    /**
     * Games of the account, taken in onInitData and replaced on every account update.
     */
    private List<Game> userGames;
    private GameListAdapter gameAdapter;

    @Binding(name = "lib_set_account", description = "id")
    private Button settingButton;

    @Binding(name = "lib_acount_exit", description = "id")
    private Button logoutButton;

    @Binding(name = "lib_account_avatar", description = "id")
    private ImageView avatarView;

    @Binding(name = "lib_account_username", description = "id")
    private TextView usernameView;

    @Binding(name = "lib_friend_layout", description = "id")
    private View friendLayout;

    @Binding(name = "lib_nearby_layout", description = "id")
    private View nearbyLayout;

    @Binding(name = "lib_new_friend_tips", description = "id")
    private TextView newFriendTips;

    @Binding(name = "lib_business_status", description = "id")
    private TextView businessStatus;

    @Binding(name = "lib_business_rechage", description = "id")
    private TextView businessRechargeButton;

    @Binding(name = "lib_my_business_layout", description = "id")
    private View myBusinessLayout;

    @Binding(name = "lib_business_detail_layout", description = "id")
    private View businessDetailLayout;

    @Binding(name = "lib_business_detail_layout2", description = "id")
    private View businessDetailLayout2;

    @Binding(name = "lib_business_detail", description = "id")
    private TextView businessDetail;

    @Binding(name = "lib_business_detail2", description = "id")
    private TextView businessDetail2;

    @Binding(name = "game_layout", description = "id")
    private View gameLayout;

    @Binding(name = "lib_game_layout", description = "id")
    private CustomHorizontalView gameListView;

    @Binding(name = "lib_forum_grade", description = "id")
    private TextView forumGradeView;

    @Binding(name = "lib_forum_score", description = "id")
    private TextView forumScoreView;

    @Binding(name = "lib_forum_info", description = "id")
    private TextView forumInfoView;

    @Binding(name = "lib_forum_collection", description = "id")
    private TextView forumCollectionView;

    @Binding(name = "lib_forum_subject", description = "id")
    private TextView forumSubjectView;

    @Binding(name = "lib_my_promotion_layout", description = "id")
    private View promotionLayout;

    @Binding(name = "lib_promotion_button", description = "id")
    private Button promotionButton;
    
    /**
     * Account read from the platform in onInitData and again on each onResume, and may be null; it
     * is package-visible so SyncPayClickListener can read its user id and token.
     */
    Account account;

    private void scrollToTop2() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Maps pay status to the icon left of the order text: 2 gives the paid icon; 0, 3 and any
     * unknown code give the not-paid icon; 1 gives paid only when charge status is 1, else the
     * remain icon. For example, pay status 1 with charge status 0 gets pay_status_remain.
     */
    private void setPayStatusDrawable(TextView textView, PayRecord record) {
        int drawableId;
        switch (record.getPayStatus()) {
            case 2:
                drawableId = getResDrawableId("pay_status_payed");
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                break;
            case 0:
            case 3:
                drawableId = getResDrawableId("pay_status_not_pay");
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                break;
            case 1:
                if (record.getChargeStatus() == 1) {
                    drawableId = getResDrawableId("pay_status_payed");
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                } else {
                    drawableId = getResDrawableId("pay_status_remain");
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                }
                
                break;
            default:
                drawableId = getResDrawableId("pay_status_not_pay");
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
                break;
        }
    }

    /**
     * Shows the nick, loads the cached avatar only when the avatar value is non-empty, and sets a
     * platform tip icon right of the name; a null account leaves all views as they were.
     */
    private void bindAccount(Account account) {
        if (account != null) {
            usernameView.setText(account.getNick());
            if (!TextUtils.isEmpty(account.getAvatar()))
                ImageLoader.getInstance(getActivity()).showCachedHead(avatarView, account.getAvatar());
            // Platform codes 0 to 3 each select their own tip drawable; any other code keeps
            // whatever drawable the name view already had.
            switch (account.getPlatform()) {
                case 0:
                    usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_evdavan")), null);
                    break;
                case 2:
                    usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_sina")), null);
                    break;
                case 1:
                    usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_qq")), null);
                    break;
                case 3:
                    usernameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mContext.getResources().getDrawable(getResDrawableId("lib_platform_tip_pwrd")), null);
                    break;

            }
        }
    }

    /**
     * With forum data the grade and score are a prefix string followed by the value; without it
     * the format strings are filled with "--" as a placeholder.
     */
    private void bindForumInfo(ForumInformation forumInfo) {
        if (forumInfo != null) {
            forumGradeView.setText(getResString("PersonHomeFragment_1") + forumInfo.getUserGroup());
            forumScoreView.setText(getResString("PersonHomeFragment_2") + forumInfo.getCredits());
        } else {
            forumGradeView.setText(String.format(getResString("lib_forum_grade"), "--"));
            forumScoreView.setText(String.format(getResString("lib_forum_score"), "--"));
        }
    }

    /**
     * Shows the first order when the list is non-empty and the second only when it has at least
     * two entries, so a list of three shows entries 0 and 1. A null or empty list hides the whole
     * orders section.
     */
    private void bindOrders() {
        if (payRecords != null && !payRecords.isEmpty()) {
            myBusinessLayout.setVisibility(View.VISIBLE);
            businessDetailLayout.setVisibility(View.VISIBLE);
            setPayStatusDrawable(businessDetail, payRecords.get(0));
            // Each line joins the order number with its creation time formatted by dateFormat.
            businessDetail.setText("订单编号："+payRecords.get(0).getOrderNo()+"    生成时间："+dateFormat.format(payRecords.get(0).getMakeOrderTime()));
            if (payRecords.size() > 1) {
                myBusinessLayout.setVisibility(View.VISIBLE);
                businessDetailLayout2.setVisibility(View.VISIBLE);
                setPayStatusDrawable(businessDetail2, payRecords.get(1));
                businessDetail2.setText("订单编号："+payRecords.get(1).getOrderNo()+"    生成时间："+dateFormat.format(payRecords.get(1).getMakeOrderTime()));
            }
        } else {
            myBusinessLayout.setVisibility(View.GONE);
        }
    }

    private void bindBalance() {
        if (balanceCents != -1) {
            // Two decimals are always shown, so 5 hundredths becomes 0.05 and 100 becomes 1.00.
            businessStatus.setText(String.format("%.2f", balanceCents / 100.0));
        } else {
            businessStatus.setText("--");
        }
    }

    /**
     * Hides the games row when the list is null or empty; otherwise builds a fresh adapter over
     * the current list on every call and asks the horizontal view to lay itself out again.
     */
    private void bindGames() {
        if (userGames == null || userGames.isEmpty()) {
            gameLayout.setVisibility(View.GONE);
        } else {
            gameLayout.setVisibility(View.VISIBLE);
            gameAdapter = new GameListAdapter(getActivity(), userGames);
            gameListView.setAdapter(gameAdapter);
            gameListView.refreshLayout(false);
        }
    }

    private void bindPromotion() {
        // The section is visible only while hasPromotion is true.
        if (hasPromotion) {
            promotionLayout.setVisibility(View.VISIBLE);
        } else {
            promotionLayout.setVisibility(View.GONE);
        }
    }

    private void bindFriendTips() {
        // A positive count becomes styled text with the number in the highlight colour, so 3 reads
        // as 3 friend requests; otherwise the tip is cleared.
        if (friendRequestCount > 0) {
            newFriendTips.setText(Html.fromHtml("有<font color='#d45c51'>" + friendRequestCount + "</font>个好友申请"));
        } else {
            newFriendTips.setText("");
        }
    }

    /**
     * Account listener callback registered in onInitData: rebinds the header from the new account
     * and replaces the game list with its games.
     */
    @Override
    public void onAccountDataUpdate(Account account) {
        bindAccount(account);
        userGames = account.getUserGames();
        bindGames();
    }

    /**
     * Closes the whole host activity instead of going back a step, so the host must be a
     * HomeTabActivity for the cast to succeed.
     */
    @Override
    public void onBackPressed() {
        ((HomeTabActivity) getActivity()).finishActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Returns to the top after a configuration change such as rotation.
        scrollToTop2();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cached forum information means the next instance's onResume finds none and
        // starts a fresh fetch.
        PayManager.getInstance(mContext).clearRecordHolder();
        ForumManager.getInstance().clearForumInformation();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug("PersonHomeFragment", "onDetach");
        // Unregisters the listener added in onInitData, so account updates stop reaching a
        // detached fragment.
        AccountManager2.getInstance().removeAccountListener(this);
    }

    @Override
    protected void onInitData() {
        Logger.debug("PersonHomeFragment", "onInitData");
        // Landscape and portrait use different layouts; the account and its games are cached here
        // for the first bind in onInitView.
        setIsSameLayoutBetweenLandAndPort(false);
        AccountManager2.getInstance().addAccountListener(this);
        account = mCorePlatform.getAccount(mContext);
        if(account != null){
            userGames = account.getUserGames();
        }
    }

    @Override
    protected void onInitTitle(boolean showTitle) {
        // The title is always shown whatever the argument, the return action is removed and the
        // right button becomes a close button that runs onBackPressed.
        super.onInitTitle(true);
        mTitleLayout.setTitle("个人中心");
        mTitleLayout.setReturnListener(null);
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_close_selector"));
        mTitleLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected View onInitView(View rootView) {
        Logger.debug("PersonHomeFragment", "onInitView");
        // The scroll view is inflated without a parent and injected before any bind call or
        // setOnClickListener, since all of them use the injected view fields.
        scrollView = (ScrollView) mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_person_home"), null);
        ViewInjector.inject(this, scrollView);
        bindAccount(account);
        bindGames();
        bindBalance();
        bindForumInfo(ForumManager.getInstance().getForumInformation());// 先加载缓存，之后异步接口加载
        bindFriendTips();
        bindPromotion();
        bindOrders();
        settingButton.setOnClickListener(new SettingsClickListener(this));
        logoutButton.setOnClickListener(new LogoutClickListener(this));
        avatarView.setOnClickListener(new AccountSettingsClickListener(this));
        friendLayout.setOnClickListener(new FriendClickListener(this));
        nearbyLayout.setOnClickListener(new AroundUserClickListener(this));
        businessRechargeButton.setOnClickListener(new SyncPayClickListener(this));
        myBusinessLayout.setOnClickListener(new RechargeClickListener(this));
        forumInfoView.setOnClickListener(new CommunityUserClickListener(this));
        forumCollectionView.setOnClickListener(new CommunityTopicClickListener(this));
        forumSubjectView.setOnClickListener(new CommunityNoticeClickListener(this));
        promotionButton.setOnClickListener(new SettingsPageClickListener(this));
        // The view starts scrolled to the top.
        scrollToTop2();
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info("PersonHomeFragment", "onResume");
        // Each resume re-reads the account, then starts the balance query, forum fetch, promotion
        // check, friend count and order query; each one rebinds only its own section when its
        // result arrives.
        account = mCorePlatform.getAccount(mContext);
        if(account != null){
             // The status query reports the balance through onResult, which stores it as
             // hundredths and redraws it; onFinish asks the platform to refresh the account.
             PayManager.getInstance(mContext).queryStatus(account.getUserId(), account.getToken(), new BasePayManager.FinishCallback() {
                        @Override
                        public void onFinish() {
                            mCorePlatform.refreshAccount(mContext);
                        }
                    }, new PayManager.PayCodeCallback() {
                        @Override
                        public void onResult(int tradeCode) {
                            balanceCents = tradeCode;
                            bindBalance();
                        }
        
                    });
        }
        // Cached forum data is bound straight away; a fetch is started only when nothing is cached
        // and the network is reachable.
        ForumInformation forumInfo = ForumManager.getInstance().getForumInformation();
        if (forumInfo == null) {
            // 未从服务端获取论坛数据
            if (NetworkUtil2.getInstance(mContext).isAvailable(false)) {
                new ForumInfoTask().start2();
            }
        }
        else {
            bindForumInfo(forumInfo);
        }

        // PromotionTask and FriendCountTask are skipped while offline, and each reads the account
        // from the platform again instead of using the local field.
        if (NetworkUtil2.getInstance(mContext).isAvailable(false)) {
            new PromotionTask(mCorePlatform.getAccount(mContext)).start();
        }
        // 好友邀请数量
        if (NetworkUtil2.getInstance(mContext).isAvailable(false)) {
            new FriendCountTask(mCorePlatform.getAccount(mContext)).start();
        }

        // 订单记录
        if(account != null){
            // Failure and empty results rebind with the previous payRecords, so orders from an
            // earlier resume stay on screen; only onRecords replaces the list.
            PayManager.getInstance(mContext).queryRecords(account.getUserId(), account.getToken(), new BasePayManager.FinishCallback() {

                        @Override
                        public void onFinish() {
                            mCorePlatform.refreshAccount(mContext);
                        }
                    }, new PayManager.RecordCallback() {

                        @Override
                        public void onFailed() {
                            bindOrders();
                        }

                        @Override
                        public void onEmpty() {
                            bindOrders();
                        }

                        @Override
                        public void onRecords(List<PayRecord> recordList) {
                            payRecords = recordList;
                            bindOrders();
                        }
                    });
        }
    }

    /**
     * Runs the ApiClient status call for the given account and shows the promotion section on
     * success; on failure it rebinds with the current flag. Network errors and messages are not
     * shown.
     */
    private final class PromotionTask extends StandardResultTask {
        private Account account;

        private PromotionTask(Account account) {
            super(mContext, "", false);
            this.account = account;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            hasPromotion = true;
            bindPromotion();
        }

        @Override
        protected void onFailure(StandardBaseResult<?> result) {
            bindPromotion();
        }

        @Override
        protected void showNetworkError() {
        }

        @Override
        protected void showMessage(StandardBaseResult<?> result) {
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(mContext).getEmailStatus(account);
        }
    }

    /**
     * Fetches the forum profile in the background, stores it in ForumManager's cache and binds it;
     * network errors are not shown.
     */
    private final class ForumInfoTask extends ForumResultTask {

        private ForumInfoTask() {
            super(mContext, "", false);
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            ForumInformation forumInfo = (ForumInformation) result.getContent();
            ForumManager.getInstance().setForumInformation(forumInfo);
            bindForumInfo(forumInfo);
        }

        @Override
        protected void showNetworkError() {
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient client = new ApiClient(mContext);
            Account account = mCorePlatform.getAccount(mContext);
            // Returns null without a profile request when there is no account or the forum update
            // yields null.
            if (account == null || ForumManager.getInstance().updateForum(mContext) == null)
                return null;
            return client.getForumProfile(account.getUserId());
        }
    }

    /**
     * Fetches the pending friend request count for the given account and shows it as the friend
     * tip.
     */
    private final class FriendCountTask extends StandardResultTask {
        private Account account;

        private FriendCountTask(Account account) {
            super(mContext, "", false);
            this.account = account;
        }

        @Override
        protected void onSuccess(StandardBaseResult<?> result) {
            // The result is taken as an Integer, and bindFriendTips then decides between the
            // styled count and an empty tip.
            friendRequestCount = (Integer) result.getResult();
            bindFriendTips();
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ApiClient(mContext).getRequestCount(account);
        }
    }
}
