/*
 * Opens the pay list through the pay manager singleton when the orders section of the personal
 * home screen is clicked.
 */
package com.evdavan.sdk.ui.home;

import android.view.View;

import com.evdavan.pay.PayManager;

final class RechargeClickListener implements View.OnClickListener {
    final PersonHomeFragment fragment;
    
    RechargeClickListener(PersonHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PayManager.getInstance(fragment.mContext).openPayList();
    }
}
