// Stand-in for the app's comic server, used by tests and the start command. It serves the API
// under /jeecmsV8/comicapp/<path>.jspx and generated images and zips under /files/, on 127.0.0.1,
// from an in-memory store built from a small catalogue. Tests point the app at apiBase() through
// the system property "melsavio.api.base".
package comicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ComicServer {
    static final String API_PREFIX = "/jeecmsV8/comicapp/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private volatile Store store = Store.seeded();

    private ComicServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "comic-server");
            t.setDaemon(true);
            return t;
        });
        MemberApi.register(routes);
        ComicApi.register(routes);
        PayApi.register(routes);
        CommentApi.register(routes);
        MiscApi.register(routes);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1 on a free port. */
    public static ComicServer start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1 on the given port (0 = a free one). */
    public static ComicServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ComicServer server = new ComicServer(http);
        http.start();
        return server;
    }

    /** Runs the server alone (optional argument: port) and prints the API base. */
    public static void main(String[] args) throws Exception {
        ComicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.apiBase());
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:port/jeecmsV8/comicapp/", the value for "melsavio.api.base". */
    public String apiBase() {
        return baseUrl() + API_PREFIX;
    }

    /** "http://127.0.0.1:port". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The current state; change its fields to set up a test. reset() replaces it. */
    public Store store() {
        return store;
    }

    /** Restores the seeded state (a fresh store). */
    public synchronized void reset() {
        store = Store.seeded();
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Api.Raw raw;
            Object answer;
            try {
                Req req;
                Api.Handler h;
                if (path.startsWith(API_PREFIX)) {
                    String p = path.substring(API_PREFIX.length());
                    if (p.endsWith(".jspx")) {
                        p = p.substring(0, p.length() - 5);
                    }
                    req = new Req(ex, p, store, baseUrl());
                    h = routes.get(p);
                    if (h == null) {
                        h = r -> {
                            throw new Api.Fail(-404, "接口不存在: " + r.path);
                        };
                    }
                } else if (path.startsWith("/files/")) {
                    req = new Req(ex, path, store, baseUrl());
                    h = Files::serve;
                } else {
                    send(ex, new Api.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), Map.of()));
                    return;
                }
                synchronized (this) {
                    answer = h.handle(req);
                }
                raw = answer instanceof Api.Raw r ? r : Api.Raw.json(envelope(1, "ok", answer));
            } catch (Api.Fail f) {
                raw = Api.Raw.json(envelope(f.code, f.getMessage(), null));
            } catch (Exception e) {
                raw = Api.Raw.json(envelope(Api.FAILED, "服务器错误: " + e, null));
            }
            send(ex, raw);
        }
    }

    static String envelope(int stateCode, String message, Object returnData) {
        Map<String, Object> data = Api.obj("stateCode", stateCode, "message", message, "returnData", returnData);
        return GSON.toJson(Api.obj("code", 1, "msg", message, "data", data));
    }

    private static void send(HttpExchange ex, Api.Raw raw) throws IOException {
        byte[] body = raw.body();
        int status = raw.status();
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", raw.contentType());
        raw.headers().forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (!raw.headers().containsKey("Cache-Control")) {
            ex.getResponseHeaders().set("Cache-Control", "no-store");
        }
        if (status == 200 && range != null && range.startsWith("bytes=") && !raw.contentType().startsWith("application/json")) {
            // Resumed downloads ask for "bytes=from-" (or from-to).
            String[] fromTo = range.substring(6).split("-", -1);
            int from = fromTo[0].isEmpty() ? 0 : Integer.parseInt(fromTo[0].trim());
            int to = fromTo.length > 1 && !fromTo[1].isEmpty() ? Math.min(Integer.parseInt(fromTo[1].trim()), body.length - 1) : body.length - 1;
            if (from < body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                byte[] part = java.util.Arrays.copyOfRange(body, from, to + 1);
                body = part;
                status = 206;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
