/*
 * Dialog that collects a feedback text and uploads it in the background, keeping an unsent draft
 * across openings. mFeedbackMessage is the shared draft. show() copies it into the edit box, and a
 * cancel by back key or outside touch saves the typed text into it. The cancel button and a
 * successful upload clear it, while a failed upload leaves it for the next show(). Send dismisses
 * the dialog, then UploadFeecbackTask calls uploadFeedback off the UI thread and reports the
 * outcome with a toast.
 */
package com.evdavan.dota.assistant.module.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.JsonHelper;
import com.evdavan.dota.assistant.common.net.Result;
import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.HashMap;

/**
 * 反馈意见对话框
 * 
 */

public class FeedbackDialog extends Dialog{
	/**
	 * Set once by setWindowParams, so the window attributes are applied only on the first show().
	 */
	private boolean isSetWindowParams;
	private String mFeedbackMessage;
	private Context mContext;
	
	private Downloader mDownloader;
	
	private static final String UPLOAD_FEEDBACK_URL = "http://appserver.feedback.example/dtcq/cms_api/reportfeedback";
	
	@ViewMapping(id = R.id.feedback_cancel)
	private TextView mCancelBtn;
	@ViewMapping(id = R.id.feedback_send)
	private TextView mSendBtn;
	@ViewMapping(id = R.id.feedback_message)
	private EditText mFeedbackEditText;
	
	public FeedbackDialog(Context context){
		super(context, R.style.Dialog);
		mContext = context;
		mDownloader = new Downloader(mContext);
		// Views are inflated and bound in the constructor, so the mapped fields are ready before
		// any call to show().
		initView();
		setViewActioin();
	}
	
	@Override
	public void show(){
		if(!isSetWindowParams){
			setWindowParams();
		}
		// Restores the saved draft; on the first show it is still null, which TextView.setText
		// treats as empty text.
		mFeedbackEditText.setText(mFeedbackMessage);
		super.show();
	}
	
	private void seTxtAndImage(CharSequence charSequence, int imgResource){

		SpannableString spannableString = new SpannableString(charSequence + "111");
		Drawable d = mContext.getResources().getDrawable(imgResource);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		ImageSpan imageSpan = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(imageSpan, charSequence.length(), spannableString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mFeedbackEditText.setHint(spannableString);
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLayout = inflater.inflate(R.layout.dialog_feedback, null);
		ViewMappingUtil.mapView(FeedbackDialog.this, mLayout);
		this.setContentView(mLayout);
	}
	
	private void setViewActioin(){
		// 取消按钮
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackDialog.this.dismiss();
				// Clearing after dismiss drops the draft, because dismiss does not run the cancel
				// listener below.
				mFeedbackMessage = "";
			}
		});
		//发送
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFeedbackMessage = mFeedbackEditText.getText().toString();
				// Blank or whitespace-only text shows a prompt toast and keeps the dialog open,
				// with the typed text still held in mFeedbackMessage.
				if(mFeedbackMessage == null || "".equals(mFeedbackMessage.trim())){
					ToastManager.getInstance(mContext).makeToast(mContext.getResources().getString(R.string.feedback_null), false);
				}else{
					FeedbackDialog.this.dismiss();
					// Dismissing before the task starts hides the dialog during the upload; the
					// task reads mFeedbackMessage as set just above.
					new UploadFeecbackTask().execute();
				}
			}
		});
		
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back key or outside touch cancels rather than dismisses, so the typed text is
				// kept as the draft for the next show().
				mFeedbackMessage = mFeedbackEditText.getText().toString();
			}
		});
	}
	
	private void setWindowParams(){
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth;
		if(dm.widthPixels < dm.heightPixels){
			screenWidth = dm.widthPixels;
		}else{
			screenWidth = dm.heightPixels;
		}
		// The window fills the screen in both directions and is centered; outside touches cancel
		// it.
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		this.setCanceledOnTouchOutside(true);
		isSetWindowParams = true;
	}
	
	
	/**
	 * Runs on the task's background thread. checkError is consulted before the request and again
	 * with the returned JSON. When it reports an error, the freshly built result is returned as
	 * is; otherwise the parsed JSON replaces it.
	 */
	private Result<Object> uploadFeedback(){
		Result<Object> result = new Result<Object>(new Object());
		if(mDownloader.checkError(result)){
			return result;
		}
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("feedback", mFeedbackMessage);
		String json = mDownloader.getJsonContentGZip(UPLOAD_FEEDBACK_URL, args, (short) 1);
		if(mDownloader.checkError(result, json)){
			return result;
		}
		try{
			result = JsonHelper.getResult(json, new TypeToken<Result<Object>>(){});
		}catch(Exception e){
			// A parse failure keeps the local result, sets error code 1 and prints the exception.
			result.setErrorCode(1);
			e.printStackTrace();
		}
		return result;
	}
	
	private class UploadFeecbackTask extends PriorityAsyncTask<Integer, Void, Result<Object>>{
		
	    @Override
	    protected Result<Object> doInBackground(Integer... params) {
	    	Result<Object> result = uploadFeedback();
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute(Result<Object> result) {
	    	// On success the draft is cleared. On failure the server message is shown if it is
	    	// non-empty, else the generic failure text, and the draft is kept for a retry.
	    	if(result.isHasReturnValidCode()){
	    		ToastManager.getInstance(mContext).makeToast(mContext.getResources().getString(R.string.feedback_success), false);
	    		mFeedbackMessage = "";
	    	}else{
	    		if(StringUtil.isNullOrEmpty(result.getMsg())){
	    			ToastManager.getInstance(mContext).makeToast(mContext.getResources().getString(R.string.feedback_failed), false);
	    		}else{
	    			ToastManager.getInstance(mContext).makeToast(result.getMsg(), false);
	    		}
	    	}
	        super.onPostExecute(result);
	    }
	}

}
