/*
 * Calls ApiClient against the stub server and checks the StandardBaseResult it returns: a guest
 * account whose token passes the check, error codes with their messages, and a code -1 result when
 * no server answers.
 */
package com.evdavan.sdk.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * The stub server that answers the client's requests in each test.
     */
    @Rule
    public final StubServer server = new StubServer();
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        client = new ApiClient(RuntimeEnvironment.getApplication());
    }

    /**
     * 成功的答复解析成账户（带 token），用这个 token 校验通过
     */
    @Test
    public void guestAccountComesBackWithAWorkingToken() {
        StandardBaseResult<Account> created = client.createGuestAccount();
        assertEquals(0, created.getCode());
        Account account = created.getResult();
        // A positive id and a non-empty token mark a real account.
        assertTrue(account.getUserId() > 0);
        assertFalse(account.getToken().isEmpty());
        // The token just issued must pass the server's check.
        assertEquals(0, client.checkToken(account).getCode());
    }

    /**
     * 服务器只给错误码时，提示取自 ErrorCodes；服务器的提示原样保留
     */
    @Test
    public void errorReplyKeepsCodeAndGetsMessageFromErrorCodesWhenServerGivesNone() {
        // For an empty username the server answers 122 with no message, so the text comes from
        // ErrorCodes.
        StandardBaseResult<Object> bare = client.checkUsername("");
        assertEquals(122, bare.getCode());
        assertEquals("接口参数输入错误", bare.getMessage());

        // An empty Account has no token. The server answers 10004 with its own message, which is
        // kept as is.
        StandardBaseResult<Object> invalid = client.checkToken(new Account());
        assertEquals(10004, invalid.getCode());
        assertEquals("本次登录失效，请重新登录！", invalid.getMessage());
    }

    /**
     * 连不上服务器时得到 code -1 的结果而不是 null
     */
    @Test
    public void unreachableServerGivesNetworkErrorResult() {
        // Nothing listens on port 1 of the loopback address, so the connection fails at once.
        System.setProperty("evdavan.server", "http://127.0.0.1:1");
        StandardBaseResult<Account> result = client.createGuestAccount();
        assertEquals(-1, result.getCode());
        // The failure result carries no account.
        assertNull(result.getResult());
    }
}
