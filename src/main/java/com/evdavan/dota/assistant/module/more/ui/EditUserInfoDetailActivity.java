/*
 * Edits one profile field, chosen by an EditDetailType passed in the start intent: nickname, real
 * name, mobile, QQ or address. onCreate binds the views and reads the starting value and type. It
 * then sets a per-type length limit, which a TextWatcher enforces while the user types by counting
 * GBK bytes, two to a unit. On save, the text must pass a per-type static validator; a nickname
 * then goes to the account platform, and the other fields go to UserInfoDownloader on a background
 * task. A success returns the new value to the caller under a per-type extra key and finishes the
 * screen.
 */
package com.evdavan.dota.assistant.module.more.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.module.more.bean.CmsUserInfo;
import com.evdavan.dota.assistant.module.more.net.UserInfoDownloader;
import com.evdavan.dota.assistant.util.DialogUtil;
import com.evdavan.dota.assistant.util.EmojiFilter;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.sdk.EvdavanPlatform;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ViewMapping(id = R.layout.edit_user_info_detail_main)
public class EditUserInfoDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys shared by getStartIntent, which writes them, and initData, which reads them; the
     * type is stored as a Serializable enum.
     */
    private static final String EDIT_VALUE = "edit_value";

    private static final String EDIT_TYPE = "edit_type";

    @ViewMapping(id = R.id.top_return)
    private TextView backTextView;

    @ViewMapping(id = R.id.top_title)
    private TextView titleTextView;

    @ViewMapping(id = R.id.top_rightBtn)
    private ImageView submitButton;

    @ViewMapping(id = R.id.rootView)
    private LinearLayout rootViewLayout;

    @ViewMapping(id = R.id.leftWordsNumberTextview)
    private TextView leftWordsNumberTextview;

    @ViewMapping(id = R.id.inputWordsTipTextview)
    private TextView inputWordsTipTextview;

    @ViewMapping(id = R.id.nickNameEditText)
    private EditText nickNameEditText;

    @ViewMapping(id = R.id.deleteNickNameButton)
    private Button deleteNickNameInputButton;

    /**
     * Set only in initData, and every switch on this screen branches on it, so it must be non-null
     * before initViewAndActions runs; getStartIntent refuses a null type.
     */
    private EditDetailType editDetailType;

    private String originalEditValue;


    /**
     * Limit in units of two GBK bytes, so one Chinese character or two ASCII characters fill one
     * unit. It stays 0 until initViewAndActions sets it per type, and the watcher reads it on
     * every change.
     */
    private int MAX_LENGTH_IN_GBK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be bound before initTopBar and initViewAndActions touch them, and
        // initData must run before initViewAndActions because that method switches on
        // editDetailType.
        ViewMappingUtil.mapView(this, this);
        initTopBar();
        initData();
        initViewAndActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeActivity(this, "EditUserInfoDetailActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseActivity(this, "EditUserInfoDetailActivity");
    }


    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(this);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setImageResource(R.drawable.btn_save_selector);
        submitButton.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            originalEditValue = intent.getStringExtra(EDIT_VALUE);
            // The type comes back from the extras as a Serializable and is cast to the enum; a
            // null intent leaves both fields null.
            editDetailType = (EditDetailType) intent.getExtras().get(EDIT_TYPE);
        }

    }

    /**
     * 初始化View和Action
     */
    private void initViewAndActions() {
        // Each branch sets the unit limit, shows it as the starting count, and sets the hint text
        // and title; MOBILE and QQ also switch the keyboard to digits. Every branch attaches the
        // same watcher to the single input field.
        switch (editDetailType) {
            case NICK_NAME:
                MAX_LENGTH_IN_GBK = 8;
                leftWordsNumberTextview.setText(String.valueOf(MAX_LENGTH_IN_GBK));
                inputWordsTipTextview.setText(getResources().getText(R.string.nickNameWordsLimit));
                titleTextView.setText(R.string.modifyNickName);
                addTextChangedListener(nickNameEditText, leftWordsNumberTextview);
                break;
            case REAL_NAME:
                MAX_LENGTH_IN_GBK = 8;
                leftWordsNumberTextview.setText(String.valueOf(MAX_LENGTH_IN_GBK));
                inputWordsTipTextview.setText(getResources().getText(R.string.realNameWordsLimit));
                titleTextView.setText(R.string.modifyRealname);
                addTextChangedListener(nickNameEditText, leftWordsNumberTextview);
                break;
            case MOBILE:
                MAX_LENGTH_IN_GBK = 6;
                leftWordsNumberTextview.setText(String.valueOf(MAX_LENGTH_IN_GBK));
                inputWordsTipTextview.setText(getResources().getText(R.string.mobileWordsLimit));
                titleTextView.setText(R.string.modifyMobile);
                nickNameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                addTextChangedListener(nickNameEditText, leftWordsNumberTextview);
                break;
            case QQ:
                MAX_LENGTH_IN_GBK = 7;
                leftWordsNumberTextview.setText(String.valueOf(MAX_LENGTH_IN_GBK));
                inputWordsTipTextview.setText(getResources().getText(R.string.qqWordsLimit));
                titleTextView.setText(R.string.modifyQQ);
                nickNameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                addTextChangedListener(nickNameEditText, leftWordsNumberTextview);
                break;
            case ADDRESS:
                MAX_LENGTH_IN_GBK = 60;
                leftWordsNumberTextview.setText(String.valueOf(MAX_LENGTH_IN_GBK));
                inputWordsTipTextview.setText(getResources().getText(R.string.addressNameWordsLimit));
                titleTextView.setText(R.string.modifyAddress);
                addTextChangedListener(nickNameEditText, leftWordsNumberTextview);
                break;
        }
        deleteNickNameInputButton.setOnClickListener(this);

        // The watcher is already registered, so setting the starting text runs through it and the
        // remaining count is recomputed for the existing value.
        nickNameEditText.setText(originalEditValue);
        nickNameEditText.setFocusable(true);
        nickNameEditText.setFocusableInTouchMode(true);
        nickNameEditText.requestFocus();
        // One-shot timer: 998 ms later it asks the input method to show the keyboard for the
        // field, and the task runs on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) nickNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nickNameEditText, 0);
            }

        }, 998);
    }

    /**
     * Called by SubmitUserInfoTask after a successful save: it toasts success for the field and
     * returns the saved text with RESULT_OK under a per-type extra key.
     */
    private void returnDataAndFinish(String statusString) {
        Intent intent = new Intent();
        switch (editDetailType) {
            case NICK_NAME:
                intent.putExtra("key_new_nickname_string", statusString);
                break;
            case REAL_NAME:
                ToastManager.getInstance(this).makeToast(getString(R.string.modifyRealnameSuccess), false);
                intent.putExtra("key_new_real_name_string", statusString);
                break;
            case MOBILE:
                ToastManager.getInstance(this).makeToast(getString(R.string.modifyMobileSuccess), false);
                intent.putExtra("key_new_mobile_string", statusString);
                break;
            case QQ:
                ToastManager.getInstance(this).makeToast(getString(R.string.modifyQQSuccess), false);
                intent.putExtra("key_new_qq_string", statusString);
                break;
            case ADDRESS:
                ToastManager.getInstance(this).makeToast(getString(R.string.modifyAddressSuccess), false);
                intent.putExtra("key_new_address_string", statusString);
                break;
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 监控EditText的文本变化并作出对应处理
     */
    private void addTextChangedListener(final EditText statusEditText, final TextView leftWordsNumberTextview) {
        // onTextChanged works out the remaining units and whether the new text still fits, and
        // beforeTextChanged records the cursor. afterTextChanged acts on both: it strips newly
        // typed emoji or, when the text no longer fits, deletes the character before the cursor.
        statusEditText.addTextChangedListener(new TextWatcher() {
            // State carried from the earlier callbacks of an edit to afterTextChanged of the same
            // edit; preCursor marks where inserted text starts.
            private int leftNumber = 1;
            private boolean canInput = true;
            private int preCursor = 0;

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Example: with the NICK_NAME limit of 8, the text "ab张" is 4 GBK bytes, so
                // leftNumber is 8 - (4+1)/2 = 6 and canInput is true.
                leftNumber = getLeftNumber(MAX_LENGTH_IN_GBK, s.toString());
                canInput = canStatusEditTextInput(s.toString(), leftNumber, MAX_LENGTH_IN_GBK);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                preCursor = statusEditText.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int editStart = statusEditText.getSelectionStart();
                int editEnd = statusEditText.getSelectionEnd();
                try {
                    if (canInput) {
                        int cursor = statusEditText.getSelectionStart();
                        // Only an insertion moves the cursor forward, so the span from preCursor
                        // to cursor is exactly the newly inserted text, and only that span is
                        // checked for emoji.
                        if (cursor > preCursor) {
                            String newInputedStr = s.subSequence(preCursor, cursor).toString();
                            if (EmojiFilter.containsEmoji(newInputedStr)) {
                                // Deleting here re-enters this watcher, and that nested pass
                                // recomputes leftNumber and refreshes the count label.
                                s.delete(preCursor, cursor);
                                ToastManager.getInstance(EditUserInfoDetailActivity.this).makeToast(EditUserInfoDetailActivity.this.getString(R.string.no_emoji), false);
                                return;
                            }
                        }
                        leftWordsNumberTextview.setText("" + leftNumber);
                    } else {
                        // The text is over the limit, so the one character just before the cursor
                        // is removed, undoing a single typed character. The deletion re-enters the
                        // watcher and recounts, and any exception from the edit is caught and
                        // printed.
                        s.delete(editStart - 1, editEnd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 判断editTextString是否可以输入
     *
     * @param leftNumber        <0是不能输入，>0是可以输入，=0时按GBK字节长度判断
     */
    private boolean canStatusEditTextInput(String currentTextString, int leftNumber, int maxNumber) {
        // A positive count always allows input and a negative one never does. Only an exact zero
        // needs the byte check, because getLeftNumber rounds an odd byte count up. Example:
        // NICK_NAME with 15 ASCII characters gives 8 - 8 = 0, and 15 < 16 bytes, so it is allowed;
        // MOBILE with 12 digits also gives 0, but 12 equals 2 * 6, so it is refused.
        boolean result = true;
        if (leftNumber <= 0) {
            if (leftNumber < 0) {
                result = false;
            } else {
                try {
                    int stringInGbkBytesLength = getStringGbkBytesLength(currentTextString);
                    // Mobile (6) and QQ (7) stop one byte short, at 11 and 13 digits as their
                    // hints and validators ask; the other fields take the full 2 * limit bytes.
                    boolean digitsField = editDetailType == EditDetailType.MOBILE
                            || editDetailType == EditDetailType.QQ;
                    if (maxNumber * 2 > stringInGbkBytesLength
                            || (!digitsField && maxNumber * 2 == stringInGbkBytesLength)) {
                        result = true;
                        return result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when the text fills or overflows the byte budget, or when GBK encoding
                // throws.
                result = false;
            }
        }
        return result;
    }


    /**
     * 获得字符串在GBK编码环境下的字节长度
     *
     * @return 返回字符串在GBK编码环境下的字节长度
     */
    private int getStringGbkBytesLength(String currentString) throws Exception {
        // Encodes with the GBK charset, where ASCII characters take one byte and Chinese
        // characters two; throws UnsupportedEncodingException if the charset is unavailable.
        return currentString.getBytes("GBK").length;
    }

    /**
     * 得到最大数字与当前字符串的差值，此引用中假设汉字为两个字节长度，英文字符为一个字节长度
     */
    private int getLeftNumber(int maxNumber, String currentTextString) {
        if (currentTextString != null) {
            try {
                int currentLengthInGBKBytes = getStringGbkBytesLength(currentTextString);
                // Rounds the byte count up to whole units, so 3 bytes use (3+1)/2 = 2 units; if
                // encoding fails, the full limit is returned unchanged.
                maxNumber -= (currentLengthInGBKBytes + 1) / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return maxNumber;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three clickable views registered in initTopBar and initViewAndActions:
        // back, save and clear.
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.top_rightBtn:
                submitUserInfo();
                break;
            case R.id.deleteNickNameButton:
                deleteInputedNickName();
                break;
        }
    }

    /**
     * 删除当前输入
     */
    private void deleteInputedNickName() {
        // Setting empty text goes through the watcher, which resets the remaining count to the
        // full limit.
        nickNameEditText.setText("");
    }


    /**
     * 提交基本信息
     */
    private void submitUserInfo() {
        // Each branch first rejects empty text, then runs the type's validator, showing a toast
        // with the limit hint on failure; only valid input is sent. NICK_NAME goes through
        // submitNickName, and the rest go through SubmitUserInfoTask, which reads editDetailType
        // to pick the request.
        switch (editDetailType) {
            case NICK_NAME:
                if (nickNameEditText.getText().toString().equals("")) {
                    ToastManager.getInstance(EditUserInfoDetailActivity.this).makeToast("昵称不能为空", false);
                } else {
                    if (!EditUserInfoDetailActivity.isNickName(nickNameEditText.getText().toString())) {
                        ToastManager.getInstance(this).makeToast("昵称格式不正确,请输入" + getResources().getText(R.string.nickNameWordsLimit), false);
                    } else {
                        submitNickName();
                    }
                }
                break;
            case REAL_NAME:
                if (nickNameEditText.getText().toString().equals("")) {
                    ToastManager.getInstance(EditUserInfoDetailActivity.this).makeToast("姓名不能为空", false);
                } else {
                    if (!EditUserInfoDetailActivity.isRealName(nickNameEditText.getText().toString())) {
                        ToastManager.getInstance(this).makeToast("姓名格式不正确,请输入" + getResources().getText(R.string.realNameWordsLimit), false);
                    } else {
                        new SubmitUserInfoTask(this, "修改姓名", nickNameEditText.getText().toString()).execute();
                    }
                }
                break;
            case MOBILE:
                if (nickNameEditText.getText().toString().equals("")) {
                    ToastManager.getInstance(EditUserInfoDetailActivity.this).makeToast("手机不能为空", false);
                } else {
                    if (!EditUserInfoDetailActivity.isMobileNO(nickNameEditText.getText().toString())) {
                        ToastManager.getInstance(this).makeToast("手机格式不正确,请输入" + getResources().getText(R.string.mobileWordsLimit), false);
                    } else {
                        new SubmitUserInfoTask(this, "修改手机", nickNameEditText.getText().toString()).execute();
                    }
                }
                break;
            case QQ:
                if (nickNameEditText.getText().toString().equals("")) {
                    ToastManager.getInstance(EditUserInfoDetailActivity.this).makeToast("QQ不能为空", false);
                } else {
                    if (!EditUserInfoDetailActivity.isQQ(nickNameEditText.getText().toString())) {
                        ToastManager.getInstance(this).makeToast("QQ格式不正确,请输入" + getResources().getText(R.string.qqWordsLimit), false);
                    } else {
                        new SubmitUserInfoTask(this, "修改QQ", nickNameEditText.getText().toString()).execute();
                    }
                }
                break;
            case ADDRESS:
                if (nickNameEditText.getText().toString().equals("")) {
                    ToastManager.getInstance(EditUserInfoDetailActivity.this).makeToast("地址不能为空", false);
                } else {
                    if (!EditUserInfoDetailActivity.isAddress(nickNameEditText.getText().toString())) {
                        ToastManager.getInstance(this).makeToast("地址格式不正确,请输入" + getResources().getText(R.string.addressNameWordsLimit), false);
                    } else {
                        new SubmitUserInfoTask(this, "修改地址", nickNameEditText.getText().toString()).execute();
                    }
                }
                break;
        }

    }

    // Util
    private static int getWordCount(String text) {
        // Every character outside 0x00–0xff becomes two asterisks, so the resulting length is a
        // width in which such characters count double: "张三" gives 4 and "abc" gives 3.
        text = text.replaceAll("[^\\x00-\\xff]", "**");
        int length = text.length();
        return length;
    }

    /**
     * Width must be 4 to 16, that is at least two Chinese characters or four ASCII characters;
     * "abc" fails at 3.
     */
    public static boolean isNickName(String text) {
        int wid = getWordCount(text);
        return wid >= 4 && wid <= 16;
    }

    /**
     * matches() requires the whole text to fit one alternative, so mixing Chinese and Latin
     * letters, or adding spaces or digits, is rejected.
     */
    public static boolean isRealName(String text) {
        //2-8字中文或者4~16字英文
        String regex = "([\u4e00-\u9fa5]{2,8})|([a-zA-Z]{4,16})";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return m.matches();
    }

    /**
     * Only an upper bound of 120 width, twice the 60-unit typing limit; empty text is rejected by
     * the caller before this runs.
     */
    public static boolean isAddress(String text) {
        int wid = getWordCount(text);
        return wid <= 120;
    }

    /**
     * A leading 1–9 followed by 4 to 12 digits, so 5 to 13 digits in all with no leading zero.
     */
    public static boolean isQQ(String text) {
        String regex = "[1-9][0-9]{4,12}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return m.matches();
    }

    public static boolean isMobileNO(String mobiles) {

        // Eleven characters: a 13, 15 or 18 prefix with a restricted third character, then eight
        // digits. Inside the brackets ^ negates, so after 15 the digit 4 and any non-digit are
        // excluded.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();

    }

    private void submitNickName() {
        final String newNickName = nickNameEditText.getText().toString();
        // Only callback code 0 is handled: it starts the forum nickname sync in the background and
        // returns the new name to the caller.
        EvdavanPlatform.getInstance().changeAccountNickname(EditUserInfoDetailActivity.this, newNickName, new EvdavanPlatform.OnAccountListener() {
            @Override
            public void onCallBack(int msg) {
                switch (msg) {
                    case 0:
                        new SyncBbsNickNameTask().execute();
                        goBack(newNickName);
                        break;
                }
            }
        });
    }

    /**
     * Runs the forum nickname sync off the UI thread; nothing reads its result.
     */
    private class SyncBbsNickNameTask extends PriorityAsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            new ForumDownloader(getApplicationContext()).syncBbsNickName();
            return null;
        }
    }

    /**
     * Nickname counterpart of returnDataAndFinish, without a toast; it uses the same extra key.
     */
    private void goBack(String newNickName) {
        Intent intent = new Intent();
        intent.putExtra("key_new_nickname_string", newNickName);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 提交修改信息
     */
    private class SubmitUserInfoTask extends PriorityAsyncTask<Void, Void, Result<CmsUserInfo>> {

        private Context mContext;

        private String statusString;

        /**
         * Built in the constructor, shown in onPreExecute unless it is already showing, and
         * dismissed when the result arrives.
         */
        private Dialog mDialog;

        /**
         * statusString is both the value sent to the server and the value returned to the caller
         * on success.
         */
        public SubmitUserInfoTask(Context context, String message, String statusString) {
            mContext = context;
            this.statusString = statusString;
            mDialog = DialogUtil.createSimpleLoadingDialog(mContext);
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        }

        @Override
        protected Result<CmsUserInfo> doInBackground(Void... params) {
            UserInfoDownloader downloader = new UserInfoDownloader(mContext);
            Result<CmsUserInfo> result = null;
            // Covers the four non-nickname types; submitUserInfo never creates this task for
            // NICK_NAME.
            switch (editDetailType) {
                case REAL_NAME:
                    result = downloader.submitRealname(statusString);
                    break;
                case MOBILE:
                    result = downloader.submitMobile(statusString);
                    break;
                case QQ:
                    result = downloader.submitQq(statusString);
                    break;
                case ADDRESS:
                    result = downloader.submitAddress(statusString);
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<CmsUserInfo> result) {
            super.onPostExecute(result);
            mDialog.dismiss();
            // A valid code returns the value and finishes; otherwise the screen stays open with
            // the text intact. Code -1 maps to the network hint, code 6 also logs the account out
            // before asking the user to sign in again, and any other code gets the generic failure
            // text.
            if (result.isHasReturnValidCode()) {
                returnDataAndFinish(statusString);
            } else {
                String errorTipsString;
                if (result.getErrorCode() == -1) {
                    errorTipsString = mContext.getString(R.string.check_network);
                } else if (result.getErrorCode() == 6) {
                    AccountManager.getInstance().logout(getApplicationContext());
                    errorTipsString = mContext.getString(R.string.reLogin_retry_tips);
                } else {
                    errorTipsString = mContext.getString(R.string.submitStatusFailed);
                }
                ToastManager.getInstance(mContext).makeToast(errorTipsString, false);
            }
        }
    }

    /**
     * Builds the intent shape that initData reads. value may be null, but a null context or type
     * throws at once.
     */
    public static Intent getStartIntent(Context context, String value, EditDetailType editDetailType) {
        if (context == null || editDetailType == null) {
            throw new IllegalArgumentException("context or edit type can't be null!");
        }
        Intent intent = new Intent(context, EditUserInfoDetailActivity.class);
        intent.putExtra(EDIT_VALUE, value);
        intent.putExtra(EDIT_TYPE, editDetailType);
        return intent;
    }
}
