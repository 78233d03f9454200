/*
 * Shared helpers for the account-screen tests. reset() clears the accounts left by earlier tests,
 * registers a login listener that records events, and empties the queue of started activities.
 * open() and next() build Robolectric activities from intents and keep their controllers in a map,
 * which resume() uses to drive the lifecycle. Waiting is done by until(), which idles the main
 * looper until a condition holds or 10 seconds pass; drain(), tapForToast() and followSignInPage()
 * are built on it.
 */
package com.evdavan.sdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountManager2;
import com.evdavan.sdk.diagnostic.DeviceInfoReporter;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 账户界面测试共用：清掉上一个测试留下的账户，开 SDK 的界面、输入、点击，等后台任务的结果，读提示，把第三方授权页的跳转交给界面的 WebViewClient。
 */
public final class AccountScreens {

    /** 登录监听收到的平台事件（1 登录成功，5 注销） */
    public static final List<Integer> EVENTS = new ArrayList<Integer>();

    private AccountScreens() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * 像新装的游戏（appId 1001）那样开始：同一进程里先前的测试存下的账户、当前账户都不算
     */
    public static void reset() throws Exception {
        // Waits for background tasks first, so replies from an earlier test are delivered before
        // the state is wiped.
        drain();
        // 先前的测试登录时显示的欢迎条挂在那个测试的窗口上，这里只忘掉它
        Field welcome = ToastUtil.class.getDeclaredField("welcomeView");
        // The static field is written with a null receiver.
        welcome.setAccessible(true);
        welcome.set(null, null);
        AccountManager2 accounts = AccountManager2.getInstance(context());
        // Every stored account is deleted, then the current account is cleared.
        for (Account account : accounts.getAccountList()) {
            accounts.deleteAccount(account.getUserId());
        }
        SdkCore.getInstance().setAccount(null);
        SdkCore.getInstance().initAppInfo(context(), 1001, "stub-app-key", 1);
        DeviceInfoReporter.getInstance().init(context());
        EVENTS.clear();
        CONTROLLERS.clear();
        // Records every code the SDK reports, in order, for assertions on login and logout.
        SdkCore.getInstance().setLoginListener(new EvdavanPlatform.OnLoginListener() {
            @Override
            public void finishLoginProgress(int code) {
                EVENTS.add(code);
            }
        });
        // Each call takes one recorded intent, so the empty loop runs until the queue is empty.
        while (shadowOf((Application) context()).getNextStartedActivity() != null) {
            // 丢掉先前的测试启动的界面
        }
    }

    /**
     * 等后台任务（AsyncTask）都做完、结果都交给了主线程：测试结束前调用，免得它们的答复（例如旧 token 的 10004）落到下一个测试里
     */
    public static void drain() throws Exception {
        // The cast relies on AsyncTask's shared pool being a ThreadPoolExecutor, which exposes the
        // active count and the queue.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = {0};
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts polls in a row where the pool is idle and its queue is empty, and resets
                // to 0 on any activity. More than 10 polls are needed, that is 11 quiet polls at
                // least 10 ms apart, so a task that schedules another in between is still waited
                // for.
                quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
                return quiet[0] > 10;
            }
        });
    }

    /** 在替身服务器上建一个有密码的正式账户 */
    public static JsonObject user(StubServer server, String username, String password) {
        // The display name is set to the username.
        return server.getStore().createAccount(username, username, password);
    }

    /** 空转主线程，直到条件成立（后台任务的结果到了），最多 10 秒 */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The main looper is idled before each check, so results posted by background tasks
            // are delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with "等待超时" once 10 seconds have passed without the condition holding.
            assertTrue("等待超时", System.currentTimeMillis() < end);
            // The sleep gives background threads time to finish between polls.
            Thread.sleep(10);
        }
    }

    /**
     * Links each opened activity to its controller, so resume() can pause and resume it. Only
     * activities created by open() are here, and reset() clears it.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<Activity, ActivityController<? extends Activity>>();

    /** 建立并显示 intent 指向的 Activity */
    public static Activity open(Intent intent) throws Exception {
        // The activity class is loaded from the intent's component, and setup() runs it to the
        // resumed state with that intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** 像 Android 那样：上面的界面关掉后，下面的界面回到前台 */
    public static void resume(Activity activity) {
        // Fails with a NullPointerException if the activity was not created through open().
        CONTROLLERS.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 像 Android 那样把 finished 这个界面的结果交给以 startActivityForResult 打开它的 caller */
    public static void returnResult(Activity caller, Activity finished) {
        // Hands the finished activity's result code and result intent to the caller's
        // onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 在替身服务器上建一个正式账户，并以它登录（账号密码登录） */
    public static JsonObject signedIn(StubServer server, String username, String password) {
        JsonObject user = user(server, username, password);
        // A code of 0 from the password login means success; anything else fails the test.
        assertTrue(AccountLoginHelper.loginByPassword(context(), username, password).getCode() == 0);
        return user;
    }

    /** 等到程序启动下一个 Activity，建立并显示它 */
    public static Activity next() throws Exception {
        final Intent[] next = new Intent[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one started intent from the queue, and the first one found is
                // opened.
                next[0] = shadowOf((Application) context()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return open(next[0]);
    }

    public static View view(Activity activity, String idName) {
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        assertNotNull("屏幕上没有 " + idName, view);
        return view;
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    public static void tap(Activity activity, String idName) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // and names the id.
        assertTrue(idName, view(activity, idName).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /** 点击后等到出现新的提示，返回它的文字 */
    public static String tapForToast(Activity activity, String idName) throws Exception {
        // The count is taken before the tap, so an older toast cannot satisfy the wait.
        final int shown = ShadowToast.shownToastCount();
        tap(activity, idName);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    public static Fragment fragment(Activity activity) {
        // Only works on activities that extend BaseActivity.
        return ((BaseActivity) activity).getCurrentFragment();
    }

    /** 等到界面换成 type 的 Fragment */
    public static <T extends Fragment> T until(final Activity activity, final Class<T> type) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(fragment(activity));
            }
        });
        // Once the wait has passed, the current fragment is of that type and the cast cannot fail.
        return type.cast(fragment(activity));
    }

    /** 替身服务器最后一次发往手机号或邮箱的验证码 */
    public static String captcha(StubServer server, String destination) {
        return server.getStore().captchaFor(destination);
    }

    /**
     * 第三方授权页：取 WebView 载入的页面，像浏览器那样跟着它转到的地址，交给界面自己的 WebViewClient
     */
    public static void followSignInPage(final Activity activity) throws Exception {
        // The WebView records the URL the screen loads, and that page is fetched from the stub
        // server over HTTP.
        final WebView webView = (WebView) view(activity, "lib_webview");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        String page = new ApiClient(context()).fetchUrl(shadowOf(webView).getLastLoadedUrl());
        // The first anchor's href is taken as the link the page forwards to. Its &amp; entities
        // are turned back into & before the URL is used.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        // The URL is handed to the screen's own WebViewClient as if the browser were navigating
        // there, so the screen handles the callback itself.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1).replace("&amp;", "&"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
