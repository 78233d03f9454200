/*
 * When the base constructor calls initCache, this class builds a memory LruCache and a 20 MB disk
 * cache and registers both under the name "head". Callers reach them through the static put2 and
 * get2 with that name.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.login.StorageUtil;
import com.evdavan.sdk.text.lines.DiskLruCache;

import java.io.File;
import java.io.IOException;

public final class HeadBitmapCache extends BitmapCache2 {

    protected LruCache<String, BitmapWrapper> memoryCache;
    protected DiskLruCache diskCache;

    public HeadBitmapCache(Context context) {
        super(context);
    }

    @Override
    protected final void initCache() {

        synchronized (memoryLock) {
            // Sized from CacheManager.cacheSize at construction, so getInstance must have run
            // first.
            memoryCache = new LruCache<String, BitmapWrapper>(CacheManager.cacheSize) {
                @Override
                protected int sizeOf(String key, BitmapWrapper bitmapw) {
                    if (bitmapw != null) {
                        // Size is in bytes, height times row bytes plus 4; a 100x100 bitmap with
                        // 400-byte rows counts as 40,004.
                        return 4 + bitmapw.getBitmap().getHeight() * bitmapw.getBitmap().getRowBytes();
                    }
                    return 4;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, BitmapWrapper oldValue, BitmapWrapper newValue) {
                }
            };
        }
        
        memoryCaches.put("head", memoryCache);
        
        File diskCacheDir = new File(getDirectory());
        try {
            // Version 2 with a size limit of 1024 * 1024 * 20 = 20,971,520 bytes.
            diskCache = DiskLruCache.open(diskCacheDir, 2, 1024 * 1024 * 20);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        caches.put("head", diskCache);
    }

    @Override
    public final String getDirectory() {
        return StorageUtil.getImageDir(context) + "head/";
    }
    
    
}
