/*
 * Runs a screen for replying to a forum post with text, emotion images and attached photos.
 * onCreate maps the views and restores any photo selection saved by onSaveInstanceState. It then
 * reads the post, comment and reply index from the launch intent that getLaunchIntent builds, and
 * wires the listeners. Publishing first checks the message's length in bytes. ReplyCommentTask
 * then works in the background: it may fetch a quote notice, uploads each photo to get attachment
 * ids, and posts the reply, handing the returned comment list back through setResult. The photo
 * path list from PhotoSelect is shared by the grid adapter, the big-image dialog and the upload
 * loop.
 */
package com.evdavan.dota.assistant.module.forum.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.HorizontalScrollView;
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
import com.evdavan.dota.assistant.module.forum.bean.Comment;
import com.evdavan.dota.assistant.module.forum.bean.Emotion;
import com.evdavan.dota.assistant.module.forum.bean.Post;
import com.evdavan.dota.assistant.module.forum.bean.QuoteContent;
import com.evdavan.sdk.bean.ReplyLimit;
import com.evdavan.dota.assistant.module.forum.bean.ReplyPostResult;
import com.evdavan.dota.assistant.module.forum.net.ForumDownloader;
import com.evdavan.dota.assistant.util.EmojiFilter;
import com.evdavan.dota.assistant.util.FileManager;
import com.evdavan.dota.assistant.util.ImageUtil;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.AsyncTask;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ViewMapping(id = R.layout.forum_reply_post)
public class ReplyPostActivity extends Activity {
	
	/**
	 * Key under which a successful reply returns its comment list to the caller, together with
	 * result code 12.
	 */
	public static final String EXTRA_COMMENTLIST = "commentList";
	
    private static final String EXTRA_REPLY_INDEX = "replyIndex";
    private static final String EXTRA_POST = "post";
    private static final String EXTRA_COMMENT = "comment";
    /**
     * Tapping the add cell when exactly this many photos are attached shows a toast instead of
     * opening the picker.
     */
    private static final int MAX_PHOTOS = 7;
    
    /**
     * Zero means a reply to the post itself. A positive value makes the background task fetch a
     * quote notice for mComment, and prefix the floor number if none comes back.
     */
    private int mReplyIndex;
    
    @ViewMapping(id = R.id.reply_post_message)
    private EditText mMessageEditText;
    
    private PhotoSelect mPhotoSelect;
    @ViewMapping(id = R.id.reply_post_gridview)
    private GridView mPhotoGridView;
    private PhotoGridViewAdapter mPhotoGridViewAdapter;
    
    @ViewMapping(id = R.id.reply_post_scrollview)
    private CanInnerScrollScrollView mScrollView;
    
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitleTextView;
    @ViewMapping(id = R.id.top_return)
	private TextView mTopReturnBtn;
    @ViewMapping(id = R.id.top_rightBtn)
    private ImageView mTopPublishBtn;
    
    @ViewMapping(id = R.id.reply_post_emotion)
    private ImageButton mEmotionBtn;
    
    @ViewMapping(id = R.id.reply_post_emotion_gridview)
	private GridView mEmotionGridView;
    private List<Emotion> mEmotionList;
    
    @ViewMapping(id = R.id.horizontalScrollView)
    private HorizontalScrollView horizontalScrollView;
    
    /**
     * Nothing in this class assigns it except checkContent, which fills in a 10 to 10000 byte
     * range the first time it runs.
     */
    private ReplyLimit mReplyLimit;
    
    private Post mPost;
    private Comment mComment;

    /**
     * The emotion grid checks this service to see whether the message field is active before
     * inserting an emotion.
     */
    InputMethodManager mInputMethodManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewMappingUtil.mapView(this, this);
        mInputMethodManager  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mPhotoSelect = new PhotoSelect(this);
        
        // The photo list is restored only together with the "photoPath" key, matching
        // onSaveInstanceState, which writes both keys or neither.
        if(savedInstanceState != null && savedInstanceState.containsKey("photoPath")){
            mPhotoSelect.setPhotoAbsoluteFile(savedInstanceState.getString("photoPath"));
            mPhotoSelect.setPhotoFiles(savedInstanceState.getStringArrayList("photoList"));
        }
        
        // The adapter is created after the restore above, so the grid starts from the restored
        // photo list.
        mPhotoGridViewAdapter = new PhotoGridViewAdapter(ReplyPostActivity.this, mPhotoGridView, mPhotoSelect.getPhotoFiles());
        mPhotoGridView.setAdapter(mPhotoGridViewAdapter);
        mPhotoGridViewAdapter.notifyDataSetChanged();
        
        // initData fills mPost, mComment and mReplyIndex, which ReplyCommentTask reads later.
        initData();
        initView();
        setViewAction();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	UmengUtil.onResumeActivity(this, "ReplyPostActivity");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	UmengUtil.onPauseActivity(this, "ReplyPostActivity");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Nothing is saved when PhotoSelect has no capture path, even if photos are attached.
    	if(!StringUtil.isNullOrEmpty(mPhotoSelect.getPhotoAbsolutePath())){
    		outState.putString("photoPath", mPhotoSelect.getPhotoAbsolutePath());
    		outState.putStringArrayList("photoList", mPhotoSelect.getPhotoFiles());
    	}
    }
    
    private void initData(){
    	Intent intent = getIntent();
    	// Defaults to 0 when the extra is absent, so no quote lookup happens.
    	mReplyIndex = intent.getIntExtra(EXTRA_REPLY_INDEX, 0);
    	mPost = (Post) intent.getSerializableExtra(EXTRA_POST);
    	mComment = (Comment) intent.getSerializableExtra(EXTRA_COMMENT);
    }
    
    private void initView(){
    	mTopTitleTextView.setText(R.string.reply_post);
    	mTopPublishBtn.setImageResource(R.drawable.head_btn_publish_selector);
    	mTopPublishBtn.setVisibility(View.VISIBLE);
    	initEmotionGridView();
    }
    
    /**
	 * 初始化表情GridView
	 */
	private void initEmotionGridView() {
		// Each emotion becomes one grid cell in list order, so a cell position is also the index
		// into mEmotionList, which the emotion click listener relies on.
		mEmotionList = getEmotionList();
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for(Emotion emotion: mEmotionList){
			HashMap<String, Object> map = new HashMap<String, Object>();
		    // getIdentifier returns 0 when no drawable with that name exists.
		    map.put("itemImage", getResources().getIdentifier(emotion.getImageName(), "drawable", getPackageName()));
		    lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.publish_post_grid_item, 
		      new String[] {"itemImage"}, new int[] {R.id.emotion_image});
		mEmotionGridView.setAdapter(saImageItems);
	}
    
    private void setViewAction() {
    	// Lets the multi-line message field scroll inside the outer scroll view.
    	mScrollView.setInnerScrollView(mMessageEditText);
    	
    	mTopReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation whenever leaving would drop text or photos.
				if(checkBeforeBack()){
	            	showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
				}else{
				   finish();
				}
			}
		});
    	mTopPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is what gets validated and sent, so input made only of
				// whitespace counts as empty.
				String message = mMessageEditText.getText().toString().trim();
				if(checkContent(message)){
					new ReplyCommentTask(message).execute();
				}
			}
		});
    	
    	mEmotionBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Showing the emotion panel hides the soft keyboard so the two do not overlap; the
    			// keyboard is hidden only when some view holds focus.
    			if(mEmotionGridView.getVisibility() == View.GONE){
    				mEmotionGridView.setVisibility(View.VISIBLE);
	    			if (ReplyPostActivity.this.getCurrentFocus() != null)
	    			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
						        .hideSoftInputFromWindow(ReplyPostActivity.this
						        .getCurrentFocus().getWindowToken(), 
						        InputMethodManager.HIDE_NOT_ALWAYS);
	    		}else{
	    			mEmotionGridView.setVisibility(View.GONE);
	    		}
    		}
    	});
    	mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// Positions below the photo count are existing photos, and the next one is treated
    			// as the add cell; with 3 photos, position 3 opens the picker.
    			if(position < mPhotoSelect.getPhotoFiles().size()){
    				showBigImageDialog(position);
    			}else{
    				if(mPhotoSelect.getPhotoFiles().size() == MAX_PHOTOS){
        				ToastManager.getInstance(ReplyPostActivity.this).makeToast(
        						String.format(getString(R.string.upload_photo_max), MAX_PHOTOS), false);
        			}else{
        				mPhotoSelect.show();
        			}
    			}
    		}
    	});
		mEmotionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// The ":delete:" entry acts as backspace. It removes a whole emotion code ending
    			// at the cursor if one is found, otherwise a single character. With "hi:smile:"
    			// and the cursor at 9, and ":smile:" a known code, isDeleteEmotionMSG returns 2
    			// and characters 2 to 9 are removed.
    			if (mEmotionList.get(position).getCode().equals(":delete:")) {
    				int cursor = mMessageEditText.getSelectionStart();
    				if (cursor > 0) {
    					int emotionPosition = isDeleteEmotionMSG(mMessageEditText
    							.getText().toString(), cursor);
    					if (emotionPosition != -1) {
    						mMessageEditText.getText().delete(emotionPosition,
    								cursor);
    					} else {
    						mMessageEditText.getText().delete(cursor - 1, cursor);
    					}
    				}
    			} else if (mInputMethodManager
    					.isActive(mMessageEditText)) {
    				int cursor = mMessageEditText.getSelectionStart();
    				// The inserted text is the code itself with an image drawn over it, so the
    				// message sent still contains the plain code.
    				mMessageEditText.getText().insert(cursor,
    						txtToEmotionImg(mEmotionList.get(position).getCode()));
    			}
    		}
		});
		mMessageEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mEmotionGridView.getVisibility()==View.VISIBLE){
					mEmotionGridView.setVisibility(View.GONE);
				}
			}
		});
		mMessageEditText.addTextChangedListener(new TextWatcher() {
			// The selection start before an edit; the range from it to the selection after the
			// edit is taken as the newly typed text.
			int preCursor = 0;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				preCursor = mMessageEditText.getSelectionStart();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int cursor = mMessageEditText.getSelectionStart();
				// Only a forward move of the cursor is checked. For example, typing a two-char
				// emoji moves the cursor from 5 to 7, so chars 5 to 7 are tested and removed.
				if(cursor > preCursor){
					String newText = s.subSequence(preCursor, cursor).toString();
					if(EmojiFilter.containsEmoji(newText)){
						// This deletion fires the watcher again; on that pass the cursor has
						// fallen back below the saved position, so nothing more is deleted.
						s.delete(preCursor, cursor);
						ToastManager.getInstance(ReplyPostActivity.this).makeToast(getString(R.string.no_emoji), false);
					}
				}
			}
		});
    }
    @Override
    public void onBackPressed() {
    	// Back first closes the emotion panel; only when the panel is hidden does it ask about
    	// unsent content or leave.
    	if(mEmotionGridView.getVisibility() == View.VISIBLE){
    		mEmotionGridView.setVisibility(View.GONE);
    	}else{
    		if(checkBeforeBack()){
    			showAlertDialog("提示", "当前有尚未发布的内容，确定离开编辑界面？");
    		}else{
    			super.onBackPressed();
    		}
    	}
    }
    
    private boolean checkBeforeBack(){
    	// True when any text, including whitespace alone, or any photo is present.
    	return !TextUtils.isEmpty(mMessageEditText.getText().toString()) || mPhotoSelect.getPhotoFiles().size() > 0;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are forwarded only on RESULT_OK, so a cancelled pick leaves the photo
        // list and grid unchanged.
        if(resultCode == RESULT_OK){
        	mPhotoSelect.onActivityResult(requestCode, resultCode, data);
        	mPhotoGridViewAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Length is counted in UTF-8 bytes, so a Chinese character counts as three. With the default
     * minimum of 10, four such characters (12 bytes) pass, while three (9 bytes) are rejected with
     * a toast.
     */
    private boolean checkContent(String message){
    	if(StringUtil.isNullOrEmpty(message)){
    		ToastManager.getInstance(this).makeToast("回复内容不能为空", false);
    		return false;
    	}else{
    		if(mReplyLimit == null){
    			mReplyLimit = new ReplyLimit();
    			mReplyLimit.setMaxpostsize(10000);
    			mReplyLimit.setMinpostsize(10);
    		}
    		try {
				int length = message.getBytes("UTF-8").length;
				if(length < mReplyLimit.getMinpostsize()){
					ToastManager.getInstance(this).makeToast(String.format("发帖内容不得少于%d个字符", mReplyLimit.getMinpostsize()), false);
					return false;
				}else if(length > mReplyLimit.getMaxpostsize()){
					ToastManager.getInstance(this).makeToast(String.format("发帖内容不得大于%d个字符", mReplyLimit.getMaxpostsize()), false);
					return false;
				}
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	return false;
    }
    
    /**
     * Takes no parameters. It reports upload problems one by one through publishProgress and
     * handles the server result on the UI thread in onPostExecute.
     */
    private class ReplyCommentTask extends AsyncTask<Integer, String, Result<ReplyPostResult>>{
    	
    	private ProgressDialog dialog;
    	private String message;
    	
    	public ReplyCommentTask(String message){
    		this.message = message;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		dialog = new ProgressDialog(ReplyPostActivity.this);
			dialog.setMessage("正在发表回复");
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
    	}
    	
    	@Override
		protected Result<ReplyPostResult> doInBackground(Integer... params) {
    		ForumDownloader downloader = new ForumDownloader(ReplyPostActivity.this);
    		Result<QuoteContent> quoteContent = null;
    		// The quote lookup runs only for a positive reply index and then needs both mPost and
    		// mComment to be present.
    		if(mReplyIndex > 0){
    			quoteContent = downloader.getReplyNotice(mPost.getTid(), mComment.getPid());
    			// If the lookup failed or returned no notice, the floor number is put in front of
    			// the text instead, e.g. "回复3楼：\r\n" followed by the message.
    			if(!quoteContent.isHasReturnValidCode() 
    					|| (quoteContent.isHasReturnValidCode() && (quoteContent.getResult() == null || quoteContent.getResult().notice == null))){
    				message = String.format("回复%s楼：\r\n%s", mComment.getNumber(), message);
    			}
    		}
    		
    		ArrayList<Integer> attachIdList = new ArrayList<Integer>();
    		// The network is checked before each upload. Once it is gone, the remaining photos are
    		// skipped, but the reply is still sent with the ids gathered so far.
    		for(int i=0;i<mPhotoSelect.getPhotoFiles().size();i++){
        		if(!NetworkUtil.getInstance(ReplyPostActivity.this).isNetworkOK()){
        			publishProgress(getString(R.string.uploadphoto_error_network));
        			break;
        		}
        		String imagePath = mPhotoSelect.getPhotoFiles().get(i);
        		int id = downloader.uploadAttachmentImage(imagePath);
        		// A positive id means the upload succeeded. Any other value becomes an error toast
        		// naming the photo's 1-based number, and the loop goes on with the next photo.
        		if(id > 0){
        			attachIdList.add(id);
        		}else{
        			StringBuilder errorStr = new StringBuilder("第"+(i+1)+"张图片上传失败，");
        			errorStr.append(UploadPhoto.getErrorTips(id));
        			publishProgress(errorStr.toString());
        		}
        	}
    		// The quote notice is passed only when the lookup produced a result; otherwise null is
    		// sent.
    		return downloader.replyPost(mPost.getTid(), mPost.getTitle(), message,
    				(quoteContent == null || quoteContent.getResult() == null) ? null : quoteContent.getResult().notice, attachIdList);
		}
    	
    	@Override
        protected void onProgressUpdate(String... values) {
    		// Runs on the UI thread, which is why upload errors from the background loop are shown
    		// from here.
    		ToastManager.getInstance(ReplyPostActivity.this).makeToast(values[0], false);
    		super.onProgressUpdate(values);
        }
    	
    	@Override
		protected void onPostExecute(Result<ReplyPostResult> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Code 0 is success: the comments are returned and the screen closes. Code 6 logs the
			// account out and closes with a re-login tip. Any other code shows the server message,
			// or a tip derived from the code when the message is empty.
			if(result.getErrorCode() == 0){
				ToastManager.getInstance(ReplyPostActivity.this).makeToast("回复成功", false);
				
				Intent intent = new Intent();
				intent.putExtra(EXTRA_COMMENTLIST, (Serializable)result.getResult().comments);
				ReplyPostActivity.this.setResult(12, intent);
				ReplyPostActivity.this.finish();
				// Hides the keyboard if a view still holds focus after the finish request.
				if (ReplyPostActivity.this.getCurrentFocus() != null)
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))  
                .hideSoftInputFromWindow(ReplyPostActivity.this.getCurrentFocus().getWindowToken(),   
                InputMethodManager.HIDE_NOT_ALWAYS); 
			}else if(result.getErrorCode() == 6){
				AccountManager.getInstance().logout(ReplyPostActivity.this.getApplicationContext());
        		ToastManager.getInstance(ReplyPostActivity.this.getApplicationContext()).makeToast(
        				getString(R.string.reLogin_retry_tips), false);
        		ReplyPostActivity.this.finish();
			}else{
				if(StringUtil.isNullOrEmpty(result.getMsg())){
					ToastManager.getInstance(ReplyPostActivity.this).makeToast(Result.getErrorTips(ReplyPostActivity.this, result.getErrorCode(), "回复失败，请重试"), false);
				}else{
					ToastManager.getInstance(ReplyPostActivity.this).makeToast(result.getMsg(), false);
				}
			}
		}
    }
    
    /**
     * Finds the image name for an exact code match. If there is none, the text is returned with no
     * span. Otherwise one ImageSpan covers the whole code, so it displays and deletes as a single
     * image.
     */
    private SpannableString txtToEmotionImg(String txt) {
		String imageName = "";
		SpannableString ss = new SpannableString(txt);
		for(Emotion emotion: mEmotionList){
			if(emotion.getCode().equals(txt)){
				imageName = emotion.getImageName();
				break;
			}
		}
		if (!StringUtil.isNullOrEmpty(imageName)) {
			ImageSpan imageSpan = new ImageSpan(this,
					getResources().getIdentifier(imageName, "drawable", getPackageName()));
			ss.setSpan(imageSpan, 0,
					txt.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
    
    /**
     * The list comes from the bundled assets file emotions.json, and its order sets the grid
     * positions.
     */
    private List<Emotion> getEmotionList(){
    	Result<List<Emotion>> result = JsonHelper.getResult(FileManager.getContentFromAssets(this, "emotions.json"),
        		new TypeToken<Result<List<Emotion>>>(){});
    	return result.getResult();
    }
    
    /**
     * Returns the start of a known emotion code that ends exactly at the cursor, or -1. When the
     * char before the cursor is a colon, it looks back to the colon before that, so a code written
     * as ":name:" is found whole.
     */
    private int isDeleteEmotionMSG(String content, int cursor) {
		if (!StringUtil.isNullOrEmpty(content)) {
			String tempStr = content.substring(0, cursor);
			int start = tempStr.lastIndexOf(":");
			// No colon before the cursor, so nothing can be an emotion code.
			if(start == -1){
				return -1;
			}else if(start == tempStr.length() - 1){
				//文字为结束符，无法截取表情
				start = tempStr.substring(0, tempStr.length() - 1).lastIndexOf(":");
				if(start == -1){
					return -1;
				}
				String tempStr2 = tempStr.substring(start, tempStr.length());
				if(isEmotionCode(tempStr2)){
					return start;
				}
			}else{
				// The last colon is not the final char; for "a:xy" this tests ":xy", which matches
				// only a code without a closing colon.
				String tempStr2 = tempStr.substring(start, tempStr.length());
				if(isEmotionCode(tempStr2)){
					return start;
				}
			}
		}
		return -1;
	}
    
    /**
     * Exact, case-sensitive comparison against every loaded code.
     */
    private boolean isEmotionCode(String emotionText){
    	for(Emotion emotion: mEmotionList){
    		if(emotion.getCode().equals(emotionText)){
    			return true;
    		}
    	}
		return false;
    }
    
    protected void showAlertDialog(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		
		// Confirming drops the draft by closing the screen.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		   		ReplyPostActivity.this.finish();
			}
		});
		
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final Dialog dialog = builder.create();
		dialog.show();
	}
    
    private ImageView mBigImageView;
    private TextView mDeleteBtn;
    private Dialog mBigImageDialog;
    
    /**
     * The dialog is built once and reused. The delete listener is set again on each call, so it
     * removes the photo at the position being shown.
     */
    private void showBigImageDialog(final int position){
    	if(mBigImageDialog == null){
    		initDialog();
    	}
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	// Decodes the photo with the screen width, and two thirds of that width as the height, for
    	// its size limits.
    	mBigImageView.setImageBitmap(ImageUtil.getBitmap(mPhotoSelect.getPhotoFiles().get(position), dm.widthPixels, dm.widthPixels*2/3));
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
    	View layout = inflater.inflate(R.layout.dialog_forum_big_photo, null);
    	mDeleteBtn = (TextView)layout.findViewById(R.id.delete_image);
    	mBigImageView = (ImageView) layout.findViewById(R.id.big_image);
    	mBigImageDialog.setContentView(layout);
        setDialogWindowParams();
        
        // Tapping anywhere on the dialog content closes it.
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
        // The dialog window fills the screen and is centred.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;  
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;  
        window.setAttributes(params);
        mBigImageDialog.setCanceledOnTouchOutside(true);
        mBigImageDialog.setCancelable(true);
    }
    
    /**
     * initData reads the post and comment back with getSerializableExtra, so they travel as
     * Serializable extras.
     */
    public static Intent getLaunchIntent(Context context, int replyIndex, Post post, Comment comment){
		Intent intent = new Intent(context, ReplyPostActivity.class);
		intent.putExtra(EXTRA_REPLY_INDEX, replyIndex);
		intent.putExtra(EXTRA_POST, post);
		intent.putExtra(EXTRA_COMMENT, comment);
		return intent;
	}
}
