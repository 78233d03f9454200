/*
 * Runs a forum screen for writing a post with a title, body text, emotion codes and up to seven
 * photos, then sending it to the board whose id comes in the launch intent. onCreate fills the
 * annotated view fields, restores photo state, and wires the photo grid, the emotion grid and the
 * input filters. PhotoSelect owns the photo path list; the photo grid, the big-image dialog and
 * the upload task all read or change that list. Publishing validates the trimmed text, then
 * PublishThemeTask uploads each photo in the background, collects attachment ids and posts.
 * Leaving with unsent content asks for confirmation first.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvetro.net.NetworkUtil;
import com.syvetro.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.JsonHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.CanInnerScrollScrollView;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.bean.Emotion;
import com.evdavan.dota.assistant.module.forum.bean.PublishPostResult;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.util.EmojiFilter;
import com.evdavan.dota.assistant.util.FileManager;
import com.evdavan.dota.assistant.util.ImageUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ViewMappingUtil.mapView in onCreate reads this layout id and the field ids below; the annotated
 * view fields are not assigned anywhere else.
 */
@ViewMapping(id = R.layout.forum_publish_post)
public class PublishPostActivity extends Activity {

    /**
     * Key shared by getLaunchIntent, which writes the board id, and onCreate, which reads it back.
     */
    private static final String EXTRA_FID = "fid";

    @ViewMapping(id = R.id.top_return)
    private TextView mTopReturnBtn;

    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;

    /**
     * The header's right button, given the publish image and made visible in initView; its click
     * handler starts the post.
     */
    @ViewMapping(id = R.id.top_rightBtn)
    private ImageView mTopPublishBtn;

    /**
     * The item click handler treats any position below the photo count as a photo and any later
     * position as the add cell that opens the picker.
     */
    @ViewMapping(id = R.id.publish_post_gridview)
    private GridView mPhotoGridView;

    /**
     * 照片显示列表
     */
    private PhotoGridViewAdapter mPhotoGridViewAdapter;

    @ViewMapping(id = R.id.publish_post_message)
    private EditText mMessageEditText;

    @ViewMapping(id = R.id.publish_post_title)
    private EditText mTitleEditText;

    @ViewMapping(id = R.id.publish_post_scrollview)
    private CanInnerScrollScrollView mScrollView;

    @ViewMapping(id = R.id.publish_post_emotion)
    private ImageButton mEmotionBtn;

    /**
     * Starts closed (GONE); the emotion button toggles it, and a tap on either edit text or the
     * back key closes it.
     */
    @ViewMapping(id = R.id.publish_post_emotion_gridview)
    private GridView mEmotionGridView;

    /** 表情列表 */
    private List<Emotion> mEmotionList;

    /** 所需要上传的图片数量限制 */
    private static final int MAX_PHOTOS = 7;

    /**
     * 帖子内容字符最大限制
     */
    private static final int MESSAGE_MAX = 10000;
    /**
     * 帖子内容字符最小限制
     */
    private static final int MESSAGE_MIN = 10;

    /**
     * 帖子所属版块id
     */
    private String mFid;

    /** 发帖成功 */
    public static final int RESULT_CODE_PUBLISH_SUCCESS = 12;

    /** 照片选择控制类 */
    private PhotoSelect mPhotoSelect;

    /**
     * Created once, on the first showBigImageDialog call, by initDialog, which also sets the two
     * views below.
     */
    private Dialog mBigImageDialog;
    private ImageView mBigImageView;
    private TextView mDeleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewMappingUtil.mapView(this, this);
        // Kept for the emotion grid, which asks it whether the title or the message box holds the
        // input method.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        //获取fid
        mFid = getIntent().getStringExtra(EXTRA_FID);

        mPhotoSelect = new PhotoSelect(this);

        // Uses the same key that onSaveInstanceState writes. It must run before the adapter is
        // built so that the grid starts from the restored photo list.
        if (savedInstanceState != null && savedInstanceState.containsKey("photoPath")) {
            mPhotoSelect.setPhotoAbsoluteFile(savedInstanceState.getString("photoPath"));
            mPhotoSelect.setPhotoFiles(savedInstanceState.getStringArrayList("photoList"));
        }

        // The adapter is given PhotoSelect's list, and each later change to that list is followed
        // by notifyDataSetChanged.
        mPhotoGridViewAdapter = new PhotoGridViewAdapter(this, mPhotoGridView, mPhotoSelect.getPhotoFiles());
        mPhotoGridView.setAdapter(mPhotoGridViewAdapter);
        mPhotoGridViewAdapter.notifyDataSetChanged();

        initView();
        setViewAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeActivity(this, "PublishPostActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseActivity(this, "PublishPostActivity");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are written together, and only when PhotoSelect has a non-empty absolute path;
        // otherwise nothing is saved and onCreate restores nothing.
        if (!StringUtil.isNullOrEmpty(mPhotoSelect.getPhotoAbsolutePath())) {
            outState.putString("photoPath", mPhotoSelect.getPhotoAbsolutePath());
            outState.putStringArrayList("photoList", mPhotoSelect.getPhotoFiles());
        }
    }


    private void initView() {
        mTopTitleTextView.setText(R.string.publish_post);
        mTopPublishBtn.setImageResource(R.drawable.head_btn_publish_selector);
        mTopPublishBtn.setVisibility(View.VISIBLE);

        initEmotionGridView();
    }

    /**
     * 载入表情列表
     */
    private void initEmotionGridView() {
        // Each grid cell's drawable is looked up by the emotion's image name. Grid positions
        // follow mEmotionList order, which the emotion click handler relies on to map a position
        // back to its code.
        mEmotionList = getEmotionList();
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        for (Emotion emotion : mEmotionList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", getResources().getIdentifier(emotion.getImageName(), "drawable", getPackageName()));
            lstImageItem.add(map);
        }
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem,
                R.layout.publish_post_grid_item,
                new String[]{"itemImage"},
                new int[]{R.id.emotion_image});
        mEmotionGridView.setAdapter(saImageItems);
    }

    /**
     * 设置界面事件
     */
    private void setViewAction() {
        mScrollView.setInnerScrollView(mMessageEditText);
        // 返回按钮
        mTopReturnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回时判断是否有未发布的内容
                if (checkBeforeBack()) {
                    showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
                } else {
                    finish();
                }
            }
        });

        // 发布按钮
        mTopPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed, so a title of spaces alone counts as empty in
                // checkContent and is never sent.
                String title = mTitleEditText.getText().toString().trim();
                String message = mMessageEditText.getText().toString().trim();
                if (checkContent(message, title)) {
                    new PublishThemeTask(title, message).execute();
                }
            }
        });

        // 表情按钮显示或隐藏表情窗口
        mEmotionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means closed. Opening the grid also hides the soft keyboard so the two
                // don't overlap.
                if (mEmotionGridView.getVisibility() == View.GONE) {
                    mEmotionGridView.setVisibility(View.VISIBLE);
                    // 隐藏软件盘
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when some view holds focus. getCurrentFocus() can
                    // return null.
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    // 隐藏表情窗口
                    mEmotionGridView.setVisibility(View.GONE);
                }
            }
        });
        // 照片列表点击事件
        mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                if (position < mPhotoSelect.getPhotoFiles().size()) {
                    showBigImageDialog(position);
                } else {
                    // The picker opens only while fewer than MAX_PHOTOS photos are held; at the
                    // limit a toast shows the formatted maximum instead.
                    if (mPhotoSelect.getPhotoFiles().size() == MAX_PHOTOS) {
                        ToastManager.getInstance(PublishPostActivity.this).makeToast(String.format(getString(R.string.upload_photo_max), MAX_PHOTOS), false);
                    } else {
                        mPhotoSelect.show();
                    }
                }
            }

        });

        // 表情点击事件
        mEmotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item whose code is ":delete:" works as a backspace on the message box.
                if (mEmotionList.get(position).getCode().equals(":delete:")) {
                    // 删除表情,如最后一个位置是表情(表情格式 :xxx:),整体删除
                    int cursor = mMessageEditText.getSelectionStart();
                    // At position 0 there is nothing before the cursor, so nothing is deleted.
                    if (cursor > 0) {
                        // If the text just before the cursor is a whole known code, pos is where
                        // it starts and the whole code goes in one step. For example, with
                        // "ab:cry:" and the cursor at 7, and ":cry:" in the list, pos is 2 and
                        // characters 2 to 7 are removed.
                        int pos = isDeleteEmotionMSG(mMessageEditText.getText().toString(), cursor);
                        if (pos != -1) {
                            // 要删除的是表情
                            mMessageEditText.getText().delete(pos, cursor);
                        } else {
                            // 要删除的是文字
                            mMessageEditText.getText().delete(cursor - 1, cursor);
                        }
                    }
                } else {
                    // 对输入框添加表情
                    if (mInputMethodManager.isActive(mMessageEditText)) {
                        int cursor = mMessageEditText.getSelectionStart();
                        // The inserted text is the raw code covered by an image span, so
                        // getText().toString() still yields the code, and that is what gets
                        // published.
                        mMessageEditText.getText().insert(cursor, txtToEmotionImg(mEmotionList.get(position).getCode()));
                    } else if (mInputMethodManager.isActive(mTitleEditText)) {
                        ToastManager.getInstance(PublishPostActivity.this).makeToast(getString(R.string.title_no_emotion), false);
                    }
                }
            }
        });

        // 标题框
        mTitleEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEmotionGridView.getVisibility() == View.VISIBLE) {
                    mEmotionGridView.setVisibility(View.GONE);
                }
            }
        });
        // 发布框
        mMessageEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEmotionGridView.getVisibility() == View.VISIBLE) {
                    mEmotionGridView.setVisibility(View.GONE);
                }
            }
        });

        // 发布内容过滤表情
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            // Holds the cursor position from just before an edit. After the edit, the range
            // preCursor..cursor is the text that was just typed or pasted: with the cursor at 4
            // and three characters pasted, s[4,7) is checked. Deletions leave the cursor at or
            // before preCursor and are not checked.
            int preCursor = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preCursor = mMessageEditText.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int cursor = mMessageEditText.getSelectionStart();
                if (cursor > preCursor) {
                    String newText = s.subSequence(preCursor, cursor).toString();
                    if (EmojiFilter.containsEmoji(newText)) {
                        // Deleting here fires this watcher again. That second pass sees the cursor
                        // move back, so cursor is not greater than preCursor and it does nothing.
                        s.delete(preCursor, cursor);
                        ToastManager.getInstance(PublishPostActivity.this).makeToast(getString(R.string.no_emoji), false);
                    }
                }
            }
        });

        // 标题框过滤表情
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            // Same cursor-range check as the message watcher, applied to the title.
            int preCursor = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preCursor = mTitleEditText.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int cursor = mTitleEditText.getSelectionStart();
                if (cursor > preCursor) {
                    String newText = s.subSequence(preCursor, cursor).toString();
                    if (EmojiFilter.containsEmoji(newText)) {
                        s.delete(preCursor, cursor);
                        // Rejected emoji in the title trigger the title_no_emotion message rather
                        // than no_emoji.
                        ToastManager.getInstance(PublishPostActivity.this).makeToast(getString(R.string.title_no_emotion), false);
                    }
                }
            }
        });
    }

    /**
     * 检查输入框位置是否是表情
     *
     * @param msg    输入框信息
     * @param cursor 删除位置坐标
     * @return 表情开始位置坐标 ，否则返回-1
     */
    private int isDeleteEmotionMSG(String msg, int cursor) {
        // Looks only at msg[0, cursor), so callers must pass a cursor between 1 and msg.length().
        // An empty message gives -1.
        if (!StringUtil.isNullOrEmpty(msg)) {
            String tempStr = msg.substring(0, cursor);
            int pos = tempStr.lastIndexOf(":");
            if (pos == -1) {
                return -1;
            } else {
                // The text ends in ':' at the cursor, so the candidate code runs from the previous
                // ':' up to the cursor. With "ab:cry:", the last ':' is at 6, the previous one is
                // at 2, and ":cry:" is tested.
                if (pos == tempStr.length() - 1) {
                    pos = tempStr.substring(0, tempStr.length() - 1).lastIndexOf(":");
                    if (pos == -1) {
                        return -1;
                    } else {
                        tempStr = tempStr.substring(pos, tempStr.length());
                        if (isEmotionCode(tempStr)) {
                            return pos;
                        } else {
                            return -1;
                        }
                    }
                } else {
                    // The last ':' is not at the cursor, so the candidate is that ':' and the text
                    // after it, such as ":b" in "a:b". It matches only if some code has exactly
                    // that form.
                    tempStr = tempStr.substring(pos, tempStr.length());
                    if (isEmotionCode(tempStr)) {
                        return pos;
                    } else {
                        return -1;
                    }
                }
            }
        } else {
            return -1;
        }
    }

    /**
     * 判断字符串是否是表情
     */
    private boolean isEmotionCode(String str) {
        // Scans the list for an exact string match and stops at the first hit. mEmotionList must
        // already be loaded.
        boolean flag = false;
        for (Emotion e : mEmotionList) {
            if (e.getCode().equals(str)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open emotion grid. Only when the grid is closed does it
        // check for unsent content or leave.
        if (mEmotionGridView.getVisibility() == View.VISIBLE) {
            mEmotionGridView.setVisibility(View.GONE);
        } else {
            // 返回时判断是否有未发布的内容
            if (checkBeforeBack()) {
                showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * 检查当前是否有未发布的内容
     */
    private boolean checkBeforeBack() {
        // Uses untrimmed text, so a box holding only spaces still counts as unsent content,
        // although publishing treats it as empty. Any held photo also counts.
        return !TextUtils.isEmpty(mTitleEditText.getText().toString()) || !TextUtils.isEmpty(mMessageEditText.getText().toString())
                || mPhotoSelect.getPhotoFiles().size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach PhotoSelect, so a cancelled picker or camera leaves the
        // list unchanged. The grid refreshes after PhotoSelect has handled the result.
        if (resultCode == RESULT_OK) {
            mPhotoSelect.onActivityResult(requestCode, resultCode, data);
            mPhotoGridViewAdapter.notifyDataSetChanged();
        }
    }

    /** 检查编辑内容 */
    private boolean checkContent(String message, String title) {
        // Stays false unless both fields are non-empty and the body length is within bounds. The
        // length is counted in GBK bytes, where a Chinese character takes two bytes, so five
        // Chinese characters already meet the ten-unit minimum. If GBK is unsupported, false is
        // returned with no toast.
        boolean bool = false;
        if (!StringUtil.isNullOrEmpty(title) && !StringUtil.isNullOrEmpty(message)) {
            try {
                int length = message.getBytes("GBK").length;
                if (length < MESSAGE_MIN)
                    ToastManager.getInstance(this).makeToast(String.format("发帖内容不得少于%d个字符", MESSAGE_MIN), false);
                else if (length > MESSAGE_MAX)
                    ToastManager.getInstance(this).makeToast(String.format("发帖内容不得大于%d个字符", MESSAGE_MAX), false);
                else bool = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastManager.getInstance(this).makeToast("标题或内容不能为空", false);
        }
        return bool;
    }

    /** 发表主题 异步任务 */
    private class PublishThemeTask extends AsyncTask<Integer, String, Result<PublishPostResult>> {

        /** 标题 */
        private String title;
        /** 内容 */
        private String message;
        /** 弹出对话框 */
        private ProgressDialog dialog;

        /**
         * Title and message are captured when publish is clicked, so edits made while the task
         * runs are not sent.
         */
        public PublishThemeTask(String title, String message) {
            this.title = title;
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown before background work starts and is dismissed in
            // onPostExecute. Touches outside it do not close it.
            dialog = new ProgressDialog(PublishPostActivity.this);
            dialog.setMessage("发帖中，请稍候...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Result<PublishPostResult> doInBackground(Integer... params) {

            ForumDownloader downloader = new ForumDownloader(PublishPostActivity.this);

            // 获取aids
            ArrayList<Integer> attachIdList = new ArrayList<Integer>();
            // The photo list is re-read from PhotoSelect on each pass, and the photos are uploaded
            // one at a time in list order.
            for (int i = 0; i < mPhotoSelect.getPhotoFiles().size(); i++) {
                // Checked before each upload. On loss, the remaining photos are skipped, but the
                // post is still sent with the ids gathered so far.
                if (!NetworkUtil.getInstance(PublishPostActivity.this).isNetworkOK()) {
                    // 网络断开
                    publishProgress(getString(R.string.uploadphoto_error_network));
                    break;
                }

                String imagePath = mPhotoSelect.getPhotoFiles().get(i);
                int id = downloader.uploadAttachmentImage(imagePath);
                // A positive return is an attachment id. Any other value is passed to
                // UploadPhoto.getErrorTips as an error code. That photo is dropped, and a toast
                // names it by its 1-based position, so i = 1 is reported as the 2nd photo.
                if (id > 0) {
                    attachIdList.add(id);
                } else {
                    StringBuilder errorStr = new StringBuilder("第" + (i + 1) + "张图片上传失败，");
                    errorStr.append(UploadPhoto.getErrorTips(id));
                    publishProgress(errorStr.toString());
                }
            }

            // Reached whatever the uploads did, so a post can go out with an empty attachment
            // list.
            return downloader.publishPost(getApplicationContext(), mFid, title, message, attachIdList);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each publishProgress call passes a single string, so only values[0] is shown.
            ToastManager.getInstance(PublishPostActivity.this).makeToast(values[0], false);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result<PublishPostResult> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Error code 0 is success, and the result code tells the caller a post was made. Code
            // 6 logs the account out and closes the screen. Any other code shows the server's
            // message if there is one, or else the tip Result derives from the code, with a
            // default text as fallback.
            if (result.getErrorCode() == 0) {
                ToastManager.getInstance(PublishPostActivity.this).makeToast("发帖成功", false);
                setResult(RESULT_CODE_PUBLISH_SUCCESS);
                finish();
            } else if (result.getErrorCode() == 6) {
                // 登录失效，退出后重新登录
                AccountManager.getInstance().logout(getApplicationContext());
                // The application context is used because the activity finishes right after this
                // toast.
                ToastManager.getInstance(getApplicationContext()).makeToast(getString(R.string.reLogin_retry_tips), false);
                finish();
            } else if (StringUtil.isNullOrEmpty(result.getMsg())) {
                ToastManager.getInstance(PublishPostActivity.this).makeToast(Result.getErrorTips(PublishPostActivity.this, result.getErrorCode(), "发帖失败，请重试"), false);
            } else {
                ToastManager.getInstance(PublishPostActivity.this).makeToast(result.getMsg(), false);
            }

        }
    }

    /**
     * 文字转换成表情
     *
     * @return 表情所在文字
     */
    private SpannableString txtToEmotionImg(String str) {
        // If no emotion has this code, the text comes back with no image span, as a plain
        // SpannableString.
        String imageName = "";
        SpannableString spannableString = new SpannableString(str);
        for (Emotion e : mEmotionList) {
            if (e.getCode().equals(str)) {
                imageName = e.getImageName();
                break;
            }
        }

        if (!StringUtil.isNullOrEmpty(imageName)) {
            ImageSpan imageSpan = new ImageSpan(this, getResources().getIdentifier(imageName, "drawable", getPackageName()));
            // The span covers the whole code. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
            // outside the image.
            spannableString.setSpan(imageSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /** 获取表情列表 */
    private List<Emotion> getEmotionList() {
        // Reads emotions.json from assets and parses it as Result<List<Emotion>>. The anonymous
        // TypeToken subclass keeps the generic type for Gson. The returned list is used as
        // non-null throughout the activity.
        Result<List<Emotion>> listResult = JsonHelper.getResult(FileManager.getContentFromAssets(this, "emotions.json"),
                new TypeToken<Result<List<Emotion>>>() {
                });
        return listResult.getResult();
    }

    /** 显示提示框 */
    protected void showAlertDialog(String title, String message) {
        // The positive button finishes the activity and discards the draft; the negative button
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lazily builds the shared dialog and then fills it for the given photo position.
     */
    private void showBigImageDialog(final int position) {
        if (mBigImageDialog == null) {
            initDialog();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Decodes the photo for a box that is screen-wide and two thirds as tall, so a
        // 1080-pixel-wide screen asks for 1080 by 720.
        mBigImageView.setImageBitmap(ImageUtil.getBitmap(mPhotoSelect.getPhotoFiles().get(position), dm.widthPixels, (dm.widthPixels * 2) / 3));
        // The listener is replaced on every show, so it always removes the photo now displayed. It
        // updates the grid and then closes the dialog.
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPhotoSelect.getPhotoFiles().remove(position);
                mPhotoGridViewAdapter.notifyDataSetChanged();
                mBigImageDialog.dismiss();
            }
        });

        mBigImageDialog.show();
    }

    private void initDialog() {
        mBigImageDialog = new Dialog(this, R.style.Dialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A tap anywhere on the inflated layout closes the dialog, and the delete button has its
        // own handler.
        View layout = inflater.inflate(R.layout.dialog_forum_big_photo, null);
        mDeleteBtn = (TextView) layout.findViewById(R.id.delete_image);
        mBigImageView = (ImageView) layout.findViewById(R.id.big_image);
        mBigImageDialog.setContentView(layout);
        setDialogWindowParams();

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBigImageDialog.dismiss();
            }
        });

    }

    private void setDialogWindowParams() {
        Window window = mBigImageDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Makes the dialog window fill the screen with its content centred. It can be closed by
        // the back key or by a touch outside.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        mBigImageDialog.setCanceledOnTouchOutside(true);
        mBigImageDialog.setCancelable(true);
    }

    /**
     * Set in onCreate before any listener that reads it is registered.
     */
    InputMethodManager mInputMethodManager;

    /**
     * Puts the board id under EXTRA_FID. If the activity is started without this extra, mFid is
     * null.
     */
    public static Intent getLaunchIntent(Context context, String fid) {
        Intent intent = new Intent(context, PublishPostActivity.class);
        intent.putExtra(EXTRA_FID, fid);
        return intent;
    }

}
