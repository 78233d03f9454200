/*
 * Lists the favourites returned by getMyFavorites in a pull-to-refresh list that pages by favId,
 * opens a tapped entry in ThemeDetailFragment, and removes an entry through unfavoriteThread after
 * a confirm dialog. The collections list is shared: the adapter renders it, CollectionLoadTask
 * fills or replaces it, and DeleteCollectionTask removes from it. CollectionLoadTask also writes
 * lastFavId and hasMore, which the list's more() callback reads to ask for the next page.
 * onInitData must run before onInitView so the adapter exists when the list is given it, and
 * onInitRequest starts the first load.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.PersonCollectionList;
import com.evdavan.sdk.bean.PersonalCollection;
import com.evdavan.sdk.bean.Theme;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.ui.ForumResultTask;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.RefreshListView;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonCollectionFragment extends BaseFragment2 {

    @Binding(name = "lib_person_theme_listview", description = "id")
    private RefreshListView listView;
    @Binding(name = "lib_no_content_layout", description = "id")
    private View emptyView;
    /**
     * Backing store held by reference in the adapter, so changes show on screen only after
     * notifyDataSetChanged.
     */
    ArrayList<PersonalCollection> collections = new ArrayList<PersonalCollection>();

    private CollectionAdapter adapter;

    @Override
    protected void onInitData() {
        // The adapter keeps this same list object, not a copy of it.
        adapter = new CollectionAdapter(mContext, collections);
    }

    @Override
    protected View onInitView(View view) {
        // listView and emptyView are null until ViewInjector.inject binds the @Binding fields from
        // this inflated layout, so nothing may touch them before this point.
        View extra = mActivity.getLayoutInflater().inflate(
                getResLayoutId("lib_fragment_person"), null);
        ViewInjector.inject(this, extra);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 列表首行是下拉刷新头，所以下标减一
                PersonalCollection theme = collections.get(position - 1);
                // Only id and title are copied into a fresh Theme, which the detail screen
                // receives under the "theme" key.
                Theme t = new Theme();
                t.setId(theme.getThemeId());
                t.setTitle(theme.getTitle());
                Bundle reticle = new Bundle();
                reticle.putParcelable("theme", t);
                switchFragment(ThemeDetailFragment.class, reticle);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
            	// The raw list position is passed on; the header row is subtracted only when the
            	// delete task is built.
            	showDeleteDialog(position);
                return true;
            }
        });
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh task leaves startFavId at 0 and clears the list when it succeeds.
                new CollectionLoadTask().execute();
            }

            @Override
            public void more() {
                // When hasMore is false no task starts for a load-more request.
                if (hasMore) {
                    new CollectionLoadTask(lastFavId).execute();
                }
            }
        });

        return extra;
    }

    /**
     * Stores the raw position so the dialog can be rebuilt after a configuration change, then
     * shows a confirm dialog whose positive button starts DeleteCollectionTask at position - 1;
     * long-pressing row 3, for example, deletes collections[2].
     */
    final void showDeleteDialog(final int position) {
        selectedPosition = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(getResString("PersonCollectionFragment_2"));
        builder.setNegativeButton(getResString("PersonCollectionFragment_3"), new View.OnClickListener() {

            // The cancel button adds no action of its own.
            @Override
            public void onClick(View v) {
            }
        });
        builder.setPositiveButton(getResString("PersonCollectionFragment_4"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the confirmation is dropped silently: no task runs and no
                // message is shown.
                if (NetworkUtil2.getInstance(mContext).isNetworkAvailable()) {
                    DeleteCollectionTask task = new DeleteCollectionTask(position - 1);
                    task.execute();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Last delete dialog built; onConfigurationChanged reads it to tell whether it is on screen.
     */
    AlertDialog dialog;
    /**
     * Raw list position of the pending delete, header row included.
     */
    private int selectedPosition = 0;
    
    /**
     * A showing delete dialog is dismissed and rebuilt for selectedPosition so it is laid out
     * under the new configuration; otherwise only the base handling runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// 删除对话框弹出时，按新配置重新显示
    	if(dialog != null && dialog.isShowing()) {
    		if (dialog != null && dialog.isShowing()) {
      		  dialog.dismiss();
      	  	}
    		showDeleteDialog(selectedPosition);
    	}
    	
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * favId of the last item in the latest non-empty page; the next more() call starts from it.
     */
    int lastFavId;
    /**
     * True while the server total exceeds the loaded count; set in onSuccess and pushed to the
     * list in handleResult.
     */
    boolean hasMore;

    /**
     * Loads one page of favourites off the UI thread: the no-arg form is a refresh that replaces
     * collections, the favId form appends the next page. Each exit path stops the matching refresh
     * or load-more indicator and shows emptyView only when collections is empty.
     */
    final class CollectionLoadTask extends ForumResultTask {

        /**
         * Chooses which indicator to stop and whether onSuccess clears the list first.
         */
        private boolean refresh = true;
        private int startFavId;

        public CollectionLoadTask() {
            super(PersonCollectionFragment.this.mContext, getResString("PersonCollectionFragment_5"));
            // The empty view is hidden while the load runs; each exit path decides again whether
            // to show it.
            emptyView.setVisibility(View.INVISIBLE);
        }

        public CollectionLoadTask(int favId) {
            super(PersonCollectionFragment.this.mContext, getResString("PersonCollectionFragment_5"));
            refresh = false;
            startFavId = favId;
            emptyView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            ApiClient service = new ApiClient(PersonCollectionFragment.this.mContext);
            // startFavId is 0 for a refresh, otherwise the favId of the last loaded item.
            return service.getMyFavorites(startFavId);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The raw result is cast to ForumBaseResult and routed through handleResult, so the
            // list and empty view are updated there.
            handleResult((ForumBaseResult) result);
        }

        @Override
        protected void onDialogCancel() {
            // Cancelling the progress dialog ends the indicator and settles the empty view as if
            // the load had finished with no new data.
            if (refresh) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
            if (!collections.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected boolean checkNetwork() {
            // When the base check returns true, the indicator is stopped and the empty view
            // settled before true is passed on.
            if (super.checkNetwork()) {
                if (refresh) {
                    listView.onRefreshComplete();
                } else {
                    listView.onGetMoreComplete();
                }
                if (!collections.isEmpty()) {
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            return false;
        }

        @Override
        protected void handleResult(ForumBaseResult result) {
            // After the base handling, the adapter is notified and the list's paging flag is set
            // from hasMore.
            super.handleResult(result);
            adapter.notifyDataSetChanged();
            listView.setHasMore(hasMore);
            if (refresh) {
                listView.onRefreshComplete();
            } else {
                listView.onGetMoreComplete();
            }
            if (!collections.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            if (refresh) {
                // A refresh drops the old entries before adding the new page; paging keeps them
                // and appends.
                collections.clear();
            }
            PersonCollectionList data = (PersonCollectionList) result.getContent();
            if (data != null) {
                List<PersonalCollection> list = data.getPersonCollectionList();
                if (list != null && !list.isEmpty()) {
                    collections.addAll(list);
                    // An empty or missing page leaves lastFavId unchanged.
                    lastFavId = list.get(list.size() - 1).getFavId();
                }
                // Example: a total of 25 with 20 loaded gives true; after 5 more, 25 > 25 is false
                // and paging stops. If the content is null, hasMore keeps its previous value.
                hasMore = data.getTotalCount() > collections.size();
            }
        }
    }

    /**
     * Removes one favourite by its theme id; position is an index into collections that has
     * already been adjusted for the header row.
     */
    private final class DeleteCollectionTask extends ForumResultTask {

        private int position;

        private DeleteCollectionTask(int position) {
            super(PersonCollectionFragment.this.mContext, getResString("PersonCollectionFragment_8"));
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The entry is read by index when the task runs, so the index must still point at the
            // same item then.
            PersonalCollection info = collections.get(position);
            ApiClient service = new ApiClient(PersonCollectionFragment.this.mContext);
            return service.unfavoriteThread(info.getThemeId());
        }

        @Override
        protected void onSuccess(ForumBaseResult result) {
            ToastUtil.show(mContext, getResString("PersonCollectionFragment_9"));
            // The local entry is removed only after the server call succeeds, using the same
            // index.
            collections.remove(position);
            adapter.notifyDataSetChanged();
            listView.onGetMoreComplete();
            if (!collections.isEmpty()) {
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private final class CollectionAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PersonalCollection> items;

        public CollectionAdapter(Context mContext,
                ArrayList<PersonalCollection> info) {
            context = mContext;
            items = info;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they shift when an entry is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused only when it carries a ViewHolder tag; otherwise a new row
            // is inflated and its three text views are cached in the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(getResId("lib_item_person_collection_list", "layout"), null);
                holder = new ViewHolder();
                holder.timeView = (TextView) convertView.findViewById(getResId("lib_publish_time", "id"));
                holder.titleView = (TextView) convertView.findViewById(getResId("lib_theme_title", "id"));
                holder.authorView = (TextView) convertView.findViewById(getResId("lib_author_name", "id"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PersonalCollection item = items.get(position);
            // getTime() is treated as milliseconds, and the "yyyy-MM-dd HH:mm" text is inserted
            // into the PersonCollectionFragment_7 format string.
            Date date = new Date(item.getTime());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.timeView.setText(String.format(getResString("PersonCollectionFragment_7"), format.format(date)));
            holder.titleView.setText(item.getTitle());
            holder.authorView.setText(item.getAuthor());

            return convertView;
        }

        final class ViewHolder {

            private TextView timeView;
            private TextView titleView;
            private TextView authorView;
        }
    }

    @Override
    protected void onInitTitle(boolean z) {
        // The flag passed up is always true, whatever the caller gives.
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("PersonCollectionFragment_1"));
    }

    @Override
    protected void onInitRequest() {
        // The first load is a refresh starting from favId 0.
        new CollectionLoadTask().execute();
    }
}
