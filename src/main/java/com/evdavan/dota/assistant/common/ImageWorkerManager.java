/*
 * Builds one process-wide image cache and image fetcher and hands them out through static getters.
 * init sets the cache directory and memory share, creates the cache, then attaches it to a new
 * fetcher. The getters return null before init and after release. release closes the cache through
 * the fetcher and drops both references.
 */
package com.evdavan.dota.assistant.common;

import android.content.Context;
import android.widget.Toast;

import com.evdavan.dota.assistant.R;
import com.evdavan.dota.assistant.util.bitmap.FileUtil;
import com.evdavan.dota.assistant.util.bitmap.ImageCache;
import com.evdavan.dota.assistant.util.bitmap.ImageFetcherSizeOpen;

/**
 * 图片加载框架管理器, 存放图片加載框架缓存对象的工具类
 *
 */
public class ImageWorkerManager {

	private static ImageCache imageCache;

	private static ImageFetcherSizeOpen imageFetcher;
    
    /**
     * 初始化图片加载框架缓存
     */
    public static void init(Context context){
    	// A missing SD card only shows a toast; setup of the cache and fetcher still goes on.
    	if(!FileUtil.isSdCardOK()){
    		Toast.makeText(context, R.string.noSDCardTips, Toast.LENGTH_SHORT).show();
    	}
    	
        // Set up cache params
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(context, "/laohudota/cache/image/");
        // 0.2f is passed as the fraction used to size the in-memory part of the cache.
        cacheParams.setMemCacheSizePercent(context ,0.2f);

        imageCache = new ImageCache();
        imageCache.init(cacheParams);

        imageFetcher = new ImageFetcherSizeOpen(context);
        imageFetcher.addImageCache(imageCache);
    }
    
    public static ImageCache getImageCache(){
    	return imageCache;
    }
    
    public static ImageFetcherSizeOpen getImageFetcher(){
    	return imageFetcher;
    }

    /**
     * Package-private and called from MyApplication.appRelase. It does nothing when init never
     * ran, since imageFetcher is null then.
     */
    static void release() {
        if (imageFetcher != null) {
            imageFetcher.closeCache();
            imageFetcher = null;
            imageCache = null;
        }
    }
}
