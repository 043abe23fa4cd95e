/*
 * Exercises the WeChat bind, CPS bind and share entries of JsToJava under Robolectric. Each test
 * starts the game and registers a package named com.tencent.mm when it needs one. It then reads
 * the request the app launches, feeds a built response back through WXEntryActivity and compares
 * the script handed to the game. Share tests also check the chosen scene, the 32 KiB thumbnail
 * ceiling, the web-page icon cases and the refusals made before WeChat is reached.
 */
package com.taltanix.sdk.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.beeplaying.landlord.wxapi.WXEntryActivity;
import com.taltanix.lib.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

/** The test plays WeChat: it is installed, and it answers by starting WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest extends GameTestBase {

    /**
     * Registers the package with Robolectric's package manager. Tests that skip this get the
     * not-installed failure, as the first bindWeiXin of the error test does.
     */
    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, as its intent carries it: the response's bundle and the SDK's checksum. */
    static void answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://answer";
        // content, sdkVersion and the package name are reused in the checksum call below, so the
        // extras and the checksum must change together.
        int sdkVersion = 0x28000000;
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", resp.getType());
        // setup() takes the activity through create, start and resume, and the activity is
        // required to be finishing by then.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    /** The next request the app sent to WeChat. */
    static SendMessageToWX.Req awaitSent() throws InterruptedException {
        // Rebuilds the request from the extras of the next activity the app started, as returned
        // by awaitStarted.
        return new SendMessageToWX.Req(awaitStarted().getExtras());
    }

    static SendMessageToWX.Resp shareAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void bindWeiXinBindsTheAuthorisedAccountToTheSignedInUser() throws Exception {
        startGame();
        installWeChat();
        JsToJava.userLogin();
        // Consumes the login script so that the next awaitJs reads the bind result.
        awaitJs();
        JsToJava.bindWeiXin();
        answer(auth(BaseResp.ErrCode.ERR_OK, "wx-bind-1"));
        assertEquals(js("onSuccess", "bindWeiXin", ""), awaitJs());
    }

    @Test
    public void bindWeiXinReportsNoWeChatACancelAnAuthErrorAndARefusedBinding() throws Exception {
        startGame();
        // WeChat is not installed yet, so the bind must fail without any answer being fed in.
        JsToJava.bindWeiXin();
        assertEquals(js("onFailure", "bindWeiXin", "手机未安装微信客户端,请安装后重试"), awaitJs());
        installWeChat();
        JsToJava.bindWeiXin();
        answer(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals(js("onFailure", "bindWeiXin", "用户取消"), awaitJs());
        JsToJava.bindWeiXin();
        answer(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals(js("onFailure", "bindWeiXin", "微信授权失败，请稍后重试(-4)"), awaitJs());
        // Replaces the signed-in token with one that was never issued. The authorisation then
        // succeeds, but the binding is expected to be refused with 401.
        JsToJava.setLoginInfo("{\"userId\":\"1\",\"accessToken\":\"not-issued\"}");
        JsToJava.bindWeiXin();
        answer(auth(BaseResp.ErrCode.ERR_OK, "wx-bind-2"));
        assertEquals(js("onFailure", "bindWeiXin", "请先登录(401)"), awaitJs());
    }

    @Test
    public void bindWeiXinCPSSignsInAsTheVisitorNowBoundToWeChat() throws Exception {
        startGame();
        installWeChat();
        JsToJava.userLogin();
        // Remembers the visitor id from the login script. The CPS bind must report this same
        // userId, not a new account.
        String visitor = jsData(awaitJs()).getString("userId");
        JsToJava.bindWeiXinCPS();
        answer(auth(BaseResp.ErrCode.ERR_OK, "wx-cps-1"));
        String script = awaitJs();
        assertTrue(script, script.startsWith("cc.Platform.onSuccess('bindWeiXinCPS',"));
        assertEquals(visitor, jsData(script).getString("userId"));
    }

    @Test
    public void shareSendsAnImageWithASmallThumbnailAndReportsWeChatsAnswer() throws Exception {
        startGame();
        installWeChat();
        // Writes a 1200 by 900 PNG into the cache directory as the image to share; contentUrl gets
        // its path.
        File image = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String json = "{\"shareContentType\":1,\"sharePlat\":%d,\"contentUrl\":\"" + image + "\"}";
        // Each row holds sharePlat, the scene the request must carry and WeChat's errCode, and
        // answers holds the matching script. Row 0 (plat 1, WXSceneSession, ERR_OK) must give
        // onSuccess. Row 1 (plat 2, timeline, user cancel) must give the cancel failure.
        int[][] cases = {{1, SendMessageToWX.Req.WXSceneSession, BaseResp.ErrCode.ERR_OK},
                {2, SendMessageToWX.Req.WXSceneTimeline, BaseResp.ErrCode.ERR_USER_CANCEL},
                {2, SendMessageToWX.Req.WXSceneTimeline, BaseResp.ErrCode.ERR_AUTH_DENIED},
                {1, SendMessageToWX.Req.WXSceneSession, BaseResp.ErrCode.ERR_SENT_FAILED}};
        String[] answers = {js("onSuccess", "share", "分享成功"), js("onFailure", "share", "用户取消分享"),
                js("onFailure", "share", "分享授权失败"), js("onFailure", "share", "分享失败")};
        for (int i = 0; i < cases.length; i++) {
            JsToJava.share(String.format(json, cases[i][0]));
            SendMessageToWX.Req sent = awaitSent();
            assertEquals(cases[i][1], sent.scene);
            assertTrue(sent.message.thumbData.length <= 32 * 1024);
            answer(shareAnswer(cases[i][2]));
            assertEquals(answers[i], awaitJs());
        }
    }

    @Test
    public void aWebPageShareCountsOnlyAnAnswerThreeSecondsLaterAndSharesWithACachedALargeOrNoIcon() throws Exception {
        startGame();
        installWeChat();
        // Port 0 lets the system choose a free port, which is read back through getAddress() when
        // building the icon URL.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/icon.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        icons.createContext("/photo.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The fixed seed gives the same random pixels on each run, and OR-ing 0xFF000000 makes
            // every pixel fully opaque. The 300 by 300 PNG therefore barely compresses and serves
            // as the large icon.
            int[] pixels = new Random(1).ints(300 * 300).map(c -> c | 0xFF000000).toArray();
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        icons.start();
        String json = "{\"shareContentType\":2,\"sharePlat\":1,\"contentUrl\":\"https://game.example/p\",\"title\":\"t\",\"iconUrl\":\"%s\"}";
        String icon = "http://127.0.0.1:" + icons.getAddress().getPort() + "/icon.png";
        JsToJava.share(String.format(json, icon));
        SendMessageToWX.Req sent = awaitSent();
        assertEquals("https://game.example/p", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertTrue(sent.message.thumbData.length > 0);
        answer(shareAnswer(BaseResp.ErrCode.ERR_OK));
        // The answer comes straight after the share, so even ERR_OK must be reported as a failure.
        // The last case shows the same answer counted after three seconds.
        assertEquals(js("onFailure", "share", "分享失败"), awaitJs());
        // The same icon URL again, the case the test's name calls cached; it must still give a
        // thumbnail.
        JsToJava.share(String.format(json, icon));
        assertTrue(awaitSent().message.thumbData.length > 0);
        JsToJava.share(String.format(json, icon.replace("icon", "photo")));
        // The large random photo must still yield a thumbnail of at most 32768 bytes.
        assertTrue(awaitSent().message.thumbData.length <= 32 * 1024);
        icons.stop(0);

        // With the server stopped and nothing expected on port 1, the icon cannot be fetched, so
        // the request goes out with no thumbnail at all.
        JsToJava.share(String.format(json, "http://127.0.0.1:1/icon.png"));
        assertEquals(null, awaitSent().message.thumbData);
        // Waits three seconds before answering; only then is ERR_OK counted as success.
        Thread.sleep(3000);
        answer(shareAnswer(BaseResp.ErrCode.ERR_OK));
        assertEquals(js("onSuccess", "share", "分享成功"), awaitJs());
    }

    @Test
    public void aMiniGameShareFallsBackToTheBundledImage() throws Exception {
        startGame();
        installWeChat();
        // Content type 5 with an unreachable imageUrl. The description must be passed through, and
        // a non-empty thumbnail must still be sent: the bundled image of the test's name.
        JsToJava.share("{\"shareContentType\":5,\"wxAppId\":\"gh_1\",\"title\":\"t\",\"description\":\"d\",\"imageUrl\":\"http://127.0.0.1:1/none.png\"}");
        SendMessageToWX.Req sent = awaitSent();
        assertEquals("d", sent.message.description);
        assertTrue(sent.message.thumbData.length > 0);
    }

    @Test
    public void shareRefusesEmptyOrUntypedDataAnotherPlatformAndAMissingWeChat() throws Exception {
        startGame();
        // Empty data and data without shareContentType both give the plain share failure.
        JsToJava.share("");
        assertEquals(js("onFailure", "share", "分享失败"), awaitJs());
        JsToJava.share("{\"sharePlat\":1}");
        assertEquals(js("onFailure", "share", "分享失败"), awaitJs());
        // sharePlat 3 gives the platform error even though WeChat is not installed in this test,
        // so the platform is judged before the install check.
        JsToJava.share("{\"shareContentType\":2,\"sharePlat\":3}");
        assertEquals(js("onFailure", "share", "分享平台错误"), awaitJs());
        JsToJava.share("{\"shareContentType\":2,\"sharePlat\":1}");
        assertEquals(js("onFailure", "share", "手机未安装微信客户端,请安装后重试"), awaitJs());
    }
}
