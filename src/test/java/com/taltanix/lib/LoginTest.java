/*
 * Robolectric tests that sign in through JsToJava on a started game, then read the scripts the
 * game receives and the log lines the backend gets. They check that the success script carries a
 * token and a user id. The id must be stored under the userId preference and appear in log
 * S_00000000000003. A repeat sign-in, or setLoginInfo with a known id, must not log that event
 * again. Two Xiaomi result codes must reach the game as failure scripts.
 */
package com.taltanix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.taltanix.lib.device.DeviceInfoManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameTestBase {

    @Test
    public void userLoginSignsInThroughTheBackendAndCountsANewUserOnce() throws Exception {
        startGame();
        JsToJava.userLogin();
        // awaitJs returns scripts in arrival order, so this first login's script is consumed
        // before the second login's.
        String script = awaitJs();
        assertTrue(script, script.startsWith("cc.Platform.onSuccess('userLogin',"));
        JSONObject info = jsData(script);
        assertNotNull(info.getString("accessToken"));
        String userId = info.getString("userId");
        assertEquals(userId, DeviceInfoManager.getInstance().getPreference("userId"));
        // The log line for this event must carry the signed-in user's id as uid.
        assertEquals(userId, awaitLog("S_00000000000003").getString("uid"));

        JsToJava.userLogin();
        // The same device signs in as the same user, so the second script carries the first
        // userId.
        assertEquals(userId, jsData(awaitJs()).getString("userId"));
        JsToJava.requestBurningPoint("G_after_login", "{\"level\":3}");
        JSONObject point = awaitLog("G_after_login");
        assertEquals(3, point.getJSONObject("eventcontent").getIntValue("level"));
        assertEquals(userId, point.getString("uid"));
        // logCount counts only lines since this test began, so exactly one line for this event
        // across both sign-ins.
        assertEquals(1, logCount("S_00000000000003"));
    }

    @Test
    public void aFailedOrCancelledSignInReachesTheGameAsFailure() throws Exception {
        startGame();
        // The next Xiaomi login answers with this code. The test expects -102 to give the first
        // failure text and -12 the second, both through onFailure.
        MiCommplatform.setNextLoginCode(-102);
        JsToJava.userLogin();
        assertEquals(js("onFailure", "userLogin", "登录失败"), awaitJs());
        MiCommplatform.setNextLoginCode(-12);
        JsToJava.userLogin();
        assertEquals(js("onFailure", "userLogin", "登录取消"), awaitJs());
    }

    @Test
    public void setLoginInfoRegistersANewUserAndLogsInAKnownOne() throws Exception {
        startGame();
        JsToJava.setLoginInfo("{\"userId\":\"777\",\"accessToken\":\"t1\"}");
        // Waiting for the log line ensures the first call is fully handled before the second call
        // is made.
        awaitLog("S_00000000000003");
        JsToJava.setLoginInfo("{\"userId\":\"777\",\"accessToken\":\"t2\"}");
        // Entry 0 of the Tracking tag is skipped. Entries 1 and 2 belong to these two calls:
        // register for the first, login for the same id after that.
        assertEquals("register 777", ShadowLog.getLogsForTag("Tracking").get(1).msg);
        assertEquals("login 777", ShadowLog.getLogsForTag("Tracking").get(2).msg);
        assertEquals(1, logCount("S_00000000000003"));
    }
}
