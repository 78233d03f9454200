/*
 * Full-screen preview of one image, either decoded from a local file into an ImageView or shown
 * from a network URL inside a WebView page. onInitData reads the path and the photo type from the
 * arguments. onInitView inflates the layout, binds the annotated views, configures the WebView and
 * then shows whichever view matches the type. The path and the progress bar are package-visible
 * because the save listener and the WebView client in this package read them.
 */
package com.evdavan.sdk.ui.community;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.evdavan.sdk.annotation.Binding;
import com.evdavan.sdk.ui.BaseActivity;
import com.evdavan.sdk.ui.BaseFragment2;
import com.evdavan.sdk.util.BitmapUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.lang.reflect.Field;

/**
 * 此fragment显示本地图片，或使用webview打开网络图片
 */
public class ImagePreviewFragment extends BaseFragment2{

    /**
     * createArguments and onInitData exchange the type as its ordinal, so reordering these
     * constants changes what stored arguments mean.
     */
    public enum PhotoType {
        LOCAL_PHOTO, NET_PHOTO
    }

    private PhotoType photoType = PhotoType.LOCAL_PHOTO;

    /**
     * A local file path or a network URL, depending on photoType, read from the BITMAP_PATH
     * argument.
     */
    String bitmapPath;
    @Binding(name = "lib_big_bitmap", description = "id")
    private ImageView bigImage;
    @Binding(name = "lib_image_big", description = "id")
    private WebView webView;
    @Binding(name = "progress", description = "id")
    ProgressBar progressBar;
  
    @Binding(name = "close", description = "id")
    private View closeButton;
    @Binding(name = "url_layout", description = "id")
    private View urlLayout;
    
    @Binding(name = "save", description = "id")
    private View saveButton;
    
    
    /**
     *         不传->本地照片 1->网络照片(使用Webview显示)
     */
    public static Bundle createArguments(PhotoType photoType) {
        Bundle args = new Bundle();
        args.putInt("photoType", photoType.ordinal());
        return args;
    }

    @Override
    protected void onInitData() {
        if (getArguments() != null) {
            bitmapPath = getArguments().getString("BITMAP_PATH");
            // An absent key falls back to LOCAL_PHOTO. Only the NET_PHOTO ordinal, 1, switches the
            // type; any other number stays local.
            int position = getArguments().getInt("photoType", PhotoType.LOCAL_PHOTO.ordinal());
            if (position == PhotoType.NET_PHOTO.ordinal()) {
                photoType = PhotoType.NET_PHOTO;
            }
        }

    }
    
    @Override
    protected View onInitView(View view) {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        int layoutId = getResLayoutId("lib_fragment_bigbitmap");
        // The passed-in view is not used; the returned root is this freshly inflated layout.
        View root = mInflater.inflate(layoutId, null);
        // The @Binding fields are assigned nowhere else in this class, so every use of them must
        // come after this call.
        ViewInjector.inject(this, root);

        ((BaseActivity) getActivity()).setupWindow();

      
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Overview mode with a wide viewport fits the page to the screen at first, and built-in
        // zoom allows pinch zoom.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // setDisplayZoomControls exists only from API 11; it keeps pinch zoom but hides the
        // on-screen buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }else{
            // 低版本通过反射替换缩放控制器来隐藏缩放按钮
            try {
                // If the field is missing or cannot be set, the exception is only printed and the
                // default zoom buttons stay.
                Field zoomField = WebView.class.getDeclaredField("mZoomButtonsController");
                zoomField.setAccessible(true);
                ZoomButtonsController zoomController = new ZoomButtonsController(webView);
                zoomController.getZoomControls().setVisibility(View.GONE);
                try {
                    zoomField.set(webView, zoomController);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        
        webView.setWebViewClient(new PreviewWebViewClient(this));

        if (photoType == PhotoType.LOCAL_PHOTO) {
            urlLayout.setVisibility(View.INVISIBLE);
            bigImage.setVisibility(View.VISIBLE);
            // 按屏幕较短边的尺寸加载图片
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen asks the decoder for 1080 by 1080, so portrait and
            // landscape get the same size.
            int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            Bitmap bitmap = BitmapUtil.decodeBitmap(bitmapPath, width, width);
            if (bitmap != null) {
                bigImage.setImageBitmap(bitmap);
            } else {
                // A null bitmap leaves the ImageView empty and only shows a toast.
                ToastUtil.show(getActivity(), getResString("lib_acquire_bitmap_fail"));
            }
        } else if (photoType == PhotoType.NET_PHOTO) {
            urlLayout.setVisibility(View.VISIBLE);
            bigImage.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(bitmapPath)) {
                webView.clearView();
                // The image sits in a minimal page whose WebKit box layout centres it at 90%
                // width. The path is HTML-encoded so a quote in the URL cannot end the src
                // attribute.
                webView.loadDataWithBaseURL(null, new StringBuilder(100).append("<html>")
                        .append("<head>").append("<style type=\"text/css\">")
                        .append("html,body{padding:0;margin:0;width:100%;height:100%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}")
                        .append(".center {width: 90%;display: -webkit-box;-webkit-box-orient: horizontal;-webkit-box-pack: center;-webkit-box-align: center;}")
                        .append("</style>").append("</head>").append("<body>")
                        .append("<img class=\"center\" src='" + TextUtils.htmlEncode(bitmapPath) + "'/>")
                        .append("</body>").append("</html>").toString(), "text/html", null, null);

            }
        }

        closeButton.setOnClickListener(new BackClickListener(this));
        saveButton.setOnClickListener(new BackupClickListener(this));
        return root;
    }

}
