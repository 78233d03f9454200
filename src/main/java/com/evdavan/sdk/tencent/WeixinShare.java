/*
 * Shares a web page link to WeChat, to a chat or to the timeline. shareWebPage starts a ShareTask
 * that, on a background thread, optionally downloads a thumbnail, builds the SDK message, picks
 * the scene with getScene and sends it through sendRequest. Problems are reported by posting
 * message codes to a Handler made in the constructor, which shows the toasts on that handler's
 * thread. The SDK api object is registered once at construction and reused for the install check
 * and for routing callback intents.
 */
package com.evdavan.sdk.tencent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evdavan.sdk.api2.HttpClient2;
import com.evdavan.sdk.api2.HttpRequest2;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public final class WeixinShare
{
  /**
   * Static, so every instance shares the app id passed to the most recent constructor call.
   */
  private static String appId;
  private Context context;
  private IWXAPI api;
  private Handler handler;

  public WeixinShare(Context context, String appId)
  {
    this.context = context;
    WeixinShare.appId = appId;
    this.api = WXAPIFactory.createWXAPI(this.context, WeixinShare.appId, true);
    this.api.registerApp(WeixinShare.appId);
    // The no-argument Handler binds to the constructing thread's Looper, so the constructor must
    // run on a thread that has one. Code 1 shows the send-failure toast, code 2 the
    // unsupported-timeline toast, and any other code shows nothing.
    this.handler = new Handler()
    {
      @Override
      public final void handleMessage(Message message)
      {
        switch (message.what)
        {
        case 1:
          ToastUtil.show(WeixinShare.this.context, "发送失败！");
          break;
        case 2:
          ToastUtil.show(WeixinShare.this.context, "该微信版本不支持朋友圈！");
        }
      }
    };
  }

  // Scene 0 is a chat, scene 1 the timeline, which needs a recent enough WeChat; -1 marks an unsupported version.
  private int getScene(boolean shareToSession)
  {
    int scene = 0;
    if (!shareToSession) {
      // Below this threshold the user is warned through code 2 and the scene becomes -1, which is
      // still placed on the request.
      if (this.api.getWXAppSupportAPI() >= 553779201) {
        scene = 1;
      } else {
        this.handler.sendEmptyMessage(2);
        scene = -1;
      }
    }
    return scene;
  }

  private void sendRequest(BaseReq req, boolean shareToSession)
  {
    // Only timeline shares post a code: 0 on success, which the handler shows nothing for, or 1 on
    // failure; chat shares report nothing either way.
    if (this.api.sendReq(req))
    {
      Logger.log("Weixin", "sendReq success");
      if (!shareToSession)
        this.handler.sendEmptyMessage(0);
    }
    else if (!shareToSession)
    {
      this.handler.sendEmptyMessage(1);
    }
  }

  public final void shareWebPage(String url, String title, String description, String imageUrl, boolean shareToSession)
  {
    new ShareTask(url, title, description, imageUrl, shareToSession).execute();
  }

  public final boolean isWeixinAvailable()
  {
    return this.api.isWXAppInstalled();
  }

  public final boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler)
  {
    return this.api.handleIntent(intent, eventHandler);
  }

  public final class ShareTask extends AsyncTask<Object,Object, Void>
  {
    String url;
    String title;
    String description;
    String imageUrl;
    boolean shareToSession;

    public ShareTask(String url, String title, String description, String imageUrl, boolean shareToSession)
    {
      this.url = url;
      this.title = title;
      this.description = description;
      this.imageUrl = imageUrl;
      this.shareToSession = shareToSession;
    }

    private Void send()
    {
      HttpRequest2 request;
      HttpClient2 client;
      byte[] imageBytes =null;
      try
      {
        if (this.imageUrl != null) {
          // If the download throws, the catch below posts the failure code and no share is sent.
          request =new HttpRequest2(WeixinShare.this.context, this.imageUrl, (short)0, null);
          request.shortenConnectTimeout();
          request.shortenReadTimeout();
          client = new HttpClient2();
          imageBytes = client.fetchBytes(request);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = this.url;
        if (!webpage.checkArgs())
        {
          WeixinShare.this.handler.sendEmptyMessage(1);
          return null;
        }
        WXMediaMessage mediaMsg = new WXMediaMessage();
        mediaMsg.mediaObject = webpage;
        if (imageBytes!=null)
        {
          Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
          // Anything above 150 × 150 = 22500 pixels is scaled to exactly 150 × 150 without keeping
          // the aspect ratio, e.g. 300 × 200 = 60000 pixels becomes 150 × 150; smaller images keep
          // their size.
          if (bitmap.getWidth() * bitmap.getHeight() > 22500)
            bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150,true);
          mediaMsg.setThumbImage(bitmap);
        }
        mediaMsg.title = this.title;
        mediaMsg.description = this.description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The URL plus the current milliseconds, or only the milliseconds when the URL is null.
        req.transaction = (this.url == null ? String.valueOf(System.currentTimeMillis()) : (this.url + System.currentTimeMillis()));
        req.message = mediaMsg;
        req.scene = getScene(this.shareToSession);
        sendRequest(req, this.shareToSession);
      } catch (Exception ex) {
          WeixinShare.this. handler.sendEmptyMessage(1);
      }
       return null;
    }

    @Override
    protected final Void doInBackground(Object[] params)
    {
      return send();
    }
  }
}
