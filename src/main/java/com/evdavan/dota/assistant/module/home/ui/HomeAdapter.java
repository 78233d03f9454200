/*
 * Turns a list of HomeContentBean sections into rows of a home screen list: a picture carousel, a
 * grid of function shortcuts, and three article sections. Each section's type, 1 to 5, picks a
 * layout and a holder when a row is first built; setViewData then casts the bean to the matching
 * subclass and attaches a fresh inner adapter to the row's carousel, grid or list. Inner adapters
 * open hero or article screens, or an alert popup, when an item is tapped. The last gallery holder
 * is kept in a field, so startFocus can switch carousel auto-scrolling on or off after binding.
 */
package com.evdavan.dota.assistant.module.home.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.SharedPreferencesManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.ui.GalleryFocusStateBar;
import com.evdavan.dota.assistant.common.ui.HorViewGroup;
import com.evdavan.dota.assistant.common.ui.HorViewGroup.NotifyCallBack;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.article.ui.ArticleDetailActivity;
import com.evdavan.dota.assistant.module.home.bean.GalleryBean;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean.Functions;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean.FunctionsBean;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean.HomeCommon;
import com.evdavan.dota.assistant.module.home.bean.HomeContentBean.HomeGallery;
import com.evdavan.dota.assistant.module.simulator.ui.GalleryAdapter;
import com.evdavan.dota.assistant.module.simulator.ui.HeroContentActivity;
import com.evdavan.dota.assistant.util.StringUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * A bean's type, 1 to 5, picks both the row layout and the subclass that setViewData casts to.
 * getItemViewType maps it to 0..4, so the ListView only recycles a row into another row of the
 * same section kind.
 */
public class HomeAdapter extends BaseAdapter {
    private ArrayList<HomeContentBean> dataList;

    private Activity mContext;

    /**
     * Shared by the carousel adapter and by every HomeVideoAndInformationAdapter for loading
     * images.
     */
    private ImageFetcherSizeOpen mImageFetcher;
    /**
     * Passed down only to the function grid rows, whose tags carry their FunctionsBean.
     */
    private OnClickListener mOnclick;

    private GalleryAdapter mGalleryAdapter;

    /**
     * Gallery holder most recently created in buildGalaryView or read from a row in setViewData.
     * buildGalaryData reads it instead of taking a parameter, and startFocus uses it to toggle
     * auto-scrolling.
     */
    private GalaryHolder holder;

    /**
     * These values match HomeContentBean.type, and getItemViewType subtracts one from them.
     */
    private static final int GALARY = 1;
    private static final int FUNCTIONS = 2;
    private static final int FOCUS = 3;
    private static final int INFORMATION = 4;
    private static final int VIDEOS = 5;

    /**
     * Must equal the number of section constants above, because the framework requires every view
     * type to be below this count.
     */
    private static final int MAX_VIEW = 5;

    /**
     * The carousel's on-screen width and height, computed in the constructor from the display
     * width and the 640 by 316 proportion below.
     */
    private int FOCUS_IMAGE_WIDTH_SHOW = 0;

    private final int FOCUS_IMAGE_WIDTH = 640;

    private int FOCUS_IMAGE_HIGH_SHOW = 0;

    private final int FOCUS_IMAGE_HIGH = 316;

    public HomeAdapter(Activity mContext, ImageFetcherSizeOpen mImageFetcher, OnClickListener mOnclick) {
        this.mContext = mContext;
        this.mImageFetcher = mImageFetcher;
        if (FOCUS_IMAGE_WIDTH_SHOW == 0) {
            FOCUS_IMAGE_WIDTH_SHOW = mContext.getWindowManager().getDefaultDisplay().getWidth();
            // Integer math keeps the 640:316 ratio. For example, a 1080-wide display gives 1080 *
            // 316 / 640 = 533, and a 720-wide one gives 355.
            FOCUS_IMAGE_HIGH_SHOW = FOCUS_IMAGE_WIDTH_SHOW * FOCUS_IMAGE_HIGH / FOCUS_IMAGE_WIDTH;
        }
        this.mOnclick = mOnclick;
    }

    public void setData(ArrayList<HomeContentBean> data) {
        this.dataList = data;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HomeContentBean getItem(int position) {
        // Null only when the list is null or empty; any other out-of-range position throws from
        // ArrayList.get.
        return dataList == null || dataList.size() < 1 ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Needs a non-null item whose type is 1 to 5; type 3, for example, gives view type 2. An
        // empty list makes getItem return null, which throws here.
        return getItem(position).type - 1;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        // Layouts are built only for fresh rows. A recycled row already carries the holder for its
        // type, because view types keep sections apart, so only the data is rebound.
        if (currentView == null) {
            currentView = getViewModelView(getItem(position).type);
        }
        setViewData(position, currentView);
        return currentView;
    }

    private void setViewData(int position, View currentView) {
        if (currentView != null) {
            // The bean is cast to the subclass that matches its type, so a bean whose type
            // disagrees with its class fails with ClassCastException. A row whose tag holds no
            // holder is left unbound.
            switch (getItem(position).type) {
                case GALARY:
                    // Updates the shared gallery holder field, so buildGalaryData and startFocus
                    // act on this row.
                    holder = (GalaryHolder) currentView.getTag();
                    if (holder != null) {
                        HomeContentBean.HomeGallery commonBean = (HomeGallery) getItem(position);
                        if (commonBean != null) {
                            // galary
                            holder.dataList = commonBean.itemList;
                            buildGalaryData(commonBean, currentView);
                        }
                    }

                    break;
                case FUNCTIONS:
                    FunctionsHolder fHolder = (FunctionsHolder) currentView.getTag();
                    if (fHolder != null) {
                        Functions fBean = (Functions) getItem(position);
                        // function
                        fHolder.dataList = fBean.itemList;
                        buildFunctionsData(fHolder, fBean);
                    }
                    break;
                case FOCUS: {
                    HomeCommonHolder fCHolder = (HomeCommonHolder) currentView.getTag();
                    if (fCHolder != null) {
                        HomeCommon fcCommon = (HomeCommon) getItem(position);

                        fCHolder.dataList = fcCommon.itemList;
                        buildCommonData(fCHolder, fcCommon, getItem(position).type);
                    }

                    break;
                }
                case INFORMATION:
                // Information and video sections share one holder and binder. The type changes
                // only the title icon and whether rows with an image show a play icon.
                case VIDEOS: {
                    HomeCommonHolder ICHolder = (HomeCommonHolder) currentView.getTag();
                    if (ICHolder != null) {
                        HomeCommon fcCommon = (HomeCommon) getItem(position);

                        ICHolder.dataList = fcCommon.itemList;

                        buildVideoAndInformationData(ICHolder, fcCommon, getItem(position).type);

                    }
                    break;
                }
            }
        }
    }

    /**
     * Resizes the carousel, attaches a new gallery adapter with click handlers and a page-change
     * callback, then loads the beans and resets the state bar to the first page. Does nothing when
     * the holder's list is null or empty.
     */
    private void buildGalaryData(HomeContentBean.HomeGallery commonBean, View currentView) {
        if (holder.dataList != null && holder.dataList.size() > 0) {
            // The cast requires the HorViewGroup's parent to be a RelativeLayout. The carousel is
            // sized to the screen width and the derived height.
            LayoutParams lp = (LayoutParams) holder.mHorViewGroup.getLayoutParams();
            lp.height = FOCUS_IMAGE_HIGH_SHOW;
            lp.width = FOCUS_IMAGE_WIDTH_SHOW;
            holder.mHorViewGroup.setLayoutParams(lp);


            // adapter
            mGalleryAdapter = new GalleryAdapter(mContext, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    GalleryBean bean = (GalleryBean) v.getTag();
                    if (bean == null) {
                        return;
                    }
                    
                    // Type 1 opens the hero screen with the hero id and name as extras. Every
                    // other type is treated as an article and opened through an ArticleModel that
                    // holds only the id, the URL and fixed digest and title text.
                    if (bean.type == 1) {
						Intent intent = HeroContentActivity.getStartIntent(mContext);
						intent.putExtra("hero_id", bean.hero_id);
						intent.putExtra("hero_name", bean.hero_name);
						mContext.startActivity(intent);
                    } else {
                    	
                    	ArticleModel model = new ArticleModel();
                    	model.setArticleId(bean.article_id);
                    	model.setUrl(bean.article_url);
                    	model.setDigest("轮播图推荐");
                    	model.setTitle("轮播图");
                    	
                        mContext.startActivity(ArticleDetailActivity.getIntent(mContext.getApplicationContext(),
                        		model, 0, "HomeFragment"));
                    }
                }
            }, new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    GalleryBean bean = (GalleryBean) v.getTag();
                    
                    if (bean == null) {
                        return false;
                    }
                    
                    if (bean.type == 1) {
						Intent intent = HeroContentActivity.getStartIntent(mContext);
						intent.putExtra("hero_id", bean.hero_id);
						intent.putExtra("hero_name", bean.hero_name);
						mContext.startActivity(intent);
                    } else {
                    	
                    	ArticleModel model = new ArticleModel();
                    	model.setArticleId(bean.article_id);
                    	model.setUrl(bean.article_url);
                    	model.setDigest("轮播图推荐");
                    	model.setTitle("轮播图");
                    	
                        mContext.startActivity(ArticleDetailActivity.getIntent(mContext.getApplicationContext(),
                        		model, 0, "HomeFragment"));
                    }
                    // Does the same as a tap, then returns false, so the long press is reported as
                    // not consumed.
                    return false;
                }
            }, mImageFetcher);
            
            holder.mHorViewGroup.setNotifyCallBack(new NotifyCallBack() {
                @Override
                public void onSelectedItem(int position) {

                    // Positions at or past the adapter's count are ignored. Otherwise the carousel
                    // title is hidden and the state bar indicator follows the selected page.
                    if (mGalleryAdapter != null && position < mGalleryAdapter.getCount()) {
                        if (holder.FocusGroupTitle != null) {
                            holder.FocusGroupTitle.setVisibility(View.INVISIBLE);
                        }
                        if (holder.stateBar != null) {
                            holder.stateBar.setPosition(position);
                        }
                    }
                }
            });

            holder.mHorViewGroup.setBaseAdapter(mGalleryAdapter);
            // Auto-scrolling stays off after each rebind until startFocus(true) turns it on.
            holder.mHorViewGroup.autoScrollNext(false);

            // Data is set after the adapter is attached. The state bar count is read only after
            // setData, so it matches the new list, and notifyDataSetChanged then refreshes the
            // attached view.
            mGalleryAdapter.setData(holder.dataList);
            holder.stateBar.setCount(mGalleryAdapter.getCount());
            holder.stateBar.setPosition(0);
            mGalleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the child views of one article row in the row's tag, so they are looked up only when
     * the row is inflated.
     */
    public class VideoAndInformationItemHolder {
        LinearLayout mParent;
        RelativeLayout imagLayout;
        TextView titleView;
        TextView contentView;
        ImageView homeImage;
        ImageView homeImagePlayIcon;
        TextView commentView;
        TextView timeView;
    }

    /**
     * Non-static, so it can reach the outer image fetcher and the VIDEOS constant. The type passed
     * in decides whether rows with an image show a play icon.
     */
    public class HomeVideoAndInformationAdapter extends BaseAdapter {
        private ArrayList<ArticleModel> dataList;
        private Context mContext;
        private int type;

        public HomeVideoAndInformationAdapter(Context mContext, int type) {
            this.mContext = mContext;
            this.type = type;
        }

        public void setData(ArrayList<ArticleModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null || dataList.size() < 1 ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int positon, View convertView, ViewGroup parent) {
            // A null item returns no view; that happens only when the list is null or empty.
            ArticleModel item = (ArticleModel) getItem(positon);
            if (item == null) {
                return null;
            } else {
                // Each field below is set in both branches, so a recycled row keeps no image,
                // title, digest or time from its previous item.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.video_and_information_item_layout, null);
                    VideoAndInformationItemHolder holder = new VideoAndInformationItemHolder();
                    holder.mParent = (LinearLayout) convertView.findViewById(R.id.parent_layout);
                    holder.imagLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
                    holder.homeImage = (ImageView) convertView.findViewById(R.id.home_img);
                    holder.homeImagePlayIcon = (ImageView) convertView.findViewById(R.id.home_video_play_icon);
                    holder.titleView = (TextView) convertView.findViewById(R.id.home_title);
                    holder.contentView = (TextView) convertView.findViewById(R.id.home_content);
                    holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
                    holder.commentView = (TextView) convertView.findViewById(R.id.comment_num_view);
                    convertView.setTag(holder);
                }

                VideoAndInformationItemHolder holder = (VideoAndInformationItemHolder) convertView.getTag();
                // image
                if (!StringUtil.isNullOrEmpty(item.getPicUrl())) {
                    holder.imagLayout.setVisibility(View.VISIBLE);
                    // The loading placeholder is set on the shared fetcher just before each load.
                    mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
                    mImageFetcher.loadImage(item.getPicUrl(), holder.homeImage);
                    if (type == VIDEOS) {
                        holder.homeImagePlayIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.homeImagePlayIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.imagLayout.setVisibility(View.GONE);
                }

                // title
                if (!StringUtil.isNullOrEmpty(item.getTitle())) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(item.getTitle());
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }

                // content
                if (!StringUtil.isNullOrEmpty(item.getDigest())) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setText(item.getDigest());
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }

                // time
                if (item.getPostTime() != 0) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(StringUtil.convertTime(item.getPostTime()));
                } else {
                    holder.timeView.setVisibility(View.GONE);
                }

                // Concatenating with an empty string passes text, because TextView.setText with a
                // bare int would treat it as a resource id.
                holder.commentView.setText("" + item.comment_count);
                holder.commentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.replay, 0, 0, 0);

                // The item is stored as the row's tag, so the click listener reads it back from
                // the clicked view.
                holder.mParent.setTag(item);
                holder.mParent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArticleModel bean = (ArticleModel) v.getTag();
                        if (bean == null) {
                            return;
                        }

                        // An item without a URL shows a data error toast instead of opening the
                        // article screen.
                        if (StringUtil.isNullOrEmpty(bean.getUrl())) {
                            Toast.makeText(mContext, R.string.dataError, Toast.LENGTH_LONG).show();
                        } else {
                            mContext.startActivity(ArticleDetailActivity.getIntent(mContext.getApplicationContext(),
                                    bean, 0, "HomeFragment"));
                        }
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Attaches a fresh row adapter for the section's articles, then sets a grey background, no
     * list divider, the title text and an icon for the type. When the list is null or empty
     * nothing is changed, and the row keeps what it last showed.
     */
    private void buildVideoAndInformationData(HomeCommonHolder fCHolder, HomeCommon fcCommon, int type) {
        if (fCHolder.dataList != null && fCHolder.dataList.size() > 0) {
            // fcCommon.type holds the same value the caller passes as type, since both come from
            // the bean at this position.
            HomeVideoAndInformationAdapter mCommonAdapter = new HomeVideoAndInformationAdapter(mContext, fcCommon.type);
            mCommonAdapter.setData(fCHolder.dataList);

            fCHolder.mListView.setAdapter(mCommonAdapter);

            fCHolder.mParentView.setBackgroundColor(Color.parseColor("#f2f2f2"));
            fCHolder.mListView.setDivider(null);

            fCHolder.mTitle.setText(fcCommon.detail);
            fCHolder.mTitle.setCompoundDrawablePadding(10);

            switch (type) {
                case INFORMATION:
                    fCHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_drawble_left, 0, 0, 0);
                    break;
                case VIDEOS:
                    fCHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_drawble_left_red, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Works like buildVideoAndInformationData, but uses HomeCommonAdapter rows and leaves the
     * background and divider alone; only FOCUS gets a title icon.
     */
    private void buildCommonData(HomeCommonHolder fCHolder, HomeCommon fcCommon, int type) {
        if (fCHolder.dataList != null && fCHolder.dataList.size() > 0) {
            HomeCommonAdapter mCommonAdapter = new HomeCommonAdapter(mContext, fcCommon.type);
            mCommonAdapter.setData(fCHolder.dataList);
            fCHolder.mListView.setAdapter(mCommonAdapter);

            fCHolder.mTitle.setText(fcCommon.detail);
            fCHolder.mTitle.setCompoundDrawablePadding(10);

            switch (type) {
                case FOCUS:
                    fCHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_orange_item, 0, 0, 0);
                    break;
            }
        }
    }

    /**
     * Gives the grid a new function adapter only when there are functions to show; otherwise the
     * grid keeps its earlier adapter.
     */
    private void buildFunctionsData(FunctionsHolder fHolder, Functions fBean) {
        if (fHolder.dataList != null && fHolder.dataList.size() > 0) {
            HomeFunctionAdapter mFunctionAdapter = new HomeFunctionAdapter(mContext);
            mFunctionAdapter.setData(fHolder.dataList);
            fHolder.mGridView.setAdapter(mFunctionAdapter);
        }
    }

    /**
     * HomeAdapter can reach these private fields, because Java gives an enclosing class access to
     * its nested classes' private members.
     */
    public class GalaryHolder {
        private HorViewGroup mHorViewGroup;

        private GalleryFocusStateBar stateBar;

        private TextView FocusGroupTitle;

        private ArrayList<GalleryBean> dataList;
    }

    public class HomeCommonHolder {
        public TextView mTitle;
        public ListView mListView;
        public ArrayList<ArticleModel> dataList;
        public RelativeLayout mParentView;
    }

    public class FunctionsHolder {
        public GridView mGridView;
        public ArrayList<FunctionsBean> dataList;
    }

    /**
     * Row adapter for the focus section. It is its own click listener, and each row's ArticleModel
     * is stored as the view's tag for onClick to read.
     */
    public class HomeCommonAdapter extends BaseAdapter implements OnClickListener {
        private ArrayList<ArticleModel> dataList;
        private Context mContext;
        private int type;

        public HomeCommonAdapter(Context mContext, int type) {
            this.mContext = mContext;
            this.type = type;
        }

        public void setData(ArrayList<ArticleModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null || dataList.size() < 1 ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int positon, View convertView, ViewGroup parent) {
            // No holder is kept, so the two child views are looked up on every bind.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.home_common_item_laout, null);
            }

            ImageView title = (ImageView) convertView.findViewById(R.id.home_common_title);
            TextView content = (TextView) convertView.findViewById(R.id.home_common_content);

            ArticleModel bean = (ArticleModel) getItem(positon);
            if (bean == null) {
                // A null bean, from a null or empty list, returns no view.
                convertView = null;
            } else {
                // Types 1 to 4 each pick an icon. Type 0 and any other value leave the image
                // untouched, so a recycled row keeps its earlier icon.
                switch (bean.getType()) {
                    case 1:
                        title.setImageResource(R.drawable.recommend_icon);
                        break;

                    case 2:
                        title.setImageResource(R.drawable.act_icon);
                        break;
                    case 3:
                        title.setImageResource(R.drawable.alert_icon);
                        break;
                    case 4:
                        title.setImageResource(R.drawable.gonggao_icon);
                        break;
                    case 0:
                        break;
                }

                content.setText(bean.title);
                convertView.setTag(bean);
                convertView.setOnClickListener(this);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            ArticleModel bean = (ArticleModel) v.getTag();
            if (bean == null) {
                return;
            }
            // Type 3 items are alerts built from the title and digest, so only they may have an
            // empty URL. Any other type with an empty URL shows a data error toast.
            if (StringUtil.isNullOrEmpty(bean.getUrl()) && 3 != bean.getType()) {
                Toast.makeText(mContext, R.string.dataError, Toast.LENGTH_LONG).show();
            } else {
                String tag = bean.tag;
                // Types 1, 2 and 4, and any type other than 3, open the article screen. Type 3
                // opens an AlertPopWindow centred on the window that holds the tapped row.
                if (bean.getType() == 1 || bean.getType() == 2 || bean.getType() == 4) {
                    mContext.startActivity(ArticleDetailActivity.getIntent(mContext.getApplicationContext(),
                            bean, 0, "HomeFragment"));
                } else if (bean.getType() == 3) {
                    AlertPopWindow window = new AlertPopWindow(mContext, bean.getTitle(), bean.getDigest());
                    window.showAtLocation(v);
                } else {
                    mContext.startActivity(ArticleDetailActivity.getIntent(mContext.getApplicationContext(),
                            bean, 0, "HomeFragment"));
                }

            }
        }
    }

    /**
     * Popup that shows a title and body text. It is built in the constructor and appears only when
     * showAtLocation is called.
     */
    public class AlertPopWindow {
        public PopupWindow mPopupWindow;

        private Context mContext;

        private String title, content;

        @ViewMapping(id = R.id.alert_title)
        private TextView titleView;
        @ViewMapping(id = R.id.alert_content)
        private TextView contentView;

        public AlertPopWindow(Context mContext, String title, String content) {
            this.mContext = mContext;
            this.title = title;
            this.content = content;

            initViews();
        }

        private void initViews() {
            View rootView = View.inflate(mContext, R.layout.home_alert_pop, null);
            // Fills the @ViewMapping fields from rootView, so it must run before titleView and
            // contentView are used below.
            ViewMappingUtil.mapView(this, rootView);

            // The final true makes the popup focusable, so it takes key and touch input while
            // shown.
            mPopupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT ,true);
            mPopupWindow.setContentView(rootView);

            // With outside touches enabled and a background drawable set, a touch outside the
            // popup dismisses it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            titleView.setText(title);
            contentView.setText(content);
        }

        public void showAtLocation(View parent) {
            if (mPopupWindow != null) {
                try {
                    // Centred on the window that holds parent. Any exception from showing is
                    // caught and ignored, so a failed show just leaves the popup hidden.
                    mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                } catch (Exception e) {

                }

            }
        }

        public boolean isShowing() {
            return mPopupWindow == null ? false : mPopupWindow.isShowing();
        }

        /**
         * The window reference is dropped only after a visible popup is dismissed. After that,
         * isShowing returns false and showAtLocation does nothing.
         */
        public void dismiss() {
            if (mPopupWindow != null) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
            }
        }

    }

    /**
     * Grid adapter for the functions section. Taps go to the listener given to HomeAdapter, which
     * can read the FunctionsBean from the tapped view's tag.
     */
    public class HomeFunctionAdapter extends BaseAdapter {
        private ArrayList<FunctionsBean> dataList;
        private Context mContext;

        public HomeFunctionAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ArrayList<FunctionsBean> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList == null || dataList.size() < 1 ? null : dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int positon, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.home_functions_grid_item_layout, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.function_item_image);
            ImageView newsImg = (ImageView) convertView.findViewById(R.id.function_item_news);
            TextView title = (TextView) convertView.findViewById(R.id.function_item_title);

            // Assumes a non-empty list and a valid position; a null bean throws at the switch
            // below.
            FunctionsBean bean = (FunctionsBean) getItem(positon);

            // Function ids 1 to 7 each get their own background. Any other id falls back to the
            // background used for id 1.
            switch (bean.fid) {
                case 1:
                    img.setBackgroundResource(R.drawable.inteligent_form_team_bg);
                    break;
                case 2:
                    img.setBackgroundResource(R.drawable.hero_detail_bg);
                    break;
                case 3:
                    img.setBackgroundResource(R.drawable.goods_detail_bg);
                    break;
                case 4:
                    img.setBackgroundResource(R.drawable.hero_compare);
                    break;
                case 5:
                    img.setBackgroundResource(R.drawable.hero_strong_team_bg);
                    break;
                case 6:
                    img.setBackgroundResource(R.drawable.hero_strong_bg);
                    break;
                case 7:
                    img.setBackgroundResource(R.drawable.fresh_leader_bg);
                    break;
                default:
                    img.setBackgroundResource(R.drawable.inteligent_form_team_bg);
            }

            // The new badge shows only when has_new is 1 and the timestamp stored for this fid
            // differs from updata_time. INVISIBLE still keeps the badge's space in the layout.
            if (bean.has_new == 1) {

                if (SharedPreferencesManager.getFunctionShowTimeStamp(mContext, bean.fid) != bean.updata_time) {
                    newsImg.setVisibility(View.VISIBLE);
                } else {
                    newsImg.setVisibility(View.INVISIBLE);
                }
            } else {
                newsImg.setVisibility(View.INVISIBLE);
            }

            title.setText(bean.title);
            convertView.setTag(bean);
            // Rows get no click listener when HomeAdapter was created with a null listener.
            if (mOnclick != null) {
                convertView.setOnClickListener(mOnclick);
            }
            return convertView;
        }

    }

    /**
     * Turns auto-scrolling of the most recently built or bound carousel on or off. Does nothing
     * before any gallery row exists.
     */
    public void startFocus(boolean flag) {
        if (holder != null) {
            if (holder.mHorViewGroup != null) {
                if (flag) {
                    holder.mHorViewGroup.autoScrollNext(true);
                } else {
                    holder.mHorViewGroup.autoScrollNext(false);
                }
            }

        }
    }

    /**
     * 根据viewModel加载view
     */
    private View getViewModelView(int viewType) {
        View mView = null;
        // Focus, information and video sections share one layout and holder type. An unknown type
        // yields null.
        switch (viewType) {
            case GALARY:
                mView = buildGalaryView();
                break;
            case FUNCTIONS:
                mView = buildFunctionsViews();
                break;
            case FOCUS:
                mView = buildCommonViews();
                break;
            case INFORMATION:
                mView = buildCommonViews();
                break;
            case VIDEOS:
                mView = buildCommonViews();
                break;
        }
        return mView;
    }

    public View buildGalaryView() {
        View view = View.inflate(mContext, R.layout.gallary_header, null);
        // Also replaces the shared holder field, so startFocus targets the newest carousel.
        holder = new GalaryHolder();
        holder.mHorViewGroup = (HorViewGroup) view.findViewById(R.id.FocusGroup);
        holder.FocusGroupTitle = (TextView) view.findViewById(R.id.FocusGroupTitle);
        holder.stateBar = (GalleryFocusStateBar) view.findViewById(R.id.FocusGroupState);
        // Passes 5000 to set up auto-scrolling. Scrolling itself starts only through
        // startFocus(true), because every bind turns it off.
        holder.mHorViewGroup.setAutoScrollNext(5000);
        view.setTag(holder);
        return view;
    }

    public View buildFunctionsViews() {
        View view = View.inflate(mContext, R.layout.home_function_parent_layout, null);
        // This local holder shadows the gallery holder field, which stays unchanged.
        FunctionsHolder holder = new FunctionsHolder();
        holder.mGridView = (GridView) view.findViewById(R.id.home_function_gridview);
        view.setTag(holder);
        return view;
    }

    public View buildCommonViews() {
        View view = View.inflate(mContext, R.layout.home_commont_parent_layout, null);
        HomeCommonHolder holder = new HomeCommonHolder();
        holder.mTitle = (TextView) view.findViewById(R.id.common_title);
        holder.mListView = (ListView) view.findViewById(R.id.common_listview);
        // mParentView is used only by the information and video binder, which sets its grey
        // background.
        holder.mParentView = (RelativeLayout) view.findViewById(R.id.comment_parent_layout);
        view.setTag(holder);
        return view;
    }

}
