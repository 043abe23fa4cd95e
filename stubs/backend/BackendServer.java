// Stand-in for the game's backend (its sign-in, order and log service can't be had here): an HTTPS
// server on 127.0.0.1:443 answering the fixed URLs of the code, which stub-hosts points at this
// machine. Its key store is the keytool-made PKCS12 that javax.net.ssl.trustStore names. Every
// answer is computed from the request; the tokens it issues are checked when they come back.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static BackendServer running;

    /** "mi:uid" or "wx:code" -> userId */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastUserId = new AtomicInteger(10000);
    private final AtomicInteger lastOrderId = new AtomicInteger();

    public static synchronized BackendServer start() throws Exception {
        if (running != null) {
            return running;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(kmf.getKeyManagers(), null, null);

        final BackendServer backend = new BackendServer();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> backend.handle(exchange));
        server.start();
        running = backend;
        return backend;
    }

    /** The log lines received so far, each with its appName. */
    public List<JSONObject> logs() {
        return logs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                request.write(buffer, 0, n);
            }
        }
        String body = new String(request.toByteArray(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        if (path.equals("/am/log/v1/json")) {
            answer = log(body);
        } else {
            JSONObject params = JSON.parseObject(body);
            answer = answer(path, params == null ? new JSONObject() : params,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject params, String authorization) {
        switch (path) {
            case "/member/api/mi/login": {
                String uid = params.getString("uId");
                if (isEmpty(uid) || isEmpty(params.getString("session"))) {
                    return fail(400, "小米账号信息缺失");
                }
                return issueRequestToken(account("mi:" + uid));
            }
            case "/member/api/app/wechat/login": {
                String code = params.getString("code");
                if (isEmpty(code)) {
                    return fail(400, "微信授权码缺失");
                }
                String visitorToken = params.getString("visitorToken");
                if (isEmpty(visitorToken)) {
                    return issueRequestToken(account("wx:" + code));
                }
                String visitor = requestTokens.get(visitorToken);
                if (visitor == null) {
                    return fail(401, "游客登录已失效");
                }
                accounts.put("wx:" + code, visitor);
                return issueRequestToken(visitor);
            }
            case "/member/api/login/accessToken": {
                String requestToken = params.getString("requestToken");
                String userId = requestToken == null ? null : requestTokens.get(requestToken);
                if (userId == null) {
                    return fail(401, "登录已失效，请重新登录");
                }
                String accessToken = UUID.randomUUID().toString();
                accessTokens.put(accessToken, userId);
                return ok(new JSONObject().fluentPut("accessToken", accessToken)
                        .fluentPut("userId", userId).fluentPut("requestToken", requestToken));
            }
            case "/member/api/app/wechat/binding": {
                String userId = authorization == null ? null : accessTokens.get(authorization);
                if (userId == null) {
                    return fail(401, "请先登录");
                }
                String code = params.getString("code");
                if (isEmpty(code)) {
                    return fail(400, "微信授权码缺失");
                }
                String bound = accounts.putIfAbsent("wx:" + code, userId);
                if (bound != null && !bound.equals(userId)) {
                    return fail(409, "该微信已绑定其他账号");
                }
                return ok(new JSONObject().fluentPut("userId", userId));
            }
            case "/member/api/order/create": {
                String productId = params.getString("productId");
                Integer amount = params.getInteger("amount");
                if (isEmpty(productId) || amount == null || amount <= 0) {
                    return fail(400, "订单参数错误");
                }
                return ok(new JSONObject().fluentPut("orderId", "O" + (100000 + lastOrderId.incrementAndGet()))
                        .fluentPut("productId", productId).fluentPut("productName", params.getString("productName"))
                        .fluentPut("amount", amount));
            }
            default:
                return fail(404, "接口不存在: " + path);
        }
    }

    private JSONObject log(String form) throws IOException {
        JSONObject fields = new JSONObject();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject line = JSON.parseObject(fields.getString("json"));
        if (line == null) {
            return fail(400, "日志内容缺失");
        }
        logs.add(line.fluentPut("appName", fields.getString("appName")));
        return ok(null);
    }

    private String account(String key) {
        return accounts.computeIfAbsent(key, k -> String.valueOf(lastUserId.incrementAndGet()));
    }

    private JSONObject issueRequestToken(String userId) {
        String requestToken = UUID.randomUUID().toString();
        requestTokens.put(requestToken, userId);
        return ok(new JSONObject().fluentPut("requestToken", requestToken));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static JSONObject ok(Object data) {
        return new JSONObject().fluentPut("code", 200).fluentPut("data", data);
    }

    private static JSONObject fail(int code, String message) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message);
    }
}
