/*
 * Shows one hero's groups of upgrade items as a list. setResult must be called before the view is
 * created, because onCreateView calls setView, which reads result.getResult(). splitGoods parses
 * the hero_goods string into JinjieModel rows, filling the same list instance the adapter holds.
 * setAdapter then creates the adapter once and calls notifyDataSetChanged, which rebuilds the
 * adapter's header positions. Image clicks are passed to HeroContentActivity.showEquipPopWindow
 * only when that activity hosts the fragment.
 */
package com.evdavan.dota.assistant.module.simulator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.common.ImageWorkerManager;
import com.evdavan.dota.assistant.common.ViewMapping;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.common.ui.RefreshListView;
import com.evdavan.dota.assistant.module.BaseFragment;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.JinjieModel;
import com.evdavan.dota.assistant.util.UmengUtil;
import com.evdavan.dota.assistant.util.ViewMappingUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

import java.util.ArrayList;
import java.util.List;

public class HeroSecondFragment extends BaseFragment {
    private Activity mActivity;
    /**
     * Filled by ViewMappingUtil.mapView in onCreateView from the id in the annotation.
     */
    @ViewMapping(id = R.id.jinjieListView)
    private RefreshListView jinjieListView;

    /**
     * The adapter holds this same instance, so setView clears and refills it in place rather than
     * replacing it.
     */
    private List<JinjieModel> list = new ArrayList<>();
    private HeroJinjieAdapter adapter;
    private Result<HeroContentModel> result = null;
    private ImageFetcherSizeOpen imageFetcher;
    /**
     * The most items taken per group, matching the adapter's six image slots.
     */
    private static final int SIZE = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hero_fragment_jinjie, container, false);
        // Must run before setView, because setAdapter sets the adapter on jinjieListView.
        ViewMappingUtil.mapView(this, rootView);
        initImageFetcher();
        setView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("HeroSecondFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("HeroSecondFragment");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored in onAttach, which runs before onCreateView, and used as the adapter's context.
        mActivity = activity;
    }

    public Result<HeroContentModel> getResult() {
        return result;
    }

    public void setResult(Result<HeroContentModel> result) {
        this.result = result;
    }

    private void initImageFetcher() {
        imageFetcher = ImageWorkerManager.getImageFetcher();
    }

    public void setView() {
        list.clear();
        // Requires setResult to have been called with a non-null result before this point.
        HeroContentModel model = result.getResult();
        splitGoods(model.getHero_goods(), list);
        setAdapter();
    }

    public void setAdapter() {
        // The adapter is built only on the first call; later calls reuse it and only refresh it.
        if (adapter == null) {
            adapter = new HeroJinjieAdapter(mActivity, imageFetcher, list, new HeroJinjieAdapter.ShowPopCallBack() {

                @Override
                public void ShowPop(GoodsContentModel model, String goodId) {
                    // Clicks are ignored when the fragment sits in any other activity.
                    if (getActivity() instanceof HeroContentActivity) {
                        ((HeroContentActivity) getActivity()).showEquipPopWindow(model, goodId);
                    }
                }
            });
            jinjieListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }


    // 解析 "id;图片"，缺少图片时返回 null
    public String[] getGoods(String[] goodsImage, String goodsInfo) {
        // Example: "12;a.png" gives ["12", "a.png"], while "12" with no ';' gives null, so that
        // slot stays empty. The goodsImage argument is not read.
        String[] goods = goodsInfo.split(";");
        if (goods.length <= 1 || goods[1] == null) {
            return null;
        } else {
            return goods;
        }
    }

    // 格式: 名称&id;图片|id;图片,名称&...  每组最多取 SIZE 个装备
    public void splitGoods(String goods, List<JinjieModel> list) {
        if (goods != null) {
            String[] goodsNum = goods.split(",");
            if (goodsNum != null) {
                for (int i = 0; i < goodsNum.length; i++) {
                    JinjieModel model = new JinjieModel();
                    String[] goodsChild = goodsNum[i].split("&");
                    if (goodsChild != null) {
                        // The group name is the text before the first '&'; the adapter later
                        // splits it on '+' to find the group prefix.
                        model.setJinjieName(goodsChild[0]);
                        String[] goodsId = null;
                        // A group with no '&' part gets no items, but its row is still added with
                        // just the name.
                        if (goodsChild.length > 1 && goodsChild[1] != null)
                            goodsId = goodsChild[1].split("\\|");
                        if (goodsId != null) {
                            String[] goods1;
                            int number = 0;
                            // Caps the count at SIZE; for example, eight entries fill only the
                            // first six slots, and the rest are dropped.
                            if (goodsId.length > SIZE) {
                                number = SIZE;
                            } else {
                                number = goodsId.length;
                            }
                            // Entry k fills slot k+1; an entry that getGoods rejects leaves that
                            // slot null, so the adapter shows its placeholder there.
                            for (int k = 0; k < number; k++) {
                                if (k == 0) {
                                    goods1 = getGoods(null, goodsId[k]);
                                    if (goods1 != null) {
                                        model.setGoodsId1(goods1[0]);
                                        model.setJinjieImage1(goods1[1]);
                                    }
                                } else if (k == 1) {
                                    goods1 = getGoods(null, goodsId[k]);
                                    if (goods1 != null) {
                                        model.setGoodsId2(goods1[0]);
                                        model.setJinjieImage2(goods1[1]);
                                    }
                                } else if (k == 2) {
                                    goods1 = getGoods(null, goodsId[k]);
                                    if (goods1 != null) {
                                        model.setGoodsId3(goods1[0]);
                                        model.setJinjieImage3(goods1[1]);
                                    }
                                } else if (k == 3) {
                                    goods1 = getGoods(null, goodsId[k]);
                                    if (goods1 != null) {
                                        model.setGoodsId4(goods1[0]);
                                        model.setJinjieImage4(goods1[1]);
                                    }
                                } else if (k == 4) {
                                    goods1 = getGoods(null, goodsId[k]);
                                    if (goods1 != null) {
                                        model.setGoodsId5(goods1[0]);
                                        model.setJinjieImage5(goods1[1]);
                                    }
                                } else if (k == 5) {
                                    goods1 = getGoods(null, goodsId[k]);
                                    if (goods1 != null) {
                                        model.setGoodsId6(goods1[0]);
                                        model.setJinjieImage6(goods1[1]);
                                    }
                                }
                            }
                        }
                    }
                    // Every comma-separated group becomes one row, even when it has no items.
                    list.add(model);
                }
            }
        }
    }

}
