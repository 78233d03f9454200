/*
 * Helpers shared by the launcher and the tests that drive the app the way a person would.
 * startServer points evdavan.server at one stub server per process, and launch keeps a stack of
 * activity controllers. tap finds a view by id name or text and clicks it, fills it or goes back,
 * then follows an activity it started or pops finished ones. settle idles the main looper and runs
 * started services until the visible texts stop changing, and show saves a screenshot and prints
 * those texts. One shadow makes WebView report page loads and remember the page; another reports
 * storage as mounted. The stack and the service map are static and persist across calls.
 */
package com.evdavan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavan.stubserver.StubServer;
import com.syvetro.net.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * 启动程序与测试共用：替身服务器与 evdavan.server 设置、等界面稳定、截图、列出屏幕上的文字、点击视图、在输入框填字。
 */
public class Screen {

	/**
	 * Static so every caller in the process reuses one server; tap reads the last captcha from its
	 * store.
	 */
	public static StubServer server;

	/** 启动替身服务器（每个进程一次），evdavan.server 指向它 */
	public static StubServer startServer() throws Exception {
		// 在主线程先用一次 NIO 缓冲区，让原生图形库的 JNI 类引用在这里建立：几个后台线程同时建立时会失败
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		if (server == null) {
			server = new StubServer();
			System.setProperty("evdavan.server", server.start());
		}
		return server;
	}

	/**
	 * Keyed by service class name; holding the controller lets later starts reach the same
	 * instance.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** 像 Android 那样运行应用启动的 Service：第一次建立，之后的 startService 交给同一个实例，直到它 stopSelf；stopService 结束它 */
	public static void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// A new instance is built when none exists, when the old one stopped itself, or when
			// it belongs to an earlier Application from a previous test.
			if (!services.containsKey(name) || shadowOf(services.get(name).get()).isStoppedBySelf()
					|| services.get(name).get().getApplication() != RuntimeEnvironment.getApplication()) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
			services.get(name).withIntent(intent).startCommand(0, services.size());
		}
		// Stops are handled after all pending starts; a stop for a service not in the map is
		// ignored.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
			if (stopped != null) {
				stopped.destroy();
			}
		}
	}

	/** 空转主线程、运行启动的 Service 并等待后台线程，直到屏幕上的文字 1.5 秒内不再变化（最多 20 秒） */
	public static void settle(Activity activity) throws Exception {
		List<String> last = null;
		// stable marks when the texts last changed; the loop returns once 1.5 s pass without a
		// change, or gives up quietly at 20 s.
		long stable = System.currentTimeMillis(), end = stable + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			List<String> now = texts(activity);
			// The first pass always counts as a change because last starts as null.
			if (!now.equals(last)) {
				last = now;
				stable = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stable > 1500) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** 屏幕上看得见的 TextView（含按钮）的文字，按视图树的先后 */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks ancestors, so a hidden parent prunes its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Blank texts and views with no visible area on screen are skipped.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** 等稳定后把窗口画成 target/start/NAME.png，并打印屏幕上的文字 */
	public static void show(Activity activity, String name) throws Exception {
		settle(activity);
		View root = activity.getWindow().getDecorView();
		// The decor view reports zero size before layout; 480 by 800 is used then.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measuring and laying out exactly at that size gives draw a complete tree even when the
		// window was never laid out.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		List<String> texts = texts(activity);
		// Dialogs and popups live in their own windows, so their texts are collected separately
		// under a marker line.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.add("-- 对话框：");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		if (popup() != null) {
			texts.add("-- 弹出窗口：");
			collect(popup().getContentView(), texts);
		}
		pages(root, texts);
		Toast toast = ShadowToast.getLatestToast();
		// lastToast makes each toast print once, even when later calls still find it as the
		// latest.
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			texts.add("-- 提示：" + ShadowToast.getTextOfLatestToast());
		}
		for (String text : texts) {
			System.out.println("  " + text.replace('\n', ' '));
		}
	}

	private static Toast lastToast;

	/** Robolectric 的 WebView 不显示网页：列出它载入的网址，网页（交给它的 HTML 或替身服务器为网址提供的）去掉标签后列出来 */
	private static void pages(View view, List<String> texts) {
		if (view instanceof WebView && view.isShown()) {
			LoadingWebView web = Shadow.extract(view);
			if (web.address != null) {
				texts.add("-- 网址：" + web.address);
			}
			if (!web.page().isEmpty()) {
				texts.add("-- 网页：" + plain(web.page()));
			}
			for (String script : web.scripts) {
				texts.add("-- 脚本：" + plain(script));
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			pages(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** WebView 最后载入的网址：在网页里运行的脚本不算，和手机上的 WebView.getUrl 一样 */
	public static String address(WebView web) {
		return ((LoadingWebView) Shadow.extract(web)).address;
	}

	private static String plain(String html) {
		// Removes script and style blocks with their content, then any other tag, then collapses
		// whitespace; e.g. "<p>a&nbsp;<b>b</b></p>" becomes "a b".
		return html.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
	}

	/**
	 * Group 1 is the quoted href, group 2 the link's inner HTML; matching ignores case and spans
	 * lines.
	 */
	private static final Pattern LINK = Pattern.compile("(?is)<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>");

	/** 像点网页上的链接那样：屏幕上网页里第 n[0] 个文字为 text 的链接交给网页的 WebViewClient，它不接手时 WebView 载入它；找到时返回 true */
	private static boolean followLink(View view, String text, int[] n) throws Exception {
		if (view instanceof WebView && view.isShown()) {
			LoadingWebView web = Shadow.extract(view);
			for (Matcher link = LINK.matcher(web.page()); link.find();) {
				// n is a one-element counter shared through the recursion, so counting continues
				// across WebViews in tree order and hits 0 at the nth match.
				if (plain(link.group(2)).equals(text) && --n[0] == 0) {
					String href = link.group(1).replace("&amp;", "&");
					// Hrefs with a scheme, or pages without a base, are kept; otherwise they
					// resolve against base, e.g. "b.html" against a base ending "/a/x.html" ends
					// "/a/b.html".
					href = href.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*") || web.base == null ? href : new URL(new URL(web.base), href).toString();
					WebViewClient client = web.getWebViewClient();
					if (client == null || !client.shouldOverrideUrlLoading((WebView) view, href)) {
						((WebView) view).loadUrl(href);
					}
					return true;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (followLink(((ViewGroup) view).getChildAt(i), text, n)) {
				return true;
			}
		}
		return false;
	}

	/** 开着的弹出窗口（PopupWindow），没有时为 null */
	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	private static final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<ActivityController<? extends Activity>>();

	/** 像 Android 那样开一个 Activity：前一个暂停，新的建立并显示；记下来，它关闭时 tap 回到前一个 */
	public static Activity launch(Class<? extends Activity> type, Intent intent) {
		// Finished activities on top are discarded first so the pause goes to the one actually
		// still open.
		while (!shown.isEmpty() && shown.peek().get().isFinishing()) {
			shown.pop();
		}
		if (!shown.isEmpty()) {
			shown.peek().pause();
		}
		shown.push(Robolectric.buildActivity(type, intent).setup());
		View field = firstField(shown.peek().get().getWindow().getDecorView());
		if (field != null) {
			focus(shown.peek().get(), field); // 像手机那样，新界面的第一个输入框得到焦点
		}
		return shown.peek().get();
	}

	/** 输入框得到焦点；Robolectric 的 Activity.getCurrentFocus 只答 setCurrentFocus 给的视图 */
	private static void focus(Activity activity, View field) {
		field.requestFocus();
		// Recorded only when the field sits in the activity's own window, since setCurrentFocus
		// applies to that activity.
		if (field.getRootView() == activity.getWindow().getDecorView()) {
			shadowOf(activity).setCurrentFocus(field);
		}
	}

	private static View firstField(View view) {
		// Depth first, the first shown TextView that is focusable in touch mode.
		if (view.isShown() && view.isFocusableInTouchMode() && view instanceof TextView) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstField(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 按 id 名在应用的包里找到视图并点击（不是 id 名时点击屏幕上这段文字；“名#n”为屏幕上第 n 个，例如列表第 n 行的这个 id）；
	 * 点击启动了新的 Activity 时建立并显示它，点击关掉了 launch 开的界面时回到前一个（它为结果打开的界面把结果交给它），返回现在显示的 Activity
	 */
	public static Activity tap(Activity activity, String idName) throws Exception {
		// “id=文字”不点击，在这个输入框里填上文字，文字 @captcha 为替身服务器最后发出的验证码；
		// “列表 id:位置”点击列表的一行（位置含表头），“列表 id:位置:long”长按；屏幕上没有的 id 在最近的对话框里找，id 与文字在开着的弹出窗口里找；
		// “link:文字”点屏幕上网页里的链接；“back”按返回键
		String text = idName.contains("=") ? idName.substring(idName.indexOf('=') + 1) : null;
		// Parsing example: "list:3:long" splits to ["list", "3", "long"] for a long press on row
		// 3, and "title#2" targets the second shown title.
		idName = text == null ? idName : idName.substring(0, idName.indexOf('='));
		String[] item = idName.split(":");
		String[] name = item[0].split("#");
		int id = activity.getResources().getIdentifier(name[0], "id", activity.getPackageName());
		int nth = name.length > 1 ? Integer.parseInt(name[1]) : 1;
		View view = shownView(activity.getWindow().getDecorView(), id, name[0], new int[] {nth});
		// findViewById reaches views not currently shown, but only when no index was asked for.
		if (view == null && id != 0 && name.length == 1) {
			view = activity.findViewById(id);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (view == null && id != 0 && dialog != null && dialog.isShowing()) {
			view = dialog.findViewById(id); // 界面上开着的对话框里的按钮
		}
		if (view == null && popup() != null) {
			view = shownView(popup().getContentView(), id, name[0], new int[] {nth});
		}
		String[] link = idName.startsWith("link:") ? idName.substring(5).split("#") : null; // “link:文字#n”为网页上第 n 个这样的链接
		// Only "back" and link taps may proceed without a view.
		if (view == null && !idName.equals("back") && link == null) {
			throw new IllegalArgumentException("屏幕上没有 id 或文字 " + idName);
		}
		if (text != null) {
			focus(activity, view);
			((TextView) view).setText(text.equals("@captcha") ? server.getStore().lastCaptcha() : text);
			return activity;
		}
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		// Drains earlier recorded starts so the check after the click sees only activities this
		// tap started.
		while (shadow.getNextStartedActivity() != null) {
			// 只跟随这次点击启动的 Activity
		}
		if (link != null) {
			if (!followLink(activity.getWindow().getDecorView(), link[0], new int[] {link.length > 1 ? Integer.parseInt(link[1]) : 1})) {
				throw new IllegalArgumentException("屏幕上的网页里没有链接 " + idName.substring(5));
			}
		} else if (view == null && dialog != null && dialog.isShowing()) {
			dialog.onBackPressed(); // “back”：返回键先关开着的对话框、弹出窗口
		} else if (view == null && popup() != null) {
			popup().dismiss();
		} else if (view == null) {
			activity.onBackPressed();
		} else if (item.length > 1) {
			AdapterView<?> list = (AdapterView<?>) view;
			int position = Integer.parseInt(item[1]);
			// The list holds views only for visible rows, so the child index is position minus
			// first visible, e.g. position 5 with first visible 3 gives child 2.
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			if (item.length > 2) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
			} else {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		} else {
			// 像手指那样：点在不接收点击的子视图上时，由接收点击的上层视图处理
			clickShown(view);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 点完的一秒：页面的滑动等动画走完
		settle(activity);
		Intent next = shadow.getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		// Pops only when the tapped activity is itself on top of the stack and there is one below
		// to return to.
		if (activity.isFinishing() && shown.size() > 1 && shown.peek().get() == activity) {
			System.out.println("== " + activity.getClass().getSimpleName() + " 已关闭");
			shown.pop().pause().stop().destroy();
			Intent request = null;
			// Drains the lower activity's for-result starts, keeping the last with a non-negative
			// request code whose intent matches the closed one; that activity's result code and
			// data are then delivered.
			for (ShadowActivity.IntentForResult started; (started = shadowOf(shown.peek().get()).getNextStartedActivityForResult()) != null;) {
				request = started.requestCode >= 0 && started.intent.filterEquals(activity.getIntent()) ? started.intent : request;
			}
			if (request != null) {
				shadowOf(shown.peek().get()).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			// 同时关掉的下层界面（登录成功时 SDK 关掉它所有的界面）也出栈
			while (shown.size() > 1 && shown.peek().get().isFinishing()) {
				System.out.println("== " + shown.peek().get().getClass().getSimpleName() + " 已关闭");
				shown.pop().stop().destroy();
			}
			// Resumes the revealed activity before settling so it is back in the resumed state.
			shown.peek().resume();
			activity = shown.peek().get();
			settle(activity);
		}
		return activity;
	}

	/** 视图树中第 n[0] 个看得见的、id 为 id（不为 0 时）或文字为 text 的视图 */
	private static View shownView(View view, int id, String text, int[] n) {
		if (!view.isShown()) {
			return null;
		}
		// With id 0, because the name is not an id, matching falls back to trimmed text; the
		// pre-decrement returns the nth match.
		if ((id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text))
				&& --n[0] == 0) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shownView(((ViewGroup) view).getChildAt(i), id, text, n);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 点击视图可点击的上层；它在列表或网格的一项里而那一项不可点击时，点击列表的那一项 */
	private static void clickShown(View view) {
		// Climbs to the nearest clickable ancestor but stops at a direct child of an AdapterView,
		// whose rows take item clicks instead.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		// A disabled view is reported and not clicked.
		if (!view.isEnabled()) {
			System.out.println("== 不可用，点击无效：" + view.getClass().getSimpleName()
					+ (view instanceof TextView ? " " + ((TextView) view).getText() : ""));
		} else if (!view.isClickable() && view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	/** 像手机上的 WebView：每次载入网址或数据后通知它的 WebViewClient 页面开始、载入完（Robolectric 默认不通知）；记下最后载入的网页 */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/** 最后载入的网址（载入数据时为 null）、相对链接的基准、网页的 HTML（载入网址时第一次用到才向替身服务器取） */
		String address, base, html;
		/** 网页载入后在里面运行的脚本（Robolectric 不运行它们） */
		final List<String> scripts = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
			// "javascript:" is 11 characters; the script runs in the current page, so the address
			// and HTML stay and scripts accumulate.
			if (url.startsWith("javascript:")) {
				performNoPageLoadClientCallbacks(); // 在网页里运行脚本，不是载入新的网页
				scripts.add(url.substring(11));
			} else {
				scripts.clear();
				// Clearing html makes page() fetch the new address on first use.
				performSuccessfulPageLoadClientCallbacks();
				address = base = url;
				html = null;
			}
			// super still runs so the base shadow records the last loaded URL that tests read with
			// getLastLoadedUrl.
			super.loadUrl(url, additionalHttpHeaders);
		}

		@Implementation
		@Override
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			performSuccessfulPageLoadClientCallbacks();
			address = null;
			base = baseUrl;
			html = data;
			scripts.clear();
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}

		@Implementation
		@Override
		protected void loadData(String data, String mimeType, String encoding) {
			performSuccessfulPageLoadClientCallbacks();
			address = base = null;
			html = data;
			scripts.clear();
			super.loadData(data, mimeType, encoding);
		}

		/** 网页的 HTML：网址的网页像浏览器那样经 evdavan.server 向替身服务器取，取不到时为空 */
		String page() {
			// Fetched once per load and cached; a failure caches an empty page so it is not
			// retried until the next load.
			if (html == null && address != null && address.startsWith("http")) {
				try {
					// The address goes through ServerSetting.rewrite first so the request reaches
					// the server that evdavan.server names.
					HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.rewrite(address)).openConnection();
					try (InputStream in = connection.getInputStream()) {
						html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
				} catch (Exception e) {
					html = "";
				}
			}
			return html == null ? "" : html;
		}
	}

	/** 像手机那样装着存储卡（Robolectric 默认为 removed）；src/test/resources/robolectric.properties 让每个启动与测试都用它 */
	@Implements(Environment.class)
	public static class MountedStorage extends ShadowEnvironment {
		@Implementation
		protected static String getExternalStorageState() {
			// Always reports mounted, whatever storage state was set elsewhere.
			return Environment.MEDIA_MOUNTED;
		}
	}
}
