/*
 * Shows a drop-down PopupWindow holding a ListView of text items beside an anchor view, and each
 * showAndHide call toggles it. Every show first runs popupWindowSetting, which lazily inflates the
 * list and attaches the adapter and click listener. It also creates the PopupWindow once and
 * reapplies width, height and dismiss listener from the values the setters stored. The three show
 * variants differ only in horizontal offset: left-aligned with the anchor, right-aligned, or
 * centered. By default one item is listed, and tapping row 0 dismisses the popup and finishes the
 * hosting Activity with RESULT_OK.
 */
package com.evdavan.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.DensityUtil;

import java.lang.reflect.Field;

public class HiddenPopUp {
	private int mBackgroundDrawableId;

	private BaseAdapter mAdapter;
	private Context mContext;

	private DisplayMetrics mDisplayMetrics;

	/**
	 * Default handler: row 0 dismisses the popup, then sets RESULT_OK and finishes the host. That
	 * step casts mContext to Activity, so the popup must be built with an Activity context. Any
	 * other row only dismisses. setOnItemClickListener replaces this handler before the next show.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {

			case 0:
				hide();
				((Activity)mContext).setResult(Activity.RESULT_OK);
				((Activity)mContext).finish();
				break;

			default:
				hide();
				break;
			}
		}
	};

	private ListView mListView;
	private PopupWindow.OnDismissListener mOnDismissListener;

	private int mPopupWindowHeight;
	private int mPopupWindowWidth;
	private PopupWindow mUserPopWindow;

	public HiddenPopUp(Context context) {
		this.mContext = context;
		this.mDisplayMetrics = this.mContext.getResources()
				.getDisplayMetrics();
		// Width is a third of the screen width in portrait (1) or of the screen height in
		// landscape (2), so a 1080x1920 portrait screen gives 360 px. For any other orientation
		// value it stays 0 until setPopupWindowWidth is called.
		switch (this.mContext.getResources().getConfiguration().orientation) {
		case 1:
			this.mPopupWindowWidth = (this.mDisplayMetrics.widthPixels / 3);
			return;
		case 2:
			this.mPopupWindowWidth = (this.mDisplayMetrics.heightPixels / 3);
		}
	}

	// Before API 14 the scroll listener may fire after the anchor is gone; only forward while an anchor is set
	private void fixPopupWindowSystemBug(final PopupWindow popupWindow) {
		if (Build.VERSION.SDK_INT < 14) {
			try {
				// The private mAnchor and mOnScrollChangedListener fields are reached by
				// reflection; if a lookup or access fails, the exception is printed and the popup
				// keeps its own listener.
				final Field anchorField = PopupWindow.class
						.getDeclaredField("mAnchor");
				anchorField.setAccessible(true);
				final Field scrollListenerField = PopupWindow.class
						.getDeclaredField("mOnScrollChangedListener");
				scrollListenerField.setAccessible(true);
				// The existing listener is captured before it is replaced, so the wrapper can
				// delegate to it.
				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) scrollListenerField
						.get(popupWindow);
				scrollListenerField.set(popupWindow,
						new ViewTreeObserver.OnScrollChangedListener() {
							@Override
							public void onScrollChanged() {
								try {
									if (anchorField.get(popupWindow) != null) {
										originalListener
												.onScrollChanged();
									}
									return;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int getPopWindowWidth() {
		return this.mPopupWindowWidth;
	}

	private int getResId(String resourceName, String type) {
		return mContext.getResources().getIdentifier(resourceName, type,
				mContext.getPackageName());
	}

	/**
	 * Requires mUserPopWindow to exist; the public callers check isShowing first.
	 */
	private void hide() {
		this.mUserPopWindow.dismiss();
	}

	/**
	 * Builds one centered white TextView per row from POPUP_ITEM_TEXTS, read on every call. An
	 * array swapped in by setItems therefore shows once the next popupWindowSetting calls
	 * notifyDataSetChanged.
	 */
	private class PopUpItemAdapter extends BaseAdapter {
		int textSize = 16;

		@Override
		public int getCount() {
			return POPUP_ITEM_TEXTS.length;
		}

		@Override
		public Object getItem(int index) {
			return POPUP_ITEM_TEXTS[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView png = new TextView(mContext);
			png.setText(POPUP_ITEM_TEXTS[position]);
			png.setTextColor(mContext.getResources().getColor(
					getResId("lib_white", "color")));
			png.setTextSize(textSize);
			png.setGravity(Gravity.CENTER);
			// The length filter also acts on setText, so labels longer than 8 characters are cut
			// to their first 8.
			png.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			png.setEllipsize(TextUtils.TruncateAt.END);
			png.setSingleLine(true);
			png.setPadding(0, 20, 0, 20);
			png.setBackgroundResource(getResId(
					"lib_select_dialog_item_selector", "drawable"));
			return png;
		}
	}

	/**
	 * Runs before every show. The list is inflated only when neither an earlier call nor
	 * setListView supplied one, and the Menu/Back key handler is attached only to that
	 * self-inflated list. The PopupWindow is created once as focusable, so the list receives keys;
	 * later calls update only width, height and dismiss listener.
	 */
	private void popupWindowSetting() {
		if (mListView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mListView = ((ListView) layoutInflater.inflate(
					getResId("lib_menu_hiddenpop_list", "layout"), null));

			this.mListView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view,
						int keyCode, KeyEvent event) {
					boolean consumed = true;
					boolean result;
					// Action 0 is ACTION_DOWN, and key codes 82 and 4 are Menu and Back. Either
					// key dismisses the popup and is consumed; other keys pass on.
					if ((event.getAction() == 0)
							&& ((keyCode == 82) || (keyCode == 4))) {
						HiddenPopUp.this.hide();
						result = consumed;
						return result;
					}
					result = false;
					return result;
				}
			});
		}
		// A background id of 0 means none was set, so the library's default drawable is used.
		if (this.mBackgroundDrawableId == 0) {
			this.mListView.setBackgroundResource(ResourceUtils.getResourceId(
					mContext, "lib_menu_hiddenpop_bg", "drawable"));
		} else {
			this.mListView.setBackgroundResource(this.mBackgroundDrawableId);
		}

		this.mListView.setOnItemClickListener(this.mItemClickListener);
		if (this.mAdapter == null) {
			this.mAdapter = new PopUpItemAdapter();
		}
		this.mListView.setAdapter(this.mAdapter);
		this.mAdapter.notifyDataSetChanged();
		if (this.mUserPopWindow == null) {
			this.mUserPopWindow = new PopupWindow(this.mListView,
					this.mPopupWindowWidth, -2, true);
			fixPopupWindowSystemBug(this.mUserPopWindow);
			this.mUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
			this.mUserPopWindow.setOutsideTouchable(false);
			this.mUserPopWindow.setAnimationStyle(getResId(
					"lib_pop_to_left_top", "style"));
		}

		else {
			this.mUserPopWindow.setWidth(this.mPopupWindowWidth);
		}
		// A height of 0 means unset and falls back to WRAP_CONTENT (-2).
		if (this.mPopupWindowHeight != 0) {
			this.mUserPopWindow.setHeight(this.mPopupWindowHeight);
		} else {
			this.mUserPopWindow.setHeight(-2);
		}
		if (this.mOnDismissListener != null) {
			this.mUserPopWindow.setOnDismissListener(this.mOnDismissListener);
		}
	}

	private void show(View originView) {
		popupWindowSetting();
		this.mUserPopWindow.showAsDropDown(originView);
	}

	private void showAtRight(View originView) {
		showAtRight(originView, 0);
	}

	private void showAtRight(View originView, int padding) {
		popupWindowSetting();
		// Shifts left by the width difference so the right edges line up. With a 360 px popup, a
		// 100 px anchor and padding 0, i = 260 and xoff = -260, which puts the popup's right edge
		// at the anchor's right edge. Padding moves it that many pixels right, and the popup sits
		// 5 dp below the anchor.
		int i = getPopWindowWidth() - originView.getWidth() - padding;
		this.mUserPopWindow.showAsDropDown(originView, -i,
				DensityUtil.dip2px(mContext, 5));
	}

	private void showInMiddle(View originView) {
		popupWindowSetting();
		// Half the width difference centers the popup: (360 - 100) / 2 = 130, so it starts 130 px
		// left of the anchor. A popup narrower than the anchor gets a positive shift to the right.
		int i = (getPopWindowWidth() - originView.getWidth()) / 2;
		this.mUserPopWindow.showAsDropDown(originView, -i,
				DensityUtil.dip2px(mContext, 5));
	}

	public int getPopupWindowHeight() {
		return this.mPopupWindowHeight;
	}

	public void hidePopupWindow() {
		if ((this.mUserPopWindow != null) && (this.mUserPopWindow.isShowing())) {
			hide();
		}
	}

	public boolean isShowing() {
		// False before the first show, because the window is created lazily.
		return (this.mUserPopWindow != null)
				&& (this.mUserPopWindow.isShowing());
	}

	public void setAdapter(BaseAdapter adapter) {
		// Takes effect at the next show, where it is attached and refreshed; the other setters
		// work the same way.
		this.mAdapter = adapter;
	}

	public void setBackground(int drawableId) {
		this.mBackgroundDrawableId = drawableId;
	}

	public void setItems(String[] items) {
		this.POPUP_ITEM_TEXTS = items;
	}

	public void setListView(int viewId) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Replaces the list used by the next show. It must be set before the first show, because
		// an existing PopupWindow keeps the view it was created with. A list supplied here gets no
		// Menu/Back key handler.
		mListView = (ListView) layoutInflater.inflate(viewId, null);
	}

	public void setOnDismissListener(
			PopupWindow.OnDismissListener listener) {
		this.mOnDismissListener = listener;
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public void setPopupWindowHeight(int popupWindowHeight) {
		this.mPopupWindowHeight = popupWindowHeight;
	}

	public void setPopupWindowWidth(int popupWindowWidth) {
		this.mPopupWindowWidth = popupWindowWidth;
	}

	public void showAndHide(View originView) {
		// Toggles: a showing popup is dismissed, otherwise it is shown below the anchor at its
		// left edge.
		if (isShowing()) {
			hide();
			return;
		}
		show(originView);
	}

	public void showAndHideAtRight(View originView) {
		showAndHideAtRight(originView, 0);
	}

	public void showAndHideAtRight(View originView, int padding) {
		if (isShowing()) {
			hide();
			return;
		}
		showAtRight(originView, padding);
	}

	public void showAndHideInMiddle(View originView) {
		if (isShowing()) {
			hide();
			return;
		}
		showInMiddle(originView);
	}

	public static final int RETURNGAME_ID = 0;
	public static final String RETURNGAME_TEXT = "返回游戏";
	/**
	 * Ids parallel to the default texts; RETURNGAME_ID 0 matches the row the default click
	 * listener handles.
	 */
	public static final int[] POPUP_ITEM_IDS = new int[] { RETURNGAME_ID };

	/**
	 * Public and replaceable through setItems; the default adapter's row count follows its length.
	 */
	public String[] POPUP_ITEM_TEXTS = { RETURNGAME_TEXT };
}
