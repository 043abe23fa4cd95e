// Stand-in for the Xiaomi game-centre SDK (sign-in, pay, exit, role data, real-name check), which
// can't be had here. Sign-in signs in an account derived from the app id and the device; pay
// answers unpaid unless a test's own call sets it; exit is confirmed. Answers come on the main
// looper, as the SDK's do.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Collections;
import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = 0;
    public static final int EXIT_CONFIRMED = 10001;

    private static final MiCommplatform instance = new MiCommplatform();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static MiAppInfo appInfo;
    private static Context context;
    private static int nextLoginCode = LOGIN_SUCCESS;
    private static boolean paid = false;

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        MiCommplatform.context = context.getApplicationContext();
        MiCommplatform.appInfo = appInfo;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(Collections.<String>emptyList(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    /** Test hook: the code of the next sign-in (0 signs in; -102 fails, -12 cancels). */
    public static void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    /** Test hook: whether the player pays (unpaid unless set). */
    public static void setPaid(boolean paid) {
        MiCommplatform.paid = paid;
    }

    public void onMainActivityCreate(Activity activity) {
        Log.i("MiCommplatform", "main activity created");
    }

    public void onMainActivityDestory() {
        Log.i("MiCommplatform", "main activity destroyed");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = nextLoginCode;
        nextLoginCode = LOGIN_SUCCESS;
        String uid = String.valueOf(Math.abs((appInfo.getAppId() + "/" + context.getPackageName() + "/" + Build.MODEL).hashCode()));
        final MiAccountInfo account = code == LOGIN_SUCCESS
                ? new MiAccountInfo(uid, UUID.randomUUID().toString(), "小米用户" + uid) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        Log.i("MiCommplatform", "pay order " + buyInfo.getCpOrderId() + " amount " + buyInfo.getAmount());
        final int code = paid ? 0 : -18004;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }

    public void submitRoleData(Activity activity, RoleData data) {
        Log.i("MiCommplatform", "role data " + data);
    }

    public void realNameVerify(Activity activity, final OnRealNameVerifyProcessListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.closeProgress();
                listener.onSuccess();
            }
        });
    }
}
