/*
 * Caches the forum account and forum information in memory, backs the account with
 * PreferenceStore, and maintains a local JavaScript styling file for the forum. updateForum is the
 * entry point. When no forum account is cached or stored, it fetches one, persists it, makes sure
 * themedetail.js exists in the app data directory, and downloads a new script when the server
 * flags an update whose file name differs from the one last recorded in SharedPreferences. When an
 * account already exists, it only sets jsPath.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.ForumBaseResult;
import com.evdavan.sdk.bean.ForumInformation;
import com.evdavan.sdk.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 论坛相关账号信息管理类
 */
public class ForumManager {

    private static final String TAG = ForumManager.class.getSimpleName();

    private static ForumManager INSTANCE = new ForumManager();

    private ForumInformation forumInformation;

    private String jsPath = "";

    private ForumAccount forumAccount;

    private ForumManager() {
    }

    public static ForumManager getInstance() {
        return INSTANCE;
    }

    public final void setForumInformation(ForumInformation mForumInformation) {
        this.forumInformation = mForumInformation;
    }

    public final ForumAccount getForumAccount(Context context) {
        // A null result from the store is not cached, so every call retries the store until an
        // account is saved.
        if (this.forumAccount == null) {
            this.forumAccount = PreferenceStore.getInstance().getForumAccountStore().loadForumAccount(context);
        }
        return this.forumAccount;
    }

    public final ForumInformation getForumInformation() {
        return forumInformation;
    }

    public final String getJsPath() {
        return this.jsPath;
    }

    /**
     * Clears the stored account and both in-memory fields; jsPath and the script file are kept.
     */
    public final void clearForumAccount(Context context) {
        PreferenceStore.getInstance().getForumAccountStore().clearForumAccount(context);
        this.forumAccount = null;
        this.forumInformation = null;
    }

    public final void clearForumInformation() {
        this.forumInformation = null;
    }

    /**
     * 更新论坛账户登录信息和论坛样式js，并储存js样式
     */
    @SuppressWarnings("resource")
    public final ForumBaseResult<ForumAccount> updateForum(Context context) {
        ForumBaseResult<ForumAccount> result = new ForumBaseResult<ForumAccount>();
        final Account account = SdkCore.getInstance().getAccount(context);
        if (account == null) {
            // Without a logged-in SDK account the method returns null rather than a result, so
            // callers must check for null before reading the code.
            return null;
        }
        // The network is used only when no account is cached or stored; otherwise the returned
        // result is the fresh, empty ForumBaseResult.
        if (this.getForumAccount(context) == null) {
            result = new ApiClient(context).getForumAccount();
            if (result.getCode() == 0) {
                this.forumAccount = result.getContent();
                PreferenceStore.getInstance().getForumAccountStore().saveForumAccount(context, this.forumAccount);
                // 创建js文件
                String themedetailJSPath = context.getFilesDir().getParent() + File.separator + "themedetail.js";
                this.jsPath = "file://" + themedetailJSPath;
                Logger.d(TAG, "mForumJSPath = " + this.jsPath);
                try {
                    File themedetailJS = new File(themedetailJSPath);
                    if (!themedetailJS.exists()) {
                        themedetailJS.createNewFile();
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "updateForumJavaScript " + e.getMessage());
                    // If the file cannot be created, the fetched result is still returned and
                    // jsPath is already set.
                    return result;
                }

                // 论坛更新样式
                if (this.forumAccount != null && this.forumAccount.isUpdateJs() && !TextUtils.isEmpty(this.forumAccount.getJsUpdatePath())) {
                    String jsUrl = forumAccount.getJsUpdatePath();
                    String oldJsName = getString(context, "forumJS", "forumJsName");
                    // The name is the text after the last '/', e.g. ".../v3/forum.js" gives
                    // "forum.js"; a URL ending in '/' gives an empty name and no download.
                    String newJsName = jsUrl.substring(jsUrl.lastIndexOf("/") + 1);
                    boolean isNewJs = !TextUtils.isEmpty(newJsName) && !newJsName.equals(oldJsName);
                    if (isNewJs) {
                        // 是新的js文件，则下载并覆盖原来的js文件
                        String jsStr = new ApiClient(context).fetchUrl(jsUrl);
                        if (!TextUtils.isEmpty(jsStr)) {
                            File themedetailJS = new File(themedetailJSPath);
                            FileWriter out = null;
                            try {
                                out = new FileWriter(themedetailJS);
                                out.write(jsStr.toCharArray());
                                out.flush();
                                out.close();
                                // The new name is recorded only after the write completes without
                                // an IOException.
                                putString(context, "forumJS", "forumJsName", newJsName);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } else {
            this.jsPath = "file://" + context.getFilesDir().getParent() + File.separator + "themedetail.js";
        }
        return result;
    }

    private String getString(Context context, String config, String key) {
        // A missing key reads as "", so on first run any non-empty script name counts as new.
        return context.getApplicationContext().getSharedPreferences(config, Context.MODE_PRIVATE).getString(key, "");
    }

    private void putString(Context context, String config, String key, String value) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(config, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
