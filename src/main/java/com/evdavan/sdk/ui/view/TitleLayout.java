/*
 * Builds a title bar by inflating a shared layout into itself. Callers can then set the middle
 * title, a back button, a right button area, a progress indicator and extra menu entries.
 * ViewInjector fills the @Binding fields from the inflated tree, and every other method reads
 * those fields, so each relies on init having run first. The right area's visibility acts as a
 * gate: addMenu inserts entries only while it is visible, setRightListener and showRightText make
 * it visible, and hideRightText removes it. Menu is a plain holder for text, an icon id and a
 * click handler, which addMenu reads when it builds an entry.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.ViewInjector;

public class TitleLayout extends LinearLayout {
    @Binding(name = "lib_refresh", description = "id")
    private ViewProgress mTitleProgressView;
    @Binding(name = "lib_right_layout", description = "id")
    private ViewGroup mTitleRightLayout;
    @Binding(name = "lib_goback", description = "id")
    private TextView mTitleReturnTextView;
    @Binding(name = "lib_right_view", description = "id")
    private TextView mTitleRightTextView;
    @Binding(name = "lib_middle", description = "id")
    private TextView mTitleMiddleTextView;
    @Binding(name = "lib_extra_layout", description = "id")
    private ViewGroup mExtraRightLayout;
    private Context mContext;

    public TitleLayout(Context context) {
        super(context);
        init(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's children are added to this LinearLayout and
        // the returned mView is this view, so injection searches the whole bar.
        View mView = mInflater.inflate(ResourceUtils.getResourceId(mContext, "lib_top_layout", "layout"), this, true);
        ViewInjector.inject(TitleLayout.this, mView);
    }

    /**
     * 增加顶部menu
     * 
     * @param menu
     */
    public void addMenu(Menu menu) {
        // While the right area is hidden the call does nothing, so setRightListener or
        // showRightText has to come first.
        if (mTitleRightLayout.getVisibility() == View.VISIBLE) {
            mExtraRightLayout.setVisibility(View.VISIBLE);
            // Each call inflates a new entry view, so adding the same Menu twice gives two
            // entries.
            View mv = LayoutInflater.from(mContext).inflate(
                    ResourceUtils.getResourceId(mContext, "lib_top_title_menu", "layout"),
                    null);
            // The entry's TextView is found by the id name "text" in the menu layout.
            TextView textView = (TextView) mv.findViewById(ResourceUtils.getResourceId(mContext, "text", "id"));
            // Null or empty text keeps the layout's default text, and a drawable id of 0 or less
            // keeps its default background.
            if (!TextUtils.isEmpty(menu.getText())) {
                textView.setText(menu.getText());
            }
            if (menu.getDrawableId() > 0) {
                textView.setBackgroundResource(menu.getDrawableId());
            }
            mv.setOnClickListener(menu.onClickListener);
            // Index 0 places each new entry first, so the most recently added menu appears
            // leftmost in the container's order.
            mExtraRightLayout.addView(mv, 0);
        }
    }

    /**
     * 隐藏中间加载进度提示
     */
    public void hiddenMiddleProgressView() {
        // INVISIBLE keeps the progress view's space in the layout, while hideRightText uses GONE.
        this.mTitleProgressView.setVisibility(View.INVISIBLE);
    }

    public void hideRightText() {
        this.mTitleRightLayout.setVisibility(View.GONE);
    }

    /**
     * 设置返回键响应
     * 
     * @param listener
     */
    public void setReturnListener(OnClickListener listener) {
        // Passing null hides the back view with INVISIBLE instead of clearing its listener.
        if (listener != null) {
            mTitleReturnTextView.setOnClickListener(listener);
        } else {
            mTitleReturnTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置返回键显示样式
     * 
     * @param resId
     */
    public void setReturnTextViewDrawable(int resId) {
        // The drawable goes in the left compound slot at its intrinsic size; passing 0 removes it.
        this.mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(
                resId, 0, 0, 0);
    }

    /**
     * 设置顶部右边按钮点击事件
     * 
     * @param listener 点击事件监听器
     */
    public void setRightListener(OnClickListener listener) {
        // This also makes the right area visible, and the listener goes on the whole area rather
        // than on the text view.
        this.mTitleRightLayout.setVisibility(View.VISIBLE);
        this.mTitleRightLayout.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        mTitleRightTextView.setText(text);
    }

    public void setRightTextViewColor(int resId) {
        // The value is passed straight to setTextColor, which treats it as a color int.
        mTitleRightTextView.setTextColor(resId);
    }

    /**
     * 设置顶部右边点击按钮显示样式
     * 
     * @param resId
     */
    public void setRightTextViewDrawable(int resId) {
        this.mTitleRightTextView.setBackgroundResource(resId);
    }

    public void setRightTextViewEnable(boolean isEnable) {
        // The container and its text are toggled together; clicks are handled by the container, as
        // set in setRightListener.
        mTitleRightLayout.setEnabled(isEnable);
        mTitleRightTextView.setEnabled(isEnable);
    }

    public void setRightTextViewSize(int width, int height) {
        // The cast requires the right text view's parent to be a LinearLayout; sizes are pixels or
        // the MATCH_PARENT and WRAP_CONTENT constants.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleRightTextView.getLayoutParams();
        params.width = width;
        params.height = height;
        mTitleRightTextView.setLayoutParams(params);
    }

    /**
     * 设置顶部title
     * 
     * @param title title
     */
    public void setTitle(String title) {
        mTitleMiddleTextView.setText(title);
    }

    public void setTitleMaxWidth(int maxWidth) {
        mTitleMiddleTextView.setMaxWidth(maxWidth);
    }

    /**
     * 只显示转圈
     * 
     * @param title title
     */
    public void showMiddleProgressView(String title) {
        this.mTitleProgressView.setVisibility(View.VISIBLE);
    }

    public void showRightText() {
        this.mTitleRightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 顶部menu菜单
     */
    public static class Menu {

        /**
         * Starts empty and drawableId starts at 0, so an unset Menu keeps the layout's defaults in
         * addMenu.
         */
        private String text = "";
        private int drawableId;
        private OnClickListener onClickListener;

        public int getDrawableId() {
            return drawableId;
        }

        public OnClickListener getOnClickListener() {
            return onClickListener;
        }

        /**
         * 获取文字
         * 
         * @return text
         */
        public String getText() {
            return text;
        }

        /**
         * 设置图标
         * 
         * @param drawableId
         */
        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * 设置文字
         * 
         * @param text
         */
        public void setText(String text) {
            this.text = text;
        }

    }

}
