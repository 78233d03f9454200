/*
 * Fragment base that supplies a top bar view and two hooks: onReShow does nothing by default, and
 * goBack declines back.
 */
package com.evdavan.dota.assistant.module;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TopBarFragment extends Fragment {

	public abstract View getTopBar(LayoutInflater inflater, ViewGroup parent);

    public void onReShow(MainTabActivity mainTabActivity) {

    }

    public boolean goBack() {
        return false;
    }
}
