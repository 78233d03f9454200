/*
 * Shows the user's conversation list: system, chat and pinned sessions merged from the local chat
 * store, plus a header that counts pending requests. reloadSessions rebuilds the list from local
 * storage and pushes it into the adapter. SessionsTask fetches sessions from the server, writes
 * them into the store and then calls reloadSessions, while PendingRequestsTask fetches the count
 * shown in the header. onResume and pull-to-refresh start these tasks, and the scroll listener
 * pauses avatar loading while the list moves. Tapping a row opens the system message screen or the
 * chat screen, with the session passed as a parcelable argument.
 */
package com.evdavan.sdk.ui.message;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.IMessage;
import com.evdavan.sdk.bean.ISession;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.db.ChatDataManager;
import com.evdavan.sdk.login.PreferenceStore;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.ui.friend.ActivityFriend;
import com.evdavan.sdk.ui.friend.GameInviteListFragment;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Session list fragment
 */
public class SessionListFragment extends BaseFragment2 implements AbsListView.OnScrollListener {

    @Binding(name = "lib_session_listview", description = "id")
    private RefreshListView listView;
	private SessionListAdapter adapter;
    /**
     * This working list is rebuilt by reloadSessions. The adapter keeps its own copy, so changes
     * here show only after updateSessions.
     */
    private List<ISession> sessions = new ArrayList<ISession>();
    /**
     * Set after the first server fetch. Later resumes fetch again only when SdkCore.hasLocalLogin
     * is true.
     */
    private boolean hasLoaded;
    private List<SystemSession> systemSessions;
    private List<Session> normalSessions = new ArrayList<Session>();
    private View headerView;
    @Binding(name = "lib_theme_title", description = "id")
    private TextView pendingText;
    private int pendingCount;
    
    /**
     * Uses adapter and the injected views, so it can only run after onInitData and view injection
     * have happened.
     */
    final void reloadSessions() {
        sessions.clear();
        
        systemSessions = ChatDataManager.getInstance(mContext).getSystemSessions(mCorePlatform.getAccount(mContext));
        sessions.addAll(systemSessions);
        
        normalSessions = ChatDataManager.getInstance(mContext).getSessions(mCorePlatform.getAccount(mContext));
        if (null != normalSessions && !normalSessions.isEmpty()) {
            sessions.addAll(normalSessions);
            
            // The sort covers system and chat sessions together, newest last message first, with
            // sessions lacking a last message at the end. When there are no chat sessions no sort
            // runs, and system sessions keep the store's order.
            if (sessions.size() > 1) { // newest last message first
                Collections.sort(sessions, new Comparator<ISession>() {
                    @Override
                    public int compare(ISession lhs, ISession rhs) {
                        IMessage lastMessageOfLhs = lhs.getLastMessage();
                        IMessage lastMessageOfRhs = rhs.getLastMessage();
                        if ((null == lastMessageOfLhs) && (null == lastMessageOfRhs)) {
                            return 0;
                        } else if (null == lastMessageOfLhs) {
                            return 1;
                        } else if (null == lastMessageOfRhs) {
                            return -1;
                        } else if (lastMessageOfLhs.getCreateTime() < lastMessageOfRhs.getCreateTime()) {
                            return 1;
                        } else if (lastMessageOfLhs.getCreateTime() > lastMessageOfRhs.getCreateTime()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
        
        List<Session> topSessions = ChatDataManager.getInstance(mContext).getTopSessions(mCorePlatform.getAccount(mContext));
        if (null != topSessions) {
            // Pinned sessions go in front of the sorted list, in the order the store returns them.
            sessions.addAll(0, topSessions);
        }
        adapter.updateSessions(sessions);
        // The list never asks for more, which matches the empty more() callback below.
        listView.setHasMore(false);
        refreshViews();
    }
    
    private void refreshViews() {
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
        mTitleLayout.hiddenMiddleProgressView();
        updatePendingText();
    }
    
    private void updatePendingText() {
        // A count of 0 hides the line entirely.
        if (pendingCount == 0) {
            pendingText.setVisibility(View.GONE);
        } else {
            pendingText.setVisibility(View.VISIBLE);
            pendingText.setText("有 " + pendingCount + " 条请求未处理");
            // The count starts at offset 2, after the leading character and a space, and offsets 2
            // to 4 are colored red. A count of 12 colors "12", a count of 5 colors "5" and the
            // space after it, and a count of 123 colors only "12".
            SpannableStringBuilder style = new SpannableStringBuilder(pendingText.getText().toString()); 
            style.setSpan(new ForegroundColorSpan(Color.RED), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            pendingText.setText(style); 
        }
    }
    
    final class PendingRequestsTask extends StandardResultTask {
        
        public PendingRequestsTask() {
            super(mContext, "", false);
        }

        @Override
        protected final Object doInBackground(Object... args) {
            ApiClient apiClient = new ApiClient(mContext);
            return apiClient.getUnreadCount(mCorePlatform.getAccount(mContext));
        }

        @Override
        protected final void onSuccess(StandardBaseResult result) {
            // The unboxing needs the result to be a non-null Integer, or it throws here.
            pendingCount = (Integer) result.getResult();
            updatePendingText();
        }
    }
    
    final class SessionsTask extends StandardResultTask {
        
        public SessionsTask() {
            super(mContext, "", false);
            // The progress text shown here is hidden again by refreshViews, which runs on success
            // through reloadSessions, on failure, and when there is no network.
            mTitleLayout.showMiddleProgressView(getResString("SessionListFragment_middle_progress_str"));
        }

        @Override
        protected final Object doInBackground(Object... args) {
            ApiClient apiClient = new ApiClient(mContext);
            return apiClient.getSessions(mCorePlatform.getAccount(mContext));
        }

        @Override
        protected final void onFailure(StandardBaseResult result) {
            refreshViews();
        }

        @Override
        protected final boolean checkNetwork() {
            // Without a network the task cancels itself and calls refreshViews, so neither the
            // pull-to-refresh state nor the title progress keeps showing. The true result is then
            // handled by StandardResultTask.
            if (!NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                cancel(true);
                refreshViews();
                return true;
            }
            return false;
        }

        @Override
        protected final void onSuccess(StandardBaseResult result) {
            normalSessions.clear();
            List list = (List) result.getResult();
            // A null or empty server list leaves the stored sessions untouched, so the screen
            // keeps showing local data.
            if (null != list && !list.isEmpty()) {
                ChatDataManager.getInstance(mContext).replaceSessions(mCorePlatform.getAccount(mContext), list);
            }
            reloadSessions();
            SdkCore.applyEnvironment(mContext, false);
        }
    }

    @Override
    protected View onInitView(View contentView) {
        View mView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_session_list"), null);
        ViewInjector.injectViews(this, mView);
        // The header is a separate view tree, so injection runs on it as well. It is added as a
        // selectable header with its own click listener that opens the invite list.
        headerView = LayoutInflater.from(mContext).inflate(getResId("lib_list_message_header", "layout"), null);
        listView.addHeaderView(headerView, null, true);
        ViewInjector.injectViews(this, headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(ActivityFriend.newIntent(mContext, GameInviteListFragment.class));
            }
        });
        
        listView.setAdapter(adapter);
        listView.setTipsText(getResString("lib_evdavan_refresh_tips"));
        // This first fill comes from the store, before any server fetch.
        reloadSessions();
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            
            @Override
            public void onRefresh() {
                // A refresh starts three things at once: the session fetch, the pending count
                // fetch and an account sync whose callback reloads from the store again.
                new SessionsTask().start();
                new PendingRequestsTask().start();
                mCorePlatform.syncAccountRecords(mContext, new SdkCore.SyncCallback() {
                    
                    @Override
                    public void onSyncFinished() {
                        reloadSessions();
                    }
                });
            }
            
            @Override
            public void more() {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView, which accounts for the header row
                // before returning the session.
                ISession session = (ISession) parent.getItemAtPosition(position);
                if (session.isSystemSession()) {
                    Bundle args = new Bundle();
                    SystemSession systemSession = (SystemSession) session;
                    args.putParcelable("session", systemSession);
                    switchFragment(SystemMessageFragment.class, args);
                    // The new-message flag is cleared only for system sessions, after the screen
                    // switch has been requested.
                    if (systemSession.isHasNewMessage()) {
                        ChatDataManager.getInstance(mContext).clearSystemSessionNewMessage(mCorePlatform.getAccount(mContext), systemSession);
                    }
                } else {
                    Session normal = (Session) session;
                    Bundle args = new Bundle();
                    args.putParcelable("session", normal);
                    switchFragment(MessageFragment.class, args);
                }
            }
        });
        listView.setOnScrollListener(this);
        return mView;
    }

    @Override
    protected void onInitTitle(boolean isDestroy) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SessionListFragment_1"));
        mTitleLayout.setReturnListener(null);
        mTitleLayout.setRightTextViewDrawable(getResDrawableId("lib_button_close_selector"));
        mTitleLayout.setRightListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    
    
        TitleLayout.Menu menu3 = new TitleLayout.Menu();
        menu3.setDrawableId(getResDrawableId("lib_button_sendmessage_selector"));
        menu3.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                switchFragment(InviteMemberFragment.class, null);
            }
        });
        mTitleLayout.addMenu(menu3);
    }

    @Override
    protected void onInitData() {
        // Created here with the still empty sessions list. onInitView and reloadSessions both
        // depend on it existing.
        adapter = new SessionListAdapter(mContext, sessions);
        // Opening the list resets the stored new-message flag to false.
        PreferenceStore.getInstance().getMessageStore().setHasNewMessage(mContext, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the pending count and reloads from the store. The first resume
        // always fetches from the server, and later ones only when SdkCore.hasLocalLogin returns
        // true.
        new PendingRequestsTask().start();
        reloadSessions();
        if (hasLoaded && !SdkCore.hasLocalLogin(mContext)) {
            return;
        }
        hasLoaded = true;
        new SessionsTask().start();
    }
    
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // Idle allows loading and redraws the visible rows. Touch scroll and fling turn
            // loading off without a redraw, then fall through to the empty default.
            adapter.setLoadImages(true);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            adapter.setLoadImages(false);
        default:
            break;
        }        
    }
}
