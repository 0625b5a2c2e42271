package com.melsavio.phone.read.core.manager;

import com.melsavio.downloader.Downloader;
import com.melsavio.downloader.File.DownloadEntityHandler;

/**
 * JSON object cache of the reader. Objects are stored as JSON files, one directory per class, in
 * the same store the chapter downloader writes to, so downloaded chapters are found here.
 */
public class ReadBeanCache {

    private DownloadEntityHandler handler() {
        return Downloader.getInstance().getDownloadManager().getEntityHandler();
    }

    /**
     * Whether an object of this class is stored under the key.
     */
    public boolean contains(String key, Class<?> clazz) {
        // DownloadEntityHandler.deleteEntity(key, class) tests for the file.
        return handler().deleteEntity(key, clazz);
    }

    /**
     * The stored object, or null when absent or unreadable.
     */
    public <T> T get(String key, Class<T> clazz) {
        return handler().readEntity(key, clazz);
    }

    /**
     * Stores the object under the key; time becomes the file's modification time.
     */
    public <T> boolean put(T data, String key, long time) {
        if (data == null) {
            return false;
        }
        return handler().saveEntity(data, key, time);
    }

    public boolean remove(Class<?> clazz, String key) {
        // DownloadEntityHandler.hasEntity(class, key) deletes the file.
        return handler().hasEntity(clazz, key);
    }

    /**
     * Directory holding objects of this class, or null before the store is initialised.
     */
    public String getDirectory(Class<?> clazz) {
        return handler().getDirForClass(clazz);
    }
}
