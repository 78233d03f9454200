/*
 * Sends requests through RequestExecutor and records which callback ran. A non-zero code such as
 * 122 goes to onFail, while 10004 also logs out the current account before onTokenInvalid is
 * called. setUp logs in a current account first, because the second case checks that it is
 * removed. send() blocks until a callback has set outcome, idling the main looper so that
 * callbacks posted there can run.
 */
package com.evdavan.sdk.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdavan.sdk.SdkCore;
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

@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    @Rule
    public final StubServer server = new StubServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private String outcome;

    @Before
    public void setUp() throws Exception {
        // 登出时上报日志要用的设备信息，SDK 启动时（SdkInitializerImpl）建立
        DeviceInfoReporter.getInstance().init(context);
        // A current account must exist at this point; 1 is the success value the helper returns.
        assertEquals(1, (short) AccountLoginHelper.loginCurrentAccount(context));
    }

    private void send(RequestExecutor.NetworkOperation operation) throws Exception {
        // Cleared so the wait ends only on this request's callback.
        outcome = null;
        RequestExecutor.getInstance().sendRequest(context, new ApiRequest.Builder().setOperation(operation)
                .setCallback(new RequestExecutor.DefaultResultCallback() {
                    @Override
                    public void onSuccess(StandardBaseResult result) {
                        outcome = "success";
                    }

                    @Override
                    public void onFail(StandardBaseResult result) {
                        outcome = "fail " + result.getCode();
                    }

                    @Override
                    public void onTokenInvalid(StandardBaseResult result) {
                        outcome = "token invalid";
                    }
                }).build());
        // At most 500 rounds of 10 ms, about 5 seconds. On timeout outcome stays null, and the
        // assertion then fails.
        for (int i = 0; i < 500 && outcome == null; i++) {
            Thread.sleep(10);
            // The callbacks are expected on the main looper, so they run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * 其他非零 code 交给 onFail，账号仍在；10004 登出当前账号并交给 onTokenInvalid
     */
    @Test
    public void errorCodeFailsAndInvalidTokenLogsOut() throws Exception {
        final ApiClient client = new ApiClient(context);
        // An empty username gets code 122, which is an ordinary failure.
        send(() -> client.checkUsername(""));
        assertEquals("fail 122", outcome);
        // An ordinary failure leaves the account logged in.
        assertNotNull(SdkCore.getInstance().getAccount(context));

        final Account stale = SdkCore.getInstance().getAccount(context);
        // The current account's token is changed so that the server rejects it with 10004.
        stale.setToken("stale");
        send(() -> client.checkToken(stale));
        assertEquals("token invalid", outcome);
        // After onTokenInvalid, no current account remains.
        assertNull(SdkCore.getInstance().getAccount(context));
    }
}
