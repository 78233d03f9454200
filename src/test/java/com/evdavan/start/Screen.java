package com.evdavan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdavan.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动程序与测试共用：替身服务器与 evdavan.server 设置、等界面稳定、截图、列出屏幕上的文字、点击视图。
 */
public class Screen {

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

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** 像 Android 那样运行应用启动的 Service：第一次建立，之后的 startService 交给同一个实例，直到它 stopSelf */
	public static void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (!services.containsKey(name) || shadowOf(services.get(name).get()).isStoppedBySelf()
					|| services.get(name).get().getApplication() != RuntimeEnvironment.getApplication()) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			}
			services.get(name).withIntent(intent).startCommand(0, services.size());
		}
	}

	/** 空转主线程、运行启动的 Service 并等待后台线程，直到屏幕上的文字 1.5 秒内不再变化（最多 20 秒） */
	public static void settle(Activity activity) throws Exception {
		List<String> last = null;
		long stable = System.currentTimeMillis(), end = stable + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			List<String> now = texts(activity);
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
		if (!view.isShown()) {
			return;
		}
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
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.add("-- 对话框：");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		for (String text : texts) {
			System.out.println("  " + text.replace('\n', ' '));
		}
	}

	private static final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<ActivityController<? extends Activity>>();

	/** 像 Android 那样开一个 Activity：前一个暂停，新的建立并显示；记下来，它关闭时 tap 回到前一个 */
	public static Activity launch(Class<? extends Activity> type, Intent intent) {
		if (!shown.isEmpty()) {
			shown.peek().pause();
		}
		shown.push(Robolectric.buildActivity(type, intent).setup());
		return shown.peek().get();
	}

	/**
	 * 按 id 名在应用的包里找到视图并点击；点击启动了新的 Activity 时建立并显示它，点击关掉了 launch 开的界面时回到前一个，
	 * 返回现在显示的 Activity
	 */
	public static Activity tap(Activity activity, String idName) throws Exception {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = id == 0 ? null : activity.findViewById(id);
		if (view == null) {
			throw new IllegalArgumentException("屏幕上没有 id " + idName);
		}
		ShadowApplication shadow = shadowOf((Application) RuntimeEnvironment.getApplication());
		while (shadow.getNextStartedActivity() != null) {
			// 只跟随这次点击启动的 Activity
		}
		view.performClick();
		settle(activity);
		Intent next = shadow.getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		if (activity.isFinishing() && shown.size() > 1 && shown.peek().get() == activity) {
			System.out.println("== " + activity.getClass().getSimpleName() + " 已关闭");
			shown.pop().pause().stop().destroy();
			shown.peek().resume();
			activity = shown.peek().get();
			settle(activity);
		}
		return activity;
	}
}
