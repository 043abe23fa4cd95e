/*
 * Runs rewarded video and banner ads through the MiMo mediation SDK for the game, behind the
 * BaseAdsManager calls. initApplication starts the SDK and creates the reward-video loader.
 * bindMainActivityLifeCircle then stores the activity and screen size and preloads an ad, so it
 * must run before any show. showVideoAd maps a config id to a placement name, stores the caller's
 * callback and calls playAd. playAd either shows a ready ad or marks the request pending and loads
 * one. The load and show listeners move playVideoState between its four values, and every outcome
 * reaches the caller once through playEnd. Banners are added to, and removed from, the activity's
 * content view.
 */
package com.taltanix.sdk.xiaomiads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.core.BaseAdsManager;
import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannerad.MMAdBanner;
import com.xiaomi.ad.mediation.bannerad.MMBannerAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.HashMap;
import java.util.List;

public class XiaoMiAdsManager extends BaseAdsManager {

    private Application application;
    private Activity activity;
    /**
     * Passed to MiMoNewSdk.init as the SDK's app id.
     */
    private String App_ID = "YOUR_XIAOMI_APP_ID";
    private String App_Name = "狂热斗地主";

    /**
     * Banner tag ids, chosen by screen orientation in showBannerAd.
     */
    private String AD_VER_TAG_ID = "95297e164e1dfb6c0ce4a2eaf61cc791";
    private String AD_HORIZONTAL_TAG_ID = "03aa9036bf4da1af8c9d3913bbe8d4b4";
    /**
     * Drives both the SDK's debug and staging flags in initSDK.
     */
    private boolean isDebug = false;

    private final static String TAG = "XiaoMiAdsManager";
    /** A failed load is tried again this long after, not at once. */
    private final static long LOAD_RETRY_MILLIS = 30 * 1000;

    /**
     * Loader created once in initRewardVideoAd; each loadAd reuses it.
     */
    private MMAdRewardVideo mAdRewardVideo;
    /**
     * Latest ad delivered by a load; playAd shows it only when the state says HaveAd.
     */
    private MMRewardVideoAd mRewardVideoAd;
    /**
     * Screen pixel size, filled in by bindMainActivityLifeCircle and used as the ad view and image
     * size; it stays 0 until then.
     */
    private int width;
    private int height;
    /**
     * NoAd: nothing usable. LoadOkPlay: a show was requested with no ad, so the next load plays at
     * once, or reports its failure to the caller. HaveAd: loaded and ready. PlayingAd: on screen.
     * Every end of a playback (close, skip, error) goes back to NoAd.
     */
    enum PlayVideoState {
        NoAd,
        HaveAd,
        PlayingAd,
        LoadOkPlay,

    }

    /**
     * Null until initApplication sets NoAd.
     */
    private PlayVideoState playVideoState = null;
    private final XiaoMiSplashAdManager splashAdManager = new XiaoMiSplashAdManager();
    private MMBannerAd bannerAd;
    private FrameLayout bannerContainer;
    /**
     * Callback of the show in progress; playEnd answers it and then clears it.
     */
    private RequestCallback rewardVideoAdListenerCBK;

    /**
     * Placement name found for the current show, or empty when the config id matched nothing;
     * onAdShown uses it to pick an exposure point.
     */
    private String currentVideoAdName = "";
    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, posted by onLoadFailed for a delayed reload.
     */
    private final Runnable retryLoad = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * Placement names mapped to ad ids, parsed once from the JSON text. showVideoAd searches the
     * values for the caller's config id to recover the name.
     */
    private final HashMap VIDEO_CONFIG = JSON.parseObject("{\n" +
            "    FREE_BEANS_HOME: 'b5ea6443773513', //免费金豆-首页\n" +
            "    SIGN_DOUBLE: 'b5ea645278f372', //签到-双倍\n" +
            "    SIGN_LATELY: 'b5ea6454d0f0c4', //签到-补签\n" +
            "    LUCK_DRAW: 'b5ea6457725f93', //免费抽奖\n" +
            "    FREE_SCORE_HOME: '6980583', //首页-免费积分\n" +
            "    LOSE_GAME_REWARD: 'b5ea64592135d5', //对局免输\n" +
            "    GAME_BROKEN: 'b5ea645a5ad45d', //破产补助\n" +
            "    RED_PACKET: 'b5ea645b337f81', //房间-免费红包加成\n" +
            "    WATCH_COVERS_OVER: 'b5ea6460e609c5', //结算界面-免费看底牌\n" +
            "    MARK_CARD_OVER: 'b5ea645feca70e', //结算界面-免费记牌器\n" +
            "    MARK_CARD_PREPARE: 'b5ea646216809b', //准备界面-免费记牌器-按钮\n" +
            "    WATCH_COVERS_PREPARE: 'b5ea64633729b9', //准备界面-免费看底牌-按钮\n" +
            "    FREE_BEANS_OVER: 'b5ea6465c281e0', //结算界面-免费金豆\n" +
            "    FREE_BEANS_PREPARE: 'b5ea646d4eebf3', //免费金豆-准备界面\n" +
            "    FREE_BEANS_SELECT: 'b5ea646e54551e', //免费金豆-场次选择\n" +
            "    MARK_CARD_BAG: 'b5ea645ce4bb5f', //背包-记牌器\n" +
            "    WATCH_COVERS_BAG: 'b5ea645df412dd', //背包-看底牌\n" +
            "    SUPER_BETS: 'b5ea645f030488', //背包-超级加倍\n" +
            "    DAILY_AWARD_BAG: 'b5ea645c1875e5', //免费福袋\n" +
            "    GAME_OVER: 'b5ea644bc70a77', //结算界面底部\n" +
            "    AGAIN_OPEN_RED: 'b5ea6469f49a25', //红包再拆一次\n" +
            "    GOLD_FREE: 'b5ea646aec1457', //金豆不足 免费金豆界面\n" +
            "    ZB_PROP_FREE: 'b5ea6467af40ae', //准备界面-免费道具\n" +
            "    JS_PROP_FREE: 'b5ea6466b37bf3', //结算界面-免费道具\n" +
            "    REWARD_AGAIN: 'b5ea6468c824aa', //恭喜获得-再领一次\n" +
            "    ZB_CJJB: 'b5ea6465139d36', //准备界面-超级加倍-运营位\n" +
            "    ZB_JPQ: 'b5ea64644cb1e1', //准备界面-记牌器-运营位\n" +
            "    XS_ZHU_FU: 'b5ea64724e6623', //限时福利-运营位\n" +
            "    WEEKLY_CARD: 'b5ea6473cc4685', //尊享周卡\n" +
            "}", HashMap.class);

    @Override
    public void initApplication(Application app) {
        // Must run before bindMainActivityLifeCircle, because loadAd uses mAdRewardVideo, which is
        // created here.
        Log.d("xiaomi", "小米ADS初始化");
        this.application = app;
        // Any earlier ad is dropped, so the first show always goes through a load.
        playVideoState = PlayVideoState.NoAd;
        mRewardVideoAd = null;
        //sdk初始化
        initSDK(app);

        //设置sdk广告预加载
        initRewardVideoAd(application);
    }

    private void initSDK(Context context) {
        String appName = "80006" == "80005" ? "狂热斗地主" : "开心斗地主";
        System.out.println(App_ID + "App_ID" + "App_Name" + appName);
        // The init listener only logs, so a failed SDK init is not reported to callers.
        MiMoNewSdk.init(context, App_ID, appName, new MIMOAdSdkConfig.Builder().setDebug(isDebug)
                .setStaging(isDebug).build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                MLog.d(TAG, "mediation config init success");
            }

            @Override
            public void onFailed(int i) {
                MLog.d(TAG, "mediation config init failed");
            }
        });
    }

    //预加载初始化
    private void initRewardVideoAd(Application app) {
        // onCreate must follow construction, before any load.
        mAdRewardVideo = new MMAdRewardVideo(app, "90b6773703b0f9ebbcd41f947d3fef29");
        //预加载
        mAdRewardVideo.onCreate();
    }

    //广告准备
    private void loadAd() {
        //若广告已准备好
        if (playVideoState == PlayVideoState.HaveAd) {
            // An ad is already held, so no second request is made. Every other state, including
            // LoadOkPlay, does load.
            return;
        }

        // Ad view and image size both come from the full screen size read at binding.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.viewWidth = width; // the view width
        adConfig.viewHeight = height;// the view height
        adConfig.imageWidth = width;// 视频的宽
        adConfig.imageHeight = height;// 视频的高
        // Reward count and name are fixed values sent with every request.
        adConfig.rewardCount = 5;// 视频广告激励数量

        adConfig.rewardName = "金币";// 视频广告激励名称

        adConfig.userId = "test1234";// 用户信息自定义字段

        //targetActivity需要传入当前界面的Activity
        adConfig.setRewardVideoActivity(activity);

        // Both listener paths end in a state change. A loaded ad sets HaveAd, and a failure goes
        // through onLoadFailed.
        mAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                // A null ad counts as a failed load, like a load error.
                if (mmRewardVideoAd == null) {
                    MLog.d("加载XiaomiAdsManager", Integer.toString(-100));
                    onLoadFailed(null, 0);
                    return;
                }
                // HaveAd is set before playAd is called, because playAd shows only in HaveAd and
                // does nothing in LoadOkPlay. A pending request therefore plays here at once.
                mRewardVideoAd = mmRewardVideoAd;
                if (playVideoState == PlayVideoState.LoadOkPlay) {
                    playVideoState = PlayVideoState.HaveAd;
                    playAd();
                } else {
                    playVideoState = PlayVideoState.HaveAd;
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                // The SDK's error message and code are passed on, so a waiting caller receives
                // them instead of the default text.
                MLog.d("加载XiaomiAdsManager", "onError 错误码=>" + mmAdError.errorCode + "  错误信息message=>" + mmAdError.errorMessage);
                onLoadFailed(mmAdError.errorMessage, mmAdError.errorCode);
            }
        });
    }

    /**
     * Retried after LOAD_RETRY_MILLIS, so a device that finds no ad does not keep requesting. A
     * caller waiting in LoadOkPlay hears of the failure through playEnd.
     */
    private void onLoadFailed(String msg, int errCode) {
        // Read before the reset below, which would otherwise hide that a caller was waiting. For
        // example, in LoadOkPlay a failure sets NoAd, schedules a reload in 30 s and calls
        // playEnd(false, msg, code).
        boolean showPending = playVideoState == PlayVideoState.LoadOkPlay;
        playVideoState = PlayVideoState.NoAd;
        handler.postDelayed(retryLoad, LOAD_RETRY_MILLIS);
        if (showPending) {
            playEnd(false, msg, errCode);
        }
    }

    //播放广告
    private void playAd() {
        // HaveAd shows the stored ad. NoAd marks the request pending and loads. In PlayingAd or
        // LoadOkPlay nothing new starts, and the show already under way answers whichever callback
        // is stored at that time.
        if (playVideoState == PlayVideoState.HaveAd) {
            // A fresh listener is set before each show, so these callbacks always belong to the ad
            // being shown.
            mRewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    // Marks the ad as on screen. Until a close, skip or error resets the state,
                    // further playAd calls start nothing.
                    playVideoState = PlayVideoState.PlayingAd;
                    //曝光上报
                    if (currentVideoAdName != "") {
                        // Exposure points exist only for the placement names listed here. Other
                        // names, and an empty name, report nothing.
                        switch (currentVideoAdName) {
                            case "FREE_BEANS_HOME":
                                RequestHelper.burningPoint("A_DDZ0105000574", null);
                                break;
                            case "MARK_CARD_BAG":
                                RequestHelper.burningPoint("A_DDZ0097000572", null);
                                break;
                            case "WATCH_COVERS_BAG":
                                RequestHelper.burningPoint("A_DDZ0097000573", null);
                                break;
                            case "SUPER_BETS":
                                RequestHelper.burningPoint("A_DDZ0097000571", null);
                                break;
                            case "LOSE_GAME_REWARD":
                                RequestHelper.burningPoint("A_DDZ0109000576", null);
                                break;
                            case "GAME_BROKEN":
                                RequestHelper.burningPoint("A_DDZ0113000575", null);
                                break;
                            case "ZB_CJJB":
                                RequestHelper.burningPoint("A_DDZ0107000577", null);
                                break;
                            case "ZB_JPQ":
                                RequestHelper.burningPoint("A_DDZ0107000578", null);
                                break;
                            case "ZB_PROP_FREE":
                                RequestHelper.burningPoint("A_DDZ0107000579", null);
                                break;
                            case "FREE_BEANS_PREPARE":
                                RequestHelper.burningPoint("A_DDZ0107000580", null);
                                break;
                            case "REWARD_AGAIN":
                                RequestHelper.burningPoint("A_DDZ0112000581", null);
                                break;
                            case "JS_PROP_FREE":
                                RequestHelper.burningPoint("A_DDZ0110000582", null);
                                break;
                            case "DAILY_AWARD_BAG":
                                RequestHelper.burningPoint("A_DDZ0087000583", null);
                                break;
                            case "GOLD_FREE":
                                RequestHelper.burningPoint("A_DDZ0114000584", null);
                                break;
                            case "SIGN_LATELY":
                                RequestHelper.burningPoint("A_DDZ0096000585", null);
                                break;
                            case "LUCK_DRAW":
                                RequestHelper.burningPoint("A_DDZ0088000587", null);
                                break;
                            case "SIGN_DOUBLE":
                                RequestHelper.burningPoint("A_DDZ0096000586", null);
                                break;
                            case "WEEKLY_CARD":
                                RequestHelper.burningPoint("A_DDZ0090000589", null);
                                break;
                            default:
                                break;
                        }
                    }
                }

                //获得激励后回调
                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                }

                // Each way a playback ends does three things in order: the state returns to NoAd,
                // a replacement load starts (it is not skipped as it would be in HaveAd), and
                // playEnd answers the caller.
                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, final MMAdError mmAdError) {
                    playVideoState = PlayVideoState.NoAd;
                    loadAd();
                    // Passes the SDK's message, which playEnd replaces with the default text only
                    // if it is null.
                    playEnd(false, mmAdError.errorMessage, mmAdError.errorCode);
                }

                //视频播放完成后回调
                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    // Only resets the state. The reload and the answer to the caller come from
                    // onAdClosed, onAdSkipped or onAdError.
                    playVideoState = PlayVideoState.NoAd;
                }

                //关闭广告后回调
                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    playVideoState = PlayVideoState.NoAd;
                    loadAd();
                    // A close is the only outcome reported as success.
                    playEnd(true, null, 0);
                }

                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {

                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                    playVideoState = PlayVideoState.NoAd;
                    loadAd();
                    // A skip counts as a failure. A null message makes playEnd send the default
                    // failure text with code 7.
                    playEnd(false, null, 0);
                }
            });
            // Needs the activity stored by bindMainActivityLifeCircle.
            mRewardVideoAd.showAd(activity);
        } else if (playVideoState == PlayVideoState.NoAd) {
            // The request is remembered, so the load listener shows the ad as soon as it arrives,
            // or reports the load failure.
            playVideoState = PlayVideoState.LoadOkPlay;
            loadAd();
        }
    }

    /**
     * Success is sent only when isFinish is true. Otherwise a null message becomes the default
     * failure text and code 7, whatever errCode was. With no stored callback nothing is sent, but
     * the field is cleared either way, so each stored callback is answered at most once.
     */
    private void playEnd(boolean isFinish, String msg, int errCode) {
        if (rewardVideoAdListenerCBK != null) {
            if (isFinish) {
                rewardVideoAdListenerCBK.onSuccess(null);
            } else {
                if (msg == null) {
                    msg = "视频播放失败";
                    errCode = 7;
                }
                rewardVideoAdListenerCBK.onFailure(msg, errCode);
            }
        }
        rewardVideoAdListenerCBK = null;
    }

    //绑定生命周期
    @Override
    public void bindMainActivityLifeCircle(int lifeCycle, Activity mainActivity) {
        // Each call, whatever the lifeCycle value, replaces the activity, re-reads the display
        // size and asks for a preload. The preload is skipped when an ad is already held.
        this.activity = mainActivity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);


        width = dm.widthPixels;
        height = dm.heightPixels;
        //预加载视频
        loadAd();
    }

    //显示视频广告
    @Override
    public void showVideoAd(String configId, RequestCallback rewardVideoAdListenerCBKAction) {
        // Reset first, so an id that matches no value leaves the name empty rather than the
        // previous show's name.
        currentVideoAdName = "";
        for(Object key :(VIDEO_CONFIG.keySet())){
            // Values are compared as strings, and the first matching key wins.
            if (VIDEO_CONFIG.get(key).toString().equals(configId)){
                currentVideoAdName = key.toString();
                Log.d("[anythink_network]", "=========> currentVideoAdName " + currentVideoAdName);

                break;
            }
        }
        // Stored before playAd, because playAd can answer it synchronously through the listeners.
        this.rewardVideoAdListenerCBK = rewardVideoAdListenerCBKAction;
        playAd();
    }

    @Override
    public BaseSplashAdManager getSplashAdManager() {
        return splashAdManager;
    }

    /**
     * Shows a banner along the bottom of the game activity, with the landscape or portrait tag id
     * for the activity's orientation; the callback hears whether it showed.
     */
    @Override
    public void showBannerAd(String id, final RequestCallback bannerAdListenerCBK) {
        // Any banner and container from an earlier call are removed first, so at most one
        // container is added at a time.
        hideBannerAd();
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape activities use the horizontal tag id, and all other orientations use the
        // vertical one.
        MMAdBanner adBanner = new MMAdBanner(activity, landscape ? AD_HORIZONTAL_TAG_ID : AD_VER_TAG_ID);
        adBanner.onCreate();
        bannerContainer = new FrameLayout(activity);
        // The container spans the full width at the bottom, with its height set by the banner.
        activity.addContentView(bannerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setBannerActivity(activity);
        adConfig.setBannerContainer(bannerContainer);
        adBanner.load(adConfig, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                // Only the first banner in the list is shown.
                bannerAd = list.get(0);
                bannerAd.show(new MMBannerAd.AdBannerActionListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdShow() {
                        // The callback hears success when the banner is displayed, and failure on
                        // a render or load error.
                        bannerAdListenerCBK.onSuccess(null);
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdRenderFail(int code, String message) {
                        bannerAdListenerCBK.onFailure(message, code);
                    }
                });
            }

            @Override
            public void onBannerAdLoadError(MMAdError mmAdError) {
                bannerAdListenerCBK.onFailure(mmAdError.errorMessage, mmAdError.errorCode);
            }
        });
    }

    @Override
    public void hideBannerAd() {
        // Destroys the shown banner, then detaches its container from the activity's content view.
        // Both fields are nulled, so a second call does nothing.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (bannerContainer != null) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            bannerContainer = null;
        }
    }
}
