/*
 * Shows one or more avatars from a comma-separated URL string. A single URL is set as the image,
 * while two or more are drawn by hand, at most four, in a grid over a group background, with a
 * default avatar wherever a bitmap is missing. setUrl splits the string into UrlData slots, and
 * loadImage fills each slot from the shared "head" bitmap cache or starts a download. onDraw
 * recomputes the slot rectangles on every pass. Two static collections are shared by all
 * instances: one marks URLs being downloaded so each is fetched once, and the other queues slots
 * that ask for the same URL meanwhile.
 */
package com.evdavan.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.api2.ApiRequest;
import com.evdavan.sdk.api2.RequestExecutor;
import com.evdavan.sdk.bean.BitmapWrapper;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.cache.BitmapCache2;
import com.evdavan.sdk.cache.CacheManager;
import com.evdavan.sdk.common.ResourceUtils;
import com.evdavan.sdk.util.BitmapUtil;
import com.evdavan.sdk.util.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomAsyncImageView extends ImageView {

	private static final Paint PAINT = new Paint();

	/**
	 * Cap on slots drawn; URLs beyond it are still loaded but never shown.
	 */
	private static final int MAX_PHOTOS = 4;

	private Context mContext;

	/**
	 * When false, only the cache is consulted and no download is started.
	 */
	private boolean isLoadImageEnable;

	private List<UrlData> mUrlDataList = new ArrayList<CustomAsyncImageView.UrlData>();

	private String mTotalUrl;

	private Bitmap mDefaultBitmap;

	/**
	 * URLs with a download in flight across all instances; added in loadImage before the request
	 * and removed in onEnd.
	 */
	private static Set<String> mUrlFilter = new HashSet<String>(20);

	/**
	 * Slots of other views that need a URL whose download is already in progress; they are given
	 * the bitmap in onSuccess, and each URL is removed in onEnd.
	 */
	private static Map<String, List<UrlData>> mWaitingUrlData = new HashMap<String, List<UrlData>>();

	public CustomAsyncImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CustomAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public CustomAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Fetches the URL through RequestExecutor. On success the raw decoded bitmap is cached under
	 * "head", and a processed copy goes to this slot and to every waiting slot.
	 */
	private void downloadImage(final UrlData urlData) {
		ApiRequest request = new ApiRequest();
		request.setOperation(new RequestExecutor.NetworkOperation() {

			@Override
			public StandardBaseResult onExecuteEvdavanNetworkInterface() {
				ApiClient client = new ApiClient(mContext);
				return client.downloadFile(urlData.mUrl);
			}
		});
		request.setCallback(new RequestExecutor.DefaultResultCallback() {

			@Override
			public void onEnd() {
				super.onEnd();
				mUrlFilter.remove(urlData.mUrl);
				mWaitingUrlData.remove(urlData.mUrl);
			}

			@Override
			public void onSuccess(StandardBaseResult result) {
				super.onSuccess(result);
				byte[] data = (byte[]) result.getResult();
				// Empty or missing data ends the request without caching, so the slot keeps
				// drawing the default avatar.
				if (data == null || data.length == 0) {
					return;
				}
				// decodeByteArray returns null for bytes that are not an image; that case is
				// dropped in the same way.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					BitmapWrapper bitmapWrapper = new BitmapWrapper();
					bitmapWrapper.setBitmap(bitmap);
					bitmapWrapper.setLastUpdateTime(System.currentTimeMillis());
					CacheManager.getInstance(mContext).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);
					BitmapCache2.put2("head", urlData.mUrl, bitmapWrapper);
					updateImageView(urlData, bitmap);
					List<UrlData> waiting = mWaitingUrlData.get(urlData.mUrl);
					if (waiting != null) {
						for (UrlData other : waiting) {
							// Each waiting slot is an inner UrlData, so update repaints the view
							// that queued it, not this one.
							other.update(bitmap);
						}
					}
				}

			}
		});
		RequestExecutor.getInstance().sendRequest(mContext, request);
	}

	private void init() {
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				ResourceUtils.getResourceId(mContext, "lib_account_avatar_small", "drawable"));
	}

	/**
	 * Resolves one slot. A cache hit sets the bitmap at once, before setUrl invalidates; otherwise
	 * a valid URL starts a download or, if one is already running, joins the wait list. An empty
	 * URL leaves the slot null.
	 */
	private void loadImage(UrlData urlData) {
		if (!TextUtils.isEmpty(urlData.mUrl)) {
			CacheManager.getInstance(mContext).getBitmapCache(CacheManager.CacheType.TYPE_HEAD);
			BitmapWrapper bitmapWrapper = BitmapCache2.get2("head", urlData.mUrl);
			if (bitmapWrapper != null) {
				urlData.mBitmap = BitmapUtil.processBitmap(mContext, bitmapWrapper.getBitmap());
			} else if (isLoadImageEnable && StringUtil2.isValidUrl(urlData.mUrl)
					&& !mUrlFilter.contains(urlData.mUrl)) {
				mUrlFilter.add(urlData.mUrl);
				downloadImage(urlData);
			} else if (isLoadImageEnable && StringUtil2.isValidUrl(urlData.mUrl)) {
				List<UrlData> waiting = mWaitingUrlData.get(urlData.mUrl);
				if (waiting == null) {
					waiting = new ArrayList<UrlData>();
					mWaitingUrlData.put(urlData.mUrl, waiting);
				}
				waiting.add(urlData);
			}
		}
	}

	/**
	 * Lays out the slots in the content rectangle. For a 100×100 view at (0,0), the half sizes are
	 * 50 and each tile is (100 − 24) / 2 = 38. Four tiles sit at (10,10), (52,10), (10,52) and
	 * (52,52). Two tiles share one row at y = 10 + 19 = 29, and three put one tile centred at x =
	 * 50 − 19 = 31 above two.
	 */
	private void setUrlDataRect(Rect rect) {
		int width = rect.width();
		int height = rect.height();
		int left = rect.left;
		int top = rect.top;
		// A single slot fills the whole rectangle.
		if (mUrlDataList.size() == 1) {
			mUrlDataList.get(0).setRect(left, top, width, height);
		} else {
			int width2 = width >> 1;
			int height2 = height >> 1;
			int padding = 10;
			width -= 2 * padding + 4;
			height -= 2 * padding + 4;
			width = width >> 1;
			height = height >> 1;
			if (mUrlDataList.size() == 2) {
				mUrlDataList.get(0).setRect(left + padding, top + padding + (height >> 1), width, height);
				mUrlDataList.get(1).setRect(left + width2 + 2, top + padding + (height >> 1), width, height);
			} else if (mUrlDataList.size() == 3) {
				mUrlDataList.get(0).setRect(left + width2 - (width >> 1), top + padding, width, height);
				mUrlDataList.get(1).setRect(left + padding, top + height2 + 2, width, height);
				mUrlDataList.get(2).setRect(left + width2 + 2, top + height2 + 2, width, height);
			} else if (mUrlDataList.size() >= 4) {
				mUrlDataList.get(0).setRect(left + padding, top + padding, width, height);
				mUrlDataList.get(1).setRect(left + width2 + 2, top + padding, width, height);
				mUrlDataList.get(2).setRect(left + padding, top + height2 + 2, width, height);
				mUrlDataList.get(3).setRect(left + width2 + 2, top + height2 + 2, width, height);
			}
		}
	}

	/**
	 * postInvalidate may be called from any thread, so this repaint works wherever the request
	 * callback runs.
	 */
	private void updateImageView(UrlData urlData, Bitmap bitmap) {
		urlData.mBitmap = BitmapUtil.processBitmap(mContext, bitmap);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setUrlDataRect(new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + getMeasuredWidth(),
				getPaddingTop() + getMeasuredHeight()));

		// With no URLs the view shows the default avatar background and no image.
		if (mUrlDataList.size() == 0) {
			setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_account_avatar_small", "drawable"));
			setImageBitmap(null);
		} else if (mUrlDataList.size() == 1) {
			setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_account_avatar_small", "drawable"));
			setImageBitmap(mUrlDataList.get(0).mBitmap);
		} else {
			setBackgroundResource(ResourceUtils.getResourceId(mContext, "lib_background_groupchat_head", "drawable"));
			setImageBitmap(null);
			int maxRange = mUrlDataList.size() <= MAX_PHOTOS ? mUrlDataList.size() : MAX_PHOTOS;
			for (int i = 0; i < maxRange; i++) {
				UrlData urlData = mUrlDataList.get(i);
				Rect src;
				// A missing or recycled bitmap is replaced by the default avatar, scaled into the
				// slot rectangle.
				if (urlData.mBitmap == null || urlData.mBitmap.isRecycled()) {
					src = new Rect(0, 0, mDefaultBitmap.getWidth(), mDefaultBitmap.getHeight());
					canvas.drawBitmap(mDefaultBitmap, src, urlData.mRect, PAINT);
				} else {
					src = new Rect(0, 0, urlData.mBitmap.getWidth(), urlData.mBitmap.getHeight());
					canvas.drawBitmap(urlData.mBitmap, src, urlData.mRect, PAINT);
				}
			}
		}

	}

	/**
	 * Replaces the slots and loads each one. A null string leaves no slots, and an empty string
	 * yields one slot with an empty URL, drawn as the default avatar. split drops trailing empty
	 * parts, so "a,b," gives two slots while "a,,b" gives three.
	 */
	public void setUrl(String totalUrl, boolean isLoadImageEnable) {
		mUrlDataList.clear();
		mTotalUrl = totalUrl;
		this.isLoadImageEnable = isLoadImageEnable;

		if (mTotalUrl != null) {
			String[] arr = mTotalUrl.split(",");
			for (String ele : arr) {
				UrlData urlData = new UrlData(ele);
				mUrlDataList.add(urlData);
				loadImage(urlData);
			}
		}
		invalidate();
	}

	/**
	 * Non-static, so update reaches updateImageView of the view that created the slot.
	 */
	private class UrlData {
		String mUrl;
		Bitmap mBitmap;
		Rect mRect;

		private UrlData(String url) {
			mUrl = url;
			mRect = new Rect();
		}

		public void setRect(int l, int t, int width, int height) {
			mRect.set(l, t, l + width, t + height);
		}

		private void update(Bitmap bitmap) {
			updateImageView(this, bitmap);
		}
	}

}
