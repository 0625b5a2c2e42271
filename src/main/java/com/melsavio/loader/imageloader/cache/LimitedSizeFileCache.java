/*
 * Keeps a directory file cache under a count limit by deleting the tracked file with the smallest
 * timestamp before each write. fileWeight gives an existing file 1 and a missing one 0, so
 * currentSize counts files and maxSize caps that count. fileTimes maps each tracked file to its
 * last write or read time, so eviction removes the least recently used file. The constructor
 * starts a background scan that seeds both fileTimes and currentSize from the directory. Reading,
 * writing and deleting bytes are left to SimpleFileCache, and this class keeps the bookkeeping
 * around those calls.
 */
package com.melsavio.loader.imageloader.cache;

import com.melsavio.loader.imageloader.KeyMaker;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class LimitedSizeFileCache extends SimpleFileCache {

    private static final String TAG2 = LimitedSizeFileCache.class.getCanonicalName();
    private boolean loaded = false;
    /**
     * Iterating a synchronizedMap still needs its lock held by hand, which evictOldest does.
     */
    private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
    private final int maxSize;
    /**
     * Running sum of fileWeight over the tracked files, compared against maxSize in put.
     */
    private final AtomicInteger currentSize;

    public LimitedSizeFileCache(String cacheDir, KeyMaker keyMaker, int maxSize) {
        super(cacheDir, keyMaker);
        this.maxSize = maxSize;
        this.currentSize = new AtomicInteger();

        // The scan runs on its own thread, so right after construction fileTimes and currentSize
        // may still be empty.
        scanFiles();
    }

    private int fileWeight(File f) {
        if (f == null || !f.exists()) {
            return 0;
        }
        return 1;
    }

    /**
     * Sentinel that separates "nothing left to evict" from an eviction that freed weight 0.
     */
    private static final int NO_EVICTION = -1;

    /**
     * Does a linear scan for the smallest timestamp, e.g. {a:5, b:3, c:9} picks b. Returns that
     * file's weight when it existed, 0 when its entry pointed at a missing file, and NO_EVICTION
     * when the map is empty.
     */
    private int evictOldest() {
        int evicted = 0;
        if (fileTimes.isEmpty()) {
            return NO_EVICTION;
        }
        Set<Map.Entry<File, Long>> fileTimesEntrySet = fileTimes.entrySet();
        File oldestFile = null;
        synchronized (fileTimes) {
            Iterator<Map.Entry<File, Long>> fileTimesIterator = fileTimesEntrySet.iterator();
            Long oldestTime = null;
            while (fileTimesIterator.hasNext()) {
                Map.Entry<File, Long> entry = fileTimesIterator.next();
                if (oldestFile == null) {
                    oldestFile = entry.getKey();
                    oldestTime = entry.getValue();
                } else {
                    Long curentTime = entry.getValue();
                    if (curentTime < oldestTime) {
                        oldestTime = curentTime;
                        oldestFile = entry.getKey();
                    }
                }
            }
        }
        if (oldestFile != null) {
            if (oldestFile.exists()) {
                evicted = fileWeight(oldestFile);
                if (oldestFile.delete()) {
                    fileTimes.remove(oldestFile);
                }
            } else {
                // A stale entry is only dropped from the map and counts 0, so put's loop goes on
                // to the next oldest.
                fileTimes.remove(oldestFile);
            }
        }
        return evicted;
    }

    @Override
    public void clear() {
        // Resets the bookkeeping before super.clear deletes the files.
        fileTimes.clear();
        currentSize.set(0);
        super.clear();
    }

    @Override
    public void put(String key, Object value) {
        String hashKey = makeKey(key);
        File file = getOrCreateFile(hashKey);
        // The weight is taken before the write, so an overwrite (oldWeight 1) is not counted
        // twice. It is subtracted only if the file was tracked.
        int oldWeight = fileWeight(file);
        super.put(key, value);
        int weight = fileWeight(file);
        // Taking the written file out of fileTimes first keeps evictOldest from choosing the file
        // that was just written.
        if (fileTimes.remove(file) != null) {
            currentSize.addAndGet(-oldWeight);
        }
        int size = currentSize.get();
        int evictedSize;
        // Example: maxSize 3, size 3, new file weight 1. 3+1>3 evicts one (size 2), the loop ends,
        // and adding 1 gives 3. If the map runs empty first, the size can stay above maxSize.
        while (size + weight > maxSize) {
            evictedSize = evictOldest();
            if (evictedSize == NO_EVICTION) {
                break;
            }
            size = currentSize.addAndGet(-evictedSize);
        }
        currentSize.addAndGet(weight);
        Long now = System.currentTimeMillis();
        // Stamping the file keeps a later scanFiles, which reads lastModified, in the same order
        // as fileTimes.
        file.setLastModified(now);
        fileTimes.put(file, now);
    }

    @Override
    public Object get(String key) {
        Object value = super.get(key);
        String hashKey = makeKey(key);
        File file = getOrCreateFile(hashKey);
        if (file != null) {
            // A read refreshes the time too, so eviction order follows use and not only writes.
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
        }
        return value;
    }

    public void scanFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when the directory is missing or cannot be read, and then
                // currentSize is left unchanged.
                File[] files = cacheDir.listFiles();
                // This local shadows the field, which is set through LimitedSizeFileCache.this
                // below.
                int currentSize = 0;
                if (files != null) {
                    for (File f : files) {
                        currentSize += fileWeight(f);
                        fileTimes.put(f, f.lastModified());
                    }
                    LimitedSizeFileCache.this.currentSize.set(currentSize);
                }
            }
        }).start();
    }

    @Override
    public void remove(String key) {
        String hashKey = makeKey(key);
        File file = getOrCreateFile(hashKey);

        // Measured before super.remove deletes the file; afterwards it would read 0.
        int weight = fileWeight(file);
        super.remove(key);

        // Only a file that existed was counted, so only then are its entry and weight taken out.
        if (weight > 0 && file != null) {
            fileTimes.remove(file);
            currentSize.addAndGet(-weight);
        }
    }
}
