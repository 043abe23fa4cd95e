/*
 * Acts as a singleton front for the app's SDKs. It chooses a channel-specific SDK manager and ads
 * manager by class name, using the channel name stored in AppConstants.Core, and builds them by
 * reflection. It then passes application init, main-activity lifecycle hooks and activity results
 * on to those managers and to fixed WeChat, tracking, XianWan, Unicorn and update managers.
 * onAppAttach has to run before the getters, because they read the channel name and keep the first
 * instance they build. Share requests arrive as a JSON string and go to the WeChat handler.
 */
package com.taltanix.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.BaseAdsManager;
import com.taltanix.lib.core.BaseSdkManager;
import com.taltanix.lib.core.HashMapBuilder;
import com.taltanix.lib.core.RequestHelper;
import com.taltanix.lib.core.ShareHandler;
import com.taltanix.lib.core.ShareListener;
import com.taltanix.lib.device.DeviceInfoManager;
import com.taltanix.lib.update.UpdateManager;
import com.taltanix.sdk.tracking.TrackingSdkManager;
import com.taltanix.sdk.unicorn.UnicornSdkManager;
import com.taltanix.sdk.weixin.WXShareHandler;
import com.taltanix.sdk.weixin.WeiXinSdkManager;
import com.taltanix.sdk.xianwan.XianWanSdkManager;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;

public class TaltanixSdk {
    /**
     * Holder idiom: the JVM builds the instance when getInstance first touches this class, and
     * class initialization keeps that creation single even across threads.
     */
    private static final class TaltanixSdkHolder {
        private static final TaltanixSdk instance = new TaltanixSdk();
    }

    public static TaltanixSdk getInstance() {
        return TaltanixSdkHolder.instance;
    }

    private BaseSdkManager manager;
    public BaseSdkManager getManager(){
        if(manager != null){
            return manager;
        }
        // The normal manager is the default for any channel the switch does not name, for example
        // "huawei". Switching on a null channel name would throw NullPointerException.
        String className ="com.taltanix.sdk.normal.NormalSdkManager";
        switch (AppConstants.Core.APP_CHANNEL_NAME){
            case "xiaomi":
                className ="com.taltanix.sdk.xiaomi.XiaomiSdkManager";
                break;
            case "meizu":
                className ="com.taltanix.sdk.meizu.MeizuSdkManager";
                break;
            case "baidu":
                className ="com.taltanix.sdk.baidu.BaiduSdkManager";
                break;
            case "baiducps":
                className ="com.taltanix.sdk.baiducps.BaiduCpsSdkManager";
                break;
            case "mpg233":
                className ="com.taltanix.sdk.mpg233.MpgSdkManager";
                break;
        }
        try {
            // Reflection needs an accessible no-arg constructor. If it fails, the stack trace is
            // printed and null is returned, and the next call tries again because the field is
            // still null.
            manager = (BaseSdkManager)Class.forName(className).newInstance();
        } catch (
                ClassNotFoundException e) {
            e.printStackTrace();
        } catch (
                IllegalAccessException e) {
            e.printStackTrace();
        } catch (
                InstantiationException e) {
            e.printStackTrace();
        }
        return manager;
    }

    private BaseAdsManager adsManager;
    public BaseAdsManager getAdsManager(){
        if(adsManager != null){
            return adsManager;
        }
        // Only mpg233, xiaomi and meizu get their own ads manager; every other channel, "baidu"
        // included, falls to the Topon default.
        String className ="com.taltanix.sdk.topon.ToponSdkManager";
        switch (AppConstants.Core.APP_CHANNEL_NAME){
            case "mpg233":
                className ="com.taltanix.sdk.mpg233.MpgAdsManager";
                break;
            case "xiaomi":
                className ="com.taltanix.sdk.xiaomiads.XiaoMiAdsManager";
                break;
            case "meizu":
                className ="com.taltanix.sdk.mzcsj.TTAdsManager";
                break;
        }
        try {
            adsManager = (BaseAdsManager)Class.forName(className).newInstance();
        } catch (
                ClassNotFoundException e) {
            e.printStackTrace();
        } catch (
                IllegalAccessException e) {
            e.printStackTrace();
        } catch (
                InstantiationException e) {
            e.printStackTrace();
        }
        return adsManager;
    }

    /**
     * The first argument becomes APP_CHANNEL_NAME, which picks the managers, and the second
     * becomes APP_CHANNEL. The order differs from the field names.
     */
    public void onAppAttach(String channel,String code,String version,String appId){
        AppConstants.Core.APP_CHANNEL = code;
        AppConstants.Core.APP_VERSION = version;
        AppConstants.Core.APP_CHANNEL_NAME = channel;
        AppConstants.Core.APP_ID = appId;
    }

    public void share(Activity activity, String data,final ShareListener shareListener){
        if(TextUtils.isEmpty(data)){
            shareListener.shareError("分享失败");
            return;
        }
        // shareContentType and sharePlat are cast straight to int, so the JSON must carry them as
        // integer numbers.
        HashMap<String, Object> shareParamsMap = JSON.parseObject(data,HashMap.class);
        if( shareParamsMap==null || shareParamsMap.get("shareContentType")==null ){
            shareListener.shareError("分享失败");
            return;
        }
        // A mini-game share goes to WeChat without checking sharePlat.
        int shareContentType = (int)shareParamsMap.get("shareContentType");
        if(shareContentType == ShareHandler.SHARE_WAY_MINI_GAME){
            (new WXShareHandler()).share(activity, shareParamsMap, shareListener);
            return;
        }
        if( shareParamsMap.get("sharePlat")==null ){
            //分享失败
            shareListener.shareError("分享失败");
            return;
        }
        // WeChat chats and moments both go to the WeChat handler. Any other value is reported as a
        // platform error.
        switch ((int)shareParamsMap.get("sharePlat")){
            case ShareHandler.PLAT_WX:
            case ShareHandler.PLAT_WX_MOMENTS:
                (new WXShareHandler()).share(activity, shareParamsMap, shareListener);
                break;
            default:
                shareListener.shareError("分享平台错误");
                break;
        }
    }

    public void onApplicationCreate(Application application) {
        UnicornSdkManager.getInstance().initApplication(application);
    }

    public void initApplication(Application application){
    	// Core init runs first so that later SDK inits can see it. On xiaomi the channel manager
    	// starts before the other SDKs; on every other channel it starts last.
    	AppConstants.Core.getInstance().init(application);
        if("xiaomi".equals(AppConstants.Core.APP_CHANNEL_NAME)) {
            System.out.println("小米 initApplication");
            getManager().initApplication(application);
        }
    	WeiXinSdkManager.getInstance().initApplication(application);
        TrackingSdkManager.getInstance().initApplication(application);
    	UpdateManager.getInstance().initApplication(application);
        XianWanSdkManager.getInstance().initApplication(application);
        getAdsManager().initApplication(application);
    	// When needSdkStateListener returns false there is nothing to wait for, so the flag is set
    	// at once. Otherwise the callback sets it, on failure as well as success.
    	if(!getManager().needSdkStateListener(new BaseSdkManager.SdkStateListener() {
			@Override
			public void initSuccess() {
                isSdkLoadFinish = 1;
            }
			@Override
			public void initFailed() {
                isSdkLoadFinish = 1;
			}
		})){
            isSdkLoadFinish = 1;
        }
        if(!"xiaomi".equals(AppConstants.Core.APP_CHANNEL_NAME)) {
            getManager().initApplication(application);
        }
    }

    public void bindMainActivityLifeCircle(int hookPoint,Activity activity){
        // Hook point 1 sets up device info and then sends the P_DDZ0081 event with the Reyun
        // device id, so that id must be ready before the event fires.
        if(hookPoint == 1){
            DeviceInfoManager.getInstance().init(activity);
            RequestHelper.burningPoint("P_DDZ0081",new HashMapBuilder()
                    .put("reyun_device_id", Tracking.getDeviceId())
                    .build());
        }
        // Every call fans out the hook in a fixed order: shared managers first, then the channel
        // manager, then the ads manager.
        WeiXinSdkManager.getInstance().bindMainActivityLifeCircle(hookPoint, activity);
        XianWanSdkManager.getInstance().bindMainActivityLifeCircle(hookPoint, activity);
        TrackingSdkManager.getInstance().bindMainActivityLifeCircle(hookPoint, activity);
        UnicornSdkManager.getInstance().bindMainActivityLifeCircle(hookPoint, activity);
        getManager().bindMainActivityLifeCircle(hookPoint, activity);
        getAdsManager().bindMainActivityLifeCircle(hookPoint, activity);
    }

    public void onStartActivityResult(int requestCode, int resultCode, Intent data) {
        // Only XianWan gets activity results; the channel and ads managers are not told.
        XianWanSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts at 0 and is set to 1 once channel SDK init ends, whatever the result. It marks that
     * init is finished, not that it succeeded.
     */
    public int isSdkLoadFinish = 0;
}
