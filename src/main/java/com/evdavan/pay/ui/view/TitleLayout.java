/*
 * A title bar view that inflates its own layout into itself and binds the child views to its
 * @KeyValue fields. Both constructors run init(), which inflates with attachToRoot true and then
 * passes this object and the inflated view to ViewInjector.injectViews. The setters dereference
 * those fields without null checks, so each bound view must be found there. The public methods set
 * texts, drawables, visibility and click listeners on the left, middle and right areas.
 */
package com.evdavan.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavan.pay.annotation.KeyValue;
import com.evdavan.pay.resource.ResourceUtils;
import com.evdavan.pay.util.ViewInjector;

public class TitleLayout extends LinearLayout {
	
	@KeyValue(key = "goback", value = "id")
	private TextView mTitleReturnTextView;
	@KeyValue(key = "middle", value = "id")
	private TextView mTitleMiddleTextView;
	@KeyValue(key = "refresh", value = "id")
	private ViewProgress mTitleProgressView;
	@KeyValue(key = "right_view", value = "id")
	private TextView mTitleRightTextView;
	@KeyValue(key = "right_layout", value = "id")
	private ViewGroup mTitleRightLayout;
	
	private Context mContext;
	
	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化title布局对象
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this layout itself, so topView is this with the
		// layout's children added.
		View topView = inflater.inflate(ResourceUtils.getResourceId(mContext,
				"pay_top_layout", "layout"), this, true);
		ViewInjector.injectViews(this, topView);
	}

	/**
	 * 隐藏标题栏菊花
	 */
	public void hiddenMiddleProgressView() {
		// INVISIBLE keeps the view's space, so toggling it does not shift the title.
		mTitleProgressView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置返回的事件监听
	 */
	public void setReturnListener(OnClickListener listener) {
		if (listener != null) {
			mTitleReturnTextView.setOnClickListener(listener);
		} else {
			// A null listener hides the return view instead, still keeping its space.
			mTitleReturnTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置标题栏左侧文本的Drawable
	 * 
	 * @param resId
	 *            标题栏左侧drawable的资源id
	 */
	public void setReturnTextViewDrawable(int resId) {
		mTitleReturnTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0,
				0, 0);
	}

	/**
	 * 设置标题栏左侧的文本
	 * 
	 * @param returnText
	 *            标题栏左侧文本
	 */
	public void setReturnTextViewText(String returnText) {
		mTitleReturnTextView.setText(returnText);
	}

	/**
	 * 设置标题栏右侧点击事件监听
	 * 
	 * @param listener
	 *            事件监听
	 */
	public void setRightListener(OnClickListener listener) {
		// Made visible on every call, even when listener is null.
		mTitleRightLayout.setVisibility(View.VISIBLE);
		mTitleRightLayout.setOnClickListener(listener);
	}

	/**
	 * 设置标题栏右侧的文本
	 * 
	 * @param rightStr
	 *            标题栏右侧文本
	 */
	public void setRightText(String rightStr) {
		// Clears any background set by setRightTextViewDrawable, so calling that method afterward
		// brings the background back.
		mTitleRightTextView.setBackgroundDrawable(null);
		mTitleRightTextView.setText(rightStr);
	}

	/**
	 * 设置标题栏右侧文本的背景
	 * 
	 * @param resId
	 *            标题栏右侧背景的资源ID
	 */
	public void setRightTextViewDrawable(int resId) {
		mTitleRightTextView.setBackgroundResource(resId);
	}

	/**
	 * 设置标题栏的标题
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		mTitleMiddleTextView.setText(title);
	}

	/**
	 * 显示标题栏菊花
	 */
	public void showMiddleProgressView(String title) {
		mTitleProgressView.setVisibility(View.VISIBLE);
	}
}
