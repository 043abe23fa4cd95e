/*
 * Makes the SDK's HTTP calls through one shared OkHttp client with a 10 s connect timeout and 30 s
 * read and write timeouts. createRequest posts JSON with app, channel, device and Authorization
 * headers. It unwraps the server's code/data envelope and passes a map to a RequestCallback on an
 * OkHttp thread. getAccessToken uses it to log in and caches the login map and token in static
 * fields, which later requests and log events read. burningPoint builds a device and event record
 * and posts it as a form through requestBurningPoint, which only logs the reply.
 */
package com.taltanix.lib.core;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taltanix.lib.device.DeviceInfoManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.FormBody;
import org.cocos2dx.okhttp3.MediaType;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.RequestBody;
import org.cocos2dx.okhttp3.Response;

public class RequestHelper {

    /**
     * Created lazily on first use, then shared by every request in this class.
     */
    private static OkHttpClient okHttpClient;

    private static final long DEFAULT_CONNECT_TIMEOUT = 10;
    private static final long DEFAULT_READ_TIMEOUT = 30;
    private static final long DEFAULT_WRITE_TIMEOUT = 30;

    /**
     * Sent as the Authorization header on every createRequest call. It stays empty until
     * setLoginInfo runs, so requests before login carry an empty value.
     */
    private static String accessToken = "";

    private static HashMap loginInfo;

    /**
     * On success the data map is stored through setLoginInfo before rc sees it, so requests
     * started from rc.onSuccess already carry the new token. Failures pass through unchanged.
     */
    public static void getAccessToken(String requestToken, RequestCallback rc) {
        Log.d("[BaseSdkManager]", "getAccessToken");
        HashMap paramMap = new HashMap();
        paramMap.put("deviceType", AppConstants.Core.DEVICE_TYPE);
        paramMap.put("requestToken", requestToken);
        createRequest(AppConstants.BASE_URL + "/member/api/login/accessToken", paramMap, new RequestCallback() {
            @Override
            public void onFailure(String msg, int code) {
                rc.onFailure(msg, code);
            }

            @Override
            public void onSuccess(HashMap result) {
                setLoginInfo(result);
                rc.onSuccess(result);
            }
        });
    }

    public static void setLoginInfo(HashMap loginInfo) {
        RequestHelper.loginInfo = loginInfo;
        // Precondition: the map must contain accessToken. Without it toString throws, after
        // loginInfo has already been replaced.
        accessToken = loginInfo.get("accessToken").toString();
    }

    /**
     * Returns an empty string both before any login and for absent or null values, so callers
     * never get null.
     */
    public static String getLoginInfoValue(String key) {
        if (loginInfo == null) {
            return "";
        } else {
            Object valueObj = loginInfo.get(key);
            return valueObj == null ? "" : valueObj.toString();
        }
    }

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            initHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Always builds a new client and replaces the shared one; calls already enqueued stay on the
     * client that created them.
     */
    public static void initHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);

        okHttpClient = builder.build();
    }

    /**
     * Callback runs on an OkHttp background thread, not the main thread. A non-2xx HTTP response
     * reaches onFailure with its status line's message and code.
     */
    public static void createRequest(String url, HashMap paramMap, final RequestCallback callback) {

        if (okHttpClient == null) {
            initHttpClient();
        }

        final String paramString = JSON.toJSONString(paramMap);

        String clientVersion = "";
        // GAME_VERSION replaces APP_VERSION only in the client-version header, while App-Version
        // always carries APP_VERSION. For example, with GAME_VERSION "" both headers send 1.0.0;
        // with "2.3" the client version becomes 2.3.
        if (AppConstants.Core.GAME_VERSION.equals("")) {
            clientVersion = AppConstants.Core.APP_VERSION;
        } else {
            clientVersion = AppConstants.Core.GAME_VERSION;
        }

        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(mediaType, paramString);

        Request.Builder builder = new Request.Builder();
        // Current time in milliseconds, computed fresh for each request.
        builder.addHeader("Repeated-Submission", new Date().getTime() + "");
        builder.addHeader("App-Version", AppConstants.Core.APP_VERSION);
        builder.addHeader("App-Channel", AppConstants.Core.APP_CHANNEL);
        builder.addHeader("App-GameId", AppConstants.Core.APP_ID);
        builder.addHeader("App-DeviceNum", DeviceInfoManager.getInstance().getDeviceId());
        builder.addHeader("App-client-version", clientVersion);
        builder.addHeader("Authorization", accessToken);
        builder.url(url);
        builder.post(body);

        Request request = builder.build();

        Log.d("[BaseSdkManager]", "createRequest => " + url);
        Log.d("[BaseSdkManager]", "paramString => " + paramString);

        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; later one of the two methods below runs on an OkHttp worker
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("[BaseSdkManager]", "onFailure => " + e.getMessage());
                // A transport failure such as a timeout reports code 0 together with the exception
                // message.
                callback.onFailure(e.getMessage(), 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. It is read before the status check so that error
                // bodies are logged too.
                String result = response.body().string();
                Log.d("[BaseSdkManager]", "onResponse => " + result);
                // Two checks apply: the HTTP status must be 2xx, and then the JSON envelope's code
                // must be 200. Any other envelope code goes to onFailure with the envelope's
                // message.
                if (response.code() >= 200 && response.code() < 300) {
                    HashMap responseMap = JSON.parseObject(result, HashMap.class);
                    int code = Integer.parseInt(responseMap.get("code").toString());
                    if (code == 200) {
                        // data is turned into a map in up to three tries. A JSON object becomes
                        // the map itself. An array such as [{"id":1}] becomes {data: [{id:1}]}.
                        // Any other text, such as a bare token, becomes {data: "token"}.
                        Object dataObj = responseMap.get("data");
                        String dataString = dataObj == null ? "" : dataObj.toString();
                        HashMap dataMap;
                        try {
                            dataMap = JSON.parseObject(dataString, HashMap.class);
                        } catch (Exception ex) {
                            try {
                                List<HashMap> dataList = JSON.parseArray(dataString, HashMap.class);
                                dataMap = new HashMapBuilder()
                                        .put("data", dataList)
                                        .build();
                            } catch (Exception e) {
                                dataMap = new HashMapBuilder()
                                        .put("data", dataString)
                                        .build();
                            }
                        }
                        callback.onSuccess(dataMap);
                    } else {
                        String msg = responseMap.get("message").toString();
                        callback.onFailure(msg, code);
                    }
                } else {
                    callback.onFailure(response.message(), response.code());
                }
            }
        });
    }

    /**
     * Posts a form, not JSON, and adds none of the headers or the token that createRequest sets.
     * The reply is only logged, so callers never learn the result.
     */
    public static void requestBurningPoint(String url, String burningPoint) {
        int versionCode = 80006;
        String appMainId = "80006";
        String appBpName = AppConstants.Core.APP_BP_NAME;
        // Both values are 80006, so the check holds and appName becomes APP_BP_NAME plus "_80006",
        // for example wf_gg_80006 with the default name.
        boolean hasSubVersion = Integer.parseInt(appMainId) >= versionCode;
        String appName = hasSubVersion ? appBpName + "_" + appMainId
                : appBpName;
        Log.d("[requestBurningPoint]",
                "burningPoint => " + burningPoint + "appName: " + appName + "appMainId " + appMainId);
        RequestBody body = new FormBody.Builder()
                .add("appName", appName)
                .add("json", burningPoint)
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("[requestBurningPoint]", "onFailure => " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d("[requestBurningPoint]", "onResponse => " + result);
            }
        });
    }

    /**
     * Builds one log record. body holds the device fields, and its logs entry holds the event
     * record. uid is empty before login because getLoginInfoValue returns empty strings then. A
     * null eventContent is sent as an empty object.
     */
    public static void burningPoint(String eventId, HashMap eventContent) {
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();
        HashMap deviceInfo = deviceInfoManager.getDeviceInfo();

        HashMap body = new HashMapBuilder()
                .put("deviceid", deviceInfo.get("deviceId"))
                .put("plateform", deviceInfo.get("platform"))
                .put("subplateform", "")
                .put("version", deviceInfo.get("appVersion"))
                .put("channel", deviceInfo.get("appChannel"))
                .put("client", deviceInfo.get("model"))
                .put("brand", deviceInfo.get("brand"))
                .put("os", deviceInfo.get("os"))
                .put("osversion", deviceInfo.get("os"))
                .build();
        HashMap burningPoint = new HashMapBuilder()
                .put("uid", RequestHelper.getLoginInfoValue("userId"))
                .put("eventid", eventId)
                .put("begintime", new Date().getTime())
                .put("ip", deviceInfo.get("ip"))
                .put("net", deviceInfo.get("net"))
                .put("lon", deviceInfo.get("lon"))
                .put("lat", deviceInfo.get("lat"))
                .put("eventcontent", eventContent == null ? new HashMap() : eventContent)
                .build();
        // Serialized as a JSON array holding this single record.
        body.put("logs", new HashMap[]{burningPoint});

        String url = "https://log-center.gamelog.example/am/log/v1/json";
        RequestHelper.requestBurningPoint(url, JSON.toJSONString(body));
    }
}
