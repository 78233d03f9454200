/*
 * Shows one equipment item's details and the items it combines into, loaded through
 * SimulatorDownloader by the id passed as the "goodsId" extra. Every load goes through loadData,
 * which starts a GetProirtetyListTask. Its onPostExecute sends the first non-null result to
 * onMainGetPostExecute and every later one to onSubGetPostExecute, switching on the shared isFirst
 * flag. The main handler fills the header views and starts one more load per combinable item, up
 * to five. Each sub result fills the next compound slot using the shared number counter, and
 * tapping a filled slot opens a popup with that item's image, name, description and effects.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.syvetro.util.StringUtil;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

//装备属性
@ViewMapping(id = R.layout.equipment_main)
public class EquipmentPropertyActivity extends Activity implements View.OnClickListener {
    /**
     * The five compound image and text views are also gathered into the images and texts arrays in
     * onCreate, and a slot's index in those arrays is the order in which sub results fill it.
     */
    @ViewMapping(id = R.id.compoundImage1)
    private ImageView compoundImage1;
    @ViewMapping(id = R.id.compoundImage2)
    private ImageView compoundImage2;
    @ViewMapping(id = R.id.compoundImage3)
    private ImageView compoundImage3;
    @ViewMapping(id = R.id.compoundImage4)
    private ImageView compoundImage4;
    @ViewMapping(id = R.id.compoundImage5)
    private ImageView compoundImage5;
    @ViewMapping(id = R.id.compoundText1)
    private TextView  compoundText1;
    @ViewMapping(id = R.id.compoundText2)
    private TextView  compoundText2;
    @ViewMapping(id = R.id.compoundText3)
    private TextView  compoundText3;
    @ViewMapping(id = R.id.compoundText4)
    private TextView  compoundText4;
    @ViewMapping(id = R.id.compoundText5)
    private TextView  compoundText5;
    @ViewMapping(id = R.id.top_return)
    private TextView  top_return;
    @ViewMapping(id = R.id.top_title)
    private TextView  top_title;
    @ViewMapping(id = R.id.equipImage)
    private ImageView equipImage;
    @ViewMapping(id = R.id.equipPower)
    private TextView  equipPower;
    @ViewMapping(id = R.id.equipPrice)
    private TextView  equipPrice;
    @ViewMapping(id = R.id.equipNum)
    private TextView  equipNum;
    @ViewMapping(id = R.id.equipWay)
    private TextView  equipWay;
    @ViewMapping(id = R.id.equipLevel)
    private TextView  equipLevel;
    @ViewMapping(id = R.id.equipAttr)
    private TextView  equipAttr;
    @ViewMapping(id = R.id.equipDesc)
    private TextView  equipDesc;
    @ViewMapping(id = R.id.equipHeroLayout)
    private LinearLayout mEquipHeroLayout;
    @ViewMapping(id = R.id.equipTobe)
    private LinearLayout equipTobe;
    @ViewMapping(id = R.id.tobeback)
    private LinearLayout tobeback;
    @ViewMapping(id = R.id.mainLinear)
    private ScrollView   mainLinear;
    @ViewMapping(id = R.id.equipment_hero_grid)
    private GridView     mHeroGridView;
    @ViewMapping(id = R.id.equipLinear)
    private LinearLayout equipLinear;

    private ImageView         popupImage    = null;
    private TextView          textName, textDesc;
    private LinearLayout      popupDesc;
    /**
     * Inflated popup content, created on the first showPopupWindow call and then reused, together
     * with popupWindow and its child views, for every later popup.
     */
    private View              root;
    private PopupWindow       popupWindow;
    /**
     * Screen width in pixels, read once in onCreate; the main image, popup, popup image and hero
     * grid cells all take their sizes from it.
     */
    private int               screenWidth;
    private ImageFetcherSizeOpen imageFetcher;
    /**
     * True until the first non-null result is handled and decides whether a finished task is
     * treated as the main item or a compound item, so a failed first load keeps it true and a
     * retry still loads the main item.
     */
    private boolean           isFirst      = true;
    /**
     * Index of the next compound slot to fill; it advances once per non-null sub result and wraps
     * to 0 when it reaches total.
     */
    private int               number       = 0;
    /**
     * Count of combinable items reported for the main item, which may be larger than the five
     * slots that actually get requested.
     */
    private int               total        = 0;
    private LoadingHelper     loadingHelper;
    private static final int HERO_COLUME_NUM          = 6;
    String     params       = null;
    private ImageView[] images       = null;
    private TextView[]  texts        = null;
    /**
     * Edge length in pixels of each compound slot image: one fifth of the width left after list
     * margins and item padding.
     */
    private int         size         = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android accepts window features only before content is added, so this call stays ahead
        // of view mapping.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewMappingUtil.mapView(this, this);

        // The arrays let the sub handler address slots by the number index; they are built after
        // mapView so they hold the mapped views.
        images = new ImageView[]{compoundImage1, compoundImage2, compoundImage3, compoundImage4, compoundImage5};
        texts = new TextView[]{compoundText1, compoundText2, compoundText3, compoundText4, compoundText5};

        top_title.setText("装备属性");

        initImageFetcher();
        initLoadingHelper(savedInstanceState);

        Intent intent = getIntent();
        String goodsId = intent.getStringExtra("goodsId");
        screenWidth = DeviceUtil.getScreenWidthInPixel(this); // 屏幕宽度
        int listViewMarginSum = getResources().getDimensionPixelSize(R.dimen.listview_margin) * 2;
        int itemPaddingSum = getResources().getDimensionPixelSize(R.dimen.image_padding_in) * 4 + getResources().getDimensionPixelSize(R.dimen.image_padding_out) * 2;
        // Example: with a 1080 px screen, 20 px of total list margin and 28 px of item padding,
        // size is (1080 - 20 - 28) / 5 = 206 px, the integer division dropping the remainder.
        size = (screenWidth - listViewMarginSum - itemPaddingSum) / 5;
        // The main image is a square one fifth of the screen width, e.g. 216 px on a 1080 px
        // screen.
        equipImage.setLayoutParams(new LinearLayout.LayoutParams((screenWidth / 5), (screenWidth / 5)));
        // The params field holds the id the retry listener reloads. It is overwritten by each
        // compound id requested in onMainGetPostExecute, and by the id of a request that fails.
        params = goodsId;
        // Starts the main item's load; its result reaches GetProirtetyListTask.onPostExecute while
        // isFirst is still true.
        loadData(params);

        top_return.setOnClickListener(this);
        compoundImage1.setOnClickListener(this);
        compoundImage2.setOnClickListener(this);
        compoundImage3.setOnClickListener(this);
        compoundImage4.setOnClickListener(this);
        compoundImage5.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the image fetcher run queued loads again after onPause told it to drop them early.
        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this, "EquipmentPropertyActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this, "EquipmentPropertyActivity");
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    private void initLoadingHelper(Bundle savedInstanceState) {
        // The retry button reloads whatever id is in params at click time: the main id after a
        // first failure, or the last failing compound id later.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            public void onClick(View v) {
                loadData(params);
            }
        }, "没有装备哦~");
        loadingHelper.onCreateView(LayoutInflater.from(this), mainLinear);
    }

    /**
     * 加载数据
     */
    private void loadData(String params) {
        // A new task is created per call, so each compound id gets its own request and its own
        // mGoodsId.
        GetProirtetyListTask getEquipPropertyListTask = new GetProirtetyListTask(this);
        getEquipPropertyListTask.execute(params);
    }

    /**
     * 点击事件的响应
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.compoundImage1:
            case R.id.compoundImage2:
            case R.id.compoundImage3:
            case R.id.compoundImage4:
            case R.id.compoundImage5:
                //点击合成装备条目，弹出详细信息（条目未加载完成时不处理）
                GoodsContentModel tagModel = (GoodsContentModel) v.getTag();
                if (tagModel != null) {
                    showPopupWindow(v, tagModel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Start Intent
     *
     * @param context
     */
    public static Intent getStartIntent(Context context) {
        // The returned intent carries no "goodsId" extra; callers must add it, since onCreate
        // loads whatever that extra holds.
        Intent intent = new Intent(context, EquipmentPropertyActivity.class);
        return intent;
    }

    /**
     * 显示PopupWindow，弹出装备的详细信息
     *
     * @param image
     * @param goodsContent
     */
    public void showPopupWindow(View image, GoodsContentModel goodsContent) {

        // The popup and its child views are built once and kept; later calls only refill the
        // content.
        if (root == null) {
            root = getLayoutInflater().inflate(R.layout.equipment_popup, null);
            // Example: on a 1080 px screen the popup is 1060 px wide and 1080 * 5 / 8 = 675 px
            // tall.
            popupWindow = new PopupWindow(root, screenWidth - 20, screenWidth * 5 / 8);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            popupImage = (ImageView) root.findViewById(R.id.popupImage);
            textName = (TextView) root.findViewById(R.id.textName);
            textDesc = (TextView) root.findViewById(R.id.textDesc);
            popupDesc = (LinearLayout) root.findViewById(R.id.popupDesc);
        }
        popupImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6));

        // 弹出的小图片
        imageFetcher.setLoadingImage(R.drawable.image_blank_large);
        imageFetcher.loadImage(goodsContent.getGoodsImg(), popupImage, screenWidth / 6, screenWidth / 6);
        // 弹出的小图片名称
        if (goodsContent.getGoodsName() != null) {
            textName.setText(goodsContent.getGoodsName());
        }

        // 弹出的小图片描述（商品描述）
        if (goodsContent.getDescription() != null) {
            textDesc.setText(goodsContent.getDescription());
        }
        // Effect rows are rebuilt on every show, so clearing first keeps the previous item's rows
        // from piling up.
        popupDesc.removeAllViews();
        // 弹出小图片的效果
        String xiaoguo = goodsContent.getXiaoguo();
        if (xiaoguo != null) {
            // Each comma-separated piece becomes its own row: "a,b" gives two rows, and a string
            // without commas gives one.
            String[] popupdescs = xiaoguo.split(",");
            if (popupdescs != null) {
                for (int i = 0; i < popupdescs.length; i++) {
                    TextView text = new TextView(EquipmentPropertyActivity.this);
                    text.setText(popupdescs[i]);
                    text.setTextSize(13);
                    text.setLineSpacing(15, 1);
                    text.setTextColor(getResources().getColor(R.color.popupdesc));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    popupDesc.addView(text, params);
                }
            } else {
                TextView text = new TextView(EquipmentPropertyActivity.this);
                text.setText(xiaoguo);
                text.setTextSize(13);
                text.setLineSpacing(15, 1);
                text.setTextColor(getResources().getColor(R.color.popupdesc));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                popupDesc.addView(text, params);
            }
        }


        /* 显示PopupWindow，这个view是PopupWindow依附的view，
         * 整个PopupWindow会依据这个view来决定显示的位置。 */
        popupWindow.showAtLocation(image, Gravity.CENTER, 0, 0);
        // Any touch on the popup content dismisses it, so the popup only displays information.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {//点击事件
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                popupWindow.dismiss();
                return true;
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Key code 4 is the Android back key; it dismisses the popup and consumes the event, while
        // other keys are passed on.
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == 4) {
                    popupWindow.setFocusable(true);
                    popupWindow.dismiss();
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Loads one item by id on a background thread and handles the result on the UI thread;
     * mGoodsId keeps the id so that a failure can store it for retry.
     */
    private class GetProirtetyListTask extends PriorityAsyncTask<String, Void, Result<GoodsContentModel>> {
        private Context mContext;
        private String  mGoodsId;

        public GetProirtetyListTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute(String... params) {
            super.onPreExecute(params);
            // Every task, each compound one included, shows the loading view, so the screen stays
            // on loading until a sub result calls showContentView.
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<GoodsContentModel> doInBackground(String... params) {
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(EquipmentPropertyActivity.this);
            String goodsId = params[0];
            mGoodsId = goodsId;
            Result<GoodsContentModel> result = simulatorDownloader.getGoodsContentList(goodsId);
            return result;
        }

        @Override
        protected void onPostExecute(Result<GoodsContentModel> result) {
            super.onPostExecute(result);
            // A null result leaves the loading view showing, with no retry offered.
            if (result != null) {
                if (result.isHasReturnValidCodeSimulator()) {
                    if (result.getResult() != null) {
                        if (isFirst) {
                            onMainGetPostExecute(result);
                            isFirst = false;
                        } else {
                            // The compound row height is one slot image plus two image paddings
                            // and one text padding; it is set again on each sub result.
                            int linearSize = size + getResources().getDimensionPixelSize(R.dimen.image_padding) * 2 + getResources().getDimensionPixelSize(R.dimen.text_padding);
                            tobeback.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, linearSize));
                            onSubGetPostExecute(result);
                            loadingHelper.showContentView();
                        }
                    } else {
                        // A null payload with a valid code counts as empty content; params takes
                        // this task's id so that the retry reloads the same item.
                        EquipmentPropertyActivity.this.params = mGoodsId;
                        loadingHelper.showContentView();
                        loadingHelper.showRetryViewForContentEmpty();
                    }

                } else {
                    // An invalid code counts as an error; the retry view gets the error code, and
                    // the retry again uses this task's id.
                    EquipmentPropertyActivity.this.params = mGoodsId;
                    loadingHelper.showContentView();
                    loadingHelper.showRetryView(EquipmentPropertyActivity.this, result.getErrorCode());
                }
            }
        }
    }

    /**
     * 主装备的操作
     *
     * @param result
     */
    private void onMainGetPostExecute(Result<GoodsContentModel> result) {
        GoodsContentModel goodsContent = result.getResult();
        if (goodsContent != null) {
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            // The fetch requests a fixed 107 x 107 image, separate from the screenWidth / 5 layout
            // size set in onCreate.
            imageFetcher.loadImage(goodsContent.getGoodsImg(), equipImage, 107, 107);


            // 装备名称
            if (goodsContent.getGoodsName() != null) {
                equipPower.setText(goodsContent.getGoodsName());
            }
            // 售价标签
            equipPrice.setText("售价:");
            // 获得途径
            equipWay.setText("获得途径");
            // 装备等级
            equipLevel.setText(getString(R.string.equip_level_info) + goodsContent.getGoods_dengji());
            // 装备描述
            equipDesc.setText(goodsContent.getDescription());

            // The hero grid and its section are hidden when no heroes are listed; otherwise the
            // grid uses six columns.
            if (goodsContent.heroes != null && goodsContent.heroes.size() > 0) {
                PopAttriAdapter mHeroAdapter = new PopAttriAdapter(this, screenWidth, HERO_COLUME_NUM);
                mHeroAdapter.setData(goodsContent.heroes);
                mHeroGridView.setAdapter(mHeroAdapter);
            } else {
                mHeroGridView.setVisibility(View.GONE);
                mEquipHeroLayout.setVisibility(View.GONE);
            }


            if (goodsContent.getGolds() != null) {
                equipNum.setText(goodsContent.getGolds());
            }
            // 装备效果
            if (goodsContent.getXiaoguo() != null) {
                equipAttr.setText(goodsContent.getXiaoguo());
            }

            // 装备的获得途径
            String pathway = goodsContent.getTujin();
            if (pathway != null) {
                // Each comma-separated way gets its own row with a 12 px bottom margin; rows are
                // appended to equipLinear without clearing, and this handler runs only for the
                // first result.
                String[] ways = pathway.split(",");
                if (ways != null) {
                    for (int i = 0; i < ways.length; i++) {
                        TextView textView = new TextView(EquipmentPropertyActivity.this);
                        textView.setText(ways[i]);
                        textView.setTextSize(13);
                        textView.setTextColor(getResources().getColor(R.color.textBlack));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 12);
                        equipLinear.addView(textView, params);
                    }
                } else {
                    TextView textView = new TextView(EquipmentPropertyActivity.this);
                    textView.setText(pathway);
                    textView.setTextSize(13);
                    textView.setTextColor(getResources().getColor(R.color.textBlack));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 12);
                    equipLinear.addView(textView, params);
                }
            }
            // 可合成的装备
            ArrayList<GoodsContentModel.Equipment> tobe = goodsContent.getTobe();
            // Example: seven combinable items give total 7 and min(7, 5) = 5 requests, while two
            // items give total 2 and two requests.
            if (tobe != null && tobe.size() > 0) {
                total = tobe.size();
                int i = (total > images.length) ? images.length : total;
                for (int j = 0; j < i; j++) {
                    //调用子装备的信息获取
                    params = tobe.get(j).equip_id;
                    loadData(params);
                }
            } else {
                // With nothing to combine into, the content is shown at once, because no sub
                // result will arrive to show it.
                equipTobe.setVisibility(View.GONE);
                loadingHelper.showContentView();
            }
        }
    }

    /**
     * 子装备的操作
     *
     * @param result
     */
    private void onSubGetPostExecute(Result<GoodsContentModel> result) {
        GoodsContentModel goodsContent = result.getResult();
        if (goodsContent != null) {
            // Slots are filled in the order results reach onPostExecute rather than matched by id,
            // so slot order follows arrival.
            images[number].setLayoutParams(new LinearLayout.LayoutParams((size), (size)));
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(goodsContent.getGoodsImg(), images[number], size, size);

            if (goodsContent.getGoodsName() != null) {
                texts[number].setText(goodsContent.getGoodsName());
            }
            // Storing the model as the tag is what lets onClick open the popup for this slot.
            images[number].setTag(goodsContent);
            number++;
        }
        // Example: with total 3, three sub results fill slots 0, 1 and 2; number becomes 3 and is
        // reset to 0, so a later compound result, such as one from a retry, refills slot 0.
        if (number == total) {
            number = 0;
        }
    }

    public class PopAttriAdapter extends BaseAdapter {
        private Context         mContext;
        private ImageFetcherSizeOpen imageFetcher;
        private int             size;
        private ArrayList<? extends Object> datas;

        /**
         * Example with six columns: on a 1080 px screen with 48 px of margin and padding, size is
         * (1080 - 48) / 6 = 172 px, and each icon is laid out at 162 px.
         */
        public PopAttriAdapter(Context mContext, int screenWidth, int NumColums) {
            this.mContext = mContext;
            this.imageFetcher = ImageWorkerManager.getImageFetcher();
            int mParenPadding = mContext.getResources().getDimensionPixelSize(R.dimen.listview_margin) * 2;
            int mItemPadding = mContext.getResources().getDimensionPixelSize(R.dimen.image_padding_in) * 4 + mContext.getResources().getDimensionPixelSize(R.dimen.image_padding_out) * 2;
            size = (screenWidth - mParenPadding - mItemPadding) / NumColums;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        public void setData(ArrayList<? extends Object> data) {
            this.datas = data;
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the data return null instead of throwing.
            return (datas != null && position <= datas.size() - 1) ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: an existing convertView is rebound rather than inflated again.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.hero_same_hero_item, null);
            }
            View mView = convertView;
            ImageView img = (ImageView) mView.findViewById(R.id.hero_item_img);
            TextView textView = (TextView) mView.findViewById(R.id.hero_item_pinjie);
            img.setLayoutParams(new LinearLayout.LayoutParams((size - 10), (size - 10)));
            setContentView(convertView, position, img, textView);
            // A fresh listener is set on each bind so that it captures this row's position; the
            // hero's id is passed on as the "hero_id" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsContentModel.Heros fullHero = (GoodsContentModel.Heros) getItem(position);
                    Intent intent = HeroContentActivity.getStartIntent(mContext);
                    intent.putExtra("hero_id", Integer.valueOf(fullHero.hero_id));
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }

        private void setContentView(View convertView, int position, ImageView img, TextView textView) {
            GoodsContentModel.Heros goodsContent = (GoodsContentModel.Heros) getItem(position);
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(goodsContent.pic_url, img);

            // An empty pinjie leaves the text view as the layout or a recycled row left it.
            if (!StringUtil.isNullOrEmpty(goodsContent.pinjie)) {
                textView.setText(goodsContent.pinjie);
                textView.setTextColor(getResources().getColor(R.color.equip_hero_name));
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
