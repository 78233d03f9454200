/*
 * Horizontal strip of text tabs bound to a ViewPager. setViewPager registers this view as the
 * pager's page-change listener, and notifyDataSetChanged builds one tab per adapter page. A tab
 * click moves the pager, and the pager's onPageSelected comes back here to mark that tab selected
 * and scroll it to the center. Every page event is then passed on to the listener set through
 * setOnPageChangeListener. mSelectedTabIndex remembers the selection across rebuilds.
 */
package com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签条：ViewPager 的每一页一个 TextView 页签（标题取 getPageTitle），选中当前页，点击页签切换页面。
 * 适配器实现 IconPagerAdapter 时按它给出的背景、标题颜色和图标设置页签。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Outside listener; the pager reports only to this view, so callers register here rather than
	 * on the pager, where they would replace this view.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			// The tag holds the tab's page index, set when the tabs are built.
			mViewPager.setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing and does not rebuild tabs; call
		// notifyDataSetChanged after adapter changes.
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Tabs are built first, so setCurrentItem can mark and scroll to the initial tab.
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Requires a bound pager; every tab is rebuilt from the adapter, replacing the old ones.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		int count = adapter.getCount();
		// 标题少于4个时平分宽度，否则按内容宽度并可横向滚动
		boolean fill = count < 4;
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// 12 dp of horizontal padding in pixels, e.g. 24 px at density 2.0; the cast drops
			// fractions.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(mTabClickListener);
			if (iconAdapter != null) {
				if (iconAdapter.ItemSelector(i) != 0) {
					tab.setBackgroundResource(iconAdapter.ItemSelector(i));
				}
				String[] colors = iconAdapter.getTitleTextColor();
				if (colors != null && colors.length > 0) {
					// Colors cycle by index, e.g. with two colors tab 3 uses colors[1];
					// Color.parseColor throws IllegalArgumentException on a string it cannot
					// parse.
					tab.setTextColor(Color.parseColor(colors[i % colors.length]));
				}
				if (iconAdapter.getIconResId(i) != 0) {
					tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
				}
			}
			// E.g. 3 pages give each tab width 0 and weight 1, so they split the strip evenly; 5
			// pages keep natural widths and the strip scrolls.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(fill ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, fill ? 1 : 0));
		}
		// Lets the inner layout stretch to the strip's width so weighted tabs have room to share.
		setFillViewport(fill);
		// Keeps the remembered selection inside the new tab count, e.g. index 6 becomes 4 when
		// only 5 pages remain.
		if (mSelectedTabIndex > count - 1) {
			mSelectedTabIndex = count - 1;
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			final View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// 选中的页签滚到中间
				post(new Runnable() {
					public void run() {
						// Posted so the tab's position is known after layout; e.g. tab left 300,
						// tab width 100 and strip width 400 give scroll x 150.
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab state in step when the page changes by swiping.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
