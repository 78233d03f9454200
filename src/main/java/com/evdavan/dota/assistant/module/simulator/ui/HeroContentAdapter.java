/*
 * Supplies the hero screen's pager with titles and three fragments that all draw on one download
 * Result. Each getItem call builds all three fragments and returns the one at the clamped
 * position. The first two receive the whole Result; the third receives only the hero name. The
 * page count starts at TITLE.length and can be changed through setCount.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.simulator.bean.HeroContentModel;
import com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator.IconPagerAdapter;

/**
 * 英雄详情其他三个页面共用一个viewpagerAdapter
 */
public class HeroContentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * The position order here matches the titles HeroContentActivity sets on page change.
     */
    protected static final String[] TITLE = new String[] {
            "英雄详情", "进阶装备", "英雄攻略"
    };
    private int tCount = TITLE.length;

    private static final int[] ICONS = new int[] {
            R.drawable.hero_image,
            R.drawable.hero_jinjie,
            R.drawable.hero_strategy
    };

    private Result<HeroContentModel> result = null;

    public HeroContentAdapter(Result<HeroContentModel> result2,
                              FragmentManager fragmentManager) {
        super(fragmentManager);
        result = result2;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps positions beyond the array, e.g. position 4 gives TITLE[1].
        return TITLE[position % TITLE.length];
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        // fragments is a fresh local on every call, so each call creates three new fragments and
        // returns one of them. FragmentPagerAdapter calls getItem only for a position that has no
        // fragment in the manager yet.
        BaseFragment[] fragments = null;
        if (null == fragments) {
            if (result != null) {
                fragments = new BaseFragment[3];
                HeroFirstFragment first = new HeroFirstFragment();
                first.setResult(result);
                HeroSecondFragment second = new HeroSecondFragment();
                second.setResult(result);
                HeroThirdFragment third = new HeroThirdFragment();
                HeroContentModel model = result.getResult();
                // The third page gets just the name taken from the model, not the Result.
                String herName = model.getHeroName();
                third.setHeroName(herName);
                fragments[0] = first;
                fragments[1] = second;
                fragments[2] = third;
            }
        }
        // Positions are clamped to 0..2, e.g. -1 maps to 0, and 3 (possible after setCount(4))
        // maps to 2.
        if (position < 0) {
            position = 0;
        }
        if (position > 2) {
            position = 2;
        }
        return fragments[position];
    }

    @Override
    public int getCount() {
        return tCount;
    }

    @Override
    public String[] getTitleTextColor() {
        return null;
    }

    //表示当前所选中项的indicator上方解释行显示的内容
    @Override
    public int ItemSelector(int index) {
        return 0;
    }

    /**
     * The pager is notified so it re-reads getCount.
     */
    public void setCount(int count) {
        this.tCount = count;
        notifyDataSetChanged();
    }

}
