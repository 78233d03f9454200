/*
 * Shows the forum themes of one section of the user's forum account, with a dropdown to switch
 * sections, a header row for pinned themes, pull-to-refresh and load-more paging. On the first
 * resume there is no section yet, so loadSection(null) uses the cached ForumAccount, or runs
 * AccountLoadTask to fetch one. applyAccount then picks currentSection, and loadThemes starts a
 * first-page ThemeListTask. ThemeListTask.onSuccess writes the shared fields themes, stickCount,
 * hasMore and lastReplyTime. Its handleResult, onDialogCancel and checkNetwork paths then rebind
 * the adapter, close the refresh or more indicator and decide whether the empty layout shows.
 * Those fields outlive view recreation, so onInitView and onResume rebuild the screen from them,
 * and the scroll position is carried across configuration changes.
 */
package com.evdavan.sdk.ui.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.Section;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.bean.ThemeList;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.login.ForumManager;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.community.CommunityActivity;
import com.evdavan.sdk.ui.community.SearchThemeFragment;
import com.evdavan.sdk.ui.community.PublishNewThemeFragment;
import com.evdavan.sdk.ui.community.ThemeListAdapter;
import com.evdavan.sdk.ui.community.TopThemeListFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThemeListFragment
  extends BaseFragment2
  implements View.OnClickListener
{
  @Binding(name="lib_post_theme_ibtn", description="id")
  private ImageButton postButton;
  @Binding(name="lib_refresh_theme_ibtn", description="id")
  private ImageButton refreshButton;
  @Binding(name="lib_delete_main_layout", description="id")
  private View backLayout;
  @Binding(name="lib_search_button", description="id")
  private ImageButton searchButton;
  @Binding(name="lib_no_content_layout", description="id")
  private View emptyLayout;
  @Binding(name="lib_theme_name", description="id")
  private TextView forumNameView;
  @Binding(name="lib_theme_type_listview", description="id")
  private ListView sectionListView;
  @Binding(name="lib_theme_type_framelayout", description="id")
  FrameLayout typeFrame;
  @Binding(name="lib_theme_type_relativelayout", description="id")
  private RelativeLayout sectionPanel;
  /**
   * Decides how applyAccount picks the starting section: "forum_show_normal" takes the first
   * section, and "forum_show_customer" takes the section whose forum id matches the account's
   * customer forum id. onInitData replaces it from the "forum_show_type" argument.
   */
  private String showType = "forum_show_normal";
  @Binding(name="lib_theme_listview", description="id")
  RefreshListView themeListView;
  private View headerView;
  /**
   * Pinned-theme count from the latest successful load. A nonzero value shows the header row and
   * also keeps the empty layout hidden even when themes is empty.
   */
  private int stickCount;
  /**
   * Backing list for themeAdapter. A refresh load clears it and a load-more appends to it, and it
   * survives view recreation so onResume can rebind it without a request.
   */
  ArrayList<Theme> themes = new ArrayList();
  List<Section> sectionList;
  /**
   * Dropdown position last tapped, used to scroll the section list back to it when the dropdown
   * reopens.
   */
  int selectedSectionIndex;
  Section currentSection;
  private ThemeListAdapter themeAdapter;
  /**
   * Paging cursor sent with load-more requests: the last loaded theme's last reply time divided by
   * 1000. It is reset to 0 for a first-page load.
   */
  long lastReplyTime = 0L;
  private int savedScrollPosition;
  /**
   * True while the server's total count exceeds the number of themes loaded so far; it drives the
   * list's load-more footer.
   */
  private boolean hasMore;

  private void refreshTitle()
  {
    if (this.currentSection != null)
    {
      ViewGroup.LayoutParams params = this.forumNameView.getLayoutParams();

      // Orientation 1 is portrait. There the title is capped at 160dp; in other orientations it
      // wraps its text.
      if (mContext.getResources().getConfiguration().orientation == 1) {
          params.width = DensityUtil.dp2px(mContext, 160);
          this.forumNameView.setLayoutParams(params);
      } else {
          params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
          this.forumNameView.setLayoutParams(params);
      }

      this.forumNameView.setText(this.currentSection.getForumName());
    }
  }

  private void showStickHeader(int stickNum)
  {
	// The row lives in the list header inflated in onInitView, so this needs headerView to exist.
	// With stickNum 3, the count is formatted into the string resource and the row shows; with 0
	// the row is set to GONE.
	View header_layout =
	  headerView.findViewById(getResId("header_layout", "id"));
	if(stickNum>0){
		header_layout.setVisibility(View.VISIBLE);
		TextView header_totalTxt = (TextView)headerView.findViewById(getResId("lib_theme_title", "id"));
		header_totalTxt.setText(String.format(getResString("listisTop_num_info"), stickNum));
	}
	else{
		header_layout.setVisibility(View.GONE);
	}
  }

  private void applyAccount(ForumAccount account)
  {
    // Stores the account's sections and picks currentSection by showType. A null or empty list
    // leaves currentSection null, and so does a showType that matches neither mode.
    List<Section> sectionList = account.getSectionList();
    this.sectionList = sectionList;
    Section section = null;
    if ((sectionList != null) && (!sectionList.isEmpty())) {
      if ("forum_show_normal".equals(this.showType)) {
          section = sectionList.get(0);
      } else if ("forum_show_customer".equals(this.showType)) {
        // pick the customer forum section, falling back to the first one
        Iterator<Section> localIterator = this.sectionList.iterator();
        // Walks the sections until one's forum id equals the account's customer forum id, falling
        // back to the first section when the iterator runs out. Example: with ids 10, 20 and 30
        // and customer id 20 it stops on 20; with customer id 40 it ends on 10.
        do {
          if (!localIterator.hasNext()) {
            section = sectionList.get(0);
            break;
          }
          section = localIterator.next();
        } while (section.getForumId() != ForumManager.getInstance().getForumAccount(this.mContext).getCustomerForumId());
      }
    } else {
        section = null;
    }

    this.currentSection = section;
  }

  private void loadSection(Section section)
  {
    // A known section reloads its first page directly. Otherwise the cached account is used, and
    // only a missing account starts AccountLoadTask, whose onSuccess repeats the apply, title and
    // load steps.
    if (section != null)
      loadThemes(section);
    else {
      ForumAccount account = ForumManager.getInstance().getForumAccount(this.mContext);
      if (account == null)
        new AccountLoadTask().execute(new Void[0]);
      else {
        applyAccount(account);
        loadThemes(currentSection);
        refreshTitle();
      }
    }
  }

  private void loadThemes(Section section) {
    // A null section does nothing. Resetting lastReplyTime to 0 and passing refresh true requests
    // the first page, so onSuccess clears themes before adding.
    if (section != null) {
      this.lastReplyTime = 0L;
      new ThemeListTask(section, this.lastReplyTime, true).execute(new Void[0]);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.log("ThemeListFragment", "selectImage");
    // Reloads only for request code 7 (a theme opened from the list) or 6 (the publish screen
    // started by the post button), and only when the result code is 3 or 4.
    if (((7 == requestCode) || (6 == requestCode)) && ((4 == resultCode) || (3 == resultCode)) && (this.currentSection != null)) {
      loadSection(this.currentSection);// refresh after returning from posting or opening a thread
    }
  }

  @Override
  public void onClick(View view) {
    // Posting needs a section for its fid extra; without one the tap only runs the network check.
    // The publish screen is started with request code 6, which onActivityResult handles.
    if (view.getId() == getResId("lib_post_theme_ibtn", "id")) {
      if (this.currentSection != null) {
        Intent intent = CommunityActivity.createFragmentIntent(this.mContext, PublishNewThemeFragment.class);
        intent.putExtra("fid", this.currentSection.getForumId());
        this.mActivity.startActivityForResult(intent, 6);
      } else {
        NetworkUtil2.getInstance(this.mContext).checkNetwork();
      }
    } else if (view.getId() == getResId("lib_theme_name", "id")) {
      // Both animations use type 1 (relative to self). animationIn slides the section panel down
      // from one panel height above, and animationOut slides it up by one height.
      TranslateAnimation animationIn = new TranslateAnimation(1, 0.0F, 
    		  1, 0.0F, 1, -1.0F, 1, 0.0F);
      animationIn.setDuration(300L);
      TranslateAnimation animationOut = new TranslateAnimation(1, 0.0F, 
    		  1, 0.0F, 1, 0.0F, 1, -1.0F);
      animationOut.setDuration(300L);
      // Visibility 8 is GONE and 0 is VISIBLE, so each tap on the title toggles the dropdown
      // frame.
      if (this.typeFrame.getVisibility() == 8) {
        this.typeFrame.setVisibility(0);
        this.sectionPanel.startAnimation(animationIn);
      } else {
        this.typeFrame.setVisibility(8);
        this.sectionPanel.startAnimation(animationOut);
      }
      // A new adapter and click listener are installed on every tap, so the dropdown always reads
      // the current sectionList and currentSection.
      SectionAdapter adapter = new SectionAdapter();
      this.sectionListView.setAdapter(adapter);
      this.sectionListView.setSelection(this.selectedSectionIndex);
      this.sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view1, int position, long id)
        {
          // The section switches only when the network check passes and the tapped name differs
          // from the current section's name. selectedSectionIndex is updated even when the names
          // match, and the dropdown closes in every case.
          if (NetworkUtil2.getInstance(ThemeListFragment.this.mContext).checkNetwork())
          {
            String typeName = ThemeListFragment.this.sectionList.get(position).getForumName();
            ThemeListFragment.this.selectedSectionIndex = position;
            if ((typeName != null) && (!typeName.equals(ThemeListFragment.this.currentSection.getForumName())))
            {
              ThemeListFragment.this.loadSection(ThemeListFragment.this.sectionList.get(position));
            }
          }
          ThemeListFragment.this.typeFrame.setVisibility(8);
        }
      });
    } else if (view.getId() == getResId("lib_refresh_theme_ibtn", "id")) {
      loadSection(this.currentSection);
    } else if (view.getId() == getResViewId("lib_delete_main_layout")) {
      goBack();
    } else if (view.getId() == getResId("lib_search_button", "id")) {
      Intent intent = CommunityActivity.createFragmentIntent(this.mContext, SearchThemeFragment.class);
      startActivity(intent);
    } else if (view.getId() == getResId("lib_theme_type_framelayout", "id")) {
      this.typeFrame.setVisibility(8);
    }
  }

  @Override
  protected void onInitData()
  {
    // A missing or empty forum_show_type argument falls back to the normal mode. With no arguments
    // at all, the field keeps its default.
    if (getArguments() != null) {
      this.showType = getArguments().getString("forum_show_type");
      if (TextUtils.isEmpty(this.showType)) {
          this.showType = "forum_show_normal";
      }
    }

    // The adapter is created once here over the shared themes list, and each view rebuilt later
    // reuses it.
    this.themeAdapter = new ThemeListAdapter(this.mContext, this.themes, (byte) 0);
  }

  @Override
  protected View onInitView(View view)
  {
    Logger.log("ThemeListFragment", "onInitView");
    // ViewInjector fills the @Binding fields from their resource id names, and every field use
    // below depends on that injection.
    View v = this.mActivity.getLayoutInflater().inflate(ResourceUtils.getResourceId(this.mContext, "lib_fragment_theme_list", "layout"),
      null);
    ViewInjector.inject(this, v);
    this.typeFrame.setVisibility(8);
    refreshTitle();
    this.forumNameView.setOnClickListener(this);
    this.postButton.setOnClickListener(this);
    if (this.refreshButton!= null) 
    	this.refreshButton.setOnClickListener(this);
	this.backLayout.setOnClickListener(this);
    this.searchButton.setOnClickListener(this);
    this.typeFrame.setOnClickListener(this);
    // A fresh header is inflated each time the view is built, because
    // saveDataBeforeConfigurationChanged drops the old one.
    this.headerView = LayoutInflater.from(this.mContext).inflate(this.getResId("lib_list_header", "layout"), null);
    this.themeListView.addHeaderView(this.headerView, null, true);
    this.headerView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    // The pinned-theme list receives the whole current section as the "subject" extra;
		    // without a section the tap only runs the network check.
		    if (currentSection != null) {
				Intent topIntent = CommunityActivity.createFragmentIntent(mContext, TopThemeListFragment.class);
				topIntent.putExtra("subject", currentSection);
				startActivity(topIntent);
				getActivity().overridePendingTransition(getResAnimId("lib_activity_right_in"), getResAnimId("lib_activity_left_out"));
			} else {
				NetworkUtil2.getInstance(mContext).checkNetwork();
			}
		}
	});
    this.themeListView.setAdapter(this.themeAdapter);
    // Restores the paging state from the field, so a rebuilt view keeps its load-more footer.
    this.themeListView.setHasMore(this.hasMore);
    this.themeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count the header views: with one header, tapping position 3 opens
            // themes.get(2). The thread screen uses request code 7.
            int themeIndex = position - ThemeListFragment.this.themeListView.getHeaderViewsCount();
            Intent intent = CommunityActivity.createIntent(ThemeListFragment.this.mContext,
              ThemeListFragment.this.currentSection, ThemeListFragment.this.themes.get(themeIndex));
            ThemeListFragment.this.getActivity().startActivityForResult(intent, 7);
    	}
    });
	this.themeListView.setOnRefreshListener(new RefreshListView.RefreshListener()
	{
		@Override
		public final void onRefresh()
		{
			// Pull-to-refresh goes through loadSection, so it reloads the first page, or loads the
			// account first if there is no section.
			ThemeListFragment.this.loadSection(ThemeListFragment.this.currentSection);
		}
		@Override
		public final void more()
		{
			// Load-more keeps the current lastReplyTime cursor and passes refresh false, so
			// onSuccess appends rather than clears.
			new ThemeListFragment.ThemeListTask(ThemeListFragment.this.currentSection, ThemeListFragment.this.lastReplyTime, false).execute(new Void[0]);
		}
	});
	// Reapplies the pinned header from the stored stickCount, for a view rebuilt after data was
	// already loaded.
	this.showStickHeader(this.stickCount);
	return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.log("ThemeListFragment", "onResume");
    // A first resume with no section starts the account and section load. Later resumes only
    // rebind the retained themes and hasMore, without a network call.
    if (this.currentSection == null) {
      loadSection(null);
    } else {
      refreshTitle();
      this.themeAdapter.setThemes(this.themes);
      this.themeListView.setHasMore(this.hasMore);
    }
  }

  @Override
  protected void restoreDataFromLastConfiguration()
  {
    super.restoreDataFromLastConfiguration();
    this.themeListView.setSelection(this.savedScrollPosition);
  }

  @Override
  protected void saveDataBeforeConfigurationChanged()
  {
    super.saveDataBeforeConfigurationChanged();
    // The first visible position is saved for restoreDataFromLastConfiguration. The header view
    // belongs to the old view hierarchy, so it is dropped and rebuilt in onInitView.
    this.savedScrollPosition = this.themeListView.getFirstVisiblePosition();
    this.headerView = null;
  }

  /**
   * Loads one page of themes for a section. With refresh true it is the first page: themes are
   * replaced and the list scrolls to the top. With refresh false the results are appended and the
   * load-more footer is closed.
   */
  final class ThemeListTask extends ForumResultTask
  {
	private Section section;
    private long lastTime;
    private boolean refresh;

    public ThemeListTask(Section section, long lastTime, boolean refresh)
    {
      super(ThemeListFragment.this.mContext, ThemeListFragment.this.getResString("ThemeListFragment_6"));
      this.section = section;
      this.refresh = refresh;
      this.lastTime = lastTime;
      // Visibility 4 (INVISIBLE) hides the empty placeholder while loading; the completion paths
      // below decide whether it shows again.
      ThemeListFragment.this.emptyLayout.setVisibility(4);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      // Requests by the section's forum id, with the fixed argument 2 and the lastTime cursor,
      // which is 0 on a refresh.
      return new ApiClient(ThemeListFragment.this.mContext).getThemeList(this.section.getForumId(), 2, this.lastTime);
    }

    @Override
    protected final void onPostExecute(Object result) {
      handleResult((ForumBaseResult)result);
    }

    @Override
    protected final void onDialogCancel()
    {
      // Cancelling leaves themes unchanged but still closes the refresh or more indicator and
      // resets the empty layout, so the list is not left in a loading state.
      ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
      ThemeListFragment.this.themeListView.setHasMore(ThemeListFragment.this.hasMore);
      if (this.refresh) {
        ThemeListFragment.this.themeListView.onRefreshComplete();
        ThemeListFragment.this.themeListView.setSelection(0);
      } else {
        ThemeListFragment.this.themeListView.onGetMoreComplete();
      }
      // The empty layout shows when there is no section, or when there are neither pinned themes
      // nor loaded themes. For example, stickCount 2 with no themes keeps it hidden.
      if ((ThemeListFragment.this.currentSection != null) && ((ThemeListFragment.this.stickCount != 0) || (!ThemeListFragment.this.themes.isEmpty())))
        ThemeListFragment.this.emptyLayout.setVisibility(8);
      else
        ThemeListFragment.this.emptyLayout.setVisibility(0);
    }

    @Override
    protected final void handleResult(ForumBaseResult result)
    {
      // The rebind runs after super.handleResult, so the list shows the fields as they stand once
      // the base handling is done.
      super.handleResult(result);
      ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
      ThemeListFragment.this.themeListView.setHasMore(ThemeListFragment.this.hasMore);
      if (this.refresh) {
        ThemeListFragment.this.themeListView.onRefreshComplete();
        ThemeListFragment.this.themeListView.setSelection(0);
      } else {
        ThemeListFragment.this.themeListView.onGetMoreComplete();
      }
      if ((ThemeListFragment.this.currentSection != null) && ((ThemeListFragment.this.stickCount != 0) || (!ThemeListFragment.this.themes.isEmpty())))
        ThemeListFragment.this.emptyLayout.setVisibility(8);
      else
        ThemeListFragment.this.emptyLayout.setVisibility(0);
    }

    @Override
    protected final void onSuccess(ForumBaseResult result)
    {
      if (this.refresh) {
        // A refresh clears the list before anything is added, even when the result carries no
        // theme list.
        ThemeListFragment.this.themes.clear();
      }
      // Only a refresh adopts the task's section as current, so a load-more never switches
      // sections. The counts below are written onto whichever section is current.
      if ((this.refresh) && (ThemeListFragment.this.currentSection != this.section)) {
        ThemeListFragment.this.currentSection = this.section;
      }
      ThemeList themeList = (ThemeList)result.getContent();
      if (themeList != null) {
        ThemeListFragment.this.currentSection.setThreadCount(themeList.getThreadCount());
        ThemeListFragment.this.currentSection.setTotalPosts(themeList.getTotalPosts());
        ThemeListFragment.this.currentSection.setTodayPostsCount(themeList.getTodayPostsCount());
        ThemeListFragment.this.stickCount = themeList.getStickCount();
        List<Theme> themes = themeList.getThemeList();
        if ((themes != null) && (!themes.isEmpty())) {
          ThemeListFragment.this.themes.addAll(themes);
          // The cursor comes from the last theme of this page, divided by 1000: a last reply time
          // of 5000 becomes 5.
          ThemeListFragment.this.lastReplyTime = (themes.get(themes.size() - 1).getLastReplyTime() / 1000L);
        }
        // Compares the server total with the accumulated list: a total of 45 with 40 loaded gives
        // true, and 45 with 45 loaded gives false.
        ThemeListFragment.this.hasMore = (themeList.getTotalCount() > ThemeListFragment.this.themes.size());
      }
      // The title and header are refreshed here because the section and stickCount may have just
      // changed.
      ThemeListFragment.this.refreshTitle();
      showStickHeader(stickCount);
    }

    @Override
    protected final boolean checkNetwork() {
      // A null section counts as handled, just like a failed base check. In both cases the list is
      // settled the same way as on cancel.
      boolean handled = super.checkNetwork() || (this.section == null);
      if (handled) {
        ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
        ThemeListFragment.this.themeListView.setHasMore(ThemeListFragment.this.hasMore);
        if (this.refresh) {
          ThemeListFragment.this.themeListView.onRefreshComplete();
          ThemeListFragment.this.themeListView.setSelection(0);
        } else {
          ThemeListFragment.this.themeListView.onGetMoreComplete();
        }
        if ((ThemeListFragment.this.currentSection != null) && ((ThemeListFragment.this.stickCount != 0) || (!ThemeListFragment.this.themes.isEmpty())))
          ThemeListFragment.this.emptyLayout.setVisibility(8);
        else
          ThemeListFragment.this.emptyLayout.setVisibility(0);
      }
      return handled;
    }
  }

  /**
   * Fetches the forum account through ForumManager.updateForum when none is cached, then selects a
   * section and starts the theme load. Its completion paths close the pull-to-refresh indicator
   * and scroll to the top.
   */
  private final class AccountLoadTask extends ForumResultTask
  {
    private AccountLoadTask()
    {
      super(ThemeListFragment.this.mContext, ThemeListFragment.this.getResString("ThemeListFragment_6"));
    }

    @Override
    protected final Object doInBackground(Object[] params) {
      return ForumManager.getInstance().updateForum(ThemeListFragment.this.mContext);
    }

    @Override
    protected final void onPostExecute(Object result) {
      handleResult((ForumBaseResult)result);
    }

    @Override
    protected final void onDialogCancel()
    {
      ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
      ThemeListFragment.this.themeListView.setHasMore(ThemeListFragment.this.hasMore);
      ThemeListFragment.this.themeListView.onRefreshComplete();
      ThemeListFragment.this.themeListView.setSelection(0);
      if ((ThemeListFragment.this.currentSection != null) && ((ThemeListFragment.this.stickCount != 0) || (!ThemeListFragment.this.themes.isEmpty())))
        ThemeListFragment.this.emptyLayout.setVisibility(8);
      else
        ThemeListFragment.this.emptyLayout.setVisibility(0);
    }

    @Override
    protected final void handleResult(ForumBaseResult result)
    {
      super.handleResult(result);
      ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
      ThemeListFragment.this.themeListView.setHasMore(ThemeListFragment.this.hasMore);
      ThemeListFragment.this.themeListView.onRefreshComplete();
      ThemeListFragment.this.themeListView.setSelection(0);
      if ((ThemeListFragment.this.currentSection != null) && ((ThemeListFragment.this.stickCount != 0) || (!ThemeListFragment.this.themes.isEmpty())))
        ThemeListFragment.this.emptyLayout.setVisibility(8);
      else
        ThemeListFragment.this.emptyLayout.setVisibility(0);
    }

    @Override
    protected final void onSuccess(ForumBaseResult result)
    {
      // Order matters: applyAccount sets currentSection, which refreshTitle and loadThemes both
      // read, and a null section makes loadThemes do nothing.
      ThemeListFragment.this.applyAccount((ForumAccount)result.getContent());
      ThemeListFragment.this.refreshTitle();
      ThemeListFragment.this.loadThemes(ThemeListFragment.this.currentSection);
    }

    @Override
    protected final boolean checkNetwork() {
      boolean handled = false;
      // If the activity is gone or finishing, the task cancels itself and reports handled without
      // touching any view. Otherwise it defers to the base check and settles the list when that
      // check handles it.
      if ((ThemeListFragment.this.getActivity() != null) && (!ThemeListFragment.this.getActivity().isFinishing())) {
        handled = super.checkNetwork();
        if (handled) {
          ThemeListFragment.this.themeAdapter.setThemes(ThemeListFragment.this.themes);
          ThemeListFragment.this.themeListView.setHasMore(ThemeListFragment.this.hasMore);
          ThemeListFragment.this.themeListView.onRefreshComplete();
          ThemeListFragment.this.themeListView.setSelection(0);
          if ((ThemeListFragment.this.currentSection != null) && ((ThemeListFragment.this.stickCount != 0) || (!ThemeListFragment.this.themes.isEmpty())))
            ThemeListFragment.this.emptyLayout.setVisibility(8);
          else
            ThemeListFragment.this.emptyLayout.setVisibility(0);
        }
      }
      else {
        cancel(true);
        handled = true;
      }
      return handled;
    }
  }

  /**
   * Lists sectionList in the dropdown, reading the fragment's fields on every call, so changes to
   * sectionList or currentSection appear once the list redraws.
   */
  private final class SectionAdapter extends BaseAdapter
  {
    private SectionAdapter()
    {}

    @Override
    public final int getCount()
    {
      int count = 0;
      // A null or empty list gives zero rows.
      if ((ThemeListFragment.this.sectionList != null) && (ThemeListFragment.this.sectionList.size() != 0)) {
        count = ThemeListFragment.this.sectionList.size();
      }
      return count;
    }

    @Override
    public final Object getItem(int position) {
      return ThemeListFragment.this.sectionList.get(position);
    }

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	  // A recycled row keeps its name TextView in the tag, so only new rows are inflated and
	  // searched.
	  if (convertView == null) {
		convertView = ThemeListFragment.this.mActivity.getLayoutInflater().inflate(ThemeListFragment.this.getResLayoutId("lib_item_theme_type"), null);
        TextView name = (TextView)convertView.findViewById(ThemeListFragment.this.getResViewId("lib_category_name"));
        convertView.setTag(name);
      }
      TextView nameTextView = (TextView)convertView.getTag();
      String typeName = ThemeListFragment.this.sectionList.get(position).getForumName();
      nameTextView.setText(typeName);
      // Marks the row selected when its name equals the current section's name, so matching is by
      // name rather than by id or position.
      if ((ThemeListFragment.this.currentSection != null) && (ThemeListFragment.this.currentSection.getForumName().equals(typeName)))
        nameTextView.setSelected(true);
      else {
        nameTextView.setSelected(false);
      }
      return convertView;
    }
  }
}
