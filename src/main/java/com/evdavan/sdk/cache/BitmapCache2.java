/*
 * Two-level bitmap cache: a static map of named in-memory LruCaches plus the disk caches
 * registered in BaseCache, both addressed by a name and a key from buildKey. put2 writes to memory
 * first and writes to disk only when that succeeds. get2 checks memory, then decodes from disk.
 * Memory access in this class holds memoryLock and disk access holds diskLock, and both locks are
 * static, so every subclass shares them. A disk entry keeps JPEG bytes in slot 0 and its write
 * time in milliseconds as its value.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.text.lines.DiskLruCache;
import com.evdavan.sdk.text.lines.DiskLruCache.Editor;
import com.evdavan.sdk.text.lines.DiskLruCache.Snapshot;
import com.evdavan.sdk.util.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存类 所有的图片缓存类 都应该继承自此类
 * 
 *
 */
public abstract class BitmapCache2 extends BaseCache<BitmapWrapper> {

    protected BitmapCache2(Context context) {
        super(context);
    }

    /**
     * Static, so every subclass instance contends on the same two locks.
     */
    protected static byte[] memoryLock = new byte[1];
    protected static byte[] diskLock = new byte[1];
    protected static Map<String, LruCache<String, BitmapWrapper>> memoryCaches = new HashMap<String, LruCache<String, BitmapWrapper>>();

    private static boolean writeBitmap(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            // The write time is stored as a decimal string, which getDisk later parses back with
            // Long.parseLong.
            editor.setValue(System.currentTimeMillis() + "");
            out = new BufferedOutputStream(editor.newOutputStream(0), 1024);
            // JPEG has no alpha channel, so transparent pixels do not survive a round trip through
            // disk; a false result makes putDisk abort the entry.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return result;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
    
    /**
     * 往对应的key-value 中 添加bitmap
     * 同时添加内存和磁盘两份缓存
     * @param url 图片的url
     */
    public static boolean put2(String cacheKey, String url, BitmapWrapper bitmapW) {

        String key = buildKey(cacheKey, url);
        if (TextUtils.isEmpty(key) || bitmapW == null || bitmapW.getBitmap() == null || bitmapW.getBitmap().isRecycled()) {
            return false;
        }

        // With no memory cache registered under cacheKey, putMemory returns false and the disk
        // write is skipped entirely.
        if (putMemory(cacheKey, url, bitmapW)) {
            // 磁盘缓存
            return putDisk(cacheKey, url, bitmapW);
        } 
        return false;
    }
    
    /**
     * 将Bitmap放入内存缓存
     */
    private static boolean putMemory(String cacheKey, String url, BitmapWrapper bitmapW) {
        boolean ret = false;
        String key = buildKey(cacheKey, url);
        if (TextUtils.isEmpty(key) || bitmapW == null || bitmapW.getBitmap() == null || bitmapW.getBitmap().isRecycled()) {
            return false;
        }

        synchronized (memoryLock) {
            if (memoryCaches.get(cacheKey) != null) {
                // Putting an existing key replaces the earlier wrapper for that URL.
                memoryCaches.get(cacheKey).put(key, bitmapW);
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * 从缓存系统获取图片
     * @param url 图片的url
     */
    public static BitmapWrapper get2(String key, String url) {

        // Here key is the cache name, the same value other methods call cacheKey.
        if (TextUtils.isEmpty(buildKey(key, url))) {
            return null;
        }

        // A memory hit returns the cached wrapper itself, so recycling its bitmap affects the
        // cache.
        BitmapWrapper bitmapCopy = getMemory(key, url);
        if (bitmapCopy != null) {
            return bitmapCopy;
        }

        // getDisk takes diskLock again, which Java allows for the same thread; a disk hit is not
        // copied back into memory.
        synchronized (diskLock) {
            // 是否能从磁盘缓存中获取
            return getDisk(key, url);
        }
    }
    
    private static boolean putDisk(String cacheKey, String url, BitmapWrapper bitmapW) {

        synchronized (diskLock) {
            // No disk cache registered under this name means nothing is written.
            if (caches.get(cacheKey) == null) {
                return false;
            }

            boolean ret = false;
            Editor editor = null;
            try {
                String key = buildKey(cacheKey, url);
                if (TextUtils.isEmpty(key) || bitmapW == null || bitmapW.getBitmap() == null
                        || bitmapW.getBitmap().isRecycled()) {
                    return false;
                }
                // A null editor is treated as failure and returns false.
                editor = caches.get(cacheKey).edit(key);
                if (editor != null) {
                    if (writeBitmap(bitmapW.getBitmap(), editor)) {
                        caches.get(cacheKey).flush();
                        editor.commit();
                        ret = true;
                    } else {
                        editor.abort();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Aborting discards the partially written entry so no half-written JPEG stays
                // under the key.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // ret is true only when the entry was committed.
            return ret;
        }
    }
    
    private static BitmapWrapper getDisk(String cacheKey, String url) {
        synchronized (diskLock) {
            if (caches.get(cacheKey) == null) {
                return null;
            }

            String key = buildKey(cacheKey, url);
            Snapshot snapshot = null;
            Bitmap bitmap = null;
            InputStream in = null;
            BitmapWrapper bitmapW = null;
            try {
                snapshot = caches.get(cacheKey).get(key);
                // A null snapshot means the key has no entry.
                if (snapshot == null) {
                    return null;
                }
                in = snapshot.getInputStream();
                String value = snapshot.getValue();
                if (in != null) {
                    bitmap = BitmapUtil.decodeStream(in);
                    if (bitmap != null) {
                        bitmapW = new BitmapWrapper();
                        bitmapW.setBitmap(bitmap);
                        // Only IOException is caught, so a stored value that is not a decimal
                        // number propagates a NumberFormatException out of get2.
                        bitmapW.setLastUpdateTime(Long.parseLong(value));
                        return bitmapW;
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // The input stream is closed before its snapshot, on success and on failure alike.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return null;
    }
    
    private static BitmapWrapper getMemory(String cacheKey, String url) {

        String key = buildKey(cacheKey, url);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        synchronized (memoryLock) {
            if (memoryCaches.get(cacheKey) != null) {
                BitmapWrapper bitmapW = memoryCaches.get(cacheKey).get(key);

                // A recycled bitmap counts as a miss, though its entry stays in the LruCache until
                // evicted.
                if (bitmapW != null && bitmapW.getBitmap() != null && !bitmapW.getBitmap().isRecycled()) {
                    return bitmapW;
                }
            }
        }
        return null;
    }
    

}
