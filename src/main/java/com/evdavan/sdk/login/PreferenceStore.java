/*
 * Keeps the SDK's key-value state in Android SharedPreferences: app id, key and channel, push
 * registration and a cached WebView URL. It also keeps per-user message flags, drafts, read
 * markers, a forum account and an around-user sex value. Per-user files embed the current SdkCore
 * user id in their names, so those methods return defaults or skip the write when no user is
 * signed in; saveSex is the exception and takes the id. getPreferences tries to move the
 * preferences directory to the SDK storage directory by reflection before opening a file, while
 * several app-info methods open the file directly. Objects are stored as Gson JSON, and every
 * write ends in a synchronous commit.
 */
package com.evdavan.sdk.login;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.AppInfo;
import com.evdavan.sdk.bean.ForumAccount;
import com.evdavan.sdk.bean.WebViewUrl;

import java.io.File;
import java.lang.reflect.Field;

public final class PreferenceStore {

	public static final PreferenceStore INSTANCE = new PreferenceStore();

	private PreferenceStore() {
	}

	/**
	 * 应用信息的存储文件名
	 */
	public static final String PREFERENCE_APP_INFO = "preference_app_info";
	/**
	 * 最后保存的APPID
	 */
	private static final String PREFERENCE_APP_ID = "preference_app_id";
	/**
	 * 最后存储的APPKEY
	 */
	private static final String PREFERENCE_APP_KEY = "preference_app_key";
	/**
	 * 最后存储的CHANNELID
	 */
	private static final String PREFERENCE_APP_CHANNEL_ID = "preference_app_channel_id";

	private static final String PREFERENCE_PUSH_REGISTER_STATE = "preference_push_register_state";

	private static final String PREFERENCE_WEBVIEW_URL = "preference_webview_url";

	/**
	 * File name filled with a user id, giving one draft file per user whose keys are app ids.
	 */
	private static final String PREFERENCE_SESSION_DRAFT = "preference_session_draft_%d";

	/**
	 * File name filled with a user id and then a game id, giving one file per pair that holds the
	 * last message id.
	 */
	private static final String PREFERENCE_MESSAGE_NEW_MARK = "preference_message_new_mark_%d_%d";

	/**
	 * A key rather than a file name: each uid gets its own entry inside the app-info file.
	 */
	private static final String PREFERENCE_GUANGXI_UNICOM_ALERT_STATE = "preference_guangxi_unicom_alert_state_%d";

	/**
	 * Key under which AroundUserStore keeps the value inside the per-user aroundUserSex_ file.
	 */
	private static final String PREFERENCE_AROUND_USER_SEX = "preference_around_user_sex";

	private MessageStore2 messageStore;

	private ForumAccountStore forumAccountStore;

	private AroundUserStore aroundUserStore;

	/**
	 * Each sub-store is created lazily on first use, and the synchronized getter keeps two
	 * concurrent first calls from building two instances.
	 */
	public synchronized MessageStore2 getMessageStore() {
		if (messageStore == null) {
			messageStore = new MessageStore2();
		}
		return messageStore;
	}

	public synchronized ForumAccountStore getForumAccountStore() {
		if (forumAccountStore == null) {
			forumAccountStore = new ForumAccountStore();
		}
		return forumAccountStore;
	}

	public synchronized AroundUserStore getAroundUserStore() {
		if (aroundUserStore == null) {
			aroundUserStore = new AroundUserStore();
		}
		return aroundUserStore;
	}

	public static final class MessageStore2 {

		/**
		 * Per-user file name: user 42 gives message_42, which holds the new-message flag, the
		 * system-message flag and the tip time.
		 */
		private static final String PREFERENCE_MESSAGE = "message_%d";

		// 存储本地是否有新消息的数据
		private static final String PREFERENCE_MESSAGE_NEW_MESSAGE_STATE = "newMessageState";
		private static final String PREFERENCE_MESSAGE_NEW_MESSAGE_TIP_TIME = "newMessageTipTime";

		private static final String PREFERENCE_MESSAGE_SYSTEM_NEW_MESSAGE_STATE = "systemNewMessageState";

		/**
		 * Used both as the file name and as the key, so this flag lives in its own file and is not
		 * per user.
		 */
		private static final String PREFERENCE_LOCAL_LOGIN = "localLogin";

		private MessageStore2() {
		}

		/**
		 * 设置是否为本地登录环境
		 */
		public void setLocalLogin(Context context, boolean local) {
			getPreferences(context, PREFERENCE_LOCAL_LOGIN).edit().putBoolean(PREFERENCE_LOCAL_LOGIN, local).commit();
		}

		public boolean isLocalLogin(Context context) {
			return getPreferences(context, PREFERENCE_LOCAL_LOGIN).getBoolean(PREFERENCE_LOCAL_LOGIN, false);
		}

		/**
		 * 本地是否有登录过的账号
		 */
		public boolean hasLoginRecord(Context context) {
			// Reads the account db, not any preference file.
			return com.evdavan.sdk.db.AccountManager2.getInstance(context).getCurrentLoginAccount() != null;
		}

		/**
		 * 设置本地是否有新消息标记位
		 */
		public synchronized void setHasNewMessage(Context context, boolean state) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences sharedPreferences = getPreferences(context, getMessageKey(user.getUserId()));
				// hasNewMessage re-reads the same file under the same lock, which works because
				// synchronized is reentrant; a missing flag counts as false.
				if (state != hasNewMessage(context)) {
					// 保证只有在有必要的情况下才会去写文件
					sharedPreferences.edit().putBoolean(PREFERENCE_MESSAGE_NEW_MESSAGE_STATE, state).commit();
				}
			}
		}

		/**
		 * 返回本地是否有新消息标记
		 */
		public synchronized boolean hasNewMessage(Context context) {
			boolean result = false;
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences sharedPreferences = getPreferences(context, getMessageKey(user.getUserId()));
				result = sharedPreferences.getBoolean(PREFERENCE_MESSAGE_NEW_MESSAGE_STATE, false);
			}
			return result;
		}

		///////////////////////////////////////////////系统消息//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * 设置本地是否有新系统消息标记位
		 */
		public synchronized void setSystemNewMessageState(Context context, boolean state) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences sharedPreferences = getPreferences(context,getMessageKey(user.getUserId()));
				if (state != hasSystemNewMessage(context)) {
					// 保证只有在有必要的情况下才会去写文件
					sharedPreferences.edit().putBoolean(PREFERENCE_MESSAGE_SYSTEM_NEW_MESSAGE_STATE, state).commit();
				}
				// Refresh is signalled on every call with a signed-in user, even when the stored
				// flag did not change.
				AccountManager2.getInstance().notifyRefresh();
			}
		}

		/**
		 * 返回本地是否有新系统消息标记
		 */
		public synchronized boolean hasSystemNewMessage(Context context) {
			boolean result = false;
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences sharedPreferences = getPreferences(context, getMessageKey(user.getUserId()));
				result = sharedPreferences.getBoolean(PREFERENCE_MESSAGE_SYSTEM_NEW_MESSAGE_STATE, false);
			}
			return result;
		}

		private static String getMessageKey(long key) {
			return String.format(PREFERENCE_MESSAGE, key);
		}

		private static String sessionDraftKey(long keyId) {
			return String.format(PREFERENCE_SESSION_DRAFT, keyId);
		}

		private static String newMessageMarkKey(long userId, long gameId) {
			return String.format(PREFERENCE_MESSAGE_NEW_MARK, userId, gameId);
		}

		/**
		 * 存储对应的appid的草稿
		 */
		public void saveDraft(Context context, long appId, String message) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences preferences = PreferenceStore.getPreferences(context, sessionDraftKey(user.getUserId()));
				preferences.edit().putString(Long.toString(appId), message).commit();
			}
		}

		public String getDraft(Context context, long appId) {
			Account user = SdkCore.getInstance().getAccount(context);
			String result = null;
			if (user != null) {
				SharedPreferences preferences = PreferenceStore.getPreferences(context, sessionDraftKey(user.getUserId()));
				// Returns "" for an app with no draft, but null when no user is signed in.
				result = preferences.getString(Long.toString(appId), "");
			}
			return result;
		}

		public synchronized void saveMessageTime(Context context, long timeInMS) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences sharedPreferences = getPreferences(context, getMessageKey(user.getUserId()));
				sharedPreferences.edit().putLong(PREFERENCE_MESSAGE_NEW_MESSAGE_TIP_TIME, timeInMS).commit();
			}
		}

		public synchronized long getMessageTime(Context context) {
			// -1 means no signed-in user or no stored time.
			long result = -1;
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences sharedPreferences = getPreferences(context, getMessageKey(user.getUserId()));
				result = sharedPreferences.getLong(PREFERENCE_MESSAGE_NEW_MESSAGE_TIP_TIME, -1);
			}
			return result;
		}

		private static final String PREFERENCE_MESSAGE_CURRENT_ID = "current_id";

		public void saveLastMessageId(Context context, long gameId, long currentId) {
			Account user = SdkCore.getInstance().getAccount(context);
			// Zero game or message ids are ignored, so a stored id is never 0.
			if (user != null && gameId != 0 && currentId != 0) {
				SharedPreferences preferences = PreferenceStore.getPreferences(context, newMessageMarkKey(user.getUserId(), gameId));
				preferences.edit().putLong(PREFERENCE_MESSAGE_CURRENT_ID, currentId).commit();
			}
		}

		public long getLastReadMessageId(Context context, long gameId) {
			Account user = SdkCore.getInstance().getAccount(context);
			long result = -1;
			if (user != null && gameId != 0) {
				SharedPreferences preferences = PreferenceStore.getPreferences(context, newMessageMarkKey(user.getUserId(), gameId));
				// Returns 0 when the user has no entry for this game, and -1 when there is no user
				// or gameId is 0.
				result = preferences.getLong(PREFERENCE_MESSAGE_CURRENT_ID, 0);
			}
			return result;
		}
	}

	/**
	 * Per-user file names for ForumAccountStore and AroundUserStore, each filled with a user id.
	 */
	private static final String PREFERENCE_FORUM_ACCOUNT_INFO = "forumAccount_%d";

	private static final String PREFERENCE_AROUND_USER = "aroundUserSex_%d";

	public static final class ForumAccountStore {

		private static final String PREFERENCE_FORUM_ACCOUNT = "forumAccount";

		public void saveForumAccount(Context context, ForumAccount forumAccount) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null && forumAccount != null) {
				SharedPreferences preferences = getPreferences(context, forumAccountKey(user.getUserId()));
				// The whole ForumAccount is stored as one Gson JSON string under a single key.
				String json = new Gson().toJson(forumAccount);
				preferences.edit().putString(PREFERENCE_FORUM_ACCOUNT, json).commit();
			}
		}

		public ForumAccount loadForumAccount(Context context) {
			Account user = SdkCore.getInstance().getAccount(context);
			ForumAccount result = null;
			if (user != null) {
				SharedPreferences preferences = getPreferences(context, forumAccountKey(user.getUserId()));
				Gson gson = new Gson();
				String json = preferences.getString(PREFERENCE_FORUM_ACCOUNT, "");
				// With nothing saved the JSON is "", which Gson parses to null, so null means no
				// saved forum account or no user.
				result = gson.fromJson(json, new TypeToken<ForumAccount>() {
				}.getType());
			}
			return result;
		}

		public void clearForumAccount(Context context) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user != null) {
				SharedPreferences preferences = getPreferences(context, forumAccountKey(user.getUserId()));
				preferences.edit().remove(PREFERENCE_FORUM_ACCOUNT).commit();
			}
		}

		private static String forumAccountKey(long key) {
			return String.format(PREFERENCE_FORUM_ACCOUNT_INFO, key);
		}
	}

	public static final class AroundUserStore {
		/**
		 * The user id is passed in rather than taken from SdkCore, so this writes even with no
		 * signed-in user.
		 */
		public void saveSex(Context context, long userId, int sex) {
			SharedPreferences preferences = getPreferences(context, aroundUserKey(userId));
			preferences.edit().putInt(PREFERENCE_AROUND_USER_SEX, sex).commit();
		}

		public int getSex(Context context) {
			Account user = SdkCore.getInstance().getAccount(context);
			if (user == null) {
				return -1;
			}
			SharedPreferences preferences = getPreferences(context, aroundUserKey(user.getUserId()));
			// Defaults to 2 when nothing is saved; -1 is returned only when no user is signed in.
			return preferences.getInt(PREFERENCE_AROUND_USER_SEX, 2);
		}

		private static String aroundUserKey(long key) {
			return String.format(PREFERENCE_AROUND_USER, key);
		}
	}

	public static PreferenceStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Uses reflection to set mPreferencesDir on the wrapped base context to the SDK storage
	 * directory before the named file is opened. Only a ContextWrapper gets past field.get; any
	 * other context throws IllegalArgumentException there. The four caught exceptions are printed,
	 * and the file is still opened from the application context.
	 */
	public static SharedPreferences getPreferences(Context context, String name) {
		try {
			Field field = ContextWrapper.class.getDeclaredField("mBase");
			field.setAccessible(true);
			Object obj = field.get(context);
			field = obj.getClass().getDeclaredField("mPreferencesDir");
			field.setAccessible(true);
			// Set again on every call, so the directory follows whatever StorageUtil returns at
			// that moment.
			File file = new File(StorageUtil.getEvdavanDir(context));
			field.set(obj, file);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 存储对应的appinfo
	 */
	public static void saveAppInfo(Context context, AppInfo info) {
		// Opens the app-info file through the given context itself, without the directory step of
		// getPreferences.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(PREFERENCE_APP_ID, info.getAppId());
		editor.putString(PREFERENCE_APP_KEY, info.getAppKey());
		editor.putInt(PREFERENCE_APP_CHANNEL_ID, info.getChannelId());
		editor.commit();
	}

	public static boolean getBooleanPref(Context context, final String key, boolean defValue) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
		        .getBoolean(key, defValue);
	}

	public static void saveBooleanPref(Context context, final String key, boolean value) {
		SharedPreferences preferences = context.getApplicationContext()
		        .getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 读取app info
	 *
	 * @return 返回null说明没有存储过
	 */
	public static AppInfo loadAppInfo(Context context) {
		AppInfo info = null;
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO,
		        Context.MODE_PRIVATE);
		// The presence of the app id alone decides whether an AppInfo is built; a missing key or
		// channel then reads as null or 0.
		if (preferences.contains(PREFERENCE_APP_ID)) {
			info = new AppInfo();
			info.setAppId(preferences.getInt(PREFERENCE_APP_ID, 0));
			info.setAppKey(preferences.getString(PREFERENCE_APP_KEY, null));
			info.setChannelId(preferences.getInt(PREFERENCE_APP_CHANNEL_ID, 0));

		}
		return info;
	}

	public static void markPushRegistered(Context context) {
		// Written through getPreferences, while isPushRegistered reads the file straight from the
		// application context.
		SharedPreferences spf = getPreferences(context, PREFERENCE_APP_INFO);
		if (spf != null) {
			spf.edit().putBoolean(PREFERENCE_PUSH_REGISTER_STATE, true).commit();
		}
	}

	public static boolean isPushRegistered(Context context) {
		SharedPreferences spf = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO,
		        Context.MODE_PRIVATE);
		if (spf != null) {
			return spf.getBoolean(PREFERENCE_PUSH_REGISTER_STATE, false);
		}

		return false;
	}

	public static void saveWebViewUrl(Context context, WebViewUrl webviewUrl) {
		if (webviewUrl != null) {
			SharedPreferences preferences = getPreferences(context, PREFERENCE_APP_INFO);
			SharedPreferences.Editor editor = preferences.edit();
			Gson gson = new Gson();
			editor.putString(PREFERENCE_WEBVIEW_URL, gson.toJson(webviewUrl));
			editor.commit();
		}
	}

	/**
	 * An instance method, unlike the other app-info helpers; an empty stored string gives null
	 * without any parsing.
	 */
	public WebViewUrl loadWebViewUrl(Context context) {
		SharedPreferences preferences = getPreferences(context, PREFERENCE_APP_INFO);
		Gson gson = new Gson();
		WebViewUrl result = null;
		String wv = preferences.getString(PREFERENCE_WEBVIEW_URL, "");
		if (!TextUtils.isEmpty(wv)) {
			// 从缓存中拿
			result = gson.fromJson(wv, new TypeToken<WebViewUrl>() {
			  }.getType());
		}
		return result;
	}

	public static void clearWebViewUrl(Context context) {
		SharedPreferences preferences = getPreferences(context, PREFERENCE_APP_INFO);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(PREFERENCE_WEBVIEW_URL);
		editor.commit();
	}

	/**
	 * Writes into the shared app-info file; getIntPref reads a missing key back as 0.
	 */
	public static void saveInt(Context context, final String key, int value) {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO,
		        Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getIntPref(Context context, final String key) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
		        .getInt(key, 0);
	}

	/**
	 * Defaults to true, so the alert stays on for a uid until it is set to false.
	 */
	public static boolean isGuangxiUnicomAlertEnabled(Context context, long uid) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO, Context.MODE_PRIVATE)
		        .getBoolean(String.format(PREFERENCE_GUANGXI_UNICOM_ALERT_STATE, uid), true);
	}

	public static void setGuangxiUnicomAlertState(Context context, long uid, boolean enabled) {
		SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_APP_INFO,
		        Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(String.format(PREFERENCE_GUANGXI_UNICOM_ALERT_STATE, uid), enabled);
		editor.commit();
	}

}
