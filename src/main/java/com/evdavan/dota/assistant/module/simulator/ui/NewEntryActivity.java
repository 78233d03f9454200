/*
 * Shows a grid of beginner entries loaded once in the background by SimulatorDownloader. While
 * loading, a LoadingHelper placed in the grid's parent shows progress and, on failure, a retry
 * view that runs the load again. Tapping an entry opens ArticleListActivity for a category named
 * after the entry's intro tag, and the top return button closes the screen.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.article.bean.ActicleCategoryModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleListActivity;
import com.evdavan.dota.assistant.module.simulator.bean.NewEntryBean;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.ViewMappingUtil;

import java.util.ArrayList;

@ViewMapping(id = R.layout.activity_new_entry)
public class NewEntryActivity extends Activity implements View.OnClickListener {

	@ViewMapping(id = R.id.top_return)
	private TextView top_return;
	@ViewMapping(id = R.id.top_title)
	private TextView top_title;
	@ViewMapping(id = R.id.top_rightBtn)
	private ImageView top_rightBtn;

	private String TAG = "NewEntryActivity";
	@ViewMapping(id = R.id.gridview_new_entry)
	private GridView gridview_new_entry;
	private NewEntryAdapter mAdapter;

	private LoadingHelper loadingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields must be mapped before initviews uses them.
		ViewMappingUtil.mapView(this, this);
		initviews();

		// The 0 argument is ignored, since doInBackground does not read its parameters.
		new GetDataTask().execute(0);

	}

	private void initviews() {
		top_title.setText("新手入门");
		top_title.setVisibility(View.VISIBLE);
		top_rightBtn.setVisibility(View.GONE);
		// The loading helper is created before the first task runs, because onPreExecute calls it.
		setLoading();
		mAdapter = new NewEntryAdapter(this);
		gridview_new_entry.setAdapter(mAdapter);
		top_return.setOnClickListener(this);
		gridview_new_entry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e(TAG, "onItemClick");
				// The item comes from the adapter, so the position matches the grid cell that was
				// tapped.
				NewEntryBean bean = (NewEntryBean) parent.getAdapter().getItem(position);
				ActicleCategoryModel acticleCategoryModel = new ActicleCategoryModel();
				// Only the name of the category model is set, taken from the entry's intro tag.
				acticleCategoryModel.setName(bean.getIntro_tag());
				startActivity(ArticleListActivity.getLauchIntent(NewEntryActivity.this, acticleCategoryModel));
			}
		});

	}

	private void setLoading() {
		loadingHelper = new LoadingHelper(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry starts a new task, which shows the loading view again.
				new GetDataTask().execute();
			}
		});
		// The helper works in the grid's parent, so its views are shown in the same container as
		// the grid.
		loadingHelper.onCreateView(LayoutInflater.from(this), (ViewGroup) gridview_new_entry.getParent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_return:
			finish();
			break;

		default:
			break;
		}
	}

	private class GetDataTask extends PriorityAsyncTask<Integer, Void, Result<ArrayList<NewEntryBean>>> {

		@Override
		protected void onPreExecute(Integer... params) {
			loadingHelper.showLoadingView(false);
			super.onPreExecute(params);
		}

		@Override
		protected Result<ArrayList<NewEntryBean>> doInBackground(Integer... params) {
			SimulatorDownloader downloader = new SimulatorDownloader(NewEntryActivity.this);
			Result<ArrayList<NewEntryBean>> apiResult = downloader.getNewEntryList();
			return apiResult;
		}

		@Override
		protected void onPostExecute(Result<ArrayList<NewEntryBean>> apiResult) {
			super.onPostExecute(apiResult);
			// The content view is shown first and is then covered by the retry view if the
			// response is invalid.
			loadingHelper.showContentView();
			if (apiResult.isHasReturnValidCode() && apiResult.getResult() != null) {
				// addList appends to whatever the adapter already holds.
				mAdapter.addList(apiResult.getResult());
			} else {
				loadingHelper.showRetryView(getApplicationContext(), apiResult.getErrorCode());
			}
		}
	}
}
