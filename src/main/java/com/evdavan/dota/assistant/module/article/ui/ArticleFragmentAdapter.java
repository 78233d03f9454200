/*
 * Supplies the category pager with one ArticleFragmentInnerList page per category, plus tab
 * titles, a tab selector drawable and a palette of title colours for the tab indicator.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so each page
 * is built from its category model once and then reused.
 */
package com.evdavan.dota.assistant.module.article.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.enums.ArticleTags;
import com.evdavan.dota.assistant.module.article.bean.ActicleCategoryModel;
import com.evdavan.dota.assistant.thirdPartyUtil.viewpagerindicator.IconPagerAdapter;

import java.util.List;

class ArticleFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * Five colour strings. getTitleTextColor returns this shared static array itself, so changing
     * it affects every instance.
     */
    private static String[] textcolors = { "#D69B49", "#5C86B3", "#C15E5E", "#239172", "#7E75A9" };
    protected List<ActicleCategoryModel> acticleCategoryModels;
    private Context context;

    public ArticleFragmentAdapter(FragmentManager fm,
                                  List<ActicleCategoryModel> acticleCategoryModels, Context context) {
        super(fm);
        this.acticleCategoryModels = acticleCategoryModels;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return acticleCategoryModels == null ? 0 : acticleCategoryModels.size();
    }

    public String[] getTitleTextColor() {
        return textcolors;
    }

    @Override
    public int getIconResId(int index) {
        // Every tab gets 0 as its icon resource id.
        return 0;
    }
    @Override
    public int ItemSelector(int index) {
        return R.drawable.article_tab_selector;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        String categoryName = acticleCategoryModels.get(position).getName();
        // A category whose name equals IMPORTANT_TAG's name is shown under RAIDERS_TAG's name;
        // every other name is shown as it is.
        if (categoryName.equals(ArticleTags.IMPORTANT_TAG.getName()))
            categoryName = ArticleTags.RAIDERS_TAG.getName();

        return categoryName;
    }


    @Override
    public Fragment getItem(int position) {
        // The page fragment is built from the category model at this position, so the list order
        // sets the tab order.
        ArticleFragmentInnerList item = ArticleFragmentInnerList.create(acticleCategoryModels
                .get(position));
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

}
