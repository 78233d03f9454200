/*
 * Shows avatar ("head") images in ImageViews from a bitmap cache keyed by URL under "head", and
 * downloads missing or stale entries on background AsyncTasks. It can also download an image and
 * save it as a timestamped .jpg file, reporting the outcome with a toast. One shared instance is
 * kept, and loadingUrls stops a second download of a URL that is already in flight. Each display
 * method calls CacheManager.getBitmapCache for TYPE_HEAD before reading BitmapCache2, but ignores
 * its return value.
 */
package com.evdavan.sdk.api2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.cache.BitmapCache2;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.login.StorageUtil;
import com.evdavan.sdk.util.BitmapUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class ImageLoader {

    private static ImageLoader instance;

    private Context context;

    /**
     * Holds URLs whose LoadImageTask has started and not yet reached onPostExecute; the display
     * methods add to it before starting a task, and the task removes its URL when it ends.
     */
    private Set<String> loadingUrls = new HashSet<>(20);

    /**
     * Names saved files; for example, a save at 14:05:09 produces a name of the form dirPath +
     * "yyyy-MM-dd_14-05-09" + ".jpg".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    /**
     * Creates the instance lazily and rebinds it to the caller's application context on every
     * call, so a null context throws.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }

        instance.context = context.getApplicationContext();
        return instance;
    }

    public final void showHead(ImageView imageView, String url) {
        showHeadOrDownload(imageView, url, true);
    }

    /**
     * Refreshes an entry that is missing or older than 604800000 ms (7 × 24 × 3600 × 1000). While
     * a stale entry is reloading, the view is left untouched. After the download, the adapter is
     * notified instead of setting this view, so rows rebind from the cache.
     */
    public final void showHeadWithAdapter(ImageView imageView, String url, BaseAdapter adapter) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        CacheManager.getInstance(context).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);
        final BitmapWrapper bmpWrapper = BitmapCache2.get2("head", url);
        final long now = System.currentTimeMillis();
        // cached head images are reused for up to seven days
        if (bmpWrapper == null || (now - bmpWrapper.getLastUpdateTime()) > 604800000L) {
            if (!loadingUrls.contains(url)) {
                loadingUrls.add(url);
                new LoadImageTask(imageView, url, adapter).start();
            }
        } else {
            imageView.setImageBitmap(BitmapUtil.processBitmap(context, bmpWrapper.getBitmap()));
        }
    }

    /**
     * Uses any cached bitmap regardless of age. On a miss, it clears the view and downloads only
     * when needDownload is true.
     */
    public final void showHeadOrDownload(ImageView imageView, String url, boolean needDownload) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        CacheManager.getInstance(context).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);

        BitmapWrapper bmpWrapper = BitmapCache2.get2("head", url);

        if (bmpWrapper != null) {
            imageView.setImageBitmap(BitmapUtil.processBitmap(context, bmpWrapper.getBitmap()));
        } else {
            imageView.setImageBitmap(null);
            if (needDownload && !loadingUrls.contains(url)) {
                loadingUrls.add(url);
                new LoadImageTask(imageView, url).start();
            }
        }
    }

    /**
     * Does nothing, and shows no toast, when the URL or directory is empty or no network is
     * available.
     */
    public final void saveImage(String url, String dirPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dirPath)) {
            return;
        }

        final NetworkUtil2 networkUtil = NetworkUtil2.getInstance(context);
        if (networkUtil.isNetworkAvailable()) {
            new SaveImageTask(url, dirPath).execute();
        }
    }

    /**
     * On a miss, the view is not changed; the task is built with updateUser, so completion
     * triggers an account update notification instead of setting this view.
     */
    public final void showCachedHead(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        CacheManager.getInstance(context).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);

        BitmapWrapper bmpWrapper = BitmapCache2.get2("head", url);

        if (bmpWrapper != null) {
            imageView.setImageBitmap(BitmapUtil.processBitmap(context, bmpWrapper.getBitmap()));
        } else if (!loadingUrls.contains(url)) {
            loadingUrls.add(url);
            new LoadImageTask(url).start();
        }
    }

    /**
     * Works like showHeadWithAdapter with a 3600000 ms (one hour) limit, but puts the downloaded
     * bitmap straight into the given view.
     */
    public final void showHeadHourly(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }

        CacheManager.getInstance(context).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);
        final BitmapWrapper bmpWrapper = BitmapCache2.get2("head", url);
        final long now = System.currentTimeMillis();
        // cached head images are reused for up to one hour
        if (bmpWrapper == null || (now - bmpWrapper.getLastUpdateTime()) > 3600000L) {
            if (!loadingUrls.contains(url)) {
                loadingUrls.add(url);
                new LoadImageTask(imageView, url).start();
            }
        } else {
            imageView.setImageBitmap(BitmapUtil.processBitmap(context, bmpWrapper.getBitmap()));
        }
    }

    /**
     * Downloads one image and caches it. On completion it picks one outcome in this order: notify
     * the adapter, notify an account update, or set the target view.
     */
    private final class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {

        private ImageView target;

        private String url;

        private BaseAdapter adapter;

        private boolean updateUser;

        public LoadImageTask(ImageView target, String url) {
            this.target = target;
            this.url = url;
        }

        public LoadImageTask(ImageView target, String url, BaseAdapter adapter) {
            this.target = target;
            this.url = url;
            this.adapter = adapter;
        }

        public LoadImageTask(String url) {
            this.updateUser = true;
            this.url = url;
        }

        public void start() {
            // From API 11, executeOnExecutor runs tasks in parallel on the shared pool, whereas
            // plain execute() is serial there.
            if (Build.VERSION.SDK_INT >= 11) {
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            ApiClient client = new ApiClient(context);
            byte[] resource = client.downloadBytes(url);

            Bitmap bitmap = null;
            // A null or empty download leaves the bitmap null and writes nothing to the cache.
            if (resource != null && resource.length != 0) {
                bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
                BitmapWrapper bmpWrapper = new BitmapWrapper();
                bmpWrapper.setBitmap(bitmap);
                // This timestamp is what the seven-day and one-hour freshness checks compare
                // against.
                bmpWrapper.setLastUpdateTime(System.currentTimeMillis());
                CacheManager.getInstance(context).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);
                BitmapCache2.put2("head", url, bmpWrapper);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // The URL is removed whether or not the download worked, so a later display call can
            // retry it.
            loadingUrls.remove(url);
            if (bmp != null) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else if (updateUser) {
                    AccountManager2.getInstance().notifyAccountUpdate(SdkCore.getInstance().getAccount(context));
                } else if (target != null) {
                    target.setImageBitmap(BitmapUtil.processBitmap(context, bmp));
                }
            }
        }
    }

    /**
     * Downloads an image and writes it under dirPath, returning 1 when bytes were received and 0
     * when they were not.
     */
    private final class SaveImageTask extends AsyncTask<Object, Void, Integer> {

        private String url;

        private String dirPath;

        public SaveImageTask(String url, String dirPath) {
            this.url = url;
            this.dirPath = dirPath;
        }

        private Integer saveBitmap() {
            final ApiClient client = new ApiClient(context);
            final byte[] resource = client.downloadBytes(url);
            int result = 0;
            if (resource != null && resource.length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(resource, 0, resource.length);
                StorageUtil.createDir(dirPath);
                StringBuilder sb = new StringBuilder();
                // dirPath is joined to the timestamp with no separator, so it must end with one
                // for the file to land inside that directory.
                sb.append(dirPath).append(dateFormat.format(new Date())).append(".jpg");
                BitmapUtil.saveBitmap(bitmap, sb.toString());
                result = 1;
            }
            return result;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            final Integer result = saveBitmap();
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Result 0 shows a save-failed toast, and 1 shows a toast naming the target directory.
            switch (result) {
                case 0:
                    ToastUtil.show(context, "保存图片失败！");
                    break;
                case 1:
                    ToastUtil.show(context, "保存图片到" + dirPath);
                    break;
                default:
                    break;
            }
        }
    }
}
