/*
 * Wires the app into the Xiaomi game-centre SDK: initialization with app credentials and the
 * payment manager, main-activity binding, login, role data, real-name checks and exit. Login runs
 * as a chain of callbacks: miLogin, then the backend login request, then getAccessToken, and only
 * the final success reaches loginSuccess, while a failure at any step goes to loginFailed. The
 * activity stored at onCreate is shared by submitRoleData and realNameVerify, so both need that
 * binding first. Push setup is handed to JPushSdkManager, both at application init and at activity
 * creation.
 */
package com.taltanix.sdk.xiaomi;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.lib.core.AppConstants;
import com.taltanix.lib.core.BaseSdkManager;
import com.taltanix.lib.core.LoginResultListener;
import com.taltanix.lib.core.RequestCallback;
import com.taltanix.lib.core.RequestHelper;
import com.taltanix.lib.device.DeviceInfoManager;
import com.taltanix.sdk.jpush.JPushSdkManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.HashMap;
import java.util.List;

public class XiaomiSdkManager extends BaseSdkManager {
    private  static final String APP_ID = "YOUR_XIAOMI_APP_ID";

    private static final String APP_KEY = "YOUR_XIAOMI_APP_KEY";

    private Application myApplication;

    private Activity activity;
    /**
     * Set true by the SDK's splash-end callback; it starts false and nothing in this class resets
     * it.
     */
    public static boolean miSplashEnd=false;

    /**
     * Static copy of the app info passed to Init, replaced on each initApplication call.
     */
    public static MiAppInfo appInfo;

    @Override
    public void initApplication(Application application) {
        myApplication = application;
        // Assigns the payManager field so created orders are paid through XiaomiPayManager.
        payManager = new XiaomiPayManager();
        System.out.println("小米APP_ID" + APP_ID);
        System.out.println("小米APP_KEY" + APP_KEY);
        appInfo = new MiAppInfo();
        appInfo.setAppId(APP_ID);
        appInfo.setAppKey(APP_KEY);

        // The finish callback only logs; its list and code arguments are not read.
        MiCommplatform.Init(application, appInfo, new OnInitProcessListener() {

            @Override
            public void finishInitProcess(List<String> list, int i) {
                Log.i("小米sdk", "Init success 启动成功");

            }

            @Override
            public void onMiSplashEnd() {
                miSplashEnd=true;
            }
        });


        JPushSdkManager.getInstance().initApplication(application);
    }

    @Override
    public void exitGame(Activity mainActivity) {
        // Any exit code other than 10001 leaves the process running.
        MiCommplatform.getInstance().miAppExit(mainActivity, new OnExitListner() {

            @Override
            public void onExit(int errorCode) {
                if (errorCode == 10001) {// 只有在游戏确认退出后 进行自己
                    // apk 的退出操作。
                    android.os.Process.killProcess(android.os.Process.myPid());

                }
            }
        });
    }

    public Application getApplicationContext() {
        return myApplication;
    }

    @Override
    public void bindMainActivityLifeCircle(int actionType, Activity activity) {

        // Action types other than create and destroy are ignored.
        switch (actionType) {
            // onCreate binds push and the Mi platform, and stores the activity later
            // used for role data and real-name checks.
            case AppConstants.ActivityLife.ON_CREATE:
                JPushSdkManager.getInstance().bindMainActivityLifeCircle(actionType, activity);
                MiCommplatform.getInstance().onMainActivityCreate(activity);
                this.activity = activity;
                break;
            // At onDestroy the stored activity is not cleared.
            case AppConstants.ActivityLife.ON_DESTROY:
                MiCommplatform.getInstance().onMainActivityDestory();
                break;
        }
    }

    @Override
    public void login(Activity activity, final LoginResultListener listener) {
        System.out.println("小米登陆调用...6688..");
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                // Code 0 moves on to the backend exchange, -12 reports a cancel, and -102, -18006
                // and every other code report failure through loginFailed.
                switch (code) {
                    case 0: {
                        // 登陆成功
                        System.out.println("登陆成功");
                        onXMGameSDKLogin(info, listener);
                        break;
                    }

                    case -102: {
                        // 登陆失败
                        System.out.println("登陆失败");
                        listener.loginFailed("登录失败");
                        break;
                    }
                    case -12:
                        // 取消登录
                        System.out.println("取消登录");
                        listener.loginCancel();
                        break;
                    case -18006:
                        // 登录操作正在进行中
                        System.out.println("登录操作正在进\u2f8f中");
                        listener.loginFailed("登录操作正在进");
                        break;
                    default:
                        System.out.println("登录失败");
                        listener.loginFailed("登录失败");
                        break;
                }
            }
        });
    }

    private void onXMGameSDKLogin(final MiAccountInfo info, final LoginResultListener listener) {
        // Raw map sent to the backend: the Mi nickname, session ID and uid, with empty
        // visitor-token and third-party fields.
        HashMap paramMap = new HashMap();
        paramMap.put("nickName", info.getNikename());
        paramMap.put("session", info.getSessionId());
        paramMap.put("uId", info.getUid());
        paramMap.put("visitorToken", "");
        paramMap.put("thirdParams", "");
        System.out.println("小米登陆请求服务端接口");
        RequestHelper.createRequest("https://sdk-api.example/member/api/mi/login", paramMap, new RequestCallback() {
            @Override
            public void onFailure(String message, int responseCode) {
                Log.d("XiaomiSdkManager", "onFailure => " + message);
                listener.loginFailed(message);
            }

            @Override
            public void onSuccess(HashMap map) {
                // The backend response must carry requestToken, which getAccessToken trades for
                // the result map that is passed to the listener.
                RequestHelper.getAccessToken(map.get("requestToken").toString(), new RequestCallback() {
                    @Override
                    public void onFailure(String message, int responseCode) {
                        listener.loginFailed(message);
                    }

                    @Override
                    public void onSuccess(HashMap resultMap) {
                        String userId = resultMap.get("userId").toString();
                        // The tracking point fires only when the returned userId differs from the
                        // stored preference, e.g. on a first login or an account switch; the same
                        // user logging in again only stores nothing and calls loginSuccess.
                        if (!DeviceInfoManager.getInstance().getPreference("userId").equals(userId)) {
                            DeviceInfoManager.getInstance().setPreference("userId", userId);
                            RequestHelper.burningPoint("S_00000000000003", null);
                        }
                        listener.loginSuccess(resultMap);


                    }
                });
            }
        });
    }

    @Override
    public boolean isVisitorLogin() {
        return super.isVisitorLogin();
    }

    private TextView screenTextView;

    public void submitRoleData() {


        // Every role field is a fixed literal rather than a parameter, and the data is submitted
        // against the activity stored at onCreate.
        RoleData data = new RoleData();
        data.setLevel("1");// 角⾊等级

        data.setRoleId("1000");// 角⾊id

        data.setRoleName("\u2f45\u5929");// 角⾊名称

        data.setServerId("0001");// 服务器id

        data.setServerName("国服1");// 区服名称

        data.setZoneId("z1");// 游戏内当前分区id

        data.setZoneName("蓬莱仙岛");// 游戏内当前分区名

        MiCommplatform.getInstance().submitRoleData(activity, data);
    }

    /**
     * 实名验证
     */
    public void realNameVerify() {
        // The activity stored at onCreate serves both as the verification context and as the
        // context for the result toasts; closeProgress does nothing.
        MiCommplatform.getInstance().realNameVerify(activity, new OnRealNameVerifyProcessListener() {
            @Override
            public void onSuccess() {
                //认证成功回调处理
                Toast.makeText(activity, "实名认证成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                //认证失败回调处理
                Toast.makeText(activity, "实名认证失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void closeProgress() {
            }
        });

    }

}
