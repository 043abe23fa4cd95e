/*
 * Bridges a Cocos2d-x JavaScript game and its Android host. The script calls these static methods,
 * and most of them hand the work to an SDK manager on the UI thread. Results go back to the game
 * by building a cc.Platform call string that is evaluated on the GL thread. The engine activity,
 * its runOnGLThread method and the evalString bridge method are found by reflection on first use
 * and cached in static fields. Replies carry the name of the method that started the request,
 * while getAppInfo, isSdkLoadFinish, isVisitorLogin and getAppUpdateDownloadSize return their
 * values directly.
 */
package com.taltanix.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.LoginResultListener;
import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;
import com.taltanix.lib.core.ShareListener;
import com.taltanix.lib.device.DeviceInfoManager;
import com.taltanix.lib.pay.PayResultListener;
import com.taltanix.lib.update.UpdateManager;
import com.taltanix.lib.update.UpdateStateListener;
import com.taltanix.sdk.unicorn.UnicornSdkManager;
import com.taltanix.sdk.weixin.WeiXinSdkManager;
import com.taltanix.sdk.xianwan.XianWanSdkManager;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class JsToJava {

    /**
     * Cached engine activity, null until getMainActivity first gets a non-null result, and never
     * refreshed after that.
     */
    private static Activity cocos2dxActivity;
    /**
     * Cached static evalString method, so it is invoked with a null receiver.
     */
    private static Method evalString;
    /**
     * Cached instance method runOnGLThread(Runnable), invoked on the cached activity.
     */
    private static Method runGLThreadMethod;

    /**
     * Calls the static Cocos2dxHelper.getActivity() by reflection. Each reflection failure is
     * logged and gives null. A null from getActivity is not cached, so the next call tries the
     * lookup again.
     */
    public static Activity getMainActivity(){
        try {
            if (cocos2dxActivity == null){
                Class<?> main = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
                Method getMainActivity = main.getMethod("getActivity");
                cocos2dxActivity = (Activity) getMainActivity.invoke(null);
            }
            return cocos2dxActivity;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the runnable to the engine's GL thread through the reflected runOnGLThread. If the
     * lookup or the invocation fails, the stack trace is logged and the runnable never runs, so no
     * reply reaches the script.
     */
    public static void runGLThreadMethod(Runnable runnable){
        try {
            if (runGLThreadMethod == null){
                Class<?>activity = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
                runGLThreadMethod = activity.getMethod("runOnGLThread", Runnable.class);
            }
            runGLThreadMethod.invoke(getMainActivity(), runnable);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void runJsMethod(String jsCode){
        try {
            // evaluates the script through the Cocos2dx JS bridge, looked up by reflection
            if (evalString == null){
                Class<?> jsBridge = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
                evalString = jsBridge.getMethod("evalString", String.class);
            }
            // Exceptions thrown inside the evaluated script reach this code wrapped in
            // InvocationTargetException and are only logged.
            evalString.invoke(null, jsCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // escapes text for use inside a single-quoted JS string literal
    private static String escapeJs(String text){
        if (text == null)
            return null;
        // Backslashes must be doubled first, or the backslashes added by later passes would be
        // doubled again. For example, a'b becomes a\'b; with the quote pass first it would become
        // a\\'b, and that would close the literal early.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Builds cc.Platform.onSuccess('method','data') inside the runnable, so building and
     * evaluating both happen on the GL thread. Only data is escaped, so method must not contain
     * quotes or backslashes. For example, method openPay with data it's gives
     * cc.Platform.onSuccess('openPay','it\'s').
     */
    public static void callGameSuccess(String method,String data){
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                String jsCode = "cc.Platform.onSuccess('" + method + "','"+escapeJs(data)+"')";
                runJsMethod(jsCode);
            }
        });
    }

    /**
     * Same shape as callGameSuccess but targets cc.Platform.onFailure, with the same rule that
     * only data is escaped.
     */
    public static void callGameFailure(String method,String data){
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                String jsCode = "cc.Platform.onFailure('" + method + "','"+escapeJs(data)+"')";
                runJsMethod(jsCode);
            }
        });
    }

    /**
     * Sends an event that is not tied to one request, through cc.Platform.emitEvent. It is used
     * here for anti-addiction updates after login.
     */
    public static void emitGameEvent(String event,String data){
        runGLThreadMethod(new Runnable() {
            @Override
            public void run() {
                String jsCode = "cc.Platform.emitEvent('" + event + "','"+escapeJs(data)+"')";
                runJsMethod(jsCode);
            }
        });
    }

    /**
     * Reads the SDK singleton's isSdkLoadFinish field synchronously as an int, on the caller's
     * thread.
     */
    public static int isSdkLoadFinish(){
        return TaltanixSdk.getInstance().isSdkLoadFinish;
    }

    /**
     * Serializes the device info map with fastjson and returns the JSON text directly to the
     * script instead of through a callback.
     */
    public static String getAppInfo(){
        HashMap deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
        String result = JSON.toJSONString(deviceInfo);
        Log.d("JsToJava","getAppInfo => "+result);
        return result;
    }

    /**
     * Starts login on the UI thread. On success it registers the anti-addiction listener before
     * sending the userLogin reply with the login info as JSON. Failure sends the SDK message, and
     * cancellation sends a fixed message, both as userLogin failures.
     */
    public static void userLogin(){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdk.getInstance().getManager().login(
                        getMainActivity(),
                        new LoginResultListener() {
                            @Override
                            public void loginSuccess(HashMap info) {
                                Log.d("JsToJava","loginSuccess => "+JSON.toJSONString(info));
                                // A new listener is registered on each successful login. From then
                                // on, each anti-addiction result reaches the script as an
                                // antiAddiction event and not as a reply.
                                TaltanixSdk.getInstance().getManager().setAntiAddictionListener(new RequestCallback() {
                                    @Override
                                    public void onSuccess(final HashMap info) {
                                        emitGameEvent("antiAddiction",JSON.toJSONString(info));
                                    }

                                    // Anti-addiction failures are not forwarded, so the script
                                    // gets no event for them.
                                    @Override
                                    public void onFailure(String info, int status) {

                                    }
                                });
                                callGameSuccess("userLogin",JSON.toJSONString(info));
                            }

                            @Override
                            public void loginFailed(String msg) {
                                Log.d("JsToJava","loginFailed => "+msg);
                                callGameFailure("userLogin",msg);
                            }

                            @Override
                            public void loginCancel() {
                                Log.d("JsToJava","loginCancel");
                                callGameFailure("userLogin","登录取消");
                            }
                        }
                );
            }
        });
    }

    /**
     * A successful bind replies with empty data. Cancellation is reported as a failure with a
     * fixed message, so the script cannot tell it from an error by the method name alone.
     */
    public static void bindWeiXin(){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeiXinSdkManager.getInstance().bindWeiXin(new LoginResultListener() {
                    @Override
                    public void loginSuccess(HashMap map) {
                        callGameSuccess("bindWeiXin","");
                    }

                    @Override
                    public void loginFailed(String msg) {
                        callGameFailure("bindWeiXin",msg);
                    }

                    @Override
                    public void loginCancel() {
                        callGameFailure("bindWeiXin","用户取消");
                    }
                });
            }
        });
    }

    /**
     * Unlike bindWeiXin, success sends back the result map as JSON.
     */
    public static void bindWeiXinCPS(){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeiXinSdkManager.getInstance().bindWeiXinCPS(new LoginResultListener() {
                    @Override
                    public void loginSuccess(HashMap map) {
                        callGameSuccess("bindWeiXinCPS",JSON.toJSONString(map));
                    }

                    @Override
                    public void loginFailed(String msg) {
                        callGameFailure("bindWeiXinCPS",msg);
                    }

                    @Override
                    public void loginCancel() {
                        callGameFailure("bindWeiXinCPS","用户取消");
                    }
                });
            }
        });
    }

    /**
     * payJson is passed through to the manager without parsing. The listener's message becomes the
     * reply data for both outcomes.
     */
    public static void openPay(final String payJson){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TaltanixSdk.getInstance().getManager().openPay(payJson,new PayResultListener() {
                    @Override
                    public void paySuccess(String msg) {
                        callGameSuccess("openPay",msg);
                    }

                    @Override
                    public void payFailed(String msg) {
                        callGameFailure("openPay",msg);
                    }
                });
            }
        });
    }

    /**
     * Sends no reply to the script, and exit handling is left entirely to the manager.
     */
    public static void exitApp() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdk.getInstance().getManager().exitGame(getMainActivity());
            }
        });
    }

    /**
     * The extras JSON is parsed into a HashMap on the UI thread before it is handed to
     * RequestHelper. No reply is sent.
     */
    public static void requestBurningPoint(final String eventId, final String extras) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestHelper.burningPoint(eventId, JSON.parseObject(extras, HashMap.class));
            }
        });
    }

    /**
     * Each progress tick is sent as a startAppUpdate success carrying only the total size, so one
     * request can get many success replies. The current size can be polled with
     * getAppUpdateDownloadSize. Completion sends nothing, so the script sees only progress and
     * failure messages.
     */
    public static void startAppUpdate(String updateUrl,String versionName) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateManager.getInstance().startAppUpdate(updateUrl,versionName, new UpdateStateListener() {
                    @Override
                    public void onProgress(int currentDownloadSize, int maxDownloadSize) {
                        callGameSuccess("startAppUpdate",maxDownloadSize+"");
                    }

                    @Override
                    public void onFailure(String info) {
                        callGameFailure("startAppUpdate",info);
                    }

                    @Override
                    public void onComplete(String path) {
                    }
                });
            }
        });
    }

    /**
     * Answers synchronously with the download size held by UpdateManager.
     */
    public static int getAppUpdateDownloadSize(){
        return UpdateManager.getInstance().getDownloadSize();
    }

    /**
     * Success replies with empty data. Failure forwards the info text, and its status code is
     * dropped.
     */
    public static void showAppVideoAd(final String positionId) {

        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TaltanixSdk.getInstance().getAdsManager().showVideoAd(positionId, new RequestCallback() {
                    @Override
                    public void onSuccess(HashMap info) {
                        callGameSuccess("showAppVideoAd","");
                    }

                    @Override
                    public void onFailure(String info, int status) {
                        callGameFailure("showAppVideoAd",info);
                    }
                });
            }
        });
    }

    /**
     * Same reply pattern as showAppVideoAd, keyed by showAppBannerAd.
     */
    public static void showAppBannerAd(final String positionId){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TaltanixSdk.getInstance().getAdsManager().showBannerAd(positionId, new RequestCallback() {
                    @Override
                    public void onSuccess(HashMap info) {
                        callGameSuccess("showAppBannerAd","");
                    }

                    @Override
                    public void onFailure(String info, int status) {
                        callGameFailure("showAppBannerAd",info);
                    }
                });
            }
        });
    }

    /**
     * Hides the banner without sending any reply.
     */
    public static void hideAppBannerAd(){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaltanixSdk.getInstance().getAdsManager().hideBannerAd();
            }
        });
    }

    /**
     * Runs on the calling thread, not the UI thread. The JSON must contain a url key, or the call
     * returns without doing anything. Every entry becomes a string extra for WebViewActivity. For
     * example, {"url":"u","title":"Help"} gives the extras url=u and title=Help.
     */
    public static void openWebUrl(String json) {
        HashMap map = JSON.parseObject(json,HashMap.class);
        if(!map.containsKey("url"))
            return;
        Intent intent = new Intent(getMainActivity(), WebViewActivity.class);
        for (Object key : map.keySet()) {
            intent.putExtra(key.toString(), map.get(key).toString());
        }
        getMainActivity().startActivity(intent);
    }

    /**
     * Sharing is done by the SDK singleton itself rather than a manager. Success sends a fixed
     * message, and cancellation sends a fixed message as a failure.
     */
    public static void share(final String shareJson){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TaltanixSdk.getInstance().share(getMainActivity(), shareJson,new ShareListener() {
                    @Override
                    public void shareSuccess() {
                        callGameSuccess("share","分享成功");
                    }

                    @Override
                    public void shareError(String msg) {
                        callGameFailure("share",msg);
                    }

                    @Override
                    public void shareCancel() {
                        callGameFailure("share","用户取消分享");
                    }
                });
            }
        });
    }

    /**
     * Reads only the first item of the primary clip through the application context. It replies
     * with an empty string when there is no clipboard service, no clip, or no text. Any exception
     * becomes a failure with empty data.
     */
    public static void getClipText() {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) AppConstants.Core.getInstance().getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                    String content = "";
                    if (cm != null && cm.getPrimaryClip() != null) {
                        ClipData clipData = cm.getPrimaryClip();
                        ClipData.Item item = clipData.getItemAt(0);
                        if (item != null && item.getText() != null) {
                            content = item.getText().toString();
                        }
                    }
                    callGameSuccess("getClipText", content);
                } catch (Exception e) {
                    callGameFailure("getClipText", "");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts the text on the clipboard as plain text with a null label and sends no reply to the
     * script.
     */
    public static void copyText(final String text){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) AppConstants.Core.getInstance().getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Runs on the calling thread. It inserts the file into MediaStore using its name as the title,
     * then asks the media scanner to index the same path. Only FileNotFoundException is caught,
     * and it is reported with a fixed failure message.
     */
    public static void saveImageToLibrary(final String local){
        Context context = getMainActivity();
        File file = new File(local);
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            MediaScannerConnection.scanFile(context, new String[]{local}, null, null);
            callGameSuccess("saveImageToLibrary","保存图片到相册成功");
        } catch (FileNotFoundException e) {
            callGameFailure("saveImageToLibrary","源图片路径错误");
            e.printStackTrace();
        }
    }

    /**
     * Delegates to UpdateManager.checkInstallPermission and forwards only the outcome, with empty
     * data in both cases.
     */
    public static void storagePermission() {
        UpdateManager.getInstance().checkInstallPermission(new RequestCallback() {
            @Override
            public void onSuccess(HashMap info) {
                callGameSuccess("storagePermission","");
            }

            @Override
            public void onFailure(String info, int status) {
                callGameFailure("storagePermission","");
            }
        });
    }

    /**
     * The orientation string is passed unchanged to DeviceInfoManager on the UI thread.
     */
    public static void setOrientation(final String orientation) {
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.getInstance().setOrientation(orientation);
            }
        });
    }

    /**
     * Stores the game version in the shared static AppConstants.Core.GAME_VERSION on the caller's
     * thread. Nothing else is notified.
     */
    public static void onGameLoaded(String ver){
        AppConstants.Core.GAME_VERSION =  ver;
    }

    public static void openServicePage(){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnicornSdkManager.getInstance().openServicePage();
            }
        });
    }

    /**
     * Compares the incoming userId with the one stored in preferences. A match is tracked as a
     * login. A different id is stored, tracked as a registration, and reported with a fixed
     * burning-point event. For example, stored 42 and incoming 43 stores 43 and registers it, and
     * a later call with 43 only logs in. In both cases the whole map is then passed to
     * RequestHelper.
     */
    public static void setLoginInfo(final String jsonString) {
        Log.e("jsToJava", "游戏调用token  " + jsonString);
        HashMap stringHashMap = JSON.parseObject(jsonString, HashMap.class);
        String userId = stringHashMap.get("userId").toString();
        String oldUserId = DeviceInfoManager.getInstance().getPreference("userId");
        if (oldUserId.equals(userId)) {
            Tracking.setLoginSuccessBusiness(userId);
        } else {
            DeviceInfoManager.getInstance().setPreference("userId", userId);
            Tracking.setRegisterWithAccountID(userId);
            RequestHelper.burningPoint("S_00000000000003", null);
        }
        RequestHelper.setLoginInfo(stringHashMap);
    }
    /**
     * Answers synchronously from the manager on the caller's thread.
     */
    public static boolean isVisitorLogin(){
        return TaltanixSdk.getInstance().getManager().isVisitorLogin();
    }
    /**
     * Passes the id to XianWanSdkManager.jumpToList on the UI thread without sending a reply.
     */
    public static void jumpToXianWan(final String id){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XianWanSdkManager.getInstance().jumpToList(id);
            }
        });
    }

    /**
     * Both ids are passed unchanged to the ad page, and no reply is sent.
     */
    public static void openXianWanAd(final String userId, final String adId){
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XianWanSdkManager.getInstance().openAdPage(userId, adId);
            }
        });
    }
}
