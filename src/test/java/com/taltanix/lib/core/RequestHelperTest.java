/*
 * Each test starts an HttpServer on a free loopback port. Its one handler records the request
 * headers and replies with answer and status. request sets the answer, calls createRequest, and
 * waits up to 10 s for either callback. Each callback puts its result map, or a "message/code"
 * string, into the queue. The tests cover: a body code other than 200, an HTTP error status,
 * non-object data, a callback that throws, and the login and version headers on later requests.
 */
package com.taltanix.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.lib.JsToJava;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** createRequest against a server of the test's own, which answers what the test sets. */
@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private HttpServer server;
    /**
     * These three are volatile because the handler reads or writes them on the server's thread
     * while the test thread uses them.
     */
    private volatile String answer;
    private volatile int status = 200;
    private volatile Headers headers;
    /**
     * add throws once 10 items wait, so a runaway callback would show up as an exception.
     */
    private final BlockingQueue<Object> received = new ArrayBlockingQueue<>(10);

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and backlog 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the latest request's headers are kept.
            headers = exchange.getRequestHeaders();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count, so each Chinese character counts as 3
            // bytes.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        // Every path reaches the handler, since its context is the root.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/member/api/x";
    }

    private Object request(String answer) throws InterruptedException {
        this.answer = answer;
        RequestHelper.createRequest(url(), new HashMap(), new RequestCallback() {
            @Override
            public void onSuccess(HashMap result) {
                received.add(result);
            }

            @Override
            public void onFailure(String msg, int code) {
                received.add(msg + "/" + code);
            }
        });
        // poll gives null on timeout, so a callback that never fires fails as a mismatch against
        // null.
        return received.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void anotherCodeReachesOnFailureWithItsMessage() throws Exception {
        // HTTP 200 with body code 401 arrives as onFailure with the body's message and 401.
        assertEquals("登录已失效/401", request("{\"code\":401,\"message\":\"登录已失效\"}"));
    }

    @Test
    public void anHttpErrorReachesOnFailureWithItsStatus() throws Exception {
        status = 500;
        // The HTTP reason phrase and status arrive as message and code; the HTML body is not
        // parsed.
        assertEquals("Internal Server Error/500", request("<html>down</html>"));
    }

    @Test
    public void aCallbackThatThrowsIsNotCalledAgainWithTheDataWrapped() throws Exception {
        answer = "{\"code\":200,\"data\":{\"userId\":\"5\"}}";
        RequestHelper.createRequest(url(), new HashMap(), new RequestCallback() {
            @Override
            public void onSuccess(HashMap result) {
                received.add(result);
                // Per the test's name, this call throws inside onSuccess; the test checks that
                // onFailure does not then fire as a second callback.
                RequestHelper.setLoginInfo(result);
            }

            @Override
            public void onFailure(String msg, int code) {
                received.add(msg + "/" + code);
            }
        });
        assertEquals("5", ((HashMap) received.poll(10, TimeUnit.SECONDS)).get("userId"));
        // Waits until OkHttp has no running calls, so any second callback has already arrived
        // before the queue is checked.
        while (RequestHelper.getOkHttpClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        // poll without a timeout returns null at once when the queue is empty.
        assertNull(received.poll());
    }

    @Test
    public void dataThatIsNoObjectArrivesWrappedUnderData() throws Exception {
        // A list under data arrives as a map whose data key holds the list, with each element as a
        // map; the number 1 comes back as an Integer.
        HashMap list = (HashMap) request("{\"code\":200,\"data\":[{\"a\":1}]}");
        assertEquals(1, ((HashMap) ((List) list.get("data")).get(0)).get("a"));
        // Plain string data is wrapped the same way.
        assertEquals("plain", ((HashMap) request("{\"code\":200,\"data\":\"plain\"}")).get("data"));
    }

    @Test
    public void laterRequestsCarryTheLoginTokenAndTheGameVersion() throws Exception {
        JsToJava.setLoginInfo("{\"userId\":\"5\",\"accessToken\":\"token-5\"}");
        JsToJava.onGameLoaded("2.3.1");
        request("{\"code\":200,\"data\":{}}");
        // The token goes in the Authorization header exactly as given, with no prefix; Headers.get
        // returns every value for the name as a list.
        assertEquals(Arrays.asList("token-5"), headers.get("Authorization"));
        assertEquals(Arrays.asList("2.3.1"), headers.get("App-client-version"));
    }
}
