// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/** Response cache, keyed by Request.getCacheKey() ("method:url"). */
public interface Cache {
    Entry get(String key);

    /** Stores entry under key; a null entry removes the key. */
    void put(String key, Entry entry);

    void initialize();

    void remove(String key);

    void clear();

    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** Absolute time (ms) after which the entry must not be used. */
        public long ttl;
        /** Absolute time (ms) after which the entry should be refreshed. */
        public long softTtl;
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired() {
            return ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded() {
            return softTtl < System.currentTimeMillis();
        }
    }
}
