/*
 * Fetches the article category list. getList sends an empty parameter map to the category URL
 * through DownloaderTemplate and returns the Result it parses.
 */
package com.evdavan.dota.assistant.module.article.net;

import android.content.Context;

import com.evdavan.dota.assistant.common.net.DownloaderTemplate;
import com.evdavan.dota.assistant.common.net.Result;
import com.evdavan.dota.assistant.module.article.bean.ActicleCategoryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文章分类
 */
public class ArticleCategoryDownloader
{
	/**
	 * 文章分类列表 URL
	 */
	private static final String GET_LIST_URL = "http://appserver.portal.example/dtcq/cms_api/article_categories";

	/**
	 * Context handed to each DownloaderTemplate; it is held for the object's lifetime.
	 */
	private Context mContext;

	public ArticleCategoryDownloader(Context context)
	{
		mContext = context;
	}

	public Result<ArrayList<ActicleCategoryModel>> getList()
	{
		DownloaderTemplate<ArrayList<ActicleCategoryModel>> downloaderTemplate = new DownloaderTemplate<ArrayList<ActicleCategoryModel>>(mContext);
		Map<String, String> params = new HashMap<String, String>();

		// The anonymous TypeToken subclass keeps the full type
		// Result<ArrayList<ActicleCategoryModel>> at runtime despite erasure, so Gson can build
		// the nested list. An empty list is passed alongside it.
		Result<ArrayList<ActicleCategoryModel>> result = downloaderTemplate.getAppServerData(params, GET_LIST_URL, new ArrayList<ActicleCategoryModel>(),
				new com.google.gson.reflect.TypeToken<Result<ArrayList<ActicleCategoryModel>>>()
				{
				});
		return result;
	}
}
