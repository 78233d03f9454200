/*
 * Stores byte arrays in a disk cache in the audio directory and registers it in the shared
 * registry under the fixed name "audio". Callers therefore pass "audio" as the cache name. put
 * writes under its own static lock, separate from the bitmap locks. getFilePath checks existence,
 * then builds the path of the entry's slot 0 file from the directory and the built key.
 */
package com.evdavan.sdk.cache;

import android.content.Context;
import android.text.TextUtils;

import com.evdavan.sdk.login.StorageUtil;
import com.evdavan.sdk.text.lines.DiskLruCache;
import com.evdavan.sdk.text.lines.DiskLruCache.Editor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class ByteArrayCache extends BaseCache<byte[]> {

    protected static byte[] lock = new byte[1];
    protected DiskLruCache diskCache;
    

    public ByteArrayCache(Context context) {
        super(context);
    }
    
    /**
     * 将byte[]放入缓存
     */
    public static boolean put(String cacheKey, String url, byte[] bytes) {

        // Serializes every put across all instances, since the lock is static.
        synchronized (lock) {
            if (caches.get(cacheKey) == null) {
                return false;
            }

            Editor editor = null;
            try {
                String key = buildKey(cacheKey, url);
                // Empty arrays are rejected as well as null ones.
                if (TextUtils.isEmpty(key) || bytes == null || bytes.length == 0) {
                    return false;
                }
                editor = caches.get(cacheKey).edit(key);
                if (editor == null) {
                    return false;
                }
                // writeBytes reports an IOException as false, which leads to abort rather than
                // commit.
                if (writeBytes(bytes, editor)) {
                    caches.get(cacheKey).flush();
                    editor.commit();
                    return true;
                } else {
                    editor.abort();
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return false;
            }
        }
    }
    
    private static boolean writeBytes(byte[] bytes, Editor editor) {

        boolean result = false;
        try {
            OutputStream stream = editor.newOutputStream(0);
            stream.write(bytes);
            stream.flush();
            stream.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    @Override
    protected final void initCache() {
        File diskCacheDir = new File(getDirectory());
        try {
            // Version 1 with a size limit of 1024 * 1024 * 100 = 104,857,600 bytes.
            diskCache = DiskLruCache.open(diskCacheDir, 1, 1024 * 1024 * 100);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        // Each new instance replaces the registry entry under "audio" with its own disk cache.
        caches.put("audio", diskCache);
    }

    @Override
    public final String getDirectory() {
        return StorageUtil.getAudioDir(context);
    }
    
    /**
     * 根据key、url从本地文件缓存中获取语音文件路径
     */
    public String getFilePath(String key, String url) {
        // The path is the audio directory, the built key and ".0", which is the file name this
        // method assumes for slot 0.
        return exists(key, url) ? StorageUtil.getAudioDir(context) + buildKey(key, url) + ".0" : null;
    }
}
