/*
 * Shows the personal-center screen: the signed-in user's profile, a coin or ticket count, a daily
 * sign-in button, and rows that open the user's own posts, collections, messages, cdkeys, shop and
 * settings. Every resume first paints the views from the account data cached in AccountManager,
 * then LoginCmsTaskForUpdate fetches fresh CMS user info in the background; on success it writes
 * the cache, repaints, and chains CheckNewReplyTask, which sets the arrow on the posts row. Most
 * row clicks go through startByLoginStatus: a logged-in user gets the action at once, anyone else
 * gets the SDK login screen, and a successful login only repaints. The sign-in button runs
 * SignTask, which reports the reward, adds it to the cached count and greys out the button.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.ui.ToastManager;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.ui.MyCollectPostsActivity;
import com.evdavan.dota.assistant.module.forum.ui.MyPostsActivity;
import com.evdavan.dota.assistant.module.more.bean.CheckNewReply;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.bean.ForumUserInfoModel;
import com.evdavan.dota.assistant.module.more.net.PersonOwersDownloader;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.dota.assistant.module.setting.SettingActivity;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.sdk.bean.Account;

public class MoreFragment extends BaseFragment implements
                View.OnClickListener {

        /**
         * Used only as the log tag for the lifecycle log lines below.
         */
        String TAG = "MoreFragment";

        @Override
        public View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
                // The root is inflated with a null parent, so layout_* attributes on the layout's
                // root element are not applied. Mapping must run before initViewDataAndActions,
                // because every @ViewMapping field stays null until ViewMappingUtil.mapView fills
                // it from rootView.
                Log.e(TAG, "onCreateView");
                View rootView = inflater.inflate(
                                R.layout.fragment_more, null);
                ViewMappingUtil.mapView(this, rootView);
                initViewDataAndActions();

                return rootView;
        }

        /**
         * Registers this fragment as the single click listener for every tappable view, so onClick
         * dispatches by id. The return button is INVISIBLE, which keeps its space in the title
         * bar, while the right button is GONE, which removes it from the layout.
         */
        private void initViewDataAndActions() {
                personCenterSignBtn.setOnClickListener(this);
                titleTextView.setText(R.string.personCenter);
                mTopReturnBtn.setVisibility(View.INVISIBLE);
                top_rightBtn.setVisibility(View.GONE);
                userAvatarImageView.setOnClickListener(this);
                userNameTextView.setOnClickListener(this);
                myWelfareCdkeyTextView.setOnClickListener(this);
                myPostTextView.setOnClickListener(this);
                myCollectPostTextView.setOnClickListener(this);
                myCollectArticleTextView.setOnClickListener(this);
                myShopTextView.setOnClickListener(this);
                myMegsTextView.setOnClickListener(this);
                SettingView.setOnClickListener(this);
        }


        @Override
        public void onStart() {
                super.onStart();

        }

        @Override
        public void onResume() {
                super.onResume();
                // This runs on every resume, including the return from the login screen or any
                // page opened here. The cached state is drawn first so the screen fills at once,
                // then the network task replaces it if the fetch succeeds.
                Log.e(TAG, "onResume");
                UmengUtil.onResumeFragment("MoreFragment");
                freshAllView();
              // The activity is passed as the task's context. If the user is not logged in, the
              // task fetches nothing and changes nothing.
              new LoginCmsTaskForUpdate(getActivity()).execute();
        }



        @Override
        public void onPause() {
                super.onPause();
                // Pairs with the onResumeFragment call in onResume and uses the same page name.
                UmengUtil.onPauseFragment("MoreFragment");
        }

        @Override
        public void onStop() {
                super.onStop();
        }


        @Override
            public void onClick(View v) {
                // Avatar and name share one handler. Every row except SettingView sits behind the
                // login gate. An id with no case here is ignored.
                switch (v.getId()) {
                case R.id.user_avatar_imageView:
                                userInfoOnClick();
                                break;
                case R.id.user_name_textView:
                                userInfoOnClick();
                                break;

                case R.id.personCenterSignBtn:
                        userSignOnClick();
                        break;
                case R.id.myWelfareCdkeyTextView:
                                myCdkeyTextViewOnClick();
                                break;
                case R.id.myPostsTextView:
                                myPostsTextViewOnClick();
                                break;
                case R.id.myCollectTextView:
                                myCollectsTextViewOnClick();
                                break;
                case R.id.myCollectArticleTextView:
                                myCollectsArticleTextViewOnClick();
                                break;
                case R.id.myMegsTextView:
                        myMegsOnClick();
                        break;
                case R.id.myShopTextView:
                        // The shop row builds its login helper inline instead of through a named
                        // method like the other rows.
                        startByLoginStatus(getActivity(), new OnLoginStatusHelper() {
                                @Override
                                void onLoginedCall() {
                                        startActivity(MyShopListActivity.getStartIntent(getActivity()));
                                }
                        });
                        break;
                case R.id.SettingView:
                        startSettingActivity();
                        break;
                }

        }




        /**
         * Settings opens with no login check, so it works while logged out.
         */
        private void startSettingActivity(){
            Intent intent=new Intent(getActivity(),SettingActivity.class);
            getActivity().startActivity(intent);
        }


        @ViewMapping(id = R.id.myShopTextView)
    private TextView myShopTextView;

        @ViewMapping(id = R.id.myMegsTextView)
        private TextView myMegsTextView;

        @ViewMapping(id = R.id.SettingView)
        private TextView SettingView;


        /**
         * Declared as a TextView but only hidden in initViewDataAndActions.
         */
        @ViewMapping(id = R.id.top_return)
        private TextView mTopReturnBtn;



        /**
         * Behind the login gate, the detail page opens only when both the account and the cached
         * CMS info exist. Right after a login, before LoginCmsTaskForUpdate has filled the CMS
         * cache, a tap on the avatar does nothing.
         */
        private void userInfoOnClick() {
                startByLoginStatus(getActivity(), new OnLoginStatusHelper() {

                        @Override
                        void onLoginedCall() {
                                Account account = AccountManager
                                                .getInstance()
                                                .getCurrentAccount(
                                                                getActivity());
                                CmsUserInfo cmsUserInfoModel = AccountManager
                                                .getInstance()
                                                .getCurrentCmsUserInfo(
                                                                getActivity());
                                // Both sides are evaluated, but each is a plain null check, so the
                                // result equals the short-circuit form.
                                if ((account != null) & (cmsUserInfoModel != null)) {
                                        Intent intent = UserInfoDetailActivity
                                                        .getStartIntent(getActivity());
                                        startActivity(intent);
                                }
                        }
                });
        }

        private void userSignOnClick() {
                startByLoginStatus(getActivity(), new OnLoginStatusHelper() {

                        @Override
                        void onLoginedCall() {
                                   // The 0 passed to execute reaches doInBackground, which ignores
                                   // its params.
                                   new SignTask().execute(0);
                        }
                });
        }




        /**
         * Opens the cdkey list only for a logged-in user; otherwise it shows the login screen
         * instead.
         */
        private void myCdkeyTextViewOnClick(){

                        startByLoginStatus(getActivity(), new OnLoginStatusHelper() {

                                @Override
                                void onLoginedCall() {
                                        startMyCdkeyListActivity();
                                }
                        });

        }

        private void startMyCdkeyListActivity(){
                // The intent is built from the application context but started from the activity,
                // so no new-task flag is needed.
                Intent intent=MyCdkeyListActivity.getStartIntent(getActivity().getApplicationContext());
                getActivity().startActivity(intent);
        }


        /**
         * Same gate as the other rows: logged in opens the user's own posts, logged out shows the
         * login screen.
         */
        private void myPostsTextViewOnClick(){

                startByLoginStatus(getActivity(), new OnLoginStatusHelper() {

                        @Override
                        void onLoginedCall() {
                                startMyPostsListActivity();
                        }
                });

        }


        private void startMyPostsListActivity(){
                Intent intent= MyPostsActivity.getStartMyPostIntent(getActivity().getApplicationContext());
                getActivity().startActivity(intent);
        }


        /**
         * Gated like the other rows; opens the collected posts.
         */
        private void myCollectsTextViewOnClick(){

                startByLoginStatus(getActivity(), new OnLoginStatusHelper() {

                        @Override
                        void onLoginedCall() {
                                startMyCollectPostsActivity();
                        }
                });

        }

        private void startMyCollectPostsActivity(){
                Intent intent= MyCollectPostsActivity.getStartIntent(getActivity());
                startActivity(intent);
        }
        /**
         * Gated like the other rows; opens the collected articles.
         */
        private void myCollectsArticleTextViewOnClick(){

                startByLoginStatus(getActivity(), new OnLoginStatusHelper() {

                        @Override
                        void onLoginedCall() {
                                startMyCollectArticleActivity();
                        }
                });

        }
        private void startMyCollectArticleActivity(){
                Intent intent= MyCollectArticleActivity.getStartIntent(getActivity());
                startActivity(intent);
        }

        /**
         * Gated like the other rows; opens the message list.
         */
        private void myMegsOnClick() {
                startByLoginStatus(getActivity(), new OnLoginStatusHelper(){
                        @Override
                        void onLoginedCall() {
                                startMyMsgActivity();
                        }
                });
        }

        private void startMyMsgActivity() {
                startActivity(new Intent(getActivity(),MsgActivity.class));
        }

        /**
         * The login check uses getActivity(), not the context argument, which is only forwarded to
         * onNotLoginCall. A null helper makes the call a no-op. The logged-out path passes a null
         * listener, so after a successful login only freshAllView runs and the tapped action is
         * not started; the user has to tap again.
         */
        private void startByLoginStatus(Context context, OnLoginStatusHelper helper) {
                if (helper != null) {
                        if (AccountManager.getInstance().isHasLogin(getActivity())) {
                                helper.onLoginedCall();
                        } else {
                                helper.onNotLoginCall(context, null);
                        }
                }
        }



        /**
         * Repaints from cached data only; it makes no network call. When logged in, the message
         * arrow and sign button are updated only if CMS info is cached; otherwise they keep their
         * previous state. The posts row is reset only in the logged-out branch, because when
         * logged in CheckNewReplyTask sets it.
         */
        public void freshAllView() {
                if (AccountManager.getInstance().isHasLogin(getActivity())) {
                        initUserInfo(true);
                       if(AccountManager.getInstance()
                                .getCurrentCmsUserInfo(getActivity()) != null ){

                        // Each getCurrentCmsUserInfo call reads AccountManager again, so the three
                        // reads here only match if the cache does not change between them.
                        updataMessageView(true, AccountManager.getInstance()
                                        .getCurrentCmsUserInfo(getActivity())
                                        .getHas_new_msg());
                       // The flag is inverted because upDateSign takes "already signed".
                       // isCanSignedIn() true leads to upDateSign(false), which gives a green,
                       // enabled button; false leads to a grey, disabled one.
                       upDateSign(AccountManager.getInstance()
                                       .getCurrentCmsUserInfo(getActivity())
                                       .isCanSignedIn()?false:true);
                       }
                } else {
                        // Logged out: placeholder profile, plain arrows on the posts and message
                        // rows, and an enabled green sign button. Tapping it still goes through
                        // the login gate.
                        initUserInfo(false);
                        updateAllOtherView(false,null);
                        updataMessageView(false, 0);
                        upDateSign(false);
                }
        }





        /**
         * hasSign true means today's sign-in is done: grey background and disabled, so taps are
         * ignored. false means green and enabled.
         */
        private void upDateSign(boolean hasSign) {
                if (hasSign) {
                        personCenterSignBtn.setBackgroundResource(R.drawable.rectangle_grey);
                        personCenterSignBtn.setEnabled(false);
                } else {
                        personCenterSignBtn.setBackgroundResource(R.drawable.rectangle_green);
                        personCenterSignBtn.setEnabled(true);
                }

        }

        /**
         * The message icon is always on the left. The right side gets the red-dot arrow only when
         * logged in and hasNew is exactly 1; for example 0 or 2 give the plain arrow, and so does
         * any value when logged out. Bounds are set by hand because setCompoundDrawables draws
         * with the drawables' existing bounds.
         */
        private void updataMessageView(boolean hasLogin ,int hasNew) {


                Drawable MsgIconDrawable = getResources().getDrawable(R.drawable.mymessage_icon);
                MsgIconDrawable.setBounds(0, 0,
                                MsgIconDrawable.getMinimumWidth(),
                                MsgIconDrawable.getMinimumHeight());

                        if (!hasLogin) {

                                Drawable gameRightArrowDrawable = getResources().getDrawable(R.drawable.game_right_arrow);
                                gameRightArrowDrawable.setBounds(0, 0, gameRightArrowDrawable.getMinimumWidth(),gameRightArrowDrawable.getMinimumHeight());
                                myMegsTextView.setCompoundDrawables(MsgIconDrawable, null,gameRightArrowDrawable, null);

                    } else {
                          if (hasNew == 1) {
                                  Drawable redArrow = getResources().getDrawable(R.drawable.game_red_dot_right_arrow);
                                  redArrow.setBounds(0, 0, redArrow.getMinimumWidth(), redArrow.getMinimumHeight());
                                  myMegsTextView.setCompoundDrawables(MsgIconDrawable, null,redArrow, null);
                         } else{
                                 Drawable gameRightArrowDrawable = getResources().getDrawable(R.drawable.game_right_arrow);
                                 gameRightArrowDrawable.setBounds(0, 0, gameRightArrowDrawable.getMinimumWidth(),gameRightArrowDrawable.getMinimumHeight());
                                 myMegsTextView.setCompoundDrawables(MsgIconDrawable, null,gameRightArrowDrawable, null);
                         }
                     }
        }

        /**
         * Logged out gives the plain arrow. Logged in with a body shows the red dot when newreplay
         * is true and the plain arrow otherwise. Logged in with a null body leaves the row as it
         * was. hasLogin is boxed and unboxed by the negation, so it must not be null.
         */
        private void updateAllOtherView(Boolean hasLogin, CheckNewReply bodyJson) {
                Drawable gamePostIconDrawable = getResources().getDrawable(R.drawable.myposts_icon);
                gamePostIconDrawable.setBounds(0, 0,
                                gamePostIconDrawable.getMinimumWidth(),
                                gamePostIconDrawable.getMinimumHeight());

                if (!hasLogin) {

                        Drawable gameRightArrowDrawable = getResources().getDrawable(R.drawable.game_right_arrow);
                        //箭头 Icon
                        gameRightArrowDrawable.setBounds(0, 0,
                                        gameRightArrowDrawable.getMinimumWidth(),
                                        gameRightArrowDrawable.getMinimumHeight());
                        myPostTextView.setCompoundDrawables(gamePostIconDrawable,
                                        null, gameRightArrowDrawable,
                                        null);

        } else {

            if (bodyJson != null ) {
                    if (bodyJson.newreplay) {


                            Drawable NewReplyArrowDrawable = getResources().getDrawable(R.drawable.game_red_dot_right_arrow);
                            NewReplyArrowDrawable.setBounds(0, 0,
                                            NewReplyArrowDrawable.getMinimumWidth(),
                                            NewReplyArrowDrawable.getMinimumHeight());
                            myPostTextView.setCompoundDrawables(gamePostIconDrawable,
                                            null, NewReplyArrowDrawable, null);
                    } else {
                          Drawable rightArrowDrawable = getResources().getDrawable(R.drawable.game_right_arrow);
                            rightArrowDrawable.setBounds(0, 0,
                                            rightArrowDrawable.getMinimumWidth(),
                                            rightArrowDrawable.getMinimumHeight());
                            myPostTextView.setCompoundDrawables(
                                      gamePostIconDrawable, null, rightArrowDrawable,
                                            null);
                    }
            }

        }

        }

        private void initUserInfo(boolean logInSuccess) {
                // Clears the avatar first so a previous user's picture is not left showing while
                // the new one loads or after logout.
                userAvatarImageView.setImageBitmap(null);
                final Account tempAccount = AccountManager.getInstance()
                                .getCurrentAccount(getActivity());
                final CmsUserInfo tempUserInfoModel = AccountManager
                                .getInstance().getCurrentCmsUserInfo(
                                                getActivity());

                // Passing true is not enough: a missing account or missing CMS cache also falls
                // through to the logged-out look.
                if (logInSuccess && (tempAccount != null)
                                && (tempUserInfoModel != null)) {
                        userNameTextView.setVisibility(View.VISIBLE);
                        userNameTextView.setText(tempAccount.getNick());

                        // Fills the real name, address and mobile fields from the cached CMS info.
                        user_realname_textView.setText(tempUserInfoModel.getFamilyName());
                        user_address_textView.setText(tempUserInfoModel.getAddress());
                        user_mobile_textView.setText(tempUserInfoModel.getMobile());

                        // The blank placeholder is set before loadImage so it shows while the
                        // avatar downloads.
                        mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
                        // A null or empty avatar URL shows the bundled default avatar instead of a
                        // request.
                        if (!TextUtils.isEmpty(tempAccount.getAvatar())) {
                                // The view's current width and height are passed as the requested
                                // size; they are whatever the last layout pass produced.
                                mImageFetcher.loadImage(tempAccount.getAvatar(),
                                                userAvatarImageView,
                                                userAvatarImageView.getWidth(),
                                                userAvatarImageView.getHeight());
                        } else {
                                userAvatarImageView
                                                .setImageResource(R.drawable.default_avatar);
                        }

                        // The count row is shown only in this fully loaded state and reads
                        // getTigerTicketCount from the cached CMS info.
                        signTigerTicketView.setVisibility(View.VISIBLE);
                        tigerTicketNumberTextView
                                        .setText(String.valueOf(tempUserInfoModel
                                                        .getTigerTicketCount()));

                } else {
                        userNameTextView.setVisibility(View.INVISIBLE);
                        userNameTextView.setText("");
                        // The real-name field doubles as the login prompt text while logged out.
                        user_realname_textView.setText("登录");
                        user_address_textView.setText("");
                        user_mobile_textView.setText("");
                        userAvatarImageView
                                        .setImageResource(R.drawable.not_login_icon);

                        // GONE removes the count row from the layout, not just hides it.
                        signTigerTicketView.setVisibility(View.GONE);
                        tigerTicketNumberTextView.setText("");
                }

        }



        @ViewMapping(id =R. id.personCenterMain)
        private View personCenterMainView;
        @ViewMapping(id =R. id.user_avatar_imageView)
        private ImageView userAvatarImageView;
        @ViewMapping(id =R.id.user_name_textView)
        private TextView userNameTextView;

        @ViewMapping(id = R.id.user_realname_textView)
        private TextView user_realname_textView;


        @ViewMapping(id = R.id.user_address_textView)
        private TextView user_address_textView;

        @ViewMapping(id = R.id.user_mobile_textView)
        private TextView user_mobile_textView;

        @ViewMapping(id =R. id.personCenterSignBtn)
        private Button  personCenterSignBtn;
        @ViewMapping(id =R. id.personCenterTicketLayout)
        private View signTigerTicketView;
        @ViewMapping(id =R. id.personTigerTicketTextView)
        private TextView tigerTicketNumberTextView;
        @ViewMapping(id = R.id.myWelfareCdkeyTextView)
        private TextView myWelfareCdkeyTextView;
        @ViewMapping(id = R.id.myPostsTextView)
        private TextView myPostTextView;
        @ViewMapping(id = R.id.myCollectTextView)
        private TextView myCollectPostTextView;
        @ViewMapping(id = R.id.myCollectArticleTextView)
        private TextView myCollectArticleTextView;
        @ViewMapping(id = R.id.top_title)
        private TextView titleTextView;
        @ViewMapping(id = R.id.top_rightBtn)
        private ImageView top_rightBtn;

        /**
         * 用于判断在不同登录状态下如何跳转，例如需要登录才可打开的页面：
         * 已登录时调用 onLoginedCall，未登录时弹出登录界面。
         */
        abstract class OnLoginStatusHelper {
                /**
                 * Runs synchronously on the calling thread from startByLoginStatus, and only when
                 * the account manager reports a login.
                 */
                abstract void onLoginedCall();

                /**
                 * The context argument is not used; the login screen opens on getActivity(). The
                 * listener may be null. Each callback forwards to it when present, and a
                 * successful login then always repaints the screen through freshAllView.
                 */
                public void onNotLoginCall(Context context,
                                final AccountManager.OnLoginResultListener listener) {
                        AccountManager.getInstance().showSdkLogin(getActivity(),
                                        new AccountManager.OnLoginResultListener() {

                                                @Override
                                                public void onLogout() {
                                                	Log.e("login", "onLogout");
                                                        if (listener != null) {
                                                                listener.onLogout();
                                                        }
                                                }

                                                @Override
                                                public void onLoginSuccess() {
                                                	Log.e("login", "onLoginSuccess");
                                                        if (listener != null) {
                                                                listener.onLoginSuccess();
                                                        }
                                                        // The repaint reads only the cache, so until the
                                                        // next LoginCmsTaskForUpdate finishes, CMS-dependent
                                                        // views can still show the logged-out state.
                                                        freshAllView();
                                                }

                                                @Override
                                                public void onLoginFailed() {
                                                        if (listener != null) {
                                                                listener.onLoginFailed();
                                                        }
                                                }
                                        });
                }

        }

        /**
         * The loading dialog is created in the instance initializer, so a SignTask must be built
         * while the fragment is attached to an activity, as it is from the click handler.
         */
        private class SignTask extends
        PriorityAsyncTask<Integer, Void, com.evdavan.dota.assistant.common.net.Result<SignTaskBean>> {
        Dialog dialog = null;
        {
                dialog = DialogUtil.createSimpleLoadingDialog(getActivity());
        }

                @Override
                protected void onPreExecute(Integer... params) {
                        // The dialog is shown only if it is not already visible.
                        if ((dialog != null) && !dialog.isShowing()) {
                                dialog.show();
                        }
                        // Disabling the button blocks repeat taps while the request runs.
                        // onPostExecute then sets it again: grey on success, green on failure.
                        personCenterSignBtn.setEnabled(false);
                        super.onPreExecute(params);
                }

                @Override
                protected com.evdavan.dota.assistant.common.net.Result<SignTaskBean> doInBackground(
                                Integer... params) {
                        // A new downloader is created for each run; the Integer params are not
                        // read.
                        PersonOwersDownloader ucd = new PersonOwersDownloader(getActivity());
                        com.evdavan.dota.assistant.common.net.Result<SignTaskBean> result = null;
                        result = ucd.getSign();
                        return result;

                }

                @Override
                protected void onPostExecute(
                                com.evdavan.dota.assistant.common.net.Result<SignTaskBean> result) {
                        super.onPostExecute(result);
                        // The dialog is dismissed before any result handling, so it closes on
                        // success and failure alike.
                        if ((dialog != null) && dialog.isShowing()) {
                                dialog.dismiss();
                        }
                        // Success needs both a valid return code and a non-null body; a valid code
                        // with an empty body takes the failure branch.
                        if (result.isHasReturnValidCode()
                                        && (result.getResult() != null)) {
                                // Null until the first CMS fetch has filled the cache.
                                CmsUserInfo cmsUserInfoModel = AccountManager.getInstance()
                                                .getCurrentCmsUserInfo(getActivity());

                                // ticket_count is a string parsed with Integer.valueOf, so a
                                // non-numeric value throws. Example: "5" gives the toast
                                // "签到成功，奖励5金币", adds 5 to the cached count and shows the new
                                // total. Null, "0" or a negative value gives the plain success
                                // toast with no count change.
                                if ((result.getResult().getTicket_count() != null)
                                                && (Integer.valueOf(result
                                                                .getResult()
                                                                .getTicket_count()) > 0)) {
                                        ToastManager             .getInstance(
                                                                        getActivity())
                                                        .makeToast(
                                                                        "签到成功，奖励"
                                                                                        + result.getResult()
                                                                                                        .getTicket_count()
                                                                                        + "金币",
                                                                        false);
                                        // Without cached CMS info the toast still appears, but
                                        // neither the count nor the cache changes.
                                        if (cmsUserInfoModel != null) {
                                                cmsUserInfoModel.addCoin_count(
                                                                                Integer.valueOf(result
                                                                                                .getResult()
                                                                                                .getTicket_count()));
                                                tigerTicketNumberTextView
                                                                .setText(String.valueOf(cmsUserInfoModel
                                                                                .getTigerTicketCount()));
                                        }

                                } else {
                                        ToastManager
                                                        .getInstance(
                                                                        getActivity())
                                                        .makeToast(
                                                                        "签到成功!",
                                                                        false);
                                }
                                // Marking the cache as already signed keeps later freshAllView
                                // calls showing the grey button until fresh CMS data says
                                // otherwise.
                                if (cmsUserInfoModel != null) {
                                        cmsUserInfoModel.setCanSignedIn(false);
                                }
                                upDateSign(true);

                        } else {

                                // Shows the server's message when it sent one, otherwise a generic
                                // failure text, then re-enables the button so the user can retry.
                                if (result.getMsg() != null) {
                                        ToastManager
                                                        .getInstance(
                                                                        getActivity())
                                                        .makeToast(
                                                                        result.getMsg(),
                                                                        false);
                                } else {
                                        ToastManager
                                                        .getInstance(
                                                                        getActivity())
                                                        .makeToast(
                                                                        "签到失败",
                                                                        false);
                                }
                                upDateSign(false);
                        }
                }

        }

        public static class SignTaskBean {

                @Expose
                @SerializedName("ticket_count")
                private String ticket_count;

                public String getTicket_count() {
                        return ticket_count;
                }

                public void setTicket_count(String ticket_count) {
                        this.ticket_count = ticket_count;
                }
        }



        /**
         * Started only by LoginCmsTaskForUpdate after a successful CMS refresh. It uses the
         * context captured at construction for both the request and the login check.
         */
        private class CheckNewReplyTask
                        extends
                        PriorityAsyncTask<Void, Void, com.evdavan.dota.assistant.common.net.Result<CheckNewReply>> {
                private Context mContext;

                public CheckNewReplyTask(Context context) {
                        mContext = context;

                }



                @Override
                protected void onPreExecute(Void... params) {
                        super.onPreExecute(params);
                }

                @Override
                protected com.evdavan.dota.assistant.common.net.Result<CheckNewReply> doInBackground(
                                Void... params) {
                        PersonOwersDownloader ucd = new PersonOwersDownloader(mContext);
                        return  ucd.checkNewReply();
                }

                @Override
                protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<CheckNewReply> result) {
                        super.onPostExecute(result);
                        // A valid code goes to the logged-in branch of updateAllOtherView; a null
                        // body there leaves the posts row unchanged.
                        if (result.isHasReturnValidCode()) {
                                updateAllOtherView(true, result.getResult());
                        } else {
                                // Error code 6 always resets the posts row to the logged-out look.
                                // Any other failure does so only when the account manager reports
                                // no login, so a failure while logged in keeps the current arrow.
                                if(result.getErrorCode()==6){
                                       updateAllOtherView(false, null);
                                }else {
                                        if (!AccountManager.getInstance().isHasLogin(mContext)) {
                                                updateAllOtherView(false, null);
                                        }
                                }
                        }

                }

        }


        ForumUserInfoModel forumUserInfoModel;

        /**
         * Refreshes the cached CMS user info, then repaints and starts the reply check. Every
         * failure, including the null result returned when not logged in, changes nothing, so the
         * views keep what onResume painted from the cache.
         */
        private class LoginCmsTaskForUpdate extends PriorityAsyncTask<Void, Void, com.evdavan.dota.assistant.common.net.Result<CmsUserInfo>> {

                private Context mContext;

                public LoginCmsTaskForUpdate(Context context) {
                        this.mContext = context;
                }

                @Override
                protected void onPreExecute(Void... params) {
                        super.onPreExecute(params);
                }

                @Override
                protected com.evdavan.dota.assistant.common.net.Result<CmsUserInfo> doInBackground(
                                Void... params) {
                        com.evdavan.dota.assistant.common.net.Result<CmsUserInfo> result = null;
                        // The login state is read on the background thread, at the moment the task
                        // runs rather than when it was created.
                        if (AccountManager.getInstance().isHasLogin(mContext)) {
                                UserInfoDownloader ucd = new UserInfoDownloader(mContext);
                                result = ucd.loginCms();
                        }
                        return result;
                }

                @Override
                protected void onPostExecute(com.evdavan.dota.assistant.common.net.Result<CmsUserInfo> result) {
                        super.onPostExecute(result);
                        if ((result != null) && result.isHasReturnValidCode()
                                        && (result.getResult() != null)) {
                                // The cache is written before freshAllView, because freshAllView
                                // and initUserInfo read only from AccountManager.
                                AccountManager.getInstance().upDataCurCmsUserInfo(result.getResult());
                                freshAllView();
                                // The reply check runs only after a successful refresh, so a
                                // failed CMS fetch also leaves the posts arrow unchanged.
                                new CheckNewReplyTask(mContext).execute();
                        }
                }
        }



}
