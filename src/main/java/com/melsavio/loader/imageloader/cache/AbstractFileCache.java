package com.melsavio.loader.imageloader.cache;

import com.melsavio.loader.imageloader.KeyMaker;

import java.io.File;

/**
 * A cache of files in one directory; file names come from the keys through the key maker.
 */
public abstract class AbstractFileCache {
    protected final String cachePath;
    protected final File cacheDir;
    protected final KeyMaker keyMaker;

    public AbstractFileCache(String cachePath, KeyMaker keyMaker) {
        this.cachePath = cachePath;
        this.cacheDir = new File(cachePath);
        this.keyMaker = keyMaker;
    }

    protected abstract String makeKey(String key);

    public abstract Object get(String key);

    public abstract void put(String key, Object value);

    public abstract boolean exists(String key);

    public abstract void remove(String key);

    public abstract void clear();

    /**
     * The file for an already made (hashed) key; the directory is created when missing.
     */
    protected File getOrCreateFile(String hashKey) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, hashKey);
    }
}
