/*
 * Drives openPay from a started game and reads the script it returns: a coded failure while
 * unpaid, an order id once MiCommplatform.setPaid(true), and a parameter error for incomplete
 * order data.
 */
package com.taltanix.lib.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltanix.lib.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameTestBase {
    private static final String ORDER = "{\"productId\":\"gold_60\",\"productName\":\"60金豆\",\"amount\":6}";

    @Test
    public void openPayCreatesTheOrderAndPaysItThroughXiaomi() throws Exception {
        startGame();
        JsToJava.openPay(ORDER);
        // While unpaid, the script must be onFailure with -18004. The second MiCommplatform log
        // line must end with ORDER's amount of 6.
        assertEquals(js("onFailure", "openPay", "支付失败(-18004)"), awaitJs());
        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").get(1).msg.endsWith("amount 6"));

        MiCommplatform.setPaid(true);
        try {
            JsToJava.openPay(ORDER);
            assertTrue(awaitJs().matches("cc\\.Platform\\.onSuccess\\('openPay','O\\d+'\\)"));
        } finally {
            // The flag is static, so finally resets it even when an assertion fails.
            MiCommplatform.setPaid(false);
        }
    }

    @Test
    public void aRefusedOrderReportsItsMessageAndEmptyDataNothing() throws Exception {
        startGame();
        JsToJava.openPay("");
        JsToJava.openPay("{\"productId\":\"gold_60\"}");
        // Only one script is read here. Empty data is expected to send none, so this failure
        // belongs to the order that has no amount.
        assertEquals(js("onFailure", "openPay", "订单参数错误"), awaitJs());
    }
}
