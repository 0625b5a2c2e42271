// Stand-in for the app's comic server, used by tests and the start command: one parsed request
// (query, form and multipart parameters merged) and the logged-in user found by its login key.
package comicserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    final String method;
    /** Path below the API base without ".jspx", e.g. "comic/detail_static"; for files the full path. */
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Store store;
    /** "http://127.0.0.1:port", for the image and file addresses put in answers. */
    final String base;
    final HttpExchange exchange;

    Req(HttpExchange ex, String path, Store store, String base) throws IOException {
        this.exchange = ex;
        this.method = ex.getRequestMethod();
        this.path = path;
        this.store = store;
        this.base = base;
        parseQuery(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parseQuery(String q) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            // The first non-empty value wins (some addresses carry "key" twice).
            if (!k.isEmpty() && (params.get(k) == null || params.get(k).isEmpty())) {
                params.put(k, v);
            }
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(m.group(1), bytes);
            } else {
                params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    boolean isPost() {
        return "POST".equalsIgnoreCase(method);
    }

    String str(String name) {
        return str(name, "");
    }

    String str(String name, String def) {
        String v = params.get(name);
        if (v == null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    v = e.getValue();
                    break;
                }
            }
        }
        if (v == null) {
            // Some values travel as request headers (e.g. disLikeCateIds).
            v = exchange.getRequestHeaders().getFirst(name);
        }
        return v == null ? def : v.trim();
    }

    int integer(String name, int def) {
        try {
            return (int) Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first of several parameter names that is present. */
    String any(String... names) {
        for (String n : names) {
            String v = str(n);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    int page() {
        return Math.max(1, integer("page", 1));
    }

    /** The logged-in user, from the "key" parameter (the app URL-encodes it twice), or null. */
    Store.User user() {
        String key = str("key");
        if (key.isEmpty()) {
            key = str("loginKey");
        }
        Store.User u = store.userByKey(key);
        if (u == null && !key.isEmpty()) {
            u = store.userByKey(decode(key));
        }
        return u;
    }

    Store.User needUser() {
        Store.User u = user();
        if (u == null) {
            throw new Api.Fail(Api.NOT_LOGGED_IN, "请先登录");
        }
        return u;
    }

    /** Decodes Base64 as the app sends it (DEFAULT adds line breaks, NO_WRAP none). */
    static String unbase64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    String device() {
        return str("android_id", "unknown");
    }
}
