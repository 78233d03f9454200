package com.evdavan.dota.assistant.module;

import android.support.v4.app.Fragment;

import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.util.bitmap.ImageWorkerSizeOpen;

/**
 * MainTabActivity 各标签页中 fragment 的基类
 */
public class BaseFragment extends Fragment {

	/** 全应用共用的图片加载器 */
	protected ImageWorkerSizeOpen mImageFetcher = ImageWorkerManager.getImageFetcher();

	/**
	 * 返回键先交给当前 fragment
	 * 
	 * @return 已处理返回 true，否则由 MainTabActivity 退出本页
	 */
	public boolean goBack() {
		// By default the back key is left to the activity.
		return false;
	}

	/**
	 * 再次显示前调用：加载器是共用的，别的页滑动时暂停的加载在这里恢复
	 */
	public void onReShow(MainTabActivity activity) {
		// Nothing to resume when no fetcher was obtained.
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
		}
	}
}
