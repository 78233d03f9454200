/*
 * Shows one hero's awakening data: its picture, level, quality, task, sixteen attribute rows, an
 * awakening skill, a grid of goods and a video button. onCreate binds the views and reads the hero
 * id from the intent, then starts HeroAwakenActivityTask, whose onPostExecute hands the loaded
 * HeroAwakenModel to setView on the UI thread. Tapping a goods cell stores that cell in image and
 * runs GetGoodsTask, whose result opens an EquipmentPopupWindow anchored at the stored cell. That
 * popup can ask for another one through myCallBack, and the back key closes it before the activity
 * itself. screenWidth is measured in onCreate and sizes every image, the popup and the grid cells.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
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
import android.widget.Toast;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.simulator.bean.AwakenSkillModel;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroAwakenModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.module.welfare.ui.WebviewActivity;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;

/**
 * The layout id here and the ids on the fields are read by ViewMappingUtil.mapView in onCreate, so
 * every annotated field stays null until that call has run.
 */
@ViewMapping(id = R.layout.hero_awaken)
public class HeroAwakenActivity extends Activity implements View.OnClickListener {

    @ViewMapping(id = R.id.top_title)
    private TextView top_title;
    @ViewMapping(id = R.id.top_return)
    private TextView top_return;

    @ViewMapping(id = R.id.topView)
    private RelativeLayout topView;
    @ViewMapping(id = R.id.equipment_gridLayout)
    private GridView mEquipmentLayout;
    @ViewMapping(id = R.id.layout)
    private LinearLayout layout;
    @ViewMapping(id = R.id.juexingImage)
    private ImageView juexingImage;

    /**
     * From here each attribute uses three views: the juexing view holds the first comma part of
     * its value, and the add view and the Sub view are made visible only when a second part
     * exists, which then goes in the Sub view.
     */
    @ViewMapping(id = R.id.grade)
    private TextView grade;
    @ViewMapping(id = R.id.juexingColor)
    private TextView juexingColor;
    @ViewMapping(id = R.id.juexingTask)
    private TextView juexingTask;
    @ViewMapping(id = R.id.juexingLife)
    private TextView juexingLife;
    @ViewMapping(id = R.id.addLife)
    private TextView addLife;
    @ViewMapping(id = R.id.juexingSubLife)
    private TextView juexingSubLife;
    @ViewMapping(id = R.id.juexingStrong)
    private TextView juexingStrong;
    @ViewMapping(id = R.id.addStrong)
    private TextView addStrong;
    @ViewMapping(id = R.id.juexingSubstrong)
    private TextView juexingSubstrong;
    @ViewMapping(id = R.id.juexingResistance)
    private TextView juexingResistance;
    @ViewMapping(id = R.id.addResistance)
    private TextView addResistance;
    @ViewMapping(id = R.id.juexingSubResistance)
    private TextView juexingSubResistance;
    @ViewMapping(id = R.id.juexingCrit)
    private TextView juexingCrit;
    @ViewMapping(id = R.id.addCrit)
    private TextView addCrit;
    @ViewMapping(id = R.id.juexingSubCrit)
    private TextView juexingSubCrit;
    @ViewMapping(id = R.id.juexingPierce)
    private TextView juexingPierce;
    @ViewMapping(id = R.id.addPierce)
    private TextView addPierce;
    @ViewMapping(id = R.id.juexingSubPierce)
    private TextView juexingSubPierce;
    @ViewMapping(id = R.id.juexingGrade)
    private TextView juexingGrade;
    @ViewMapping(id = R.id.addGrade)
    private TextView addGrade;
    @ViewMapping(id = R.id.juexingSubGrade)
    private TextView juexingSubGrade;
    @ViewMapping(id = R.id.juexingLiveGet)
    private TextView juexingLiveGet;
    @ViewMapping(id = R.id.addLiveGet)
    private TextView addLiveGet;
    @ViewMapping(id = R.id.juexingSubLiveGet)
    private TextView juexingSubLiveGet;
    @ViewMapping(id = R.id.juexingReply)
    private TextView juexingReply;
    @ViewMapping(id = R.id.addReply)
    private TextView addReply;
    @ViewMapping(id = R.id.juexingSubReply)
    private TextView juexingSubReply;
    @ViewMapping(id = R.id.juexingAttack)
    private TextView juexingAttack;
    @ViewMapping(id = R.id.addAttack)
    private TextView addAttack;
    @ViewMapping(id = R.id.juexingSubAttack)
    private TextView juexingSubAttack;
    @ViewMapping(id = R.id.juexingLive)
    private TextView juexingLive;
    @ViewMapping(id = R.id.addLive)
    private TextView addLive;
    @ViewMapping(id = R.id.juexingSubLive)
    private TextView juexingSubLive;
    @ViewMapping(id = R.id.juexingStrikes)
    private TextView juexingStrikes;
    @ViewMapping(id = R.id.addStrikes)
    private TextView addStrikes;
    @ViewMapping(id = R.id.juexingSubStrikes)
    private TextView juexingSubStrikes;
    @ViewMapping(id = R.id.juexingDodge)
    private TextView juexingDodge;
    @ViewMapping(id = R.id.addDodge)
    private TextView addDodge;
    @ViewMapping(id = R.id.juexingSubDodge)
    private TextView juexingSubDodge;
    @ViewMapping(id = R.id.juexingIgnore)
    private TextView juexingIgnore;
    @ViewMapping(id = R.id.addIgnore)
    private TextView addIgnore;
    @ViewMapping(id = R.id.juexingSubIgnore)
    private TextView juexingSubIgnore;
    @ViewMapping(id = R.id.juexingCure)
    private TextView juexingCure;
    @ViewMapping(id = R.id.addCure)
    private TextView addCure;
    @ViewMapping(id = R.id.juexingSubCure)
    private TextView juexingSubCure;
    @ViewMapping(id = R.id.juexingSilence)
    private TextView juexingSilence;
    @ViewMapping(id = R.id.addSilence)
    private TextView addSilence;
    @ViewMapping(id = R.id.juexingSubSilence)
    private TextView juexingSubSilence;
    @ViewMapping(id = R.id.juexingConsumption)
    private TextView juexingConsumption;
    @ViewMapping(id = R.id.addConsumption)
    private TextView addConsumption;
    @ViewMapping(id = R.id.juexingSubConsumption)
    private TextView juexingSubConsumption;
    /**
     * Icon and three text lines of the awakening skill, filled from the AwakenSkillModel in
     * setView.
     */
    @ViewMapping(id = R.id.juexingImageView)
    private ImageView juexingImageView;
    @ViewMapping(id = R.id.juexingskill1)
    private TextView juexingskill1;
    @ViewMapping(id = R.id.juexingskill2)
    private TextView juexingskill2;
    @ViewMapping(id = R.id.juexingskill3)
    private TextView juexingskill3;

    /**
     * Row containers passed to setTopAttributes, which hides a row when its value is null or
     * empty; energy_layout pairs with the Consumption views and resist_layout with the Silence
     * views.
     */
    @ViewMapping(id = R.id.life_layout)
    private LinearLayout life_layout;
    @ViewMapping(id = R.id.strong_layout)
    private LinearLayout strong_layout;
    @ViewMapping(id = R.id.resistance_layout)
    private LinearLayout resistance_layout;
    @ViewMapping(id = R.id.pierce_layout)
    private LinearLayout pierce_layout;
    @ViewMapping(id = R.id.crit_layout)
    private LinearLayout crit_layout;
    @ViewMapping(id = R.id.grade_layout)
    private LinearLayout grade_layout;
    @ViewMapping(id = R.id.liveGet_layout)
    private LinearLayout liveGet_layout;
    @ViewMapping(id = R.id.reply_layout)
    private LinearLayout reply_layout;
    @ViewMapping(id = R.id.energy_layout)
    private LinearLayout energy_layout;
    @ViewMapping(id = R.id.attack_layout)
    private LinearLayout attack_layout;
    @ViewMapping(id = R.id.live_layout)
    private LinearLayout live_layout;
    @ViewMapping(id = R.id.strikes_layout)
    private LinearLayout strikes_layout;
    @ViewMapping(id = R.id.dodge_layout)
    private LinearLayout dodge_layout;
    @ViewMapping(id = R.id.ignore_layout)
    private LinearLayout ignore_layout;
    @ViewMapping(id = R.id.cure_layout)
    private LinearLayout cure_layout;
    @ViewMapping(id = R.id.resist_layout)
    private LinearLayout resist_layout;
    @ViewMapping(id = R.id.energy_consumption)
    private TextView energy_consumption;
    @ViewMapping(id = R.id.resist_silence)
    private TextView resist_silence;

    /**
     * Wraps awakenScrollView and switches between loading, retry and content views as
     * HeroAwakenActivityTask moves through its steps.
     */
    private LoadingHelper loadingHelper;
    /**
     * Taken from the "hero_id" extra; while it is null, doInBackground sends no request and
     * returns null.
     */
    private String heroId;
    private HeroAwakenModel model = null;
    private ImageFetcherSizeOpen imageFetcher;

    /**
     * The goods cell tapped last, used as the anchor of the equipment popup; it must be set before
     * GetGoodsTask finishes, which the cell click listener does before starting the task.
     */
    private View image = null;
    /**
     * These popup views are built once on the first call to showPopupWindow and reused on later
     * calls.
     */
    private PopupWindow popupWindow;
    private LinearLayout popupDesc;
    private ImageView popupImage = null;
    private TextView textName;
    private TextView textDesc;
    private View root;
    @ViewMapping(id = R.id.awakenScrollView)
    private ScrollView awakenScrollView;
    /**
     * Stays -1 until onCreate measures the screen; that happens before loadData, so setView and
     * MyAdapter always see the real width.
     */
    int screenWidth = -1;
    /**
     * Despite its name this is an ImageView that acts as the video button handled in onClick.
     */
    @ViewMapping(id = R.id.webView)
    private ImageView webView;
    private MyAdapter mAdapter;
    /**
     * Stays null unless setView finds a non-empty video address; onClick passes it to
     * WebviewActivity.
     */
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before content is put into the window, so this
        // comes before mapView binds the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewMappingUtil.mapView(this, this);
        top_title.setText("英雄觉醒");
        initImageFetcher();
        // Needs awakenScrollView, so it has to run after mapView.
        initLoadingHelper(savedInstanceState);
        initIntentData();
        screenWidth = DeviceUtil.getScreenWidthInPixel(this);


        top_return.setOnClickListener(this);
        webView.setOnClickListener(this);

        // First fetch; the retry button of the loading helper calls the same method again.
        loadData();
    }

    /**
     * Lets the shared image fetcher run its queued loads again once the page is visible, and
     * reports the page to Umeng.
     */
    protected void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this, "HeroAwakenActivity");
    }

    /**
     * Tells the image fetcher to drop pending work while the page is hidden.
     */
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this, "HeroAwakenActivity");
    }

    /**
     * With no intent only a toast is shown and heroId stays null, so the later fetch returns null
     * and the screen is left showing the loading view.
     */
    public void initIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
        } else {
            heroId = intent.getStringExtra("hero_id");

        }
    }

    private void initLoadingHelper(Bundle savedInstanceState) {
        // Retry just starts a fresh HeroAwakenActivityTask; the second argument is the message
        // shown when content is empty.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        },"没有英雄哦~");
        loadingHelper.onCreateView(LayoutInflater.from(this), awakenScrollView);
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    /**
     * Creates a new task on every call, because an AsyncTask-style task can be executed only once.
     */
    private void loadData() {
        new HeroAwakenActivityTask(this).execute();
    }

    /**
     * Fills the page only when the model has a non-empty awakening image; otherwise every view
     * keeps its layout default.
     */
    public void setView(HeroAwakenModel model) {
        if (model != null && model.getAwake_img() != null && model.getAwake_img() != "") {

            // Picture width is a third of the screen after twice the padding, with a 1.73 height
            // ratio: for screenWidth 1080 and a 15px dimen, width = (1080 - 30) / 3 = 350 and
            // height = (int) 605.5 = 605.
            int padding = getResources().getDimensionPixelSize(R.dimen.xiangqing_padding) * 2;
            int width = (screenWidth - padding) / 3;
            int height = (int) (width * 1.0f * 1.73);
            juexingImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            // The task result can arrive while the page is paused, and onPause set early exit on;
            // this turns it off so the picture still loads.
            imageFetcher.setExitTasksEarly(false);
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(model.getAwake_img(), juexingImage, width, height);

            grade.setText(model.getAwake_level());
            juexingColor.setText(model.getAwake_quality());
            juexingTask.setText(model.getAwake_mission());

            // For example "1200,300" shows 1200 in juexingLife, makes addLife and juexingSubLife
            // visible and puts 300 in the latter, while null or "" hides life_layout.
            setTopAttributes(life_layout, juexingLife, addLife, juexingSubLife, model.getMax_health());
            setTopAttributes(strong_layout, juexingStrong, addStrong, juexingSubstrong, model.getMagic_strength());
            setTopAttributes(resistance_layout, juexingResistance, addResistance, juexingSubResistance, model.getMagic_resistence());
            setTopAttributes(crit_layout, juexingCrit, addCrit, juexingSubCrit, model.getMagic_critic());
            setTopAttributes(pierce_layout, juexingPierce, addPierce, juexingSubPierce, model.getArmor_penetration());
            setTopAttributes(grade_layout, juexingGrade, addGrade, juexingSubGrade, model.getVamp_level());
            setTopAttributes(liveGet_layout, juexingLiveGet, addLiveGet, juexingSubLiveGet, model.getHealth_recovery());
            setTopAttributes(reply_layout, juexingReply, addReply, juexingSubReply, model.getEnergy_recovery());
            setTopAttributes(attack_layout, juexingAttack, addAttack, juexingSubAttack, model.getPhys_atf());
            setTopAttributes(live_layout, juexingLive, addLive, juexingSubLive, model.getPhys_armor());
            setTopAttributes(strikes_layout, juexingStrikes, addStrikes, juexingSubStrikes, model.getPhys_critic());
            setTopAttributes(dodge_layout, juexingDodge, addDodge, juexingSubDodge, model.getEvade());
            setTopAttributes(ignore_layout, juexingIgnore, addIgnore, juexingSubIgnore, model.getMagic_ignore());
            setTopAttributes(cure_layout, juexingCure, addCure, juexingSubCure, model.getCure_effect_increase());
            setTopAttributes(resist_layout, juexingSilence, addSilence, juexingSubSilence, model.getResist_silence());
            setTopAttributes(energy_layout,juexingConsumption,addConsumption,juexingSubConsumption,model.getEnergy_consumption());

            AwakenSkillModel skillModel = model.getAwakenSkill();
            // The skill icon is a square one sixth of the screen wide, for example 180px when
            // screenWidth is 1080.
            juexingImageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6));
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(skillModel.getSkill_img(), juexingImageView, screenWidth / 6, screenWidth / 6);

            juexingskill1.setText(skillModel.getSkill_name());
            juexingskill2.setText(skillModel.getDescription());

            // Text longer than 8 characters keeps its first 7 plus "...", so a 10-character
            // "ABCDEFGHIJ" becomes "ABCDEFG..."; 8 characters or fewer are shown as is.
            String skillAdd = skillModel.getSkill_add();
            if (skillAdd.length() > 8) {
                skillAdd = skillAdd.substring(0, 7) + "...";
            }

            juexingskill3.setText(skillAdd);


            // Each load builds a new adapter; MyAdapter reads screenWidth in its constructor, so
            // it must be created after onCreate set the width.
            mAdapter = new MyAdapter(getApplicationContext());

            mAdapter.setData(model.getGoods());
            mEquipmentLayout.setAdapter(mAdapter);

            // A null or empty video address leaves url null and turns the button into a no_video
            // picture that ignores taps, which undoes the listener set in onCreate.
            String videoUrl = model.getAwake_video();
            if (videoUrl != null && !videoUrl.equals("")) {
                url = videoUrl;
            } else {
                webView.setClickable(false);
                webView.setBackgroundResource(R.drawable.no_video);
            }
        }
    }


    /**
     * Returns this activity; showPopWindow uses it to measure the screen.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * The value is split on commas, and String.split drops trailing empty parts, so "5," gives one
     * part and behaves like "5"; a second part makes add and subTextView visible, while one part
     * leaves them as the layout has them.
     */
    public void setTopAttributes(LinearLayout layout, TextView textView, TextView add, TextView subTextView, String string) {
        if (string != null && !string.equals("")) {
            String[] split = string.split(",");
            textView.setVisibility(View.VISIBLE);
            textView.setText(split[0]);
            if (split.length > 1 && split[1] != null) {
                add.setVisibility(View.VISIBLE);
                subTextView.setVisibility(View.VISIBLE);
                subTextView.setText(split[1]);
            }
        } else {
            // layout is null-checked, so a caller without a row container only loses the hiding
            // step.
            if (layout != null)
                layout.setVisibility(View.GONE);
        }
    }


    /**
     * Splits one "id;image" entry on ';' and returns null when fewer than two parts exist:
     * "12;a.png" gives {"12", "a.png"}, "12" gives null, and parts after the second are ignored by
     * the caller.
     */
    public String[] getGoods(String goodsImages) {
        String[] goodsImage = goodsImages.split(";");
        if (goodsImage.length <= 1 || goodsImage[1] == null) {
            goodsImage = null;
        }
        return goodsImage;
    }

    /**
     * top_return closes the page; the video button opens url in WebviewActivity with a zoom
     * transition.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.webView:
                Intent intent = WebviewActivity.getIntent(this, url);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                break;
        }
    }

    /**
     * Grid adapter over (goods id, image) pairs; cells are a sixth of the width left after both
     * margins, for example (1080 - 20 - 10) / 6 = 175px, with images 10px smaller.
     */
    public class MyAdapter extends BaseAdapter {
        private ArrayList<Pair<String, String>> datas;
        private Context mContext;
        private int size;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
            int padding = getResources().getDimensionPixelSize(R.dimen.listview_margin);
            int paddingRight = getResources().getDimensionPixelSize(R.dimen.jinjiemargim_in);
            size = (screenWidth - padding - paddingRight) / 6;
        }

        /**
         * Replaces the whole list, so calling it again never keeps older goods.
         */
        public void setData(String goods) {
            datas = null;
            datas = new ArrayList<Pair<String, String>>();
            buildData(goods);
        }

        // goods format: name&id;image|id;image|...
        private void buildData(String string) {
            // Only the text between the first and second '&' is used; with no '&' no cells are
            // built. For "Set&1;a.png|2;b.png" this gives pairs (1, a.png) and (2, b.png), and
            // malformed entries are skipped through getGoods.
            String[] goodsChild = string.split("&");
            if (goodsChild != null) {

                String[] goodsIdImage = null;
                if (goodsChild.length > 1 && goodsChild[1] != null) {
                    goodsIdImage = goodsChild[1].split("\\|");
                }
                if (goodsIdImage != null) {

                    for (int k = 0; k < goodsIdImage.length; k++) {
                        String[] goodStr = getGoods(goodsIdImage[k]);
                        if (goodStr == null) {
                            continue;
                        }

                        Pair<String, String> data = new Pair<String, String>(goodStr[0], goodStr[1]);
                        datas.add(data);
                    }
                }
            }
        }


        /**
         * Zero while no data is set, so the grid shows nothing before setData.
         */
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        /**
         * Returns null for a position past the end instead of throwing.
         */
        public Object getItem(int position) {
            if (datas != null && datas.size() - 1 >= position) {
                return datas.get(position);
            }
            return null;
        }

        /**
         * Every id is 0; clicks are handled by listeners on each cell, not through item ids.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Views are reused when convertView is given; only the cell at position 0 has its
         * awaken_float_image made visible.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.hero_awaken_equipment_item, null);
            }
            View mView = convertView;

            ImageView img = (ImageView) mView.findViewById(R.id.awaken_equipment_img);
            img.setLayoutParams(new RelativeLayout.LayoutParams(size - 10, size - 10));
            if (position == 0)
                mView.findViewById(R.id.awaken_float_image).setVisibility(View.VISIBLE);
            Pair<String, String> item = (Pair<String, String>) getItem(position);
            imageFetcher.setLoadingImage(R.drawable.image_blank_large);
            imageFetcher.loadImage(item.second, img);
            // The tag carries the goods id to the click listener, which needs no position lookup
            // this way.
            convertView.setTag(item.first);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String goodsId = (String) v.getTag();
                    if (goodsId != null) {
                        // Storing the tapped cell first gives showPopWindow its anchor once
                        // GetGoodsTask returns.
                        image = v;
                        loadData(goodsId);
                    }
                }
            });
            return convertView;
        }

    }


    /**
     * Overload of loadData for one goods id; runs GetGoodsTask instead of reloading the hero.
     */
    private void loadData(String goodsID) {
        new GetGoodsTask(this).execute(goodsID);
    }

    /**
     * The equipment popup now on screen, if any; showPopWindow replaces it and onKeyDown closes it
     * on back.
     */
    private EquipmentPopupWindow mEquip;


    /**
     * Loads the hero data off the UI thread and then shows content, an empty state or a retry
     * view.
     */
    private class HeroAwakenActivityTask extends PriorityAsyncTask<Void, Void, Result<HeroAwakenModel>> {
        private Context mContext;

        public HeroAwakenActivityTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Shows the loading view before the request starts, on the first load and on every
            // retry.
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected Result<HeroAwakenModel> doInBackground(Void... arg0) {
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(HeroAwakenActivity.this);
            Result<HeroAwakenModel> result = null;
            // With no hero id no request is made and null is returned.
            if (heroId != null) {
                result = simulatorDownloader.getHeroAwakenData(heroId);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<HeroAwakenModel> result) {
            super.onPostExecute(result);
            // A null result changes nothing, so the loading view shown in onPreExecute stays; a
            // valid code with a null body gives the empty retry view, and any other code gives a
            // retry view for that error code.
            if (result != null) {
                if (result.isHasReturnValidCodeSimulator()) {
                    if (result.getResult() != null) {
                        model = result.getResult();
                        setView(model);
                        loadingHelper.showContentView();
                    } else {
                        loadingHelper.showRetryViewForContentEmpty();
                    }
                } else {
                    loadingHelper.showRetryView(HeroAwakenActivity.this, result.getErrorCode());
                }
            }
        }
    }


    /**
     * Loads one goods item for the tapped cell and shows it in a popup, or shows a short toast
     * when it is empty or the request fails.
     */
    private class GetGoodsTask extends PriorityAsyncTask<String, Void, Result<GoodsContentModel>> {
        private Context mContext;

        public GetGoodsTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute(String... values) {
            super.onPreExecute(values);
        }

        @Override
        protected Result<GoodsContentModel> doInBackground(String... params) {
            // mContext is this activity, passed to the constructor by loadData(String).
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(mContext);
            String goodsId = params[0];
            Result<GoodsContentModel> result = simulatorDownloader.getGoodsContentList(goodsId);
            return result;
        }

        @Override
        protected void onPostExecute(Result<GoodsContentModel> result) {
            super.onPostExecute(result);
            // Unlike HeroAwakenActivityTask, this reads result without a null check.
            if (result.isHasReturnValidCodeSimulator()) {
                if (result.getResult() != null) {
                    showPopWindow(result.getResult());
                } else {
                    Toast.makeText(mContext, "没有信息哦~", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "获取失败，请重试.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only one equipment popup is kept: any open one is dismissed before the next one is built at
     * the anchor in image, with myCallBack so it can ask for another.
     */
    public void showPopWindow(GoodsContentModel model) {
        if (mEquip != null) {
            mEquip.dismiss();
            mEquip = null;
        }
        mEquip = new EquipmentPopupWindow(this, model, DeviceUtil.getScreenWidthInPixel(getActivity()), myCallBack);
        mEquip.showAtLocation(image, 0, 0);
    }


    //弹出装备详情pop
    public void showPopupWindow(View image, GoodsContentModel model) {
        if (root == null) {
            root = getLayoutInflater()
                    .inflate(R.layout.equipment_popup, null);
            popupWindow = new PopupWindow(root, screenWidth - 20,
                    screenWidth * 5 / 8);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            root.setFocusable(true);
            root.setFocusableInTouchMode(true);
            popupImage = ((ImageView) root.findViewById(R.id.popupImage));
            textName = ((TextView) root.findViewById(R.id.textName));
            textDesc = ((TextView) root.findViewById(R.id.textDesc));
            popupDesc = (LinearLayout) root.findViewById(R.id.popupDesc);
        }
        // Icon sized like the skill icon, one sixth of the screen on each side.
        popupImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 6, screenWidth / 6));

        imageFetcher.setLoadingImage(R.drawable.image_blank_large);
        imageFetcher.loadImage(model.getGoodsImg(), popupImage, screenWidth / 6, screenWidth / 6);

        if (model.getGoodsName() != null) {
            textName.setText(model.getGoodsName());
        }

        if (model.getDescription() != null) {
            textDesc.setText(model.getDescription());
        }


        // The effect lines of the previous item are cleared first, because the container is reused
        // between calls.
        popupDesc.removeAllViews();
        String xiaoguo = model.getXiaoguo();
        if (xiaoguo != null) {
            // Each comma-separated effect becomes its own 13sp TextView with 15px of extra line
            // spacing, stacked in popupDesc in order.
            String[] popupdescs = xiaoguo.split(",");
            if (popupdescs != null) {
                for (int i = 0; i < popupdescs.length; i++) {
                    TextView text = new TextView(this);
                    text.setText(popupdescs[i]);
                    text.setTextSize(13);
                    text.setLineSpacing(15, 1);
                    text.setTextColor(getResources().getColor(R.color.popupdesc));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupDesc.addView(text, params);
                }
            } else {
                TextView text = new TextView(this);
                text.setText(xiaoguo);
                text.setTextSize(13);
                text.setLineSpacing(15, 1);
                text.setTextColor(getResources().getColor(R.color.popupdesc));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupDesc.addView(text, params);
            }
        }


        popupWindow.showAtLocation(image, Gravity.CENTER, 0, 0);
        // Any touch on the popup content dismisses it and consumes the event.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Back closes the popup while the root view has focus; other keys pass on.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    popupWindow.setFocusable(true);
                    popupWindow.dismiss();
                }
                return result;
            }
        });

    }


    /**
     * Lets an open EquipmentPopupWindow show another goods item by routing it to showPopWindow,
     * which first dismisses the current popup.
     */
    public EquipmentPopupWindow.PopWindowCallback myCallBack = new EquipmentPopupWindow.PopWindowCallback() {
        @Override
        public void showNewPopCallBack(GoodsContentModel goods) {
            showPopWindow(goods);
        }
    };


    /**
     * Builds the intent read by initIntentData; the "hero_id" key must match in both places.
     */
    public static Intent getStartIntent(Context context, String heroId) {
        Intent intent = new Intent(context, HeroAwakenActivity.class);
        intent.putExtra("hero_id", heroId);
        return intent;
    }

    /**
     * Back while an equipment popup is showing only dismisses it and returns true; otherwise the
     * case falls through to default, so back with no popup, like any other key, goes to the
     * standard handling.
     */
    public boolean onKeyDown(int keyCode,// 规定用户按下的按键
                             KeyEvent event) {// 规定按键被触发时的详细信息
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 监听到用户按下后退按扭，关闭EquipmentPopupWindow
                if (mEquip != null && mEquip.isShowing()) {
                    mEquip.dismiss();
                    break;
                }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
