/*
 * Fetches simulator and article data and returns each response wrapped in Result. Every method
 * follows the same steps: build a fresh DownloaderTemplate for the shared Context, make a Gson
 * TypeToken that records the full generic Result type, create an empty payload object, and fill a
 * parameter map. All four are then passed to the template. Eight methods call getBbsServerData on
 * one endpoint and pick the operation through the service parameter. The newbie list and the
 * article list call getAppServerData with their own URLs. Fields are set only in the constructor,
 * and each call builds its own template and map.
 */
package com.evdavan.dota.assistant.module.simulator.net;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evdavan.dota.assistant.common.net.Downloader;
import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.ArticleModel;
import com.evdavan.dota.assistant.module.simulator.bean.BestHeroModel;
import com.evdavan.dota.assistant.module.simulator.bean.FormTeamModel;
import com.evdavan.dota.assistant.module.simulator.bean.GoodsContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroAwakenModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroContentModel;
import com.evdavan.dota.assistant.module.simulator.bean.HeroModel;
import com.evdavan.dota.assistant.module.simulator.bean.NewEntryBean;
import com.evdavan.dota.assistant.module.simulator.bean.ProirtetyModel;
import com.evdavan.dota.assistant.module.simulator.bean.StrongestTeamModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Each method makes exactly one template call and returns that Result unchanged.
 */
public class SimulatorDownloader {
    /**
     * Shared by every call: each method hands it to a new DownloaderTemplate, and the constructor
     * also builds mDownloader from it.
     */
    private Context mContext;
    private Downloader mDownloader;

    /**
     * These two full URLs go to getAppServerData, and only the article and newbie lists use them.
     */
    private static final String GET_ARTICLE_LIST_URL="http://appserver.example/dtcq/cms_api/article_list";
    private static final String GET_NEWENTRY_LIST="http://appserver.example/dtcq/cms_api/newbie_intro_list";
    /**
     * Single endpoint for all getBbsServerData calls; the operation is chosen by the service
     * value, not by the path.
     */
    private static final String GET_PROIRTETY = "http://gameserver.example/api/index";
    /**
     * Service names sent as the service parameter to GET_PROIRTETY, each used by exactly one
     * method below.
     */
    private static final String GET_ALL_GOODS = "app.goods.select_goods";
    private static final String GET_GOODS_CONTENT = "app.goods.get_goods";
    private static final String GET_HERO = "app.hero.select_hero";
    private static final String GET_BEST_HERO = "app.hero_strong.select_all";
    private static final String GET_HERO_CONTENT = "app.hero.get_hero";
    private static final String GET_HERO_AWAKEN = "app.hero.get_awaken";
    private static final String GET_STRONGEST_TEAM = "app.zq.select_all";
    private static final String GET_FORM_TEAM = "app.hero_team.get_zudui";

    public SimulatorDownloader(Context context) {
        mContext = context;
        mDownloader = new Downloader(mContext);
    }

    /**
     * Passes a null parameter map, so unlike every other method this call carries no api_version.
     * The empty list is handed to the template as its payload argument.
     */
    public Result<ArrayList<NewEntryBean>> getNewEntryList(){
        DownloaderTemplate<ArrayList<NewEntryBean>> newEntryListTemplate = new DownloaderTemplate<>(mContext);
        // The anonymous subclass keeps the full generic type Result<ArrayList<NewEntryBean>> at
        // runtime. Gson needs that type to build NewEntryBean items rather than generic maps; a
        // plain Class object would lose the element type.
        TypeToken<Result<ArrayList<NewEntryBean>>> newEntryListTypeToken = new TypeToken<Result<ArrayList<NewEntryBean>>>() {};
        ArrayList<NewEntryBean> newEntryList = new ArrayList<NewEntryBean>();
        Result<ArrayList<NewEntryBean>> newEntryListResult = newEntryListTemplate.getAppServerData(null,
                GET_NEWENTRY_LIST, newEntryList, newEntryListTypeToken);
        return  newEntryListResult;
    }
    /**
     * Filters goods by color, type and name, one page per call. Filters are put in the map as
     * given, and HashMap accepts null values, so a null filter is stored under its key rather than
     * dropped.
     */
    public Result<ArrayList<ProirtetyModel>> getGoodsList(String pageNumber, String color, String type,
                                                          String goodsName, int pageSize){
        DownloaderTemplate<ArrayList<ProirtetyModel>> goodsListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<ArrayList<ProirtetyModel>>> goodsListTypeToken = new TypeToken<Result<ArrayList<ProirtetyModel>>>() {};
        ArrayList<ProirtetyModel> goodsList = new ArrayList<ProirtetyModel>();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_ALL_GOODS);
        params.put("color",color);
        params.put("type",type);
        params.put("name",goodsName);
        // pageSize is an int turned into text, while pageNumber arrives as a string and is sent
        // unchanged. For example, pageNumber "2" with pageSize 20 gives pagenum=2 and pagesize=20.
        params.put("pagesize",String.valueOf(pageSize));
        params.put("pagenum",pageNumber);
        // Every call except getNewEntryList writes this same literal separately, so changing it in
        // one method leaves the others on the old value.
        params.put("api_version", "20000");
        Result<ArrayList<ProirtetyModel>> goodsListResult = goodsListTemplate.getBbsServerData(params,
                GET_PROIRTETY, goodsList, goodsListTypeToken);
        return  goodsListResult;
    }

    /**
     * Fetches the detail of one goods item; the argument is named heroId but is sent under the
     * goods_id key.
     */
    public Result<GoodsContentModel> getGoodsContentList(String heroId){
        DownloaderTemplate<GoodsContentModel> goodsContentListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<GoodsContentModel>> goodsContentListTtypeToken = new TypeToken<Result<GoodsContentModel>>() {};
        GoodsContentModel goodsList = new GoodsContentModel();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_GOODS_CONTENT);
        params.put("goods_id",heroId);
        params.put("api_version", "20000");
        Result<GoodsContentModel> goodsContentListResult = goodsContentListTemplate.getBbsServerData(params,
                GET_PROIRTETY, goodsList, goodsContentListTtypeToken);
        return  goodsContentListResult;
    }

    /**
     * Pages through the strong-hero list using only paging parameters, with no filters.
     */
    public Result<ArrayList<BestHeroModel>> getBestHeroList(String pageNumber, int pageSize){
        DownloaderTemplate<ArrayList<BestHeroModel>> bestHeroListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<ArrayList<BestHeroModel>>> bestHeroListTtypeToken = new TypeToken<Result<ArrayList<BestHeroModel>>>() {};
        ArrayList<BestHeroModel> bestHeroList = new ArrayList<BestHeroModel>();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_BEST_HERO);
        params.put("pagesize",String.valueOf(pageSize));
        params.put("pagenum",pageNumber);
        params.put("api_version", "20000");
        Result<ArrayList<BestHeroModel>> bestHeroListResult = bestHeroListTemplate.getBbsServerData(params,
                GET_PROIRTETY, bestHeroList, bestHeroListTtypeToken);
        return  bestHeroListResult;
    }

    /**
     * Works like getGoodsList, but the three filters go under place, class and name. The argument
     * order is class then place; the map order has no effect on the request keys.
     */
    public Result<ArrayList<HeroModel>> getHeroList(String pageNumber, String hero_class, String hero_place,
                                                          String heroName, int pageSize){
        DownloaderTemplate<ArrayList<HeroModel>> heroListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<ArrayList<HeroModel>>> heroListTtypeToken = new TypeToken<Result<ArrayList<HeroModel>>>() {};
        ArrayList<HeroModel> heroList = new ArrayList<HeroModel>();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_HERO);
        params.put("place",hero_place);
        params.put("class",hero_class);
        params.put("name",heroName);
        params.put("pagesize",String.valueOf(pageSize));
        params.put("pagenum",pageNumber);
        params.put("api_version", "20000");
        Result<ArrayList<HeroModel>> heroListResult = heroListTemplate.getBbsServerData(params,
                GET_PROIRTETY, heroList, heroListTtypeToken);
        return  heroListResult;
    }

    /**
     * Detail lookup keyed by hero_id that yields a single HeroContentModel, not a list.
     */
    public Result<HeroContentModel> getHeroContentList(String heroId){
        DownloaderTemplate<HeroContentModel> heroContentListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<HeroContentModel>> heroContentListTtypeToken = new TypeToken<Result<HeroContentModel>>() {};
        HeroContentModel heroContentList = new HeroContentModel();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_HERO_CONTENT);
        params.put("hero_id",heroId);
        params.put("api_version", "20000");
        Result<HeroContentModel> heroContentListResult = heroContentListTemplate.getBbsServerData(params,
                GET_PROIRTETY, heroContentList, heroContentListTtypeToken);
        return  heroContentListResult;
    }

    /**
     * Same shape as getHeroContentList with only the service name changed, so both take the same
     * hero id.
     */
    public Result<HeroAwakenModel> getHeroAwakenData(String heroId){
        DownloaderTemplate<HeroAwakenModel> heroAwakenTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<HeroAwakenModel>> heroAwakenTtypeToken = new TypeToken<Result<HeroAwakenModel>>() {};
        HeroAwakenModel heroAwaken = new HeroAwakenModel();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_HERO_AWAKEN);
        params.put("hero_id",heroId);
        params.put("api_version", "20000");
        Result<HeroAwakenModel> heroAwakenResult = heroAwakenTemplate.getBbsServerData(params,
                GET_PROIRTETY, heroAwaken, heroAwakenTtypeToken);
        return  heroAwakenResult;
    }

    /**
     * Returns one page of StrongestTeamModel entries, whose JSON keys are mapped inside that
     * class.
     */
    public Result<ArrayList<StrongestTeamModel>> getStrongestTeamList(String pageNumber, int pageSize){
        DownloaderTemplate<ArrayList<StrongestTeamModel>> strongestTeamListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<ArrayList<StrongestTeamModel>>> strongestTeamListTtypeToken = new TypeToken<Result<ArrayList<StrongestTeamModel>>>() {};
        ArrayList<StrongestTeamModel> strongestTeamList = new ArrayList<StrongestTeamModel>();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_STRONGEST_TEAM);
        params.put("pagesize",String.valueOf(pageSize));
        params.put("pagenum",pageNumber);
        params.put("api_version", "20000");
        Result<ArrayList<StrongestTeamModel>> strongestTeamListResult = strongestTeamListTemplate.getBbsServerData(params,
                GET_PROIRTETY, strongestTeamList, strongestTeamListTtypeToken);
        return  strongestTeamListResult;
    }

    /**
     * heroIds is passed through as a single hero_id value, without being split or joined here.
     */
    public Result<FormTeamModel> getFormTeamList(String heroIds){
        DownloaderTemplate<FormTeamModel> formTeamListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<FormTeamModel>> formTeamListTtypeToken = new TypeToken<Result<FormTeamModel>>() {};
        FormTeamModel formTeamList = new FormTeamModel();
        Map<String, String> params = new HashMap<>();
        params.put("service",GET_FORM_TEAM);
        params.put("hero_id",heroIds);
        params.put("api_version", "20000");
        Result<FormTeamModel> formTeamListResult = formTeamListTemplate.getBbsServerData(params,
                GET_PROIRTETY, formTeamList, formTeamListTtypeToken);
        return  formTeamListResult;
    }

    /**
     * Loads articles for a tag from the app server, at most limit per request as sent. articleUid,
     * when not null, is sent as down_offset.
     */
    public Result<ArrayList<ArticleModel>> getArticleList(String tag, String articleUid, int limit) {
        DownloaderTemplate<ArrayList<ArticleModel>> articleListTemplate = new DownloaderTemplate<>(mContext);
        TypeToken<Result<ArrayList<ArticleModel>>> articleListTypeToken = new TypeToken<Result<ArrayList<ArticleModel>>>() {};
        ArrayList<ArticleModel> articleList = new ArrayList<ArticleModel>();
        Map<String, String> params = new HashMap<>();
        // With a null articleUid the offset key is omitted entirely. For example,
        // getArticleList("news", null, 20) sends only limit=20, tag=news and api_version.
        if (articleUid != null) {
            params.put("down_offset", articleUid);
        }
        params.put("limit", String.valueOf(limit));
        params.put("tag", tag);
        params.put("api_version", "20000");
        Result<ArrayList<ArticleModel>> articleListResult = articleListTemplate.getAppServerData(params,
                GET_ARTICLE_LIST_URL, articleList, articleListTypeToken);
        return articleListResult;
    }
}
