/*
 * Shows two heroes side by side for comparison. Tapping either portrait opens
 * HeroAttributeActivity for a result, and each successful return stores the chosen ids and starts
 * GetProirtetyContrastTask, which fetches both heroes through SimulatorDownloader in
 * doInBackground. onPostExecute then fills names, class, camp and four numeric stats, colours the
 * larger value of each stat pair, and fills four skill slots per hero. ViewMappingUtil injects the
 * view fields in onCreate, and the per-slot arrays must be built after that injection. heroIds,
 * isFirst, status and errorCode are shared across these calls, and loadingHelper must exist before
 * any task runs, which onActivityResult arranges.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvetro.os.PriorityAsyncTask;
import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.LoadingHelper;
import com.evdavan.dota.assistant.module.simulator.bean.HeroChildModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroContentModel;
import com.evdavan.dota.assistant.module.simulator.net.SimulatorDownloader;
import com.evdavan.dota.assistant.util.DeviceUtil;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

/**
 * 英雄属性对比
 */
@ViewMapping(id = R.layout.propertycontrast_main)
public class PropertyContrastActivity extends Activity implements View.OnClickListener {
    /**
     * The name labels are filled and set VISIBLE only when a loaded hero has a non-null name;
     * otherwise they keep their previous text and visibility.
     */
    @ViewMapping(id = R.id.left_hero_name)
    private TextView left_hero_name;
    @ViewMapping(id = R.id.right_hero_name)
    private TextView right_hero_name;
    /**
     * The stat cells pair up across the two heroes: 2/3 class, 5/6 camp, 8/9 max health, 11/12
     * strength, 14/15 intelligence and 17/18 agility. The lower number of each pair is the first
     * (left) hero and the higher number is the second.
     */
    @ViewMapping(id = R.id.contrastTab2)
    private TextView contrastTab2;
    @ViewMapping(id = R.id.contrastTab3)
    private TextView contrastTab3;
    @ViewMapping(id = R.id.contrastTab5)
    private TextView contrastTab5;
    @ViewMapping(id = R.id.contrastTab6)
    private TextView contrastTab6;
    @ViewMapping(id = R.id.contrastTab8)
    private TextView contrastTab8;
    @ViewMapping(id = R.id.contrastTab11)
    private TextView contrastTab11;
    @ViewMapping(id = R.id.contrastTab14)
    private TextView contrastTab14;
    @ViewMapping(id = R.id.contrastTab17)
    private TextView contrastTab17;
    @ViewMapping(id = R.id.contrastTab9)
    private TextView contrastTab9;
    @ViewMapping(id = R.id.contrastTab12)
    private TextView contrastTab12;
    @ViewMapping(id = R.id.contrastTab15)
    private TextView contrastTab15;
    @ViewMapping(id = R.id.contrastTab18)
    private TextView contrastTab18;
    /**
     * In the skill slot views, numbers 19, 21, 23 and 25 belong to the first hero and 20, 22, 24
     * and 26 to the second. onCreate gathers them, in that order, into the skillImage, skillTitle
     * and skillContent arrays.
     */
    @ViewMapping(id = R.id.contrastImage19_1)
    private ImageView contrastImage19_1;
    @ViewMapping(id = R.id.contrastText19_1)
    private TextView contrastText19_1;
    @ViewMapping(id = R.id.contrastImage20_1)
    private ImageView contrastImage20_1;
    @ViewMapping(id = R.id.contrastText20_1)
    private TextView contrastText20_1;
    @ViewMapping(id = R.id.contrastImage21_1)
    private ImageView contrastImage21_1;
    @ViewMapping(id = R.id.contrastText21_1)
    private TextView contrastText21_1;
    @ViewMapping(id = R.id.contrastImage22_1)
    private ImageView contrastImage22_1;
    @ViewMapping(id = R.id.contrastText22_1)
    private TextView contrastText22_1;
    @ViewMapping(id = R.id.contrastImage23_1)
    private ImageView contrastImage23_1;
    @ViewMapping(id = R.id.contrastText23_1)
    private TextView contrastText23_1;
    @ViewMapping(id = R.id.contrastImage24_1)
    private ImageView contrastImage24_1;
    @ViewMapping(id = R.id.contrastText24_1)
    private TextView contrastText24_1;
    @ViewMapping(id = R.id.contrastImage25_1)
    private ImageView contrastImage25_1;
    @ViewMapping(id = R.id.contrastText25_1)
    private TextView contrastText25_1;
    @ViewMapping(id = R.id.contrastImage26_1)
    private ImageView contrastImage26_1;
    @ViewMapping(id = R.id.contrastText26_1)
    private TextView contrastText26_1;
    @ViewMapping(id = R.id.contrastTab19_2)
    private TextView contrastTab19_2;
    @ViewMapping(id = R.id.contrastTab20_2)
    private TextView contrastTab20_2;
    @ViewMapping(id = R.id.contrastTab21_2)
    private TextView contrastTab21_2;
    @ViewMapping(id = R.id.contrastTab22_2)
    private TextView contrastTab22_2;
    @ViewMapping(id = R.id.contrastTab23_2)
    private TextView contrastTab23_2;
    @ViewMapping(id = R.id.contrastTab24_2)
    private TextView contrastTab24_2;
    @ViewMapping(id = R.id.contrastTab25_2)
    private TextView contrastTab25_2;
    @ViewMapping(id = R.id.contrastTab26_2)
    private TextView contrastTab26_2;
    /**
     * Both portraits are tap targets for choosing a hero and also the targets for the big hero
     * images. The left portrait's size is copied into width and height when a pick returns.
     */
    @ViewMapping(id = R.id.contrast_left_hero)
    private ImageView contrast_left_hero;
    @ViewMapping(id = R.id.contrast_right_hero)
    private ImageView contrast_right_hero;
    @ViewMapping(id = R.id.vs)
    private ImageView vs;
    @ViewMapping(id = R.id.top_title)
    private TextView top_title;                                         // 标题
    @ViewMapping(id = R.id.top_return)
    private TextView top_return;                                        // 返回
    @ViewMapping(id = R.id.scrollView)
    private ScrollView scrollView;

    @ViewMapping(id = R.id.relativeTab19_2)
    private RelativeLayout relativeTab19_2;
    @ViewMapping(id = R.id.relativeTab20_2)
    private RelativeLayout relativeTab20_2;
    @ViewMapping(id = R.id.relativeTab21_2)
    private RelativeLayout relativeTab21_2;
    @ViewMapping(id = R.id.relativeTab22_2)
    private RelativeLayout relativeTab22_2;
    @ViewMapping(id = R.id.relativeTab23_2)
    private RelativeLayout relativeTab23_2;
    @ViewMapping(id = R.id.relativeTab24_2)
    private RelativeLayout relativeTab24_2;
    @ViewMapping(id = R.id.relativeTab25_2)
    private RelativeLayout relativeTab25_2;
    @ViewMapping(id = R.id.relativeTab26_2)
    private RelativeLayout relativeTab26_2;

    /**
     * Index 0 holds the first (left) hero id and index 1 the second, each as the decimal string of
     * the int the picker returned. An entry stays null until a pick supplies it, and the task
     * reads exactly these two positions.
     */
    private String[] heroIds = new String[2];
    /**
     * A new helper is created on each successful pick in initLoadingHelper. onPreExecute uses it,
     * so a task can only start after the first pick has returned.
     */
    private LoadingHelper loadingHelper;

    private ImageFetcherSizeOpen imageFetcher;

    /**
     * Serves both as the request code and as the ActivityStatus extra sent to
     * HeroAttributeActivity; onActivityResult acts only on this code.
     */
    private final static int REQUESTCODE = 1;                      // 英雄选择界面返回标志
    /**
     * Stays true until the first successful return from the picker. While it is true, a portrait
     * tap opens the picker with no side flag and no partner id.
     */
    private boolean isFirst;                                         // 是否是第一次选择英雄添加
    /**
     * Kept only so it can be handed to initLoadingHelper on each pick.
     */
    private Bundle bundle;
    /**
     * Set by doInBackground from the first failing result, and passed to the retry view when
     * status is false.
     */
    private int errorCode;

    /**
     * mapView fills the annotated fields first, so the slot arrays built afterwards hold the real
     * views; built earlier, they would capture nulls. Nothing is loaded here, and the screen waits
     * for a portrait tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewMappingUtil.mapView(this, this);

        // Index i of each "1" array is the first hero's i-th skill, and index i of each "2" array
        // is the second hero's. onPostExecute walks them by the length of the image arrays, which
        // is four.
        skillImage1 = new ImageView[]{contrastImage19_1, contrastImage21_1, contrastImage23_1, contrastImage25_1};
        skillImage2 = new ImageView[]{contrastImage20_1, contrastImage22_1, contrastImage24_1, contrastImage26_1};

        skillTitle1 = new TextView[]{contrastText19_1, contrastText21_1, contrastText23_1, contrastText25_1};
        skillTitle2 = new TextView[]{contrastText20_1, contrastText22_1, contrastText24_1, contrastText26_1};

        skillContent1 = new TextView[]{contrastTab19_2, contrastTab21_2, contrastTab23_2, contrastTab25_2};
        skillContent2 = new TextView[]{contrastTab20_2, contrastTab22_2, contrastTab24_2, contrastTab26_2};

        skillRelative1 = new RelativeLayout[]{relativeTab19_2, relativeTab21_2, relativeTab23_2, relativeTab25_2};
        skillRelative2 = new RelativeLayout[]{relativeTab20_2, relativeTab22_2, relativeTab24_2, relativeTab26_2};
        isFirst = true;
        heights = new int[4];
        initImageFetcher();
        bundle = savedInstanceState;

        top_return.setOnClickListener(this);
        contrast_left_hero.setOnClickListener(this);
        contrast_right_hero.setOnClickListener(this);
        top_title.setText("卡牌对比");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns the shared fetcher's early-exit flag off again, pairing with onPause, and reports
        // the page under the class's simple name.
        imageFetcher.setExitTasksEarly(false);
        UmengUtil.onResumeActivity(this, PropertyContrastActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setExitTasksEarly(true);
        UmengUtil.onPauseActivity(this, PropertyContrastActivity.class.getSimpleName());
    }

    /**
     * 初始化ImageFetcher
     */
    private void initImageFetcher() {
        // The fetcher is obtained from ImageWorkerManager rather than built here. Its loading
        // image is therefore set again just before each load call.
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    /**
     * 初始化LoadingHelper
     */
    private void initLoadingHelper(Bundle savedInstanceState) {
        // The retry click reruns the query with the current heroIds, so a retry fetches the same
        // pair again. The string is the text the helper is given for the empty case.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(heroIds);
            }
        }, "没有英雄哦~");

        // Attaches the helper's loading, retry and empty views around scrollView, which holds the
        // comparison content.
        loadingHelper.onCreateView(LayoutInflater.from(this), scrollView);
    }

    private void loadData(String[] heroIds) {
        // The array itself is passed as the varargs, so doInBackground reads params[0] and
        // params[1] straight from heroIds.
        new GetProirtetyContrastTask(this).execute(heroIds);
    }

    @Override
    public void onClick(View v) {
        // Both portraits open the same picker. After the first pick, the intent also marks which
        // side is being replaced via isLeft and carries the other side's id when one is known. For
        // example, tapping the left portrait with heroIds = {"3","7"} sends right_hero_id "7".
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.contrast_left_hero: {
                if (isFirst) {
                    Intent intent = HeroAttributeActivity.getStartIntent(this);
                    intent.putExtra("ActivityStatus", REQUESTCODE);
                    startActivityForResult(intent, REQUESTCODE);
                } else {
                    Intent intent = HeroAttributeActivity.getStartIntent(this);
                    intent.putExtra("ActivityStatus", REQUESTCODE);
                    intent.putExtra("isNotFirst", true);
                    intent.putExtra("isLeft", true);
                    if (heroIds[1] != null) {
                        intent.putExtra("right_hero_id", heroIds[1]);
                    }
                    startActivityForResult(intent, REQUESTCODE);
                }
            }
            break;
            case R.id.contrast_right_hero: {
                if (isFirst) {
                    Intent intent = HeroAttributeActivity.getStartIntent(this);
                    intent.putExtra("ActivityStatus", REQUESTCODE);
                    startActivityForResult(intent, REQUESTCODE);
                } else {
                    Intent intent = HeroAttributeActivity.getStartIntent(this);
                    intent.putExtra("ActivityStatus", REQUESTCODE);
                    intent.putExtra("isNotFirst", true);
                    intent.putExtra("isLeft", false);
                    if (heroIds[0] != null) {
                        intent.putExtra("left_hero_id", heroIds[0]);
                    }
                    startActivityForResult(intent, REQUESTCODE);
                }
            }
            break;
        }
    }

    /**
     * Fetches both heroes in doInBackground and renders them in onPostExecute. The activity fields
     * status and errorCode carry the outcome from the first method to the second.
     */
    private class GetProirtetyContrastTask extends PriorityAsyncTask<String, Void, List<HeroContentModel>> {

        /**
         * The context argument is not stored; the task reaches the activity through its enclosing
         * instance.
         */
        public GetProirtetyContrastTask(Context mContext) {
        }

        @Override
        protected void onPreExecute(String... values) {
            super.onPreExecute(values);
            // Relies on loadingHelper having been created by onActivityResult before loadData was
            // called.
            loadingHelper.showLoadingView(false);
        }

        @Override
        protected List<HeroContentModel> doInBackground(String... params) {
            // The two fetches run one after the other. Both results are added in order, left then
            // right, even when a fetch failed, so the returned list holds two entries.
            SimulatorDownloader simulatorDownloader = new SimulatorDownloader(PropertyContrastActivity.this);
            Result<HeroContentModel> result;
            List<HeroContentModel> heroList = new ArrayList<HeroContentModel>();
            String hero1 = params[0];
            String hero2 = params[1];
            result = simulatorDownloader.getHeroContentList(hero1);
            Result<HeroContentModel> result1 = simulatorDownloader.getHeroContentList(hero2);
            heroList.add(result.getResult());
            heroList.add(result1.getResult());
            // status is true only when both fetches returned a valid code. errorCode takes the
            // first hero's code if that fetch failed, otherwise the second's; when both succeed it
            // keeps its earlier value.
            status = (result.isHasReturnValidCodeSimulator() && result1.isHasReturnValidCodeSimulator());
            if (!result.isHasReturnValidCodeSimulator()) {
                errorCode = result.getErrorCode();
            } else if (!result1.isHasReturnValidCodeSimulator()) {
                errorCode = result1.getErrorCode();
            }
            return heroList;
        }

        @Override
        protected void onPostExecute(List<HeroContentModel> result) {
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (status) {
                if (result != null && result.size() > 0) {
                    HeroContentModel heroOneModel = result.get(0);
                    HeroContentModel heroSecondModel = result.get(1);
                    // The loading image is set before each load because the fetcher is shared.
                    // Both portraits load at width by height, the left portrait's size captured
                    // when the pick returned.
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroOneModel.getHeroBigImage(), contrast_left_hero, width, height);
                    vs.setImageResource(R.drawable.vs_h);
                    imageFetcher.setLoadingImage(R.drawable.imagebackg);
                    imageFetcher.loadImage(heroSecondModel.getHeroBigImage(), contrast_right_hero, width, height);

                    if (heroOneModel.getHeroName() != null) {
                        left_hero_name.setText(heroOneModel.getHeroName());   //英雄名称
                        left_hero_name.setVisibility(View.VISIBLE);
                    }
                    if (heroSecondModel.getHeroName() != null) {
                        right_hero_name.setText(heroSecondModel.getHeroName());   //英雄名称
                        right_hero_name.setVisibility(View.VISIBLE);
                    }
                    if (heroOneModel.getHero_class() != null) {
                        contrastTab2.setText(heroOneModel.getHero_class());   //英雄职业
                    }
                    if (heroSecondModel.getHero_class() != null) {
                        contrastTab3.setText(heroSecondModel.getHero_class());
                    }
                    if (heroOneModel.getHero_place() != null) {
                        contrastTab5.setText(heroOneModel.getHero_place());   //英雄阵营
                    }
                    if (heroSecondModel.getHero_place() != null) {
                        contrastTab6.setText(heroSecondModel.getHero_place());
                    }

                    // Both heroes are parsed the same way and only the target cells differ: the
                    // first hero writes 8/11/14/17 and the second writes 9/12/15/18. A stat
                    // missing from the string leaves its cell with whatever text it already had,
                    // possibly from the previous pair.
                    String attributes = heroOneModel.getHero_attributes();
                    if (attributes != null) {
                        String[] butes = attributes.split(",");
                        if (butes != null) {
                            for (int i = 0; i < butes.length; i++) {
                                // Each entry comes from splitting on ASCII commas and then on the
                                // full-width colon "：". "力量：20,智力：15" sets 20 in contrastTab11 and
                                // 15 in contrastTab14. An entry with no value after the colon is
                                // skipped. Names other than the four listed are ignored.
                                String[] childbutes = butes[i].split("：");
                                if (childbutes.length < 2) {
                                    continue;
                                }
                                if (childbutes[0].equals("最大生命值")) {
                                    contrastTab8.setText(childbutes[1]);
                                } else if (childbutes[0].equals("力量")) {
                                    contrastTab11.setText(childbutes[1]);
                                } else if (childbutes[0].equals("智力")) {
                                    contrastTab14.setText(childbutes[1]);
                                } else if (childbutes[0].equals("敏捷")) {
                                    contrastTab17.setText(childbutes[1]);
                                }
                            }
                        } else {
                            String[] childattri = attributes.split(":");
                            if (childattri[0].equals("最大生命值")) {
                                contrastTab8.setText(childattri[1]);
                            } else if (childattri[0].equals("力量")) {
                                contrastTab11.setText(childattri[1]);
                            } else if (childattri[0].equals("智力")) {
                                contrastTab14.setText(childattri[1]);
                            } else if (childattri[0].equals("敏捷")) {
                                contrastTab17.setText(childattri[1]);
                            }
                        }
                    }

                    String attributes1 = heroSecondModel.getHero_attributes();
                    if (attributes1 != null) {
                        String[] butes = attributes1.split(",");
                        if (butes != null) {
                            for (int i = 0; i < butes.length; i++) {
                                String[] childbutes = butes[i].split("：");
                                if (childbutes.length < 2) {
                                    continue;
                                }
                                if (childbutes[0].equals("最大生命值")) {
                                    contrastTab9.setText(childbutes[1]);
                                } else if (childbutes[0].equals("力量")) {
                                    contrastTab12.setText(childbutes[1]);
                                } else if (childbutes[0].equals("智力")) {
                                    contrastTab15.setText(childbutes[1]);
                                } else if (childbutes[0].equals("敏捷")) {
                                    contrastTab18.setText(childbutes[1]);
                                }
                            }
                        } else {
                            String[] childattri = attributes1.split(":");
                            if (childattri[0].equals("最大生命值")) {
                                contrastTab9.setText(childattri[1]);
                            } else if (childattri[0].equals("力量")) {
                                contrastTab12.setText(childattri[1]);
                            } else if (childattri[0].equals("智力")) {
                                contrastTab15.setText(childattri[1]);
                            } else if (childattri[0].equals("敏捷")) {
                                contrastTab18.setText(childattri[1]);
                            }
                        }
                    }

                    // The comparisons read back the text in the cells rather than the parsed
                    // pieces, so a value left over from an earlier pair takes part too. Empty
                    // cells count as 0 in compareValue.
                    int comparaStatus = compareValue(contrastTab8.getText().toString(), contrastTab9.getText().toString());
                    setTextColor(contrastTab8, contrastTab9, comparaStatus);
                    comparaStatus = compareValue(contrastTab11.getText().toString(), contrastTab12.getText().toString());
                    setTextColor(contrastTab11, contrastTab12, comparaStatus);
                    comparaStatus = compareValue(contrastTab14.getText().toString(), contrastTab15.getText().toString());
                    setTextColor(contrastTab14, contrastTab15, comparaStatus);
                    comparaStatus = compareValue(contrastTab17.getText().toString(), contrastTab18.getText().toString());
                    setTextColor(contrastTab17, contrastTab18, comparaStatus);

                    ArrayList<HeroChildModel> heroList = heroOneModel.getHero_skill();
                    // pSize is half of one third of the screen width after subtracting twice the
                    // list_item_left size. On a 1080 px screen with a 30 px margin, (1080 - 60) /
                    // 3 = 340, halved to 170, so each skill icon is sized and loaded at 170 x 170.
                    int partSize = getResources().getDimensionPixelSize(R.dimen.list_item_left) * 2;
                    int pSize = (DeviceUtil.getScreenWidthInPixel(PropertyContrastActivity.this) - partSize) / 3;
                    pSize = pSize / 2;  // 取中间的列表项的一半
                    // Hero One
                    for (int i = 0; i < skillImage1.length; i++) {
                        // The loop runs over the four slots and indexes the skill list by slot, so
                        // getHero_skill must hold at least four entries per hero. Skills beyond
                        // the fourth are not shown.
                        final HeroChildModel childModel = heroList.get(i);
                        skillImage1[i].setLayoutParams(new LinearLayout.LayoutParams(pSize, pSize));
                        imageFetcher.setLoadingImage(R.drawable.image_blank_large);
                        imageFetcher.loadImage(childModel.getSkill_img(), skillImage1[i], pSize, pSize);
                        skillTitle1[i].setText(childModel.getSkill_name());
                        skillContent1[i].setText(childModel.getDescription());
                    }
                    // Hero Two
                    ArrayList<HeroChildModel> heroList1 = heroSecondModel.getHero_skill();
                    for (int i = 0; i < skillImage2.length; i++) {
                        final HeroChildModel childModel = heroList1.get(i);
                        skillImage2[i].setLayoutParams(new LinearLayout.LayoutParams(pSize, pSize));
                        imageFetcher.setLoadingImage(R.drawable.image_blank_large);
                        imageFetcher.loadImage(childModel.getSkill_img(), skillImage2[i], pSize, pSize);
                        skillTitle2[i].setText(childModel.getSkill_name());
                        skillContent2[i].setText(childModel.getDescription());
                    }
                    // The content view is revealed only after both heroes' views have been filled.
                    loadingHelper.showContentView();
                } else {
                    loadingHelper.showRetryViewForContentEmpty();
                }
            } else {
                // A failed fetch shows the retry view keyed by errorCode; its click calls loadData
                // with the same ids.
                loadingHelper.showRetryView(PropertyContrastActivity.this, errorCode);
            }
        }
    }


    /**
     * 根据Intent创建一个启动Activity
     */
    public static Intent getStartIntent(Context context) {
        // Returns an explicit intent with no extras; the heroes are chosen after the screen opens.
        Intent intent = new Intent(context, PropertyContrastActivity.class);
        return intent;
    }


    /**
     * Parses each string as a decimal integer, with null or empty counting as 0, and returns 1, -1
     * or 0 for greater, smaller or equal. For "120" and "95" it returns 1; for "" and "3" it
     * compares 0 with 3 and returns -1. Text that is not a plain integer makes Integer.valueOf
     * throw NumberFormatException.
     */
    public int compareValue(String oddsValue, String evenValue) {
        int oddsInt = 0, evenInt = 0;
        if (oddsValue != null && !oddsValue.equals("")) {
            oddsInt = Integer.valueOf(oddsValue);
        }
        if (evenValue != null && !evenValue.equals("")) {
            evenInt = Integer.valueOf(evenValue);
        }
        int num = 0;
        if (oddsInt > evenInt) {
            num = 1;
        } else if (oddsInt < evenInt) {
            num = -1;
        }
        return num;
    }

    public void setTextColor(TextView firTextView, TextView secTextView, int compareNum) {
        // The larger side gets bigColor and the other side smallColor. On a tie, including two
        // empty cells, both get smallColor, so only a strict winner stands out.
        if (compareNum > 0) {
            firTextView.setTextColor(getResources().getColor(R.color.bigColor));
            secTextView.setTextColor(getResources().getColor(R.color.smallColor));
        } else if (compareNum < 0) {
            firTextView.setTextColor(getResources().getColor(R.color.smallColor));
            secTextView.setTextColor(getResources().getColor(R.color.bigColor));
        } else {
            firTextView.setTextColor(getResources().getColor(R.color.smallColor));
            secTextView.setTextColor(getResources().getColor(R.color.smallColor));
        }
    }

    int w = 0;
    int h = 0;

    /**
     * Target size for the two portrait images, copied from the left portrait in onActivityResult;
     * both stay 0 until the first pick returns.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Starts true and is overwritten by each doInBackground run before onPostExecute reads it.
     */
    private boolean status = true;

    private ImageView[] skillImage1 = null;
    private ImageView[] skillImage2 = null;

    private TextView[] skillTitle1 = null;
    private TextView[] skillTitle2 = null;

    private TextView[] skillContent1 = null;
    private TextView[] skillContent2 = null;

    private RelativeLayout[] skillRelative1 = null;
    private RelativeLayout[] skillRelative2 = null;

    private int[] heights = null;

    /**
     * 返回数值
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE:
                if (resultCode == RESULT_OK) {

                    // A new loading helper is attached before loadData because the task's
                    // onPreExecute uses it. isFirst then drops to false, so later taps send the
                    // side flag and the partner id.
                    initLoadingHelper(bundle);
                    width = contrast_left_hero.getWidth();
                    height = contrast_left_hero.getHeight();
                    isFirst = false;
                    // The picker reports ids as the int extras heroId1 and heroId2. A value of -1
                    // means absent and leaves the stored id in place, so picking one side keeps
                    // the other. For example, {"3","7"} with heroId1 = 12 and no heroId2 becomes
                    // {"12","7"}.
                    int heroId = data.getIntExtra("heroId1", -1);
                    if (heroId != -1) {
                        heroIds[0] = String.valueOf(heroId);
                    }
                    heroId = data.getIntExtra("heroId2", -1);
                    if (heroId != -1) {
                        heroIds[1] = String.valueOf(heroId);
                    }
                    loadData(heroIds);
                }
                break;
        }
    }
}
