/*
 * Process-wide singleton that lazily creates the cache instances and computes the memory-cache
 * byte budget. getInstance must run before any head cache is built, because that cache's LruCache
 * is sized from cacheSize at construction. Each getInstance call refreshes the stored application
 * context and recomputes cacheSize.
 */
package com.evdavan.sdk.cache;

import android.app.ActivityManager;
import android.content.Context;

public final class CacheManager {

    private static CacheManager instance;

    private Context context;

    /**
     * 获取单例对象
     */
    public synchronized static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        CacheManager cm = instance;
        // Keeps the application context, not the caller's, so the singleton does not hold a
        // shorter-lived context.
        cm.context = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) cm.context.getSystemService(Context.ACTIVITY_SERVICE);  
        int memoryClass = activityManager.getMemoryClass(); 
        // One eighth of the per-app memory class, for example 64 MB gives 1024 * 1024 * 64 / 8 =
        // 8,388,608 bytes.
        cacheSize = 1024 * 1024 * memoryClass / 8;
        return instance;
    }

    /**
     * Changing this later does not resize an LruCache that has already been built.
     */
    public static int cacheSize;
    
    /*
     * 枚举类，表示缓存数据类型
     */
    public enum CacheType {
        TYPE_HEAD, // 头像缓存master
        TYPE_ORIGINAL; // 原始图像缓存master

        public static CacheType[] copyValues() {
            return values().clone();
        }
    }

    private HeadBitmapCache headCache;
    private ByteArrayCache audioCache;

    public final BitmapCache2 getBitmapCache(CacheType type) {
        BitmapCache2 bitmapCache = null;
        switch (type) {
            case TYPE_HEAD:
                if (headCache == null) {
                    headCache = new HeadBitmapCache(context);
                }
                headCache.setContext(context);
                bitmapCache = headCache;
                break;
            // TYPE_ORIGINAL falls through to here and yields null.
            default:
                break;
        }
        return bitmapCache;
    }
    
    public final ByteArrayCache getAudioCache() {
        if (audioCache == null) {
            audioCache = new ByteArrayCache(context);
        }
        audioCache.setContext(context);
        return audioCache;
    }
}
