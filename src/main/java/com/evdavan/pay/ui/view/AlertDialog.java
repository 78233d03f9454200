/*
 * Shows a title-less confirmation dialog with one message and two buttons, finding its layout,
 * view ids and default strings by name at runtime. Builder gathers the message, button texts and
 * listeners, and create() builds the dialog, copies them in, turns off cancel-on-touch-outside and
 * calls initView(), which inflates the layout and binds everything. show() centers the window at
 * 80% of display width before it appears. A click on either button runs the caller's listener, if
 * any, and then dismisses.
 */
package com.evdavan.pay.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialog extends Dialog {
	
	private Context mContext;
	
	private int mResId;
	private CharSequence mMessage;
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private View.OnClickListener mPositiveButtonListener;
	private View.OnClickListener mNegativeButtonListener;

	/**
	 * The constructors are private, so instances come only from Builder.create(). The no-title
	 * feature is requested here because Android rejects requestWindowFeature once setContentView
	 * has run, and initView() calls setContentView.
	 */
	private AlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}

	private AlertDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
	}
	
	/**
	 * Resolves by name in the package from getPackageName(). getIdentifier returns 0 when no
	 * resource of that name and type exists.
	 */
	private int getResId(String resName, String resType) {
		return mContext.getResources().getIdentifier(resName, resType, mContext.getPackageName());
	}
	
	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(getResId("pay_alert_dialog", "layout"), null);
		
		TextView tvMsg = (TextView) rootView.findViewById(getResId("tv_msg", "id"));
		Button btnPositive = (Button) rootView.findViewById(getResId("positiveButton", "id"));
		Button btnNegative = (Button) rootView.findViewById(getResId("negativeButton", "id"));
		
		Resources resources = mContext.getResources();
		// Each view is optional: a layout without one of these ids just skips that part.
		if(tvMsg != null) {
			if (mMessage != null) {
				tvMsg.setText(mMessage);
			} else {
				tvMsg.setText(resources.getString(getResId("pay_alert_dialog_msg", "string")));
			}
		}
		
		if(btnPositive != null) {
			if (mPositiveButtonText != null) {
				btnPositive.setText(mPositiveButtonText);
			} else {
				btnPositive.setText(resources.getString(getResId("pay_alert_dialog_positive_text", "string")));
			}
			// The wrapper reads the listener field at click time and always dismisses afterward,
			// so a caller's listener cannot keep the dialog open.
			btnPositive.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (mPositiveButtonListener != null) {
	            		mPositiveButtonListener.onClick(v);
					}
	            	dismiss();
	            }
	        });
		}
		
		if(btnNegative != null) {
			if (mNegativeButtonText != null) {
				btnNegative.setText(mNegativeButtonText);
			} else {
				btnNegative.setText(resources.getString(getResId("pay_alert_dialog_negative_text", "string")));
			}
			btnNegative.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	if (mNegativeButtonListener != null) {
	            		mNegativeButtonListener.onClick(v);
					}
	            	dismiss();
	            }
	        });
		}
		
		setContentView(rootView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
	}

    public void setIcon(int resId) {
        mResId = resId;
    }
	
	public void setMessage(CharSequence message) {
		mMessage = message;
	}
	
	/**
	 * Text changed after initView() is not shown, because button text is set only there. A new
	 * listener does take effect, since it is read on each click.
	 */
	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mNegativeButtonText = text;
		mNegativeButtonListener = listener;
	}
	
	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositiveButtonText = text;
		mPositiveButtonListener = listener;
	}

	/**
	 * Holds settings between calls, and each create() or show() builds a fresh dialog from them.
	 */
	public static class Builder {
		
		private Context mContext;
		private int mResStyleId;
		
        private int mResId;
		private CharSequence mMessage;
		private CharSequence mPositiveText;
		private CharSequence mNegativeText;
		private View.OnClickListener mPositiveListener;
		private View.OnClickListener mNegativeListener;
		private AlertDialog mDialog;
		
		public Builder(Context context) {
			mContext = context;
		}
		
		public Builder(Context context, int resStyleId) {
			mContext = context;
			mResStyleId = resStyleId;
		}

		public AlertDialog create() {
			AlertDialog dialog;
			// Only a positive style id picks the themed constructor. For example, Builder(context)
			// leaves 0, so this calls new AlertDialog(mContext).
			if (mResStyleId > 0) {
				dialog = new AlertDialog(mContext, mResStyleId);
			} else {
				dialog = new AlertDialog(mContext);
			}
            dialog.setIcon(mResId);
			dialog.setMessage(mMessage);
			// Touches outside the window no longer dismiss the dialog. The back key still cancels
			// it, since cancelability keeps its default.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setNegativeButton(mNegativeText, mNegativeListener);
			dialog.setPositiveButton(mPositiveText, mPositiveListener);
			// Must run after all the setters, because initView() reads the fields once to set the
			// texts.
			dialog.initView();
			return dialog;
		}
		
		/**
		 * Dismisses the dialog most recently shown by show(), if any.
		 */
		public void dismiss() {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
		
		public Builder setAlertMessage(CharSequence msg) {
			mMessage = msg;
			return this;
		}

        public Builder setIcon(int resId) {
            mResId = resId;
            return this;
        }
		
		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}
		
		public AlertDialog show() {
			AlertDialog alertDialog = create();
			// Kept so Builder.dismiss() can close it. A second show() replaces this reference, so
			// the first dialog must then be dismissed through itself.
			mDialog = alertDialog;
			alertDialog.show();
			return alertDialog;
		}
	}
	
	/**
	 * Overrides Dialog.show(), so the sizing applies through Builder.show() and to direct calls
	 * alike. The attributes are set before super.show() so the first layout uses them.
	 */
	@Override
	public void show() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Width is in pixels and the cast truncates: a 1080-pixel display gives 864, and a
		// 1079-pixel one gives (int) 863.2 = 863.
		params.gravity = Gravity.CENTER;
		// dialog takes 80% of the screen width
		params.width = (int) (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.8);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		super.show();
	}
}
