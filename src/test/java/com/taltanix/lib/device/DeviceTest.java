/*
 * Robolectric tests that drive JsToJava on a started game and check what the game receives and
 * what Android records. The areas covered are SDK state and device info, orientation, the
 * clipboard, saving an image to MediaStore, web and service pages, XianWan pages with their logs
 * and OAID, exiting, and the update download with install permission. Scripts are read in arrival
 * order through awaitJs, so each assertion consumes the next script.
 */
package com.taltanix.lib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Process;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.ServiceMessageActivity;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.lib.GameTestBase;
import com.taltanix.lib.JsToJava;
import com.taltanix.lib.WebViewActivity;
import com.taltanix.lib.core.AppConstants;
import com.xianwan.sdklibrary.helper.XWADActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends GameTestBase {

    @Test
    public void theGameReadsTheSdkStateAndTheDeviceAndTurnsTheScreen() throws Exception {
        startGame();
        // After startup the SDK reports loaded as 1, and with no sign-in yet the user counts as a
        // visitor.
        assertEquals(1, JsToJava.isSdkLoadFinish());
        assertTrue(JsToJava.isVisitorLogin());
        JSONObject info = JSON.parseObject(JsToJava.getAppInfo());
        // getDeviceId is stored on first use, so this second call returns the same id that
        // getAppInfo sent.
        assertEquals(DeviceInfoManager.getInstance().getDeviceId(), info.getString("deviceId"));
        assertEquals("android", info.getString("platform"));
        assertEquals(AppConstants.Core.APP_CHANNEL, info.getString("appChannel"));
        JsToJava.setOrientation("portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        JsToJava.setOrientation("landscape");
        // Any value other than "portrait" selects landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void copiedTextComesBackFromTheClipboard() throws Exception {
        startGame();
        JsToJava.getClipText();
        // An empty clipboard still gives a success script, with empty data.
        assertEquals(js("onSuccess", "getClipText", ""), awaitJs());
        JsToJava.copyText("邀请码 8866");
        JsToJava.getClipText();
        // Text copied earlier, Chinese included, comes back unchanged.
        assertEquals(js("onSuccess", "getClipText", "邀请码 8866"), awaitJs());
    }

    @Test
    public void saveImageToLibraryStoresAnImageFileAndRefusesAMissingOne() throws Exception {
        startGame();
        File image = new File(activity.getCacheDir(), "score.png");
        try (OutputStream out = new FileOutputStream(image)) {
            // A real 20 by 20 PNG is written into the cache so that the source path exists.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JsToJava.saveImageToLibrary(image.getPath());
        assertEquals(js("onSuccess", "saveImageToLibrary", "保存图片到相册成功"), awaitJs());
        // The save goes through the content resolver as an insert into external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        JsToJava.saveImageToLibrary(new File(activity.getCacheDir(), "none.png").getPath());
        // A path with no file gives the failure script.
        assertEquals(js("onFailure", "saveImageToLibrary", "源图片路径错误"), awaitJs());
    }

    @Test
    public void pagesOpenOverTheGame() throws Exception {
        startGame();
        ShadowActivity game = shadowOf(activity);
        JsToJava.openWebUrl("{\"title\":\"活动\"}");
        // JSON without a url starts nothing.
        assertNull(game.getNextStartedActivity());
        JsToJava.openWebUrl("{\"url\":\"https://game.example/rules\",\"title\":\"活动\"}");
        Intent web = game.getNextStartedActivity();
        // The title extra travels in the intent, though WebViewActivity only reads url.
        assertEquals("活动", web.getStringExtra("title"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // onCreate set the WebView as the content view, so it is the first child of the content
        // frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://game.example/rules", shadowOf(webView).getLastLoadedUrl());

        JsToJava.openServicePage();
        // The service page opens from the game activity, which UnicornSdkManager took from a
        // lifecycle event.
        assertEquals(ServiceMessageActivity.class.getName(), game.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void xianWanOpensWithTheOaidAndCountsTheVisitAndItsReturn() throws Exception {
        startGame();
        JsToJava.jumpToXianWan("42");
        // The list page is started for a result, which is later returned through receiveResult.
        ShadowActivity.IntentForResult list = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XWADActivity.class.getName(), list.intent.getComponent().getClassName());
        final String[] oaid = new String[1];
        // Obtains the expected OAID the same way; idle lets the SDK's callback run before the
        // comparison.
        new MittUtils().getDeviceIds(activity, (support, id) -> oaid[0] = id);
        idle();
        assertEquals(oaid[0], list.intent.getStringExtra("oaid"));
        // Opening the list logs S_00000000000005.
        awaitLog("S_00000000000005");
        shadowOf(activity).receiveResult(list.intent, android.app.Activity.RESULT_OK, null);
        // Returning with RESULT_OK passes through AppActivity.onActivityResult and logs
        // S_00000000000006.
        awaitLog("S_00000000000006");

        JsToJava.openXianWanAd("42", "ad-9");
        // The ad page is started from the application context, so it is read from the
        // application's started activities, not the game activity's.
        Intent ad = awaitStarted();
        assertEquals("ad-9", ad.getStringExtra("advertId"));
        // Opening an ad logs the same event as opening the list.
        awaitLog("S_00000000000005");
    }

    @Test
    public void exitAppEndsTheProcessOnceXiaomiConfirms() throws Exception {
        startGame();
        JsToJava.exitApp();
        // The process is not killed within the call; the kill waits for work posted to the main
        // looper, run by idle.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void startAppUpdateDownloadsReportingTheSizeThenInstalls() throws Exception {
        startGame();
        // 100000 zero bytes make the body, so the length is known in advance.
        final byte[] apk = new byte[100000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // The Content-Length header gives the download its total of 100000.
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.createContext("/missing.apk", exchange -> {
            // -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            JsToJava.startAppUpdate(base + "/app.apk", "2.0.0");
            // The first script for this download is a success that carries 100000.
            assertEquals(js("onSuccess", "startAppUpdate", "100000"), awaitJs());
            Intent install = awaitStarted();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // After completion the size count equals every byte of the body.
            assertEquals(apk.length, JsToJava.getAppUpdateDownloadSize());

            JsToJava.startAppUpdate(base + "/missing.apk", "2.0.1");
            // Further scripts carrying 100000 from the first download are skipped before the 404
            // failure is matched.
            assertEquals(js("onFailure", "startAppUpdate", "下载失败(404)"), nextOtherThan("startAppUpdate','100000"));
            JsToJava.startAppUpdate("not a url", "2.0.2");
            // The unparseable URL fails before any request is sent; the message's text is not
            // checked.
            assertTrue(awaitJs().startsWith("cc.Platform.onFailure('startAppUpdate',"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * Reads scripts until one lacks part; if none does, it fails after awaitJs's 10 s wait.
     */
    private String nextOtherThan(String part) throws InterruptedException {
        String script = awaitJs();
        while (script.contains(part)) {
            script = awaitJs();
        }
        return script;
    }

    @Test
    public void storagePermissionTellsWhetherTheAppMayInstall() throws Exception {
        startGame();
        JsToJava.storagePermission();
        // Robolectric starts with installs not allowed, so this failure shows the test runs on API
        // 26 or later, where the permission is actually checked.
        assertEquals(js("onFailure", "storagePermission", ""), awaitJs());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        JsToJava.storagePermission();
        // Once installs are allowed, the same call succeeds with empty data.
        assertEquals(js("onSuccess", "storagePermission", ""), awaitJs());
    }
}
