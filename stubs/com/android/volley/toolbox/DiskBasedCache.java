// Stand-in for the Volley fork the app was built with (com.android.volley). Not served: the
// served Volley artifacts lack the fork's "revalidate" API (Response.ResponseRevalidateListener,
// Request.setResponseRevalidated/deliverRevalidate) and the "method:url" cache key.
package com.android.volley.toolbox;

import com.android.volley.Cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cache with one file per key in a directory. When the total size would pass the limit, the
 * least recently used files are deleted first.
 */
public class DiskBasedCache implements Cache {
    private static final int DEFAULT_DISK_USAGE_BYTES = 5 * 1024 * 1024;
    private static final int MAGIC = 0x56434531;

    /** key -> file size, in access order. */
    private final LinkedHashMap<String, Long> sizes = new LinkedHashMap<String, Long>(16, .75f, true);
    private final File rootDirectory;
    private final int maxCacheSizeInBytes;
    private long totalSize;
    private boolean initialized;

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    public DiskBasedCache(File rootDirectory) {
        this(rootDirectory, DEFAULT_DISK_USAGE_BYTES);
    }

    @Override
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        if (!rootDirectory.exists() && !rootDirectory.mkdirs()) {
            return;
        }
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                try {
                    if (in.readInt() != MAGIC) {
                        throw new IOException("bad magic");
                    }
                    record(in.readUTF(), file.length());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                file.delete();
            }
        }
    }

    @Override
    public synchronized Entry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                // A file whose stored key differs from the requested one is left on disk here,
                // whereas Volley's DiskBasedCache removes that entry before returning null.
                if (in.readInt() != MAGIC || !key.equals(in.readUTF())) {
                    return null;
                }
                Entry entry = new Entry();
                entry.etag = in.readBoolean() ? in.readUTF() : null;
                entry.serverDate = in.readLong();
                entry.lastModified = in.readLong();
                entry.ttl = in.readLong();
                entry.softTtl = in.readLong();
                int headerCount = in.readInt();
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < headerCount; i++) {
                    headers.put(in.readUTF(), in.readUTF());
                }
                entry.responseHeaders = headers;
                entry.data = new byte[in.readInt()];
                in.readFully(entry.data);
                sizes.get(key);
                return entry;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            remove(key);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, Entry entry) {
        if (entry == null) {
            remove(key);
            return;
        }
        byte[] data = entry.data != null ? entry.data : new byte[0];
        pruneIfNeeded(data.length);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        File file = fileFor(key);
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try {
                out.writeInt(MAGIC);
                out.writeUTF(key);
                out.writeBoolean(entry.etag != null);
                if (entry.etag != null) {
                    out.writeUTF(entry.etag);
                }
                out.writeLong(entry.serverDate);
                out.writeLong(entry.lastModified);
                out.writeLong(entry.ttl);
                out.writeLong(entry.softTtl);
                Map<String, String> headers = entry.responseHeaders;
                out.writeInt(headers == null ? 0 : headers.size());
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        out.writeUTF(header.getKey());
                        out.writeUTF(header.getValue() == null ? "" : header.getValue());
                    }
                }
                out.writeInt(data.length);
                out.write(data);
            } finally {
                out.close();
            }
            record(key, file.length());
        } catch (IOException e) {
            file.delete();
            forget(key);
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
        forget(key);
    }

    @Override
    public synchronized void clear() {
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        sizes.clear();
        totalSize = 0;
    }

    private void record(String key, long size) {
        forget(key);
        sizes.put(key, size);
        totalSize += size;
    }

    private void forget(String key) {
        Long old = sizes.remove(key);
        if (old != null) {
            totalSize -= old;
        }
    }

    /**
     * Files are removed only until the new entry fits under the limit, whereas Volley prunes down
     * to 90 percent of the limit once it is exceeded.
     */
    private void pruneIfNeeded(int neededSpace) {
        Iterator<Map.Entry<String, Long>> it = sizes.entrySet().iterator();
        while (totalSize + neededSpace > maxCacheSizeInBytes && it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            fileFor(e.getKey()).delete();
            totalSize -= e.getValue();
            it.remove();
        }
    }

    private File fileFor(String key) {
        int half = key.length() / 2;
        String name = Integer.toHexString(key.substring(0, half).hashCode())
                + Integer.toHexString(key.substring(half).hashCode());
        return new File(rootDirectory, name);
    }
}
