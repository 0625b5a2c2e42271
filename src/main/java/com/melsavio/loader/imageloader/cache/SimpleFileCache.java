/*
 * Stores each value as a byte file under cachePath, named by keyMaker's transform of the key, with
 * every disk operation going through IoUtil. Write, delete and clear failures are printed and
 * swallowed. A failed read returns null.
 */
package com.melsavio.loader.imageloader.cache;

import com.melsavio.loader.imageloader.IoUtil;
import com.melsavio.loader.imageloader.KeyMaker;

public class SimpleFileCache extends AbstractFileCache {
    private static final String TAG = SimpleFileCache.class.getSimpleName();


    public SimpleFileCache(String cacheDir, KeyMaker keyMaker) {
        super(cacheDir, keyMaker);
    }

    @Override
    protected String makeKey(String key) {
        // Subclasses call this too, so their bookkeeping uses the same file names as the stored
        // data.
        return keyMaker.makeKey(key);
    }

    @Override
    public void clear() {
        try {
            IoUtil.deleteRecursively(cachePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void put(String key, Object value) {
        String hashKey = makeKey(key);
        try {
            // Values must be byte arrays; any other type throws ClassCastException here, which is
            // caught and printed like an I/O failure.
            IoUtil.writeFile(cachePath, hashKey, (byte[]) value, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object get(String key) {
        String hashKey = makeKey(key);
        byte[] datas = null;
        try {
            datas = IoUtil.readFile(cachePath, hashKey, null);
        } catch (Exception e) {
        }
        return datas;
    }

    @Override
    public void remove(String key) {
        String hashKey = makeKey(key);
        try {
            IoUtil.deleteFile(cachePath, hashKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean exists(String key) {
        String hashKey = makeKey(key);
        return IoUtil.fileExists(cachePath, hashKey);
    }


}
