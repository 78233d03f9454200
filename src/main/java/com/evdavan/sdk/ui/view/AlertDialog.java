/*
 * Provides a dialog with no title bar whose layout, views and default strings are looked up by
 * resource name at runtime. Builder collects the message, button texts and listeners, type and an
 * optional style. create copies these into a new AlertDialog and calls initView. initView fills
 * the lib_alert_dialog layout, falls back to string resources where a value is null, and wires
 * each button to run its listener and then dismiss. show centres the window at 80% of the display
 * width before showing it, and Builder.show keeps the dialog so Builder.dismiss can close it
 * later.
 */
package com.evdavan.sdk.ui.view;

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
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 对话框
 */
public class AlertDialog extends Dialog {

    /**
     * CONFIRM shows both buttons; ALERT hides the negative one in initView.
     */
    public enum TypeValue {
        CONFIRM, ALERT
    };

    private Context mContext;

    private int mResId;

    private CharSequence mMessage;

    private CharSequence mPositiveButtonText;

    private View.OnClickListener mPositiveButtonListener;

    /**
     * Set only by the type-taking constructors; stays CONFIRM unless the Builder passes ALERT.
     */
    private TypeValue mType = TypeValue.CONFIRM;

    private CharSequence mNegativeButtonText;

    private View.OnClickListener mNegativeButtonListener;

    /**
     * When set before initView, this replaces the inflated layout as the dialog's content.
     */
    private View mCustomContentView;

    public static class Builder {

        /**
         * Style resource id; the default 0, or any value not above 0, picks the constructor
         * without a theme.
         */
        private int mResStyleId;

        private Context mContext;

        private int mResId;

        private CharSequence mMessage;

        private CharSequence mPositiveText;

        private View.OnClickListener mPositiveListener;

        private CharSequence mNegativeText;

        private View.OnClickListener mNegativeListener;

        private TypeValue mTypeValue = TypeValue.CONFIRM;

        private View mCustomContentView;

        /**
         * The dialog from the most recent show(); only one is tracked, so after two show() calls
         * dismiss() reaches only the second.
         */
        private AlertDialog mShownDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder(Context context, int styleId) {
            mContext = context;
            mResStyleId = styleId;
        }

        /**
         * Each call builds a new dialog from the Builder's current values; touching outside never
         * cancels it.
         */
        public AlertDialog create() {
            AlertDialog mAlertDialog;
            if (mResStyleId > 0) {
                mAlertDialog = new AlertDialog(mContext, mResStyleId, mTypeValue);
            } else {
                mAlertDialog = new AlertDialog(mContext, mTypeValue);
            }
            mAlertDialog.setIcon(mResId);
            mAlertDialog.setMessage(mMessage);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setNegativeButton(mNegativeText, mNegativeListener);
            mAlertDialog.setPositiveButton(mPositiveText, mPositiveListener);

            // initView reads the values set just above, so it must come last; run earlier, it
            // would show the default strings.
            mAlertDialog.initView();
            return mAlertDialog;
        }

        /**
         * Dismisses the dialog last shown by this Builder, if any.
         */
        public void dismiss() {
            AlertDialog mAlertDialog;
            // Clearing mShownDialog afterwards turns a second call into a no-op.
            mAlertDialog = mShownDialog;
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mShownDialog = null;
            }
        }

        public Builder setAlertMessage(CharSequence msg) {
            mMessage = msg;
            return this;
        }

        public void setCustomContentView(View customContentView) {
            mCustomContentView = customContentView;
        }

        public Builder setIcon(int id) {
            mResId = id;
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

        public Builder setTypeValue(TypeValue typeValue) {
            mTypeValue = typeValue;
            return this;
        }

        public AlertDialog show() {
            AlertDialog mAlertDialog;
            mAlertDialog = create();
            mAlertDialog.show();
            // The dialog is stored only after it has been shown.
            mShownDialog = mAlertDialog;
            return mAlertDialog;
        }
    }

    private AlertDialog(Context context) {
        super(context);
        // Requesting no title must come before any content is set; doing it in the constructor
        // puts it ahead of initView's setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    private AlertDialog(Context context, int theme) {
        super(context, theme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }

    private AlertDialog(Context context, int mResStyleId, TypeValue mTypeValue) {
        // Chains to the themed constructor so the no-title request still happens.
        this(context, mResStyleId);
        mType = mTypeValue;
    }

    private AlertDialog(Context context, TypeValue mTypeValue) {
        this(context);
        mType = mTypeValue;
    }

    /**
     * Looks up a resource by name and type in the context's own package; getIdentifier returns 0
     * when nothing matches.
     */
    private int getResId(String strResId, String strDefType) {
        return mContext.getResources().getIdentifier(strResId, strDefType,
                mContext.getPackageName());
    }

    public void initView() {

        View content = LayoutInflater.from(mContext).inflate(
                getResId("lib_alert_dialog", "layout"), null);
        TextView message = (TextView) content.findViewById(getResId("tv_msg", "id"));
        Button pos = (Button) content.findViewById(getResId("positiveButton", "id"));
        Button neg = (Button) content.findViewById(getResId("negativeButton", "id"));

        // With the negative button gone, the positive button's left margin is zeroed so the single
        // button isn't offset. The cast requires the button's parent to be a LinearLayout.
        if (mType == TypeValue.ALERT) {
            neg.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) pos.getLayoutParams()).leftMargin = 0;
        }

        Resources re = mContext.getResources();

        // The null checks let a layout without these ids still inflate; a null mMessage falls back
        // to the lib_alert_dialog_msg string.
        if (message != null) {
            if (mMessage != null) {
                message.setText(mMessage);
            } else {
                message.setText(re.getString(getResId("lib_alert_dialog_msg", "string")));
            }
        }

        if (pos != null) {
            if (mPositiveButtonText != null) {
                pos.setText(mPositiveButtonText);
            } else {
                pos.setText(re.getString(getResId("lib_alert_dialog_positive_text", "string")));
            }

            // The caller's listener runs first and the dialog then dismisses itself, so a listener
            // cannot keep it open.
            pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        if (neg != null) {
            if (mNegativeButtonText != null) {
                neg.setText(mNegativeButtonText);
            } else {
                neg.setText(re.getString(getResId("lib_alert_dialog_negative_text", "string")));
            }

            // The negative button follows the same pattern: its listener, if any, runs and then
            // the dialog dismisses.
            neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(v);
                    }
                    dismiss();
                }
            });
        }

        // With custom content, the inflated layout and its wired buttons are built but never
        // shown.
        if (mCustomContentView != null) {
            this.setContentView(mCustomContentView);
        } else {
            this.setContentView(content);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void setCustomContentView(View mCustomContentView) {
        this.mCustomContentView = mCustomContentView;
    }

    public void setIcon(int resId) {
        mResId = resId;
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    @Override
    public void show() {
        Window mWindow = this.getWindow();
        android.view.WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // getWidth gives the display width in pixels; on a 1080-pixel display lp.width becomes
        // 864, and the int cast truncates, so 1081 gives 864.8, which becomes 864.
        int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        lp.width = (int) (width * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setAttributes(lp);
        // The window attributes are applied before super.show so the dialog first appears at its
        // final size.
        super.show();
    }

}
