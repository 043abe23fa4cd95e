/*
 * Singleton that owns the WeChat IWXAPI, sends the WeChat authorization request and routes each
 * SDK response either to the pending login listener or to the registered WXShareHandler.
 * initApplication must run first, because it creates and registers the api that sendAuthReq and
 * WXShareHandler use. login, bindWeiXin and bindWeiXinCPS each start with sendAuthReq, then post
 * the returned authorization code to the backend. login and the CPS flow then exchange the
 * returned requestToken for an access token. The pending auth listener and the share handler each
 * have a single slot, so a newer request replaces an older one.
 */
package com.taltanix.sdk.weixin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.BaseSdkManager;
import com.taltanix.lib.core.HashMapBuilder;
import com.taltanix.lib.core.LoginResultListener;
import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

public class WeiXinSdkManager extends BaseSdkManager {
    /**
     * The same value is registered with the SDK and sent to the backend as appId.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    /**
     * Listener of the most recent sendAuthReq. onResp reads it but never clears it.
     */
    private LoginResultListener authReqResultListener;
    private WXShareHandler shareHandler;

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and JVM class
     * initialization runs that only once.
     */
    private static final class WeiXinSdkManagerHolder{
        private static final WeiXinSdkManager instance  = new WeiXinSdkManager();
    }

    public static WeiXinSdkManager getInstance() {
        return WeiXinSdkManagerHolder.instance ;
    }

    @Override
    public void bindMainActivityLifeCircle(int lifeCycle, Activity activity) {

    }

    @Override
    public void initApplication(Application application) {
        // Must run before getWXApi or sendAuthReq is used; until then api is null.
        api = WXAPIFactory.createWXAPI(application, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    public IWXAPI getWXApi(){
        return api;
    }

    public void setShareHandler(WXShareHandler handler){
        this.shareHandler = handler;
    }

    /**
     * Fails at once without storing the listener when WeChat is absent. Otherwise the result comes
     * later through onResp.
     */
    public void sendAuthReq(LoginResultListener listener){
        if (!checkWXInstalled()){
            listener.loginFailed("手机未安装微信客户端,请安装后重试");
            return;
        }

        authReqResultListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "";
        api.sendReq(req);
    }

    public void onResp(BaseResp baseResp){
        // 类型2(发送消息)与19(拉起小程序)交给分享处理，其余按授权处理
        if (baseResp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && baseResp.getType() != ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The one-time authorization code goes to the listener in a map under the key
                    // "code"; the login flows post that map to the backend.
                    String code = ((SendAuth.Resp) baseResp).code;
                    authReqResultListener.loginSuccess(new HashMapBuilder().put("code",code).build());
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    authReqResultListener.loginCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_COMM:
                case BaseResp.ErrCode.ERR_BAN:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    Log.e("WeiXinSdk", "onResp default errCode "+baseResp.errCode);
                    authReqResultListener.loginFailed("微信授权失败，请稍后重试("+baseResp.errCode+")");
                    break;
                // Any other error code is dropped without calling the listener.
                default:
                    break;
            }
            return;
        }
        if (shareHandler!=null){
            shareHandler.onResp(baseResp);
        }
        // Cleared even when already null, so a share response is delivered at most once.
        shareHandler = null;
    }

    /**
     * Auth code, then a login call carrying appId and the visitor's requestToken, then
     * requestLogin with the same map. The login endpoint is therefore posted to twice.
     */
    public void bindWeiXinCPS(final LoginResultListener listener){
        sendAuthReq(new LoginResultListener() {
            @Override
            public void loginSuccess(final HashMap dataMap) {
                // The inner callback reuses this flow's own map.
                final String visitorToken = RequestHelper.getLoginInfoValue("requestToken");
                dataMap.put("appId", WX_APP_ID);
                dataMap.put("visitorToken", visitorToken);

                RequestHelper.createRequest("https://api.gamesdk.example/member/api/app/wechat/login",
                        dataMap,
                        new RequestCallback() {
                            @Override
                            public void onSuccess(HashMap map) {
                                // Removing visitorToken makes the second login post carry only
                                // code and appId; requestLogin puts appId again, which is
                                // harmless.
                                dataMap.remove("visitorToken");
                                requestLogin(dataMap,listener);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                listener.loginFailed(errorMessage+"("+errorCode+")");
                            }
                        });
            }

            @Override
            public void loginFailed(String errorMessage) {
                listener.loginFailed(errorMessage);
            }

            @Override
            public void loginCancel() {
                listener.loginCancel();
            }
        });
    }

    public void bindWeiXin(final LoginResultListener listener){
        sendAuthReq(new LoginResultListener() {
            @Override
            public void loginSuccess(HashMap dataMap) {
                // Posts the code map without appId, and hands the server's reply straight to the
                // caller without fetching an access token.
                RequestHelper.createRequest("https://api.gamesdk.example/member/api/app/wechat/binding",
                        dataMap,
                        new RequestCallback() {
                            @Override
                            public void onSuccess(HashMap map) {
                                Log.e("WeiXinSdk", "绑定成功 ");
                                listener.loginSuccess(map);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                Log.e("WeiXinSdk", "绑定失败 " );
                                listener.loginFailed(errorMessage+"("+errorCode+")");
                            }
                        });
            }

            @Override
            public void loginFailed(String errorMessage) {
                listener.loginFailed(errorMessage);
            }

            @Override
            public void loginCancel() {
                listener.loginCancel();
            }
        });
    }

    //微信授权登录
    @Override
    public void login(Activity activity, final LoginResultListener listener){
        sendAuthReq(new LoginResultListener() {
            @Override
            public void loginSuccess(HashMap dataMap) {
                requestLogin(dataMap,listener);
            }

            @Override
            public void loginFailed(String errorMessage) {
                listener.loginFailed(errorMessage);
            }

            @Override
            public void loginCancel() {
                listener.loginCancel();
            }
        });
    }

    /**
     * Adds appId to the caller's map in place, so the caller's map changes too.
     */
    private void requestLogin(HashMap dataMap,final LoginResultListener listener){
        dataMap.put("appId", WX_APP_ID);
        RequestHelper.createRequest("https://api.gamesdk.example/member/api/app/wechat/login",
                dataMap,
                new RequestCallback() {
                    @Override
                    public void onSuccess(HashMap map) {
                        // A reply without requestToken throws NullPointerException inside this
                        // callback, and the listener is not called.
                        String requestToken = map.get("requestToken").toString();
                        RequestHelper.getAccessToken(requestToken, new RequestCallback() {
                            @Override
                            public void onSuccess(HashMap map) {
                                listener.loginSuccess(map);
                            }

                            @Override
                            public void onFailure(String errorMessage, int errorCode) {
                                listener.loginFailed(errorMessage+"("+errorCode+")");
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage, int errorCode) {
                        listener.loginFailed(errorMessage+"("+errorCode+")");
                    }
                });
    }

    //检测是否安装微信
    public static boolean checkWXInstalled(){
        // Scans the installed packages for WeChat's package name; a null list counts as not
        // installed.
        List<PackageInfo> packages = AppConstants.Core.getInstance().getApplication().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            boolean isInstalled = false;
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName
                        .equals("com.tencent.mm")) {
                    isInstalled = true;
                    break;
                }
            }
            return isInstalled;
        }
        return false;
    }
}
