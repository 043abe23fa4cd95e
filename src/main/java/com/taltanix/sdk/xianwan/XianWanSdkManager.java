/*
 * Connects the app to the XianWan ad-wall SDK. It initializes the SDK with the app credentials and
 * captures the main activity, fetching the device OAID when the activity is first bound. It opens
 * either the ad list or a single ad page, and records tracking points when a page opens and when
 * the list page returns. The activity and OAID are static fields shared by all calls, so
 * bindMainActivityLifeCircle must run before jumpToList.
 */
package com.taltanix.sdk.xianwan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taltanix.lib.core.BaseSdkManager;
import com.taltanix.lib.core.RequestHelper;
import com.taltanix.lib.device.MittUtils;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.xianwan.sdklibrary.helper.XWAdSdk;

public class XianWanSdkManager extends BaseSdkManager {

    private static final String appid = "YOUR_XIANWAN_APP_ID";

    private static final String appsecret = "YOUR_XIANWAN_APP_SECRET";

    private static final boolean debugMode = true;

    private static Activity mainActivity;
    private static String xianwanOaid;

    /**
     * 返回结果标识
     */
    private static final int activityStartRequestCode = 5966;

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily, and JVM class initialization makes that creation thread-safe.
     */
    private static final class SdkManagerHolder {
        private static final XianWanSdkManager instance = new XianWanSdkManager();
    }

    public static XianWanSdkManager getInstance() {
        return SdkManagerHolder.instance;
    }

    @Override
    public void initApplication(Application application) {
        XWAdSdk.init(application, appid, appsecret);
        XWAdSdk.showLOG(debugMode);
    }

    @Override
    public void bindMainActivityLifeCircle(int actionType, Activity activity) {
        // Only the first bind, when no activity is stored yet, starts the OAID lookup; later binds
        // of any actionType just replace the activity, e.g. bind(A) stores A and fetches, then
        // bind(B) stores B without fetching again.
        boolean isFirstBind = (mainActivity == null);
        mainActivity = activity;
        if (isFirstBind) {
            getMSA();
        }

    }

    /**
     * 跳转闲玩专区
     */
    public void jumpToList(String userId) {
        // The list page (pageType 0) opens from the bound activity with the request code, so its
        // result is matched in onActivityResult; xianwanOaid stays null until the lookup callback
        // has run.
        XWADPage.jumpToAD(mainActivity,
                new XWADPageConfig.Builder(userId).pageType(0).actionBarTitle("闲玩").actionBarBgColor("#FA6B24").msaOAID(xianwanOaid).build(), activityStartRequestCode);
        RequestHelper.burningPoint("S_00000000000005",null);
    }

    /**
     * 根据广告ID拉起对应的广告详情页
     */
    public void openAdPage(String userId, String advertId) {
        // The detail page (pageType 1) is opened without an activity, request code or OAID, so its
        // return is not matched in onActivityResult, though it records the same tracking point as
        // the list page.
        XWADPage.jumpToAD(new XWADPageConfig.Builder(userId).pageType(1).actionBarTitle("闲玩").actionBarBgColor("#FA6B24").advertID(advertId).build());
        RequestHelper.burningPoint("S_00000000000005",null);
    }

    /**
     * activity.onActivityResult调用，不做激活埋点可不调用
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the list page's request code 5966 record the second point;
        // resultCode and data are ignored.
        if (requestCode == activityStartRequestCode && requestCode >= 0) {
            RequestHelper.burningPoint("S_00000000000006", null);
        }
    }

    private void getMSA() {
        MittUtils mittUtils = new MittUtils();
        mittUtils.getDeviceIds(mainActivity, new MittUtils.AppIdsUpdater() {
            @Override
            public void OnIdsAvailed(boolean isSupport, String oaid) {
                StringBuilder msa = new StringBuilder().append("设备:").append(isSupport ? "支持" : "不支持").append("\n MSA：").append(oaid);
                // The callback stores the OAID for later list launches; msa only feeds the console
                // line.
                xianwanOaid = oaid;
                System.out.println("安全联盟:" + msa.toString());
            }
        });
    }
}
