/*
 * Each test gets a fresh local HTTP server, started before it and stopped after it, whose handler
 * answers each path with a fixed body. load runs the app's object loader against a URL and turns
 * its callback into one string: "ok " plus the data, or the error code and message. Each envelope
 * case is therefore a single string comparison. The second test checks U17NetCfg's URL and
 * common-parameter building without using the server.
 */
package com.melsavio.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsavio.comic.phone.AppTest;
import com.melsavio.configs.U17NetCfg;
import com.melsavio.configs.U17UserCfg;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules every request rests on: U17NetCfg's URLs and the object loader's reading of the server's envelope. */
public class LoaderRulesTest extends AppTest {
    private HttpServer http;

    @Before
    public void startServer() throws Exception {
        // Uses the loopback address and port 0, so the system picks a free port, which is read
        // back through getAddress.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String body;
            // Any other path, such as /html, gets a body that is not JSON.
            switch (ex.getRequestURI().getPath()) {
                case "/ok": body = "{\"code\":1,\"data\":{\"stateCode\":1,\"message\":\"ok\",\"returnData\":\"done\"}}"; break;
                case "/refused": body = "{\"code\":1,\"data\":{\"stateCode\":-7,\"message\":\"余额不足\"}}"; break;
                case "/down": body = "{\"code\":0,\"msg\":\"维护中\"}"; break;
                default: body = "<html>not json</html>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Every answer has status 200, so the errors come from the body alone.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        http.start();
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    private String load(String url) {
        // Captured locals must be effectively final, so the anonymous callback writes its result
        // into an array slot instead.
        String[] result = new String[1];
        GsonVolleyLoaderForObject<Object> loader =
                GsonVolleyLoaderFactory.createObjectLoader(app, url, Object.class);
        loader.loadWithFlag(new GsonVolleyLoaderForObject.GsonLoaderCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result[0] = "ok " + data;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result[0] = errorCode + " " + errorMsg;
            }
        }, this, false);
        waitFor("the answer of " + url, () -> result[0] != null);
        return result[0];
    }

    @Test
    public void envelopeGivesTheDataOrTheErrorCodes() throws Exception {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        // Code 1 with stateCode 1 reaches onSuccess with returnData, here "done".
        assertEquals("ok done", load(base + "/ok"));
        // Code 1 with stateCode -7 gives -7 and the message as the error. Code 0 gives
        // ERROR_SERVER with msg, and a body that is not JSON gives ERROR_SERVER with a fixed
        // message.
        assertEquals("-7 余额不足", load(base + "/refused"));
        assertEquals(GsonVolleyLoader.ERROR_SERVER + " 维护中", load(base + "/down"));
        assertEquals(GsonVolleyLoader.ERROR_SERVER + " 服务器内部错误", load(base + "/html"));
        int closed;
        // Binds a free port, then closes the socket so that nothing listens there when the loader
        // connects.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        assertEquals(GsonVolleyLoader.ERROR_NO_NETWORK + " 当前无网", load("http://127.0.0.1:" + closed + "/ok"));
    }

    @Test
    public void apiUrlsGetJspxAndTheLoginKeyOnlyWhenLoggedIn() {
        String api = U17NetCfg.apiBaseUrl;
        // With the API base, buildUrl puts .jspx before the query, so comic/detail becomes
        // comic/detail.jspx. Another base gets no .jspx and a trailing "?".
        assertEquals(api + "comic/detail.jspx?comicId=7", U17NetCfg.buildUrl(api, "comic/detail?comicId=7", null));
        assertEquals("http://img.example/a/b?", U17NetCfg.buildUrl("http://img.example/", "a/b", null));

        Map<String, Object> loggedOut = U17NetCfg.buildCommonParams(app, false);
        assertFalse(loggedOut.containsKey("key"));
        U17UserCfg.saveKey("k 1");
        Map<String, Object> loggedIn = U17NetCfg.buildCommonParams(app, true);
        // The saved key "k 1" comes back form-encoded as "k+1", together with a t parameter.
        assertEquals("k+1", loggedIn.get("key"));
        assertTrue(loggedIn.containsKey("t"));
    }
}
