/*
 * Handles a pick in the category popup. The row position indexes both categoryNames and
 * themeTypes, which LoadCategoriesTask fills in the same order. The label and the selected type
 * therefore stay in step, and the popup then closes.
 */
package com.evdavan.sdk.ui.community;

import android.view.View;
import android.widget.AdapterView;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final PublishNewThemeFragment fragment;

    CategoryItemClickListener(PublishNewThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.categoryText.setText(fragment.categoryNames[position]);
        fragment.selectedCategory = fragment.themeTypes.get(position);
        fragment.mHiddenSectionPopUp.hidePopupWindow();
    }
}
