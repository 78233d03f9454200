/*
 * Collects a recipient's real name, mobile, QQ and address, prefilled from a CmsUserInfo passed in
 * the start intent, and submits them with a background task. submitGender validates the four
 * fields in order and starts ConfirmUserInfoTask only when all checks pass. On success the task
 * returns the updated model to the caller with RESULT_OK and finishes; on failure it shows a
 * toast, and error code 6 also logs the account out. The running task is retained across
 * configuration changes through onRetainCustomNonConfigurationInstance and reattached in onCreate,
 * and the loading dialog moves with it.
 */
package com.evdavan.dota.assistant.module.welfare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.dota.assistant.module.more.ui.EditUserInfoDetailActivity;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

@ViewMapping(id = R.layout.edit_to_confirm_user_info)
public class ConfirmUserInfoActivity extends FragmentActivity implements View.OnClickListener {

    private static final String GET_USER_GENDER_STATUS_URL = "http://appserver.game.example/dtcq/user_api/userinfo";
    /**
     * Used both as the start-intent extra key and as the key of the result extra returned on a
     * successful submit.
     */
    public static final String KEY_CMS_USER_INFO = "key_cms_user_info";

    @ViewMapping(id = R.id.top_return)
    private TextView backTextView;
    @ViewMapping(id = R.id.top_title)
    private TextView titleTextView;
    @ViewMapping(id = R.id.realnameEditText)
    private EditText realnameEditText;
    @ViewMapping(id = R.id.mobileEditText)
    private EditText mobileEditText;
    @ViewMapping(id = R.id.qqEditText)
    private EditText qqEditText;
    @ViewMapping(id = R.id.addressEditText)
    private EditText addressEditText;

    /**
     * Starts as the intent extra, which may be null. It is filled with the form values on submit
     * and sent back as the activity result.
     */
    private CmsUserInfo cmsUserInfoModel;
    @ViewMapping(id = R.id.submitButton)
    private Button submitButton;
    /**
     * The submit request still running, handed over to the recreated screen on rotation.
     */
    private ConfirmUserInfoTask mConfirmTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTopbar, initViewActions and loadData, which all dereference the
        // annotated view fields.
        ViewMappingUtil.mapView(this, this);

        initStartData();

        initTopbar();

        initViewActions();

        loadData();

        // Non-null only when a submit was still in flight when the previous instance was
        // recreated. attach points the task at this instance and shows a new loading dialog here.
        mConfirmTask = (ConfirmUserInfoTask) getLastCustomNonConfigurationInstance();
        if (mConfirmTask != null) {
            mConfirmTask.attach(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands over the pending task, or null once onPostExecute has cleared it, so a rotation
        // does not restart or lose the request.
        return mConfirmTask;
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this window, so it is dismissed here to keep it from outliving the
        // activity. attach builds a replacement on the recreated screen.
        if (mConfirmTask != null && mConfirmTask.mDialog != null) {
            mConfirmTask.mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeFragmentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseFragmentActivity(this);
    }

    private void initStartData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be absent, leaving the model null. loadData then leaves the fields
            // empty, and submitGender creates a fresh model.
            cmsUserInfoModel = (CmsUserInfo) intent.getSerializableExtra(KEY_CMS_USER_INFO);
        }
        else {
            ToastManager.getInstance(getApplicationContext()).makeToast("系统错误...", true);
        }
    }

    private void initTopbar() {
        titleTextView.setText("兑换地址");
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(this);
    }

    private void initViewActions() {
        backTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        realnameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                // Treats the IME Send action, or any Enter key event, as a request to move to the
                // next field. Returning true consumes the event, and the cursor is placed after
                // the existing text.
                if ((i == EditorInfo.IME_ACTION_SEND) || ((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    mobileEditText.requestFocus();
                    mobileEditText.setSelection(mobileEditText.getText().toString().length());
                    result = true;
                }
                return result;
            }
        });

        mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if ((i == EditorInfo.IME_ACTION_SEND) || ((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    qqEditText.requestFocus();
                    qqEditText.setSelection(qqEditText.getText().toString().length());
                    result = true;
                }
                return result;
            }
        });

        qqEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if ((i == EditorInfo.IME_ACTION_SEND) || ((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    addressEditText.requestFocus();
                    addressEditText.setSelection(addressEditText.getText().toString().length());
                    result = true;
                }
                return result;
            }
        });

        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if ((i == EditorInfo.IME_ACTION_SEND) || ((null != keyEvent) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // The last field only moves focus to the submit button; it does not submit the
                    // form.
                    submitButton.requestFocus();
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * cmsUserInfo may be null, and the screen then opens with empty fields. Only a null context is
     * rejected.
     */
    public static Intent getStartIntent(final Context context, CmsUserInfo cmsUserInfo) {
        if (context == null) {
            throw new IllegalArgumentException("context cant be null!");
        }
        Intent intent = new Intent(context, ConfirmUserInfoActivity.class);
        intent.putExtra(KEY_CMS_USER_INFO, cmsUserInfo);
        return intent;
    }

    private void loadData() {
        if (cmsUserInfoModel != null) {
            realnameEditText.setText(cmsUserInfoModel.getFamilyName());
            mobileEditText.setText(cmsUserInfoModel.getMobile());
            qqEditText.setText(cmsUserInfoModel.getQq());
            addressEditText.setText(cmsUserInfoModel.getAddress());

            // The name is the first field in the chain, so its cursor is placed at the end of the
            // prefilled text.
            realnameEditText.setSelection(realnameEditText.getText().length());
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through with no action.
        switch (view.getId()) {
            case R.id.top_return:
                finishSelf();
                break;
            case R.id.submitButton:
                submitGender();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no model.
        finishSelf();
    }

    private void finishSelf() {
        this.finish();
    }

    private void showVerifyDialog(String msg) {
        // Each validation failure shows a new dialog under the tag "verifyDialog".
        ConfirmDialogFragment confirm = ConfirmDialogFragment.newInstance(msg);
        confirm.setCancelable(true);
        confirm.show(getSupportFragmentManager(), "verifyDialog");
    }

    /**
     * Checks each field in order (name, mobile, QQ, address), first for emptiness and then with
     * the matching EditUserInfoDetailActivity validator. It stops at the first failure: for
     * example, an empty name combined with a bad mobile reports only the name. Only when all eight
     * checks pass is the model updated and the task started.
     */
    public void submitGender() {
        if (realnameEditText.getText().toString().equals("")) {
            showVerifyDialog("姓名不能为空");
        }
        else if (!EditUserInfoDetailActivity.isRealName(realnameEditText.getText().toString())) {
            showVerifyDialog("姓名格式不正确,请输入" + getResources().getText(R.string.realNameWordsLimit));

        }
        else if (mobileEditText.getText().toString().equals("")) {
            showVerifyDialog("手机不能为空");
        }
        else if (!EditUserInfoDetailActivity.isMobileNO(mobileEditText.getText().toString())) {
            showVerifyDialog("手机格式不正确,请输入" + getResources().getText(R.string.mobileWordsLimit));
        }
        else if (qqEditText.getText().toString().equals("")) {
            showVerifyDialog("QQ不能为空");
        }
        else if (!EditUserInfoDetailActivity.isQQ(qqEditText.getText().toString())) {
            showVerifyDialog("QQ格式不正确,请输入" + getResources().getText(R.string.qqWordsLimit));
        }
        else if (addressEditText.getText().toString().equals("")) {
            showVerifyDialog("地址不能为空");
        }
        else if (!EditUserInfoDetailActivity.isAddress(addressEditText.getText().toString())) {
            showVerifyDialog("地址格式不正确,请输入" + getResources().getText(R.string.addressNameWordsLimit));
        }
        else {
            // Covers a start without an intent extra, so the task never receives a null model.
            if (cmsUserInfoModel == null) {
                cmsUserInfoModel = new CmsUserInfo();
            }
            cmsUserInfoModel.setFamilyName(realnameEditText.getText().toString());
            cmsUserInfoModel.setMobile(mobileEditText.getText().toString());
            cmsUserInfoModel.setQq(qqEditText.getText().toString());
            cmsUserInfoModel.setAddress(addressEditText.getText().toString());

            // Kept in a field so it can be retained on rotation; onPostExecute clears it again.
            mConfirmTask = new ConfirmUserInfoTask(ConfirmUserInfoActivity.this, cmsUserInfoModel);
            mConfirmTask.execute();
        }
    }

    /**
     * to submit user info to the server
     */
    private class ConfirmUserInfoTask extends PriorityAsyncTask<Void, Void, Result<CmsUserInfo>> {
        /**
         * The same object as the activity's model, so the result extra carries exactly the
         * submitted values.
         */
        private CmsUserInfo cmsUserInfoModel;
        /**
         * The context the task was created with; attach does not replace it, so the downloader and
         * the toasts use this context.
         */
        private Context mContext;
        /**
         * The loading dialog is created in the constructor and shown in onPreExecute.
         * onPostExecute dismisses it on every outcome; attach replaces it with one on the
         * recreated screen.
         */
        private Dialog mDialog;
        /**
         * Receives setResult and finish. It starts as the enclosing instance and is swapped by
         * attach after recreation.
         */
        private ConfirmUserInfoActivity mActivity;

        public ConfirmUserInfoTask(Context context, CmsUserInfo cmsUserInfoModel) {
            this.mContext = context;
            this.cmsUserInfoModel = cmsUserInfoModel;
            this.mActivity = ConfirmUserInfoActivity.this;
            mDialog = DialogUtil.createSimpleLoadingDialog(mContext);
        }

        /**
         * Called from the recreated activity's onCreate after the old dialog was dismissed in
         * onDestroy, so a new dialog is built on the new window and shown while the request runs.
         */
        void attach(ConfirmUserInfoActivity activity) {
            mActivity = activity;
            mDialog = DialogUtil.createSimpleLoadingDialog(activity);
            if (mDialog != null) {
                mDialog.show();
            }
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // The isShowing guard keeps the dialog from being shown a second time if it is already
            // visible.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        protected Result<CmsUserInfo> doInBackground(Void... arg0) {
            UserInfoDownloader downloader = new UserInfoDownloader(mContext);
            // Runs off the main thread; the Result it returns, success or error code, is what
            // onPostExecute branches on.
            return downloader.submitUserInfo(cmsUserInfoModel);
        }

        @Override
        protected void onPostExecute(Result<CmsUserInfo> result) {
            super.onPostExecute(result);
            // Cleared first, so a later rotation has no finished task to retain or reattach.
            mActivity.mConfirmTask = null;
            mDialog.dismiss();
            // On success the submitted model is put under KEY_CMS_USER_INFO with RESULT_OK, and
            // the screen closes.
            if (result.isHasReturnValidCode()) {
                Intent intent = new Intent();
                intent.putExtra(KEY_CMS_USER_INFO, cmsUserInfoModel);
                mActivity.setResult(RESULT_OK, intent);
                mActivity.finish();
            }
            else {
                String strToast = "";
                // Maps error codes to messages: -1 gives the network hint, 6 logs out and asks the
                // user to log in again, and any other code, for example 3, gives the generic
                // submit-failed message.
                if (result.getErrorCode() == -1) {
                    strToast = mContext.getString(R.string.check_network);
                }
                else if (result.getErrorCode() == 6) {
                    AccountManager.getInstance().logout(getApplicationContext());
                    strToast = mContext.getString(R.string.reLogin_retry_tips);
                }
                else {
                    strToast = mContext.getString(R.string.submitStatusFailed);
                }
                ToastManager.getInstance(mContext).makeToast(strToast, false);
            }
        }
    }

    /**
     * to submit user gender to the server
     */
    private class SubmitGenderTask extends PriorityAsyncTask<Void, Void, Result<CmsUserInfo>> {
        private String gender;
        private Context mContext;

        /**
         * Sends a gender value through modifyUserGender and reports the outcome with a toast,
         * using the same error-code mapping as ConfirmUserInfoTask with gender-specific messages.
         */
        public SubmitGenderTask(Context context, String gender) {
            this.mContext = context;
            this.gender = gender;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
        }

        @Override
        protected Result<CmsUserInfo> doInBackground(Void... arg0) {
            UserInfoDownloader downloader = new UserInfoDownloader(mContext);
            return downloader.modifyUserGender(gender);
        }

        @Override
        protected void onPostExecute(Result<CmsUserInfo> result) {
            super.onPostExecute(result);
            // Unlike ConfirmUserInfoTask, success here also requires a non-null result body. A
            // valid code with an empty body falls into the error branch.
            if (result.isHasReturnValidCode() && result.getResult() != null) {
                ToastManager.getInstance(mContext).makeToast(getString(R.string.modifyGenderSuccess), false);
            }
            else {
                String strToast = "";
                if (result.getErrorCode() == -1) {
                    strToast = getString(R.string.check_network);
                }
                else if (result.getErrorCode() == 6) {
                    AccountManager.getInstance().logout(getApplicationContext());
                    strToast = getString(R.string.reLogin_retry_tips);
                }
                else {
                    strToast = getString(R.string.modifyGenderFailed);
                }
                ToastManager.getInstance(mContext).makeToast(strToast, false);
            }
        }
    }

}
