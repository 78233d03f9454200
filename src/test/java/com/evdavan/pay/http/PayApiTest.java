/*
 * Builds the V2 charge page URL from a config on the PayManager singleton and a user, then checks
 * its address, its query values and its signature. The query is parsed into a TreeMap, so the
 * values come back ordered by key name, which is the order the signature is recomputed in.
 */
package com.evdavan.pay.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.evdavan.pay.Config;
import com.evdavan.pay.PayManager;
import com.evdavan.pay.UserInfo;
import com.evdavan.pay.util.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PayApiTest {

    @Test
    public void chargePageUrlIsHttpsAndSignedOverValuesSortedByKeyWithoutTimeAndChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Config config = new Config();
        config.setAppId(7);
        config.setAppKey("appkey");
        config.setChannelId(3);
        // PayApi is expected to take the app id, key and channel from this singleton, so the
        // config has to be set before the URL is built.
        PayManager.getInstance(app).setConfig(config);
        UserInfo user = new UserInfo();
        user.setUserId(42);
        user.setUserToken("tok");

        String url = new PayApi(app).getChargeV2Url(user, 99);

        assertTrue(url, url.startsWith("https://user.paygate.example/m/newCharge/v2?"));
        Map<String, String> params = new TreeMap<String, String>();
        // Each pair is split on its first '=' only, so a value that holds '=' stays whole; only
        // the values are URL-decoded.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("99", params.get("orderId"));
        assertEquals("42", params.get("userId"));
        assertEquals("7", params.get("appId"));
        assertFalse(params.containsKey("t") || params.containsKey("channelId"));
        // sign is taken out first, so it is not part of the string that is hashed.
        String sign = params.remove("sign");
        StringBuilder values = new StringBuilder();
        // Values are joined in key order with no separators. appId 7 comes before orderId 99, and
        // userId 42 comes after both, with any other value placed by its key name; the app key is
        // appended last.
        for (String value : params.values()) {
            values.append(value);
        }
        assertEquals(HashUtils.hash(values + "appkey"), sign);
    }
}
