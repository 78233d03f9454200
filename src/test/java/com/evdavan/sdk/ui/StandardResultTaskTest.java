/*
 * Drives StandardResultTask against the stub server and records which of its callbacks fired.
 * setUp logs an account in first, so a task has a signed-in account to keep or drop. run starts a
 * task whose background work is the given API call, then pumps the main looper until a callback
 * writes outcome. The test asserts outcome together with the latest toast and the stored account.
 */
package com.evdavan.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdavan.sdk.SdkCore;
import com.evdavan.sdk.api2.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.diagnostic.DeviceInfoReporter;
import com.evdavan.sdk.login.AccountLoginHelper;
import com.evdavan.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StandardResultTaskTest {

	@Rule
	public final StubServer server = new StubServer();
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Only the callbacks write this. Null means no callback has fired yet, which is what the wait
	 * loop in run polls for.
	 */
	private String outcome;

	@Before
	public void setUp() throws Exception {
		// 登出时上报日志要用的设备信息，SDK 启动时（SdkInitializerImpl）建立
		DeviceInfoReporter.getInstance().init(context);
		// Login must return 1 before each test, because the invalid-token case checks that this
		// account is then removed.
		assertEquals(1, (short) AccountLoginHelper.loginCurrentAccount(context));
	}

	private void run(final Callable<StandardBaseResult<?>> call) throws Exception {
		// Reset so that an earlier run's outcome cannot satisfy this run's wait.
		outcome = null;
		new StandardResultTask(context, "", false) {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					return call.call();
				} catch (Exception e) {
					// Checked exceptions from the call are wrapped because doInBackground cannot
					// declare them.
					throw new RuntimeException(e);
				}
			}

			@Override
			protected void onSuccess(StandardBaseResult<?> result) {
				outcome = "success";
			}

			@Override
			protected void onFailure(StandardBaseResult<?> result) {
				outcome = "failure " + result.getCode();
			}

			@Override
			protected void onInvalidToken() {
				outcome = "invalid token";
			}
		}.start();
		// Waits at most 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so
		// the callback the task posts there can run. If none fires, outcome stays null and the
		// test's assertion fails.
		for (int i = 0; i < 500 && outcome == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * 其他非零 code 是失败（提示其文字，账号仍在）；10004 登出当前账号
	 */
	@Test
	public void errorCodeFailsAndInvalidTokenLogsOut() throws Exception {
		final ApiClient client = new ApiClient(context);
		run(() -> client.checkUsername(""));
		assertEquals("failure 122", outcome);
		assertEquals("接口参数输入错误", ShadowToast.getTextOfLatestToast());
		assertNotNull(SdkCore.getInstance().getAccount(context));

		final Account stale = SdkCore.getInstance().getAccount(context);
		stale.setToken("stale");
		run(() -> client.checkToken(stale));
		assertEquals("invalid token", outcome);
		assertNull(SdkCore.getInstance().getAccount(context));
	}
}
