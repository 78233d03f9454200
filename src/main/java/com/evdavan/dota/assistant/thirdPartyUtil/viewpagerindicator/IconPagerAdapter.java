package com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator;

/**
 * This interface is implemented by any {@link android.support.v4.view.PagerAdapter} that supplies
 * icons, title colors and item selectors to a page indicator.
 */
public interface IconPagerAdapter {
	/**
	 * Per-position hooks an indicator uses to style each tab: item selector, title text colours
	 * and icon resource.
	 */
	public int ItemSelector(int item_position);
    /**
     * Get the number of items available in this {@link android.support.v4.view.PagerAdapter}.
     */
	public int getCount();
	public String[] getTitleTextColor();
	public int getIconResId(int icon);
}
