/*
 * Runs third-party login, or the binding of a third-party account to the current account, inside a
 * WebView. The arguments give the platform and an optional action type. The page URL is built from
 * a WebViewUrl fetched from the core platform, either at once or through a callback. When the
 * WebView is about to load a URL containing /m/home, its query parameters are parsed. In bind mode
 * they update and save the current account and close the page; in login mode they build a new
 * Account that AccountLoginTask verifies and saves in the background.
 */
package com.evdavan.sdk.ui.login;

import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.bean.WebViewUrl;
import com.evdavan.sdk.SdkCore.WebViewUrlCallback;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.sdk.login.AccountManager2;
import com.evdavan.sdk.ui.BaseWebFragment;
import com.evdavan.sdk.ui.StandardResultTask;
import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.ToastUtil;

import java.net.URLDecoder;

/**
 * 帐户登录-第三方登录
 * 
 */
public class ThirdLoginFragment extends BaseWebFragment {
    /**
     * Read from the arguments in onInitData and 0 when absent. It picks the URL and the title and
     * is passed to verifyAndSaveAccount.
     */
    private short platform;
    /**
     * The value account_type_complete switches to bind mode; any other value, or none, means
     * login.
     */
    private String actionType;
    private ApiClient accountHelper;
    /**
     * True when a non-zero platform was supplied. onInitTitle passes its inverse as the
     * delete-mode flag.
     */
    private boolean isPlatformSet;

    private void loadAuthUrl(WebViewUrl webViewUrl) {

        // Both fetchWebViewUrl's return value and its callback arrive here, so a null from either
        // is ignored and a later non-null value still loads the page.
        if (webViewUrl == null) {
            return;
        }
        // Kept so the alert button and onStop can rebuild the same URL.
        this.webViewUrl = webViewUrl;
        String authUrl = buildAuthUrl(webViewUrl);
        webView.loadUrl(authUrl);
    }

    /**
     * Example: bind mode with PLATFORM_QQ and a current account gives the QQ set-account URL,
     * while login mode with PLATFORM_QQ gives the QQ login URL. Bind mode without a current
     * account, or any platform other than the three handled, returns null.
     */
    final String buildAuthUrl(WebViewUrl url) {
        String authUrl = null;
        if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
            Account account = mCorePlatform.getAccount(mContext);
            if (account != null) {
                if (platform == Account.PLATFORM_SINA) {
                    authUrl = url.getSinaSetAccountUrl(mContext);
                } else if (platform == Account.PLATFORM_QQ) {
                    authUrl = url.getQQSetAccountUrl(mContext);
                } else if (platform == Account.PLATFORM_PWRD){
                    authUrl = url.getPwrdSetAccountUrl(mContext);
                }
            }
        } else {
            if (platform == Account.PLATFORM_SINA) {
                authUrl = url.getSinaLoginUrl(mContext);
            } else if (platform == Account.PLATFORM_QQ) {
                authUrl = url.getQQLoginUrl(mContext);
            } else if (platform == Account.PLATFORM_PWRD) {
                authUrl = url.getPwrdLoginUrl(mContext);
            }
        }
        return authUrl;
    }

    /**
     * Stops the WebView first, and finishes the host only while the fragment is attached.
     */
    private void closePage() {
        webView.stopLoading();
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
    }

    @Override
    protected final void initWebView() {
        webView.setWebViewClient(new ThirdLoginWebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient() {
        });
        headerView.setDeleteListener(new View.OnClickListener() {
            // Plays ActivityLogin's slide-down exit for this platform before going back, so the
            // host must be ActivityLogin.
            public void onClick(View v) {
                ((ActivityLogin) getActivity()).animateExit(platform);
                goBack();
            }
        });

        // Loads whatever URL is available now; the callback loads again when the core platform
        // delivers one.
        loadAuthUrl(mCorePlatform.fetchWebViewUrl(mContext, new WebViewUrlCallback() {
            public void onWebViewUrl(WebViewUrl webViewUrl) {
                loadAuthUrl(webViewUrl);
            }
        }));
    }

    private final class ThirdLoginWebViewClient extends BaseWebViewClient {
        @Override
        public final boolean onUrlLoading(WebView webview, String url) {
            Logger.log("FragmentThirdLoginOrComplete", "url:" + url);
            // 返回url路径包含/m/home，认为登录成功
            boolean isSuccessed = url.contains("/m/home");

            try {
                if (isSuccessed) {
                    // 解析返回的url参数
                    String decodeUrl = URLDecoder.decode(url);
                    // Everything after the first '?' is the query. Without a '?', indexOf gives -1
                    // and the whole decoded URL is split. Example:
                    // .../m/home?userId=12&nickname=Tom yields userId=12 and nickname=Tom.
                    String params = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
                    String[] paramsArray = params.split("&");
                    if (paramsArray == null || paramsArray.length <= 0) {
                        return true;
                    }

                    // Bind mode updates the account that is already logged in instead of creating
                    // one.
                    if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {
                        Account account = mCorePlatform.getAccount(mContext);

                        StandardBaseResult result = new StandardBaseResult();
                        // Each pair is matched with contains, and its value is everything after
                        // the first '='. The error value is parsed as an int.
                        for (String str : paramsArray) {
                            if (str.contains("error=")) {
                                result.setCode(Integer.parseInt(str.substring(str.indexOf("=") + 1)));
                            } else if (str.contains("msg=")) {
                                result.setMessage(str.substring(str.indexOf("=") + 1));
                            }
                        }

                        // Code -101 keeps the page open: it shows an alert whose button reloads
                        // the auth URL, and stops the current load.
                        if (result.getCode() == -101) {
                            showAlertDialog(getResString("ThirdLoginFragment_alert"), new View.OnClickListener() {
                                public void onClick(View v) {
                                    webView.loadUrl(buildAuthUrl(webViewUrl));
                                }
                            });
                            webView.stopLoading();
                        } else {
                            // Code 0 stores the returned nickname and this fragment's platform,
                            // then sets result 2 for the activity that asked through
                            // startFragmentForResult.
                            if (result.getCode() == 0) {
                                Logger.log("FragmentThirdLoginOrComplete", "bind success");
                                for (String str : paramsArray) {
                                    if (str.contains("nickname=")) {
                                        account.setNick((str.substring(str.indexOf("=") + 1)));
                                    }
                                }
                                account.setPlatform(platform);
                                AccountManager2.getInstance().saveCurrentAccount(mContext, account);
                                getActivity().setResult(2);
                            } else if (result.getCode() == 10010) {
                                // Code 10010 instead stores the nickname and the platform given by
                                // the flag parameter, and sets no activity result.
                                Logger.log("FragmentThirdLoginOrComplete", "bind failure " + paramsArray[0] + " "
                                        + paramsArray[1]);
                                for (String str : paramsArray) {
                                    if (str.contains("nickname=")) {
                                        account.setNick((str.substring(str.indexOf("=") + 1)));
                                    } else if (str.contains("flag=")) {
                                        account.setPlatform(Short
                                                .parseShort(str.substring(str.indexOf("=") + 1)));
                                        account.setPlatform(Short
                                                .parseShort(str.substring(str.indexOf("=") + 1)));
                                    }
                                }
                                AccountManager2.getInstance().saveCurrentAccount(mContext, account);
                            }
                            // For every code except -101 the message is shown and the page closes.
                            // Codes other than 0 and 10010 change nothing before that.
                            ToastUtil.show(mContext, result.getMessage());
                            closePage();
                        }

                    } else {
                        // 第三方登录
                        Account account = new Account();
                        // Login mode builds a fresh Account. isActive is matched without '=', and
                        // a pair matching several keys only fills the first key in this order.
                        for (String str : paramsArray) {
                            if (str.contains("userId=")) {
                                account.setUserId(Integer.parseInt(str.substring(str.indexOf("=") + 1)));
                            } else if (str.contains("username=")) {
                                account.setUserName(str.substring(str.indexOf("=") + 1));
                            } else if (str.contains("nickname=")) {
                                account.setNick((str.substring(str.indexOf("=") + 1)));
                            } else if (str.contains("token=")) {
                                account.setToken(str.substring(str.indexOf("=") + 1));
                            } else if (str.contains("flag=")) {
                                account.setPlatform(Short.parseShort(str.substring(str.indexOf("=") + 1)));
                            } else if (str.contains("isActive")) {
                                account.setActiveState(Boolean.parseBoolean(str.substring(str.indexOf("=") + 1)));
                            }
                        }
                        // A missing or non-positive userId counts as failure: a toast is shown and
                        // the page closes without sending any request.
                        if (account.getUserId() > 0) {
                            new AccountLoginTask(account).execute();
                        } else {
                            ToastUtil.show(mContext, getResString("ThirdLoginFragment_4"));
                            closePage();
                        }
                    }
                    // True is returned only for a handled /m/home URL. Other URLs, and parse
                    // errors such as a non-numeric userId throwing NumberFormatException, fall
                    // through to false.
                    return true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }
    }

    /**
     * Verifies the parsed account in the background. Success, failure and network error all close
     * the page, and success then runs the activation check.
     */
    private final class AccountLoginTask extends StandardResultTask {
        private Account account;

        public AccountLoginTask(Account account) {
            super(ThirdLoginFragment.this.mContext, "", false);
            this.account = account;
        }

        @Override
        protected final void showNetworkError() {
            super.showNetworkError();
            closePage();
        }

        @Override
        protected final void onSuccess(StandardBaseResult<?> result) {
            closePage();
            // 激活
            AccountLoginHelper.getInstance().checkActivation(ThirdLoginFragment.this.mContext);
        }

        @Override
        protected final void onFailure(StandardBaseResult<?> result) {
            closePage();
        }

        @Override
        protected final boolean checkNetwork() {
            // With no network the task cancels itself and returns true; otherwise the base check
            // decides.
            if (!NetworkUtil2.getInstance(ThirdLoginFragment.this.mContext).isNetworkAvailable()) {
                cancel(true);
                return true;
            }
            return super.checkNetwork();
        }

        @Override
        protected final Object doInBackground(Object[] arg0) {
            // Passes the parsed account, whose platform came from the flag parameter, together
            // with this fragment's own platform.
            return AccountLoginHelper.getInstance().verifyAndSaveAccount(ThirdLoginFragment.this.mContext, account,
                    platform);
        }
    }

    @Override
    public void onBackPressed() {
        // WebView history is walked back first; only on its first page does back leave through the
        // base class.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        accountHelper = new ApiClient(mContext);
        if (getArguments() != null) {
            // Without arguments all three fields keep their defaults: platform 0, no action type,
            // and isPlatformSet false.
            platform = getArguments().getShort("platform", (short) 0);
            actionType = getArguments().getString("action_type");
            if (platform != 0) {
                isPlatformSet = true;
            } else {
                isPlatformSet = false;
            }
        }
    }

    @Override
    protected void onInitTitle(boolean isDelMode) {
        // The passed flag is ignored: delete mode is on only when no platform was given. Platforms
        // other than the three handled keep the base title.
        super.onInitTitle(!isPlatformSet);
        if (platform == Account.PLATFORM_SINA) {
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_1"));
        } else if (platform == Account.PLATFORM_QQ) {
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_2"));
        }
        else if (platform == Account.PLATFORM_PWRD){
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_3"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the screen stops while the alert is open, the alert is dismissed and the auth URL
        // reloads, so coming back shows the login page again.
        if ( mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            //reload url
            webView.loadUrl(buildAuthUrl(webViewUrl));
        }
    }
}
