/*
 * Hosts the app's main screen, where five bottom buttons switch between tabs and each tab keeps
 * its own stack of fragments in one container view. onCreate maps the views, builds the Tab
 * objects and selects the home tab. selectTab hides the current tab's top fragment and then shows
 * or adds the chosen tab's top fragment. The back key first walks the current tab's stack; when
 * nothing is left to pop, a second back press is needed to exit. getCurrentFragment and goBack
 * read mTabNow, so they depend on the first selectTab in onCreate having set it.
 */
package com.evdavan.dota.assistant.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.syvetro.ui.ToastManager;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.MyApplication;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.module.article.ui.ArticleFragment;
import com.evdavan.dota.assistant.module.auth.AccountManager;
import com.evdavan.dota.assistant.module.forum.ui.ForumFragment;
import com.evdavan.dota.assistant.module.home.ui.HomeFragment;
import com.evdavan.dota.assistant.module.more.ui.MoreFragment;
import com.evdavan.dota.assistant.module.upgrade.UpgradeHelper;
import com.evdavan.dota.assistant.module.welfare.ui.WelfareFragment;
import com.evdavan.dota.assistant.util.FileManager;
import com.evdavan.dota.assistant.util.ShortCutMaker;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.sdk.EvdavanPlatform;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

@ViewMapping(id = R.layout.activity_main_tab)
public class MainTabActivity extends FragmentActivity {

	/**
	 * Used both as fragment manager tags and as the keys that Tab.getFragmentClass maps to a
	 * fragment class.
	 */
	public static final String F_HOME = "Home_Fragment";
	public static final String F_ARTICLE = "Article_Fragment";
	public static final String F_FORUM = "Forum_Fragment";
	public static final String F_WELFARE = "Welfare_Fragment";
	public static final String F_MORE = "More_Fragment";

	/**
	 * Tab ids used as keys in mTabs; selectTab and findTabById only find a tab for these values.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_ARTICLE = 1;
	public static final int TAB_FORUM = 2;
	public static final int TAB_WELFARE = 3;
	public static final int TAB_MORE = 4;

	@ViewMapping(id = R.id.home_btn)
	private Button mHomeBtn;

	@ViewMapping(id = R.id.article_btn)
	private Button mArticleBtn;

	@ViewMapping(id = R.id.forum_btn)
	private Button mForumBtn;

	@ViewMapping(id = R.id.welfare_btn)
	private Button mWelfareBtn;

	@ViewMapping(id = R.id.more_btn)
	private Button mMoreBtn;

	private FragmentManager mFragmentManager;
	/**
	 * Set by a back press that has nothing left to pop and cleared by any touch; a back press
	 * while it is set falls through to the default handler.
	 */
	private boolean mIsExit;
	private SparseArray<Tab> mTabs = new SparseArray<Tab>();
	/**
	 * Tab whose top fragment is visible; null until the first selectTab in onCreate.
	 */
	private Tab mTabNow;

    private UpgradeHelper.OnApkUpgradeChecked mOnApkUpgradChecked = new UpgradeHelper.OnApkUpgradeChecked() {

        @Override
        public void onNewestVersion() {

        }

        @Override
        public void onForceClose() {
            // A forced close reported by the upgrade check ends this activity.
            finish();
        }

    };

    private void initSDK() {
        EvdavanPlatform.getInstance().setDebugMode(this, true);
        EvdavanPlatform.getInstance().initAppInfo(this, 0, "YOUR_EVDAVAN_APP_KEY", 1);
    }
    private IWXAPI mWeiXinApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is attached, so this comes right
		// after super.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Fills the @ViewMapping button fields, which setBottomActions and initTabs read, so it
		// must run before them.
		ViewMappingUtil.mapView(this, this);

        initSDK();

		ShortCutMaker.tryAddShortCut(this);

		MobclickAgent.updateOnlineConfig(getApplicationContext());
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setSessionContinueMillis(30);
	    
		// selectTab needs the fragment manager and the tabs that initTabs puts in mTabs, so both
		// are set up before the first tab is selected.
		mFragmentManager = getSupportFragmentManager();
		FileManager.initFileDirs();
		setBottomActions();
		initTabs();
		selectFirstTab(0);//default select home

        AccountManager.getInstance().autoLoginNoDialog(getApplicationContext(), new OnLoginResultListenerNoDialog());

        UpgradeHelper upgradeHelper = new UpgradeHelper(this, mOnApkUpgradChecked);

        upgradeHelper.start(false);

        //第二个参数要传入自己项目的appid
        mWeiXinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        mWeiXinApi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	/**
	 * super is not called, so the fragment manager's state is not written to the bundle, and a
	 * recreated activity builds fresh tabs in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtil.onResumeFragmentActivity(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		UmengUtil.onPauseFragmentActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.appRelase();
	}

	/**
	 * Returns the top of the current tab's stack, which may be a pushed fragment rather than the
	 * tab's root.
	 */
	public BaseFragment getCurrentFragment() {
		return mTabNow.getFragment();
	}

	private void setBottomActions() {
		View.OnClickListener mTabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatch is by view id, and each button id maps to one TAB_ constant.
				switch (v.getId()) {
				case R.id.home_btn:
					selectTab(TAB_HOME);
					break;
				case R.id.article_btn:
					selectTab(TAB_ARTICLE);
					break;
				case R.id.forum_btn:
					selectTab(TAB_FORUM);
					break;
				case R.id.welfare_btn:
					selectTab(TAB_WELFARE);
					break;
				case R.id.more_btn:
					selectTab(TAB_MORE);
					break;
				}
			}
		};
		mHomeBtn.setTag(TAB_HOME);
		mHomeBtn.setOnClickListener(mTabClick);

		mArticleBtn.setTag(TAB_ARTICLE);
		mArticleBtn.setOnClickListener(mTabClick);

		mForumBtn.setTag(TAB_FORUM);
		mForumBtn.setOnClickListener(mTabClick);

		mWelfareBtn.setTag(TAB_WELFARE);
		mWelfareBtn.setOnClickListener(mTabClick);

		mMoreBtn.setTag(TAB_MORE);
		mMoreBtn.setOnClickListener(mTabClick);
	}

	private void initTabs() {
		addTab(new Tab(TAB_HOME, F_HOME, mHomeBtn));
		addTab(new Tab(TAB_ARTICLE, F_ARTICLE, mArticleBtn));
		addTab(new Tab(TAB_FORUM, F_FORUM, mForumBtn));
		addTab(new Tab(TAB_WELFARE, F_WELFARE, mWelfareBtn));
		addTab(new Tab(TAB_MORE, F_MORE, mMoreBtn));
	}

	private void selectFirstTab(int tabId) {
		selectTab(tabId);
	}



	private void addTab(Tab tab) {
		mTabs.put(tab.id, tab);
	}

	/**
	 * Returns the visible top fragment of that tab, or null for an id not in mTabs.
	 */
	public BaseFragment findTabById(int tabid) {
		Tab tab = mTabs.get(tabid);
		return tab == null ? null : tab.getFragment();
	}

	/**
	 * Does nothing when the tab is already current. Otherwise one transaction hides the old top
	 * fragment and shows or adds the new one, and executePendingTransactions runs it at once. For
	 * example, switching from home (0) to forum (2) hides HomeFragment, adds ForumFragment the
	 * first time, and only shows it on later switches.
	 */
	public void selectTab(int tabid) {
		Tab tab = mTabs.get(tabid);
		if (mTabNow != tab) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if (mTabNow != null) {
				mTabNow.hide(transaction);
			}
			tab.show(transaction);
			transaction.setTransition(FragmentTransaction.TRANSIT_UNSET);
			transaction.commit();
			mFragmentManager.executePendingTransactions();
			mTabNow = tab;
		}
	}

	/**
	 * Every path that makes a fragment visible (a tab switch, a push or a back-pop) goes through
	 * here, so onReShow runs each time.
	 */
	private void beforeShowFragment(BaseFragment fragment) {
		fragment.onReShow(this);
	}

	public boolean goBack() {
		return mTabNow.goBack();
	}

	/**
	 * A fragment or tab that consumes back wins. Otherwise the first press shows the exit toast
	 * and returns true, and a second press with no touch in between reaches super for default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (goBack()) {
				return result;
			} else if (!mIsExit) {
				ToastManager.getInstance(this).makeToast(getResources().getString(R.string.exit), false, false);
				mIsExit = true;
				return result;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch re-arms the guard, so exiting needs two back presses again.
		mIsExit = false;
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One bottom tab: its button and a stack of fragments, with the root fragment from init at the
	 * bottom and the shown fragment on top.
	 */
	private class Tab {
		private int id;
		private String tag;
		private View view;
		private Stack<FragmentWrapper> fragments = new Stack<FragmentWrapper>();

		private Tab(int id, String tag, View view) {
			this.id = id;
			this.tag = tag;
			this.view = view;
			init();
		}

		private void init() {
			FragmentWrapper fragmentWrapper = new FragmentWrapper();
			fragmentWrapper.tag = tag;
			// The root fragment is created by reflection from the class matched to the tag; it is
			// not added to the fragment manager until the tab is first shown.
			fragmentWrapper.fragment = (BaseFragment) Fragment.instantiate(MainTabActivity.this, getFragmentClass(tag)
					.getName());
			fragments.push(fragmentWrapper);
		}

		private void show(FragmentTransaction transaction) {
			view.setSelected(true);
			FragmentWrapper fragmentWrapper = fragments.peek();
			BaseFragment showFragment = fragmentWrapper.fragment;
			beforeShowFragment(showFragment);
			// A fragment that is already added only needs showing, with onResume called by hand
			// because hide and show do not run the lifecycle. A fragment not yet added is added
			// under the tab's tag.
			if (showFragment.isAdded()) {
				showFragment.onResume();
				transaction.show(showFragment);
			} else if (!showFragment.isAdded()) {
				transaction.add(R.id.fragment_layout, showFragment, tag);
			}
		}

		/**
		 * Only ever called on mTabNow, so mTabNow.getFragment() is this tab's own top fragment;
		 * the onPause call mirrors the manual onResume in show.
		 */
		private void hide(FragmentTransaction transaction) {
			view.setSelected(false);
			transaction.hide(mTabNow.getFragment());
			mTabNow.getFragment().onPause();
		}

		private BaseFragment getFragment() {
			return fragments.peek().fragment;
		}

		/**
		 * Pushes a new fragment, built with args from the class matched to tag, onto this tab's
		 * stack.
		 */
		private void addFragment(String tag, Bundle args) {
			FragmentWrapper fragmentWrapper = new FragmentWrapper();
			fragmentWrapper.tag = tag;
			fragmentWrapper.fragment = (BaseFragment) Fragment.instantiate(MainTabActivity.this,
					getFragmentClass(tag).getName(), args);

			// 删除之前的相同节点
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			while (fragments.search(fragmentWrapper.fragment) != -1) {
				ft.remove(fragments.pop().fragment);
			}

			// 隐藏当前fragment, 添加新的fragment
			ft.hide(fragments.peek().fragment);
			ft.add(R.id.fragment_layout, fragmentWrapper.fragment);
			beforeShowFragment(fragmentWrapper.fragment);

			ft.commit();
			mFragmentManager.executePendingTransactions();
			// The wrapper is pushed only after the transaction has run, so getFragment returns the
			// old top until the new fragment is attached.
			fragments.push(fragmentWrapper);
		}

		/**
		 * The top fragment first gets a chance to handle back through its own goBack. Otherwise a
		 * stack with two or more entries pops and removes the top and shows the one below. A
		 * single root entry is kept, and false lets the activity handle back. Example: [Home, X]
		 * pops X and shows Home, while [Home] returns false.
		 */
		private boolean goBack() {
			if (fragments.peek().fragment.goBack()) {
				return true;
			} else if (fragments.size() > 1) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();

				FragmentWrapper fragmentWrapper = fragments.pop();

				BaseFragment removeFragment = fragmentWrapper.fragment;
				String s = fragmentWrapper.tag;

				ft.remove(removeFragment);

				fragmentWrapper = fragments.peek();

				BaseFragment showFragment = fragmentWrapper.fragment;
				beforeShowFragment(showFragment);

				ft.show(showFragment);
				ft.commit();
				mFragmentManager.executePendingTransactions();

				return true;
			}
			return false;
		}

		/**
		 * Returns null for any tag other than the five F_ constants, so callers must pass one of
		 * those.
		 */
		private Class<? extends Fragment> getFragmentClass(String tag) {
			Class<? extends Fragment> fragmentClass = null;
			if (tag.equals(F_HOME)) {
				fragmentClass = HomeFragment.class;
			} else if (tag.equals(F_ARTICLE)) {
				fragmentClass = ArticleFragment.class;
			} else if (tag.equals(F_FORUM)) {
				fragmentClass = ForumFragment.class;
			} else if (tag.equals(F_WELFARE)) {
				fragmentClass = WelfareFragment.class;
			} else if (tag.equals(F_MORE)) {
				fragmentClass = MoreFragment.class;
			}
			return fragmentClass;
		}

		private class FragmentWrapper {
			private BaseFragment fragment;
			private String tag;

			/**
			 * Two wrappers are equal when their tags match, whatever fragment instances they hold.
			 */
			@Override
			public boolean equals(Object o) {
				return tag.equals(((FragmentWrapper) o).tag);
			}
		}
	}

    /**
     * Passed to the silent auto-login in onCreate; none of its callbacks act on the result.
     */
    class OnLoginResultListenerNoDialog implements AccountManager.OnLoginResultListener {

        @Override
        public void onLogout() {

        }

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onLoginFailed() {

        }
    }

	public static Intent getStartIntent(Context context) {
		Intent startIntent = new Intent(context, MainTabActivity.class);
		return startIntent;
	}

	/**
	 * The extra arguments reach HomeFragment through static setters before the intent is started,
	 * not as intent extras.
	 */
	public static Intent getStartIntent(Context context, String heroIds, String[] params, String flag) {
		Intent startIntent = new Intent(context, MainTabActivity.class);
		HomeFragment.setHeroIds(heroIds);
		HomeFragment.setFlag(flag);
		HomeFragment.setParams(params);
		return startIntent;
	}

}
