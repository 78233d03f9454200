/*
 * Keeps a static registry, shared by every subclass, that maps a cache name to its DiskLruCache,
 * and builds entry keys from that name plus a URL. The constructor stores the context, creates the
 * directory that getDirectory reports, then calls initCache. This means subclasses register their
 * disk cache during the base constructor, before their own field initializers run. exists looks up
 * the registry by name and opens a snapshot only to test for presence.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.login.StorageUtil;
import com.evdavan.sdk.text.lines.DiskLruCache;
import com.evdavan.sdk.text.lines.DiskLruCache.Snapshot;
import com.evdavan.sdk.util.StringUtil2;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 基本缓存类接口
 * 
 *
 * @param <T> 缓存的数据类型
 */
public abstract class BaseCache<T> implements Cache<T> {
    /**
     * key disklrucache
     */
    protected static Map<String, DiskLruCache> caches = new ConcurrentHashMap<String, DiskLruCache>();
    protected Context context;
    
    /**
     * 创建缓存，需传入上下文对象
     */
    protected BaseCache(Context context) {
        // The context must be set before getDirectory and initCache run, because subclass
        // implementations read it.
        this.context = context;
        StorageUtil.createDir(getDirectory());
        initCache();
    }

    /**
     * 初始化缓存对象 每个子类需要实现
     */
    protected abstract void initCache();
    
    /**
     * Replaces the context only; the directory is not recreated and initCache is not run again.
     */
    final void setContext(Context context) {
        this.context = context;
    }
    
    /*
     * 根据请求http url生成一个key
     * 用diskLruCache的时候，这个key是必要的
     */
    protected static String buildKey(String key, String url) {  
        if (StringUtil2.isEmpty(key) || StringUtil2.isEmpty(url)) {
            return null;
        }
        
        String newURL = null;  
        if (!TextUtils.isEmpty(url)) {
            // The key is cacheKey followed by the decimal hash of the rewritten URL, which may
            // carry a minus sign, so URLs whose rewritten strings hash alike share one entry.
            newURL = url.replace(":", "+").replace("/", "_").replace(".", "-");  
        } 

        if (!TextUtils.isEmpty(newURL)) {  
            return key + newURL.hashCode();  
        }  
        return null;  
    }

    /**
     * 判断磁盘缓存中是否存在该url对应的数据
     */
    public static boolean exists(String cacheKey, String url) {
        String key = buildKey(cacheKey, url);
        // The registry is looked up by the plain name, while the entry is looked up by the built
        // key.
        DiskLruCache cache = key == null ? null : caches.get(cacheKey);
        if (cache == null) {
            return false;
        }
        Snapshot snapshot = null;
        try {
            // A missing key or no disk cache registered under cacheKey counts as a miss.
            snapshot = cache.get(key);
            return snapshot != null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the snapshot releases the streams it holds open; an IOException falls
            // through to false.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return false;
    }
    
}
