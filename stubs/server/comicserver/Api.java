// Stand-in for the app's comic server, used by tests and the start command: the small types the
// handlers share (handler, error, raw answer) and helpers to build JSON objects.
package comicserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
    private Api() {
    }

    /** One endpoint: computes the payload (returnData) from the store and the request. */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An answer with a negative stateCode; the message is what the app shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer sent as is (HTML page, image, file or a non-standard JSON body). */
    record Raw(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Raw html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                    + esc(title) + "</h3>" + bodyHtml + "</body></html>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Raw json(String json) {
            return new Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), Map.of());
        }

        static Raw bytes(String contentType, byte[] body) {
            return new Raw(200, contentType, body, Map.of("Cache-Control", "max-age=3600"));
        }
    }

    static final int NOT_LOGGED_IN = -21601;
    static final int ORDER_NOT_PAID = -21700;
    static final int NEED_CAPTCHA = -1301;
    static final int FAILED = -20000;

    static Fail fail(String message) {
        return new Fail(FAILED, message);
    }

    /** A JSON object from alternating names and values; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /** One page of a list: items page*size .. page*size+size (pages start at 1). */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static boolean hasMore(List<?> all, int page, int size) {
        return Math.max(page, 1) * size < all.size();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long unixSeconds, String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(unixSeconds * 1000));
    }
}
