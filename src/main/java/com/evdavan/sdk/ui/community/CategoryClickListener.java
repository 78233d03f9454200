/*
 * Opens the category drop-down on the publish screen. It hides the soft keyboard, sizes the popup
 * from the anchor view and shows it. It then refreshes the category adapter so the selected row's
 * highlight is redrawn.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evdavan.sdk.util.DensityUtil;

final class CategoryClickListener implements View.OnClickListener {
    final PublishNewThemeFragment fragment;

    CategoryClickListener(PublishNewThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager methodManager = (InputMethodManager) fragment.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the category row's window token before the popup opens
        // over the form.
        if (methodManager.isActive()) {
            methodManager.hideSoftInputFromWindow(fragment.categoryLayout.getWindowToken(), 0);
        }

        // The popup width is the anchor's width plus whatever dip2px returns for 4 in this
        // context.
        fragment.mHiddenSectionPopUp.setPopupWindowWidth(fragment.anchorView.getWidth()
                + DensityUtil.dip2px(fragment.mContext, 4));
        fragment.mHiddenSectionPopUp.showAndHideInMiddle(fragment.anchorView);
        // Redraws the rows so CategoryAdapter.getView marks the one matching selectedCategory.
        fragment.categoryAdapter.notifyDataSetChanged();
    }

}
