/*
 * Shows a full-screen popup with one item's details, built from a GoodsContentModel: icon, name,
 * price, description, level, comma-separated effect and acquisition lines, and three grids of
 * materials, upgrades and heroes. Construction inflates the layout, binds the annotated fields
 * through ViewMappingUtil, wires the dismiss clicks and then fills every view from the model field
 * in initAllViews. The constructor that takes an id also starts GetEquipTask, which fetches a
 * fresh model and renders it again if the popup is showing by then. Tapping a material or upgrade
 * tile fetches that item's model and passes it to PopWindowCallback; tapping a hero tile opens
 * HeroContentActivity.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

public class EquipmentPopupWindow {
    private LoadingHelper mLoadhelper;


    /**
     * Every ViewMapping field is null until ViewMappingUtil.mapView runs in initViews, so nothing
     * may touch them before that call.
     */
    @ViewMapping(id = R.id.cancel_btn)
    private ImageView cancleBtn;

    @ViewMapping(id = R.id.equipment_img)
    private ImageView mEquipmentIcon;

    @ViewMapping(id = R.id.equipment_name)
    private TextView mEquipmentName;

    @ViewMapping(id = R.id.equipment_sales)
    private TextView mEquipmentSales;

    @ViewMapping(id = R.id.equipment_desc)
    private TextView mEquipmentDesc;

    @ViewMapping(id = R.id.equipment_class)
    private TextView mEquipmentClass;

    @ViewMapping(id = R.id.equipment_attribut_layout)
    private LinearLayout mEquipmentAttrLayout;

    @ViewMapping(id = R.id.equipment_get_ways_layout)
    private LinearLayout mEquipmentGetWaysLayout;

    @ViewMapping(id = R.id.equipment_be_gridview)
    private GridView mBeGridView;


    @ViewMapping(id = R.id.equipment_be_layout)
    private LinearLayout mEquipmentBeLayout;


    @ViewMapping(id = R.id.equipment_tobe_gridview)
    private GridView mToBeGridView;

    @ViewMapping(id = R.id.equipment_tobe_layout)
    private LinearLayout mEquipmentToBeLayout;


    @ViewMapping(id = R.id.equipment_hero_gridview)
    private GridView mHeroGridView;
    @ViewMapping(id = R.id.equipment_hero_layout)
    private LinearLayout mEquipmentHeroLayout;
    @ViewMapping(id = R.id.equipment_get_ways)
    private LinearLayout mEquipmentGetWaysTitleLayout;
    /**
     * Root of the match-parent layout; a tap on it that no child consumes closes the popup.
     */
    @ViewMapping(id = R.id.parent)
    private RelativeLayout p_rootview;

    private ImageFetcherSizeOpen mImageFetcher;
    /**
     * Created once in initViews and never replaced, so show, isShowing and dismiss all act on the
     * same window.
     */
    public PopupWindow mPopupWindow;
    public Context mContext;
    /**
     * Starts as the constructor argument and is replaced by GetEquipTask when its fetch succeeds
     * while the popup is showing.
     */
    public GoodsContentModel model;
    private View mRootView;
    private View parentView;
    /**
     * Width in pixels that each PopAttriAdapter divides among its columns to size its tiles.
     */
    private int screenWidth;
    /**
     * Receives models fetched by tile taps; may be null, in which case those fetched models are
     * dropped.
     */
    private PopWindowCallback mCallback;


    /**
     * Column counts for the three grids; each is also the divisor in PopAttriAdapter's tile size,
     * so changing one without the matching GridView column count gives tiles of the wrong width.
     */
    public static final int BE_COLUME_NUM = 6;
    public static final int TO_BE_COLUME_NUM = 6;
    public static final int HERO_COLUME_NUM = 6;
    /**
     * 防止短时间连续点击同一个按钮
     */
    public static long timeStamp = 0;

    /**
     * 材料
     */
    public static final int TYPE_BE = 0x0000;
    /**
     * 装备
     */
    public static final int TYPE_TOBE = 0x0001;

    /**
     * The three TYPE values tell PopAttriAdapter.setContentView which element class to cast to, so
     * each must be paired with a list of that class.
     */
    public static final int TYPE_HERO = 0x0002;

    private String mEquipId;

    /**
     * Renders the given model at once and makes no network request.
     */
    public EquipmentPopupWindow(Context context, GoodsContentModel goods, int width, PopWindowCallback callback) {
        mContext = context;
        model = goods;
        screenWidth = width;
        mCallback = callback;
        // The fetcher must be set before initViews, because initAllViews uses it to load the icon.
        mImageFetcher = ImageWorkerManager.getImageFetcher();
        initViews();
    }

    /**
     * Renders the given model first, then fetches the item by equipId so the fuller data can
     * replace it.
     */
    public EquipmentPopupWindow(Context context, GoodsContentModel goods, int width,
                                PopWindowCallback callback, String equipId) {
        mContext = context;
        model = goods;
        screenWidth = width;
        mCallback = callback;
        mImageFetcher = ImageWorkerManager.getImageFetcher();
        this.mEquipId = equipId;
        initViews();
        // Must follow initViews, since the task's result re-runs initAllViews on the already
        // mapped views.
        loadEquip(mEquipId);
    }

    private void loadEquip(String equipId) {
        // A null or empty id starts no request, and the popup keeps showing the passed model.
        if (!StringUtil.isNullOrEmpty(equipId)) {
            new GetEquipTask(mContext).execute(equipId);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        View popUpView = View.inflate(mContext, R.layout.pop_equipment, null);
        // Mapping has to come before initAllViews and attachViewActions, which both dereference
        // the mapped fields.
        ViewMappingUtil.mapView(this, popUpView);
        /* 创建popupWindow */
        mPopupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets the popup take key events such as back.
        mPopupWindow.setFocusable(true);
        /* 外部区域可点 */
        mPopupWindow.setOutsideTouchable(true);
        /* 设置popupWindow获取焦点 */
        popUpView.setFocusable(true);
        /* 设置popupWindow获取焦点 */
        popUpView.setFocusableInTouchMode(true);
        initAllViews();
        attachViewActions();
        /* 设置popUpView */
        mPopupWindow.setContentView(popUpView);
        /* 可以点击外部区域 */
        mPopupWindow.setOutsideTouchable(true);
        /* 设置popupWindow可触摸 */
        mPopupWindow.setTouchable(true);
        // PopupWindow needs a background drawable to handle outside touches and back-key dismissal
        // on older platform versions.
        Drawable da = mContext.getResources().getDrawable(R.drawable.pop_bg);
        mPopupWindow.setBackgroundDrawable(da);
    }

    private void attachViewActions() {
        cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        p_rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * With Gravity.CENTER, x and y are offsets from the centre of the parent's window. Any
     * exception, for example when the parent is not yet attached to a window, is caught and the
     * popup just does not appear.
     */
    public void showAtLocation(View parent, int x, int y) {
        parentView = parent;
        if (mPopupWindow != null) {
            try {
                mPopupWindow.showAtLocation(parent, Gravity.CENTER, x, y);
            } catch (Exception e) {

            }
        }
    }

    public boolean isShowing() {
        return mPopupWindow == null ? false : mPopupWindow.isShowing();
    }

    /**
     * Checking isShowing makes repeated calls, such as from both dismiss listeners, harmless.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 初始化所有页面
     */
    private void initAllViews() {
        // A null model leaves every view as the layout defines it.
        if (model != null) {

            // With an empty image URL the icon keeps whatever it showed before, so a re-render
            // after GetEquipTask can leave the old icon.
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getGoodsImg())) {
                mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
                mImageFetcher.loadImage(model.getGoodsImg(), mEquipmentIcon, 0, 0, 3, 5);
            }
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getGoodsName())) {
                mEquipmentName.setText(model.getGoodsName());
                mEquipmentName.setVisibility(View.VISIBLE);
            } else {
                mEquipmentName.setVisibility(View.GONE);
            }
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getGolds())) {
                mEquipmentSales.setText("售价：" + model.getGolds());
                mEquipmentSales.setVisibility(View.VISIBLE);
            } else {
                mEquipmentSales.setVisibility(View.GONE);
            }
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getDescription())) {
                mEquipmentDesc.setText(model.getDescription());
                mEquipmentDesc.setVisibility(View.VISIBLE);
            } else {
                mEquipmentDesc.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the level row's space in the layout.
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getGoods_dengji())) {
                mEquipmentClass.setText("装备等级：" + model.getGoods_dengji());
                mEquipmentClass.setVisibility(View.VISIBLE);
            } else {
                mEquipmentClass.setVisibility(View.INVISIBLE);
            }
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getXiaoguo())) {
                // Clearing first matters because initAllViews can run twice on the same popup;
                // without it, lines would pile up.
                mEquipmentAttrLayout.removeAllViews();
                mEquipmentAttrLayout.setVisibility(View.VISIBLE);
                // Each comma-separated part becomes its own row; for example "a,b,c" gives three
                // rows and text without a comma gives one.
                String[] strs = model.getXiaoguo().split(",");
                if (strs != null && strs.length > 0) {
                    for (int i = 0; i < strs.length; i++) {
                        TextView mTextView = new TextView(mContext);
                        mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        mTextView.setText(strs[i]);
                        mTextView.setTextColor(Color.parseColor("#E0B36A"));
                        mEquipmentAttrLayout.addView(mTextView);
                    }
                } else {
                    Log.e("ljq", "else");
                    TextView mTextView = new TextView(mContext);
                    mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    mTextView.setText(model.getXiaoguo());
                    mTextView.setTextColor(Color.parseColor("#E0B36A"));
                    mEquipmentAttrLayout.addView(mTextView);
                }
            } else {
                mEquipmentAttrLayout.setVisibility(View.GONE);
            }
            if (!com.evdavan.dota.assistant.util.StringUtil.isNullOrEmpty(model.getTujin())) {
                mEquipmentGetWaysLayout.removeAllViews();
                // The title and its list are shown and hidden together so a title never appears
                // without rows.
                mEquipmentGetWaysTitleLayout.setVisibility(View.VISIBLE);
                mEquipmentGetWaysLayout.setVisibility(View.VISIBLE);
                String[] strs = model.getTujin().split(",");
                if (strs != null && strs.length > 0) {
                    for (int i = 0; i < strs.length; i++) {
                        TextView mTextView = new TextView(mContext);
                        mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        mTextView.setText(strs[i]);
                        mTextView.setTextColor(Color.parseColor("#898989"));
                        mEquipmentGetWaysLayout.addView(mTextView);
                    }
                } else {
                    TextView mTextView = new TextView(mContext);
                    mTextView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    mTextView.setText(model.getTujin());
                    mTextView.setTextColor(Color.parseColor("#898989"));
                    mEquipmentGetWaysLayout.addView(mTextView);
                }
            } else {
                mEquipmentGetWaysTitleLayout.setVisibility(View.GONE);
                mEquipmentGetWaysLayout.setVisibility(View.GONE);
            }
            // Each grid section is shown only for a non-empty list, and a new adapter is built on
            // every render so the grid reflects the current model.
            if (model.getBe() != null && model.getBe().size() > 0) {
                mEquipmentBeLayout.setVisibility(View.VISIBLE);
                mBeGridView.setVisibility(View.VISIBLE);
                // The adapter takes the TYPE that matches the list's element class; a mismatch
                // fails with a ClassCastException when a tile is drawn.
                PopAttriAdapter mBeAdapter = new PopAttriAdapter(mContext, screenWidth, BE_COLUME_NUM);
                mBeAdapter.setData(model.getBe(), TYPE_BE);
                mBeGridView.setAdapter(mBeAdapter);
            } else {
                mEquipmentBeLayout.setVisibility(View.GONE);
                mBeGridView.setVisibility(View.GONE);
            }
            if (model.getTobe() != null && model.getTobe().size() > 0) {
                mEquipmentToBeLayout.setVisibility(View.VISIBLE);
                mToBeGridView.setVisibility(View.VISIBLE);
                PopAttriAdapter mToBeAdapter = new PopAttriAdapter(mContext, screenWidth, TO_BE_COLUME_NUM);
                mToBeAdapter.setData(model.getTobe(), TYPE_TOBE);
                mToBeGridView.setAdapter(mToBeAdapter);
            } else {
                mEquipmentToBeLayout.setVisibility(View.GONE);
                mToBeGridView.setVisibility(View.GONE);
            }

            if (model.heroes != null && model.heroes.size() > 0) {
                mEquipmentHeroLayout.setVisibility(View.VISIBLE);
                mHeroGridView.setVisibility(View.VISIBLE);
                PopAttriAdapter mHeroAdapter = new PopAttriAdapter(mContext, screenWidth, HERO_COLUME_NUM);
                mHeroAdapter.setData(model.heroes, TYPE_HERO);
                mHeroGridView.setAdapter(mHeroAdapter);
            } else {
                mEquipmentHeroLayout.setVisibility(View.GONE);
                mHeroGridView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Tiles for one grid; each tile stores its element as the view tag, and the adapter itself
     * handles the taps.
     */
    public class PopAttriAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        private int size;
        private int modelType;
        private com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen mImageFetcher;
        private ArrayList<? extends Object> datas;

        /**
         * Tile width is the width minus two list margins, four inner and two outer image paddings,
         * split across the columns. For example, width 1080, margin 20, inner 5 and outer 10 give
         * (1080 - 40 - 40) / 6 = 166.
         */
        public PopAttriAdapter(Context _activity, int width, int NumColums) {
            mContext = _activity;
            mImageFetcher = ImageWorkerManager.getImageFetcher();

            int listViewMarginSum=mContext.getResources().getDimensionPixelSize(R.dimen.listview_margin)*2;
            int itemPaddingSum=mContext.getResources().getDimensionPixelSize(R.dimen.image_padding_in)*4+mContext.getResources().getDimensionPixelSize(R.dimen.image_padding_out)*2;
            size=(width-listViewMarginSum-itemPaddingSum)/NumColums;
        }

        @Override
        public int getCount() {
            // Before setData the grid has no rows.
            return datas == null ? 0 : datas.size();
        }


        /**
         * Must be called before the adapter is attached, with a list whose element class matches
         * modelType.
         */
        public void setData(ArrayList<? extends Object> data, int modelType) {
            this.datas = data;
            this.modelType = modelType;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null instead of throwing.
            return datas == null || position > datas.size() - 1 ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so whatever setContentView leaves on them carries over to
            // the next position.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.hero_same_hero_item, null);
            }
            View mView = convertView;
            ImageView img = (ImageView) mView.findViewById(R.id.hero_item_img);
            TextView textView = (TextView) mView.findViewById(R.id.hero_item_pinjie);
            // Images are square and 10 px smaller than the tile width, for example 156 for a 166
            // px tile.
            img.setLayoutParams(new LinearLayout.LayoutParams(size - 10, size - 10));
            setContentView(convertView, position, img, textView);

            convertView.setOnClickListener(this);
            return convertView;
        }

        /**
         * Loads the element's picture and stores the element as the tag that onClick reads back.
         */
        private void setContentView(View convertView, int position, ImageView img, TextView textView) {
            switch (modelType) {
                case TYPE_BE:
                    GoodsContentModel.Material material = (GoodsContentModel.Material) getItem(position);
                    mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
                    mImageFetcher.loadImage(material.pic_url, img);
                    convertView.setTag(material);
                    break;
                case TYPE_TOBE:
                    GoodsContentModel.Equipment equipment = (GoodsContentModel.Equipment) getItem(position);
                    mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
                    mImageFetcher.loadImage(equipment.pic_url, img);
                    convertView.setTag(equipment);
                    break;
                case TYPE_HERO:
                    GoodsContentModel.Heros hero = (GoodsContentModel.Heros) getItem(position);
                    mImageFetcher.setLoadingImage(R.drawable.image_blank_large);
                    mImageFetcher.loadImage(hero.pic_url, img);
                    // The text is set and made visible only when pinjie is non-empty.
                    if (!StringUtil.isNullOrEmpty(hero.pinjie)) {
                        textView.setText(hero.pinjie);
                        textView.setVisibility(View.VISIBLE);
                    }
                    convertView.setTag(hero);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Time since the last accepted tap on any tile of any popup, since timeStamp is
            // static.
            long stamp = System.currentTimeMillis() - EquipmentPopupWindow.timeStamp;
            // A tap goes through if none was accepted before, if at least 1000 ms have passed, or
            // if the clock reads earlier than the stored time. For example, a tap at 5600 after
            // one at 5000 gives 600 and is ignored.
            if ((EquipmentPopupWindow.timeStamp == 0) || stamp >= 1000 || (stamp <= 0)) {
                // The stamp is set before any work starts, so a fast second tap is blocked even
                // while the first fetch is running.
                EquipmentPopupWindow.timeStamp = System.currentTimeMillis();
                Object obj = v.getTag();
                if (obj != null) {
                    if (obj instanceof GoodsContentModel.Material) {
                        GoodsContentModel.Material material = (GoodsContentModel.Material) obj;
                        // Materials and upgrades are both looked up through the same goods
                        // request, using their own ids.
                        new GetAdapterTask(mContext).execute(material.material_id);
                    } else if (obj instanceof GoodsContentModel.Equipment) {
                        GoodsContentModel.Equipment equipment = (GoodsContentModel.Equipment) obj;
                        new GetAdapterTask(mContext).execute(equipment.equip_id);
                    } else if (obj instanceof GoodsContentModel.Heros) {
                        GoodsContentModel.Heros hero = (GoodsContentModel.Heros) obj;
                        Intent intent = HeroContentActivity.getStartIntent(mContext);
                        // hero_id is parsed as an integer; a non-numeric value throws
                        // NumberFormatException before the activity starts.
                        intent.putExtra("hero_id", Integer.valueOf(hero.hero_id));
                        mContext.startActivity(intent);
                    }
                }
            }

        }

    }

    /**
     * Fetches a tapped tile's model and hands it to the callback instead of changing this popup.
     */
    private class GetAdapterTask extends PriorityAsyncTask<String, Void, Result<GoodsContentModel>> {

        private Context mContext;

        public GetAdapterTask(Context context) {

            mContext = context;
        }

        @Override
        protected void onPreExecute(String... params) {
            super.onPreExecute(params);

        }


        @Override
        protected Result<GoodsContentModel> doInBackground(String... params) {
            // Runs on a background thread; the single parameter is the item id passed to execute.
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(mContext);
            String heroId = params[0];
            Result<GoodsContentModel> result = simulatorDownloader.getGoodsContentList(heroId);
            return result;
        }

        @Override
        protected void onPostExecute(Result<GoodsContentModel> result) {
            super.onPostExecute(result);
            // A valid code with a null result gives the "no info" toast, and an invalid code gives
            // the failure toast.
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null) {
                    // With no callback the fetched model is discarded silently.
                    if (mCallback != null) {
                        mCallback.showNewPopCallBack(result.getResult());
                    }
                } else {
                    Toast.makeText(mContext, "没有信息哦~", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "获取失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Implemented by the caller to open a popup for a model fetched from a tile tap.
     */
    public interface PopWindowCallback {
        public void showNewPopCallBack(GoodsContentModel model);
    }

    /**
     * Fetches the model for the id given to the second constructor and redraws this popup with it.
     */
    private class GetEquipTask extends PriorityAsyncTask<String, Void, Result<GoodsContentModel>> {

        private Context mContext;

        public GetEquipTask(Context context) {

            mContext = context;
        }

        @Override
        protected void onPreExecute(String... params) {
            super.onPreExecute(params);

        }


        @Override
        protected Result<GoodsContentModel> doInBackground(String... params) {
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(mContext);
            String heroId = params[0];
            Result<GoodsContentModel> result = simulatorDownloader.getGoodsContentList(heroId);
            return result;
        }

        @Override
        protected void onPostExecute(Result<GoodsContentModel> result) {
            super.onPostExecute(result);
            // The result is used only if the popup is showing when it arrives; otherwise the popup
            // keeps the model it was built with.
            if (isShowing()) {
                if (result.isHasReturnValidCodeSimulator()) {
                    if (result.getResult() != null) {
                        // Replacing the model and re-running initAllViews refreshes every section,
                        // including rebuilding the three grid adapters.
                        model = result.getResult();
                        initAllViews();
                    } else {
                        Toast.makeText(mContext, "没有信息哦~", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "获取失败，请重试.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
