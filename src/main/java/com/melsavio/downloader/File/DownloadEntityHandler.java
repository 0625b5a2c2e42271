/*
 * Maps downloaded entity classes to directories under two storage roots, a cache directory and a
 * storage path from FileUtils, and builds file paths and URIs for JSON entities, images, covers
 * and game APKs. initPaths must run before the path methods are useful: until then both roots are
 * empty and the shared class-to-directory map may have no entries, so reads return null, saves
 * return false and root-checked URI builders return null. Entity calls look up the class's
 * directory and delegate to DataEntityVisitor, which converts entities to and from JSON with Gson.
 * URI calls delegate to ImageFileVisitor or ZipFileVisitor. All of them build file names through
 * joinPath.
 */
package com.melsavio.downloader.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsavio.downloader.ChapterAdDeserializer;
import com.melsavio.downloader.ChapterImageInfoDeserializer;
import com.melsavio.downloader.utils.FileUtils;
import com.melsavio.downloader.utils.Md5Utils;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChapterInfo;
import com.melsavio.loader.entitys.comic.ComicRealtimeReturnData;
import com.melsavio.loader.entitys.comic.ComicStaticReturnData;
import com.melsavio.loader.entitys.old.OChapterImageList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.util.HashMap;

/*
 * 数据存储位置处理单元
 */
public class DownloadEntityHandler {

    /**
     * Filled from FileUtils.getCacheDir by initPaths; an empty value is treated as "no location"
     * by the root-checked methods.
     */
    private String primaryRoot = "";
    /**
     * Filled from FileUtils.getStoragePath; only buildPath and getImageUri read it, and only when
     * the storage type is not STORAGE_PRIMARY.
     */
    private String secondaryRoot = "";
    public static final int STORAGE_PRIMARY = 0;
    public static final int STORAGE_SECONDARY = 1;
    /**
     * These are suffixes, not absolute paths; each is appended to a root, so root "/c" plus
     * COMIC_DIR gives "/c/melsavio/download/comic".
     */
    public static final String ROOT_DIR = "/melsavio";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";
    public static final String GAME_DIR = ROOT_DIR + "/game";
    public static final String DYNAMIC_DETAIL_DIR = DOWNLOAD_DIR + "/dynamicdetail";
    public static final String COMIC_DIR = DOWNLOAD_DIR + "/comic";
    public static final String CHAPTER_V3_DIR = DOWNLOAD_DIR + "/chapter_v3";
    public static final String SEAL_PICTURE_DIR = DOWNLOAD_DIR + "/sealPicture";
    public static final String CHAPTER_DIR = DOWNLOAD_DIR + "/chapter";
    public static final String COVER_DIR = DOWNLOAD_DIR + "/cover";
    public static final String IMAGE_DIR = DOWNLOAD_DIR + "/image";
    public static final String AD_DIR = DOWNLOAD_DIR + "/ad";
    /**
     * The single %s receives a resource or chapter id, giving one image directory per id.
     */
    public static final String IMAGE_PATH_FORMAT = IMAGE_DIR + "/%s";
    public static final String GAME_COVER_DIR = GAME_DIR + "/cover";
    public static final String GAME_APK_DIR = GAME_DIR + "/apk";

    /**
     * Static, so every instance shares it; initPaths adds entries, and a class without an entry
     * makes getDirForClass return null and the class-keyed entity methods return null or false.
     */
    private static HashMap<Class, String> dirByClass = new HashMap<Class, String>();

    /**
     * Each visitor keeps this handler so it can call joinPath.
     */
    private DataEntityVisitor dataVisitor = new DataEntityVisitor(this);
    private ImageFileVisitor imageVisitor = new ImageFileVisitor(this);
    private ZipFileVisitor zipVisitor = new ZipFileVisitor(this);


    /**
     * Returns null for any class that initPaths has not mapped.
     */
    public String getDirForClass(Class c)
    {
        return dirByClass.get(c);
    }
    /**
     * Forwards unchanged to buildPath.
     */
    public String getImageDir(String resourceID, int type) {
        return buildPath(resourceID, type);
    }

    /**
     * Another forwarder; same result as getImageDir and buildPath.
     */
    public String resolvePath(String resourceID, int type) {
        return getImageDir(resourceID, type);
    }
    /**
     * Any type other than STORAGE_PRIMARY selects the secondary root. For example, root "/c" and
     * resourceID "12" give "/c/melsavio/download/image/12". The result is null while that root is
     * empty.
     */
    public String buildPath(String resourceID, int type) {
        String root;
        if (type == STORAGE_PRIMARY) {
            root = primaryRoot;
        } else {
            root = secondaryRoot;
        }

        String result = null;
        if (!TextUtils.isEmpty(root)) {
            result = String.format(root + IMAGE_PATH_FORMAT, resourceID);
        }

        return result;
    }

    /**
     * An empty dir yields "" rather than a path. Otherwise the result is dir + "/" + name, or dir
     * + "/" + md5(name) when encodeName is set; "/d", "a.jpg", false gives "/d/a.jpg".
     */
    public String joinPath(String dir, String name, boolean encodeName) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(dir)) {
            return "";
        }

        sb.append(dir);
        sb.append("/");
        if (encodeName) {
            sb.append(Md5Utils.md5(name));
        } else {
            sb.append(name);
        }

        return sb.toString();
    }

    /**
     * secondaryRoot is set even when the map is left alone. Class entries are added only when the
     * cache root is non-empty, and a repeat call overwrites them with the new root. Cache root
     * "/c" maps ChapterInfo to "/c/melsavio/download/chapter_v3".
     */
    public void initPaths(Context context) {
        primaryRoot = FileUtils.getCacheDir(context);
        secondaryRoot = FileUtils.getStoragePath(context);

        if (!TextUtils.isEmpty(primaryRoot)) {
            dirByClass.put(ComicStaticReturnData.class, primaryRoot + COMIC_DIR);
            dirByClass.put(ComicRealtimeReturnData.class, primaryRoot + DYNAMIC_DETAIL_DIR);
            dirByClass.put(ChapterInfo.class, primaryRoot + CHAPTER_V3_DIR);
            dirByClass.put(OChapterImageList.class, primaryRoot + CHAPTER_DIR);
            dirByClass.put(ChapterAdEntity.class, primaryRoot + AD_DIR);
        }
    }

    /**
     * Builds "file:" URIs for APK files, using names that are not hashed.
     */
    public class ZipFileVisitor {
        final DownloadEntityHandler owner;

        public ZipFileVisitor(DownloadEntityHandler owner) {
            this.owner = owner;
        }

        /**
         * The key is joined as-is, so "/c/melsavio/game/apk" and "k" give
         * "file:/c/melsavio/game/apk/k". URI.create throws IllegalArgumentException if the path
         * holds characters a URI forbids, such as a space.
         */
        public URI getZipUri(String pathFormat, String uniqueKey) {
            String fileName = owner.joinPath(pathFormat, uniqueKey, false);
            StringBuilder sb = new StringBuilder();
            sb.append("file:");
            sb.append(fileName);
            return URI.create(sb.toString());
        }

        public boolean isReplaceable(URI localUri, URI newUri) {
            boolean result = true;
            return result;
        }

        public boolean isFileReady(String fileName, String uniqueKey) {
            boolean result = true;
            return result;
        }

        public boolean isZipValid(String fileName, String uniqueKey) {
            boolean result = true;
            return result;
        }
    }


    /**
     * Reads and writes one JSON file per entity at dir/uniqueKey, with the key used unhashed as
     * the file name.
     */
    public class DataEntityVisitor {
        final DownloadEntityHandler owner;

        public DataEntityVisitor(DownloadEntityHandler owner) {
            this.owner = owner;
        }

        /**
         * Built on first use and then reused by this visitor; adGson serves ChapterAdEntity and
         * gson serves every other class.
         */
        private Gson gson = null;
        private Gson adGson = null;

        /**
         * Selection compares the exact class, so only ChapterAdEntity itself gets the ad
         * deserializer.
         */
        public <T> Gson getGson(Class<T> dataEntityClazz)
        {
            Gson result;
            if(dataEntityClazz == ChapterAdEntity.class)
            {
                // find in cache for ad info json file
                if (adGson != null) {
                    result = adGson;
                } else {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Gives ChapterAdDeserializer control over how ChapterAdEntity JSON is turned
                    // into objects.
                    gsonBuilder.registerTypeAdapter(ChapterAdEntity.class, new ChapterAdDeserializer());
                    adGson = gsonBuilder.create();
                    result = adGson;
                }
            }
            else
            {
                // find in cache for comic info json file
                if (gson != null) {
                    result = gson;
                } else {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Every ChapterImageInfo value met while parsing other entities, including
                    // nested ones, goes through ChapterImageInfoDeserializer.
                    gsonBuilder.registerTypeAdapter(ChapterImageInfo.class, new ChapterImageInfoDeserializer());
                    gson = gsonBuilder.create();
                    result = gson;
                }
            }
            return result;

        }

        /**
         * Returns the parsed entity, or null when opening or parsing fails. IOExceptions are
         * printed and any other Throwable is swallowed, so callers cannot tell a missing file from
         * bad JSON.
         */
        public <T> T readEntity(String dir, String uniqueKey, Class<T> dataEntitClazz) {
            T result = null;

            // find in the file system
            Gson gson;
            Reader reader = null;
            try {
                reader = FileUtils.openReader(owner.joinPath(dir, uniqueKey, false));
                gson = getGson(dataEntitClazz);
                result = gson.fromJson(reader, dataEntitClazz);
            } catch (IOException ignored) {
                ignored.printStackTrace();
            } catch (Throwable ignored3) {
                // any other read or parse failure yields null
            } finally {
                // The reader is still null when openReader threw. A failed close is ignored
                // because the result is already set.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored2) {
                    }
                }
            }

            return result;
        }

        public boolean hasEntity(String dir, String uniqueKey) {
            boolean result = false;
            if (!TextUtils.isEmpty(dir)) {
                result = FileUtils.deleteFile(owner.joinPath(dir, uniqueKey, false));
            }

            return result;
        }

        /**
         * The Gson is chosen by the entity's runtime class, and timeOut is passed through to
         * FileUtils.writeString. A null entity throws NullPointerException from getClass once dir
         * is non-empty.
         */
        public <T> boolean writeEntity(String dir, String uniqueKey, T dataEntity, long timeOut) {
            boolean result = false;
            if (!TextUtils.isEmpty(dir)) {
                result = FileUtils.writeString(owner.joinPath(dir, uniqueKey, false),
                        getGson(dataEntity.getClass()).toJson(dataEntity), timeOut);
            }
            return result;
        }

        public boolean deleteEntity(String absoluteFileName, String uniqueKey) {
            boolean result = false;
            if (!TextUtils.isEmpty(absoluteFileName)) {
                result = FileUtils.isFileExists(owner.joinPath(absoluteFileName, uniqueKey, false));
            }
            return result;
        }
    }

    /**
     * Returns false when the class has no mapped directory; otherwise returns the visitor's
     * result.
     */
    public boolean deleteEntity(String uniqueKey, Class c) {
        boolean result = false;
        String dir = dirByClass.get(c);
        if (!TextUtils.isEmpty(dir)) {
            result = dataVisitor.deleteEntity(dir, uniqueKey);
        }
        return result;
    }

    /**
     * The directory comes from the requested class, so the file must have been saved under that
     * same class and key.
     */
    public <T> T readEntity(String uniqueKey, Class<T> dataEntityClazz) {
        T result = null;
        String dir = dirByClass.get(dataEntityClazz);
        if (!TextUtils.isEmpty(dir)) {
            result = dataVisitor.readEntity(dir, uniqueKey, dataEntityClazz);
        }
        return result;
    }

    /**
     * Acts only when given a Class object. Passing an entity instance fails the instanceof test
     * and returns false.
     */
    public <T> boolean hasEntity(T dataEntity, String uniqueKey) {
        boolean result = false;
        if(dataEntity instanceof Class) {
            Class entityCalss = (Class)dataEntity;
            String dir = dirByClass.get(entityCalss);
            if (!TextUtils.isEmpty(dir)) {
                result = dataVisitor.hasEntity(dir, uniqueKey);
            }
        }
        return result;
    }

    /**
     * Deletes through hasEntity, whose visitor deletes the file; the key-first deleteEntity only
     * checks that the file exists.
     */
    public boolean deleteEntity(Class c, String uniqueKey) {
        return hasEntity(c, uniqueKey);
    }

    /**
     * The lookup uses the exact runtime class, so a subclass of a mapped type finds no directory
     * and returns false. A null entity throws NullPointerException.
     */
    public <T> boolean saveEntity(T dataEntity, String uniqueKey, long timeOut) {
        boolean result = false;
        String dir = dirByClass.get(dataEntity.getClass());
        if (!TextUtils.isEmpty(dir)) {
            result = dataVisitor.writeEntity(dir, uniqueKey, dataEntity, timeOut);
        }
        return result;
    }



    /**
     * Builds file URIs for images and writes or removes image files; the write and remove methods
     * hash the name with md5.
     */
    public class ImageFileVisitor {
        final DownloadEntityHandler owner;


        public ImageFileVisitor(DownloadEntityHandler owner) {
            this.owner = owner;
        }

        private InputStream bitmapToStream(Bitmap bitmap, boolean encodeName) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buffer);
            return new ByteArrayInputStream(buffer.toByteArray());
        }

        public URI getImageUri(String dir, String name, boolean encodeName) {
            URI result = null;
            if (!TextUtils.isEmpty(dir)
                    && !TextUtils.isEmpty(name)) {
                result = URI.create("file://" + owner.joinPath(dir, name, encodeName));
            }

            return result;
        }

        public boolean hasImage(String dir, String name) {
            boolean result = false;
            if (!TextUtils.isEmpty(dir)
                    && !TextUtils.isEmpty(name)) {
                result = FileUtils.deleteFile(owner.joinPath(dir, name, true));
            }

            return result;
        }

        /**
         * Returns false without writing when dir or name is empty; otherwise the stream is written
         * to dir/md5(name) by FileUtils.writeStream.
         */
        public boolean saveImage(String dir, String name, InputStream srcImg, boolean encodeName) {
            boolean result = false;
            if (!TextUtils.isEmpty(dir)
                    && !TextUtils.isEmpty(name)) {
                result = FileUtils.writeStream(owner.joinPath(dir, name, true), srcImg);
            }

            return result;
        }

        /**
         * PNG is lossless, so the quality value 100 does not change the bytes. There is no
         * empty-argument check here, and a null bitmap throws NullPointerException.
         */
        public boolean saveBitmap(String dir, String name, String fileName, Bitmap bitmap, boolean encodeName) {
            boolean result = false;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            result = FileUtils.writeBytes(owner.joinPath(dir, name, true), byteArray, 0);
            return result;
        }

        /**
         * Uses the same hashed file name as saveImage, so it removes what saveImage wrote for that
         * name.
         */
        public boolean deleteImage(String dir, String name) {
            boolean result = false;
            if (!TextUtils.isEmpty(dir)
                    && !TextUtils.isEmpty(name)) {
                result = FileUtils.deleteFile(owner.joinPath(dir, name, true));
            }
            return result;
        }
    }

    /**
     * Returns false for an empty key without touching storage.
     */
    public boolean hasCoverImage(String uniqueKey) {
        boolean result = false;
        if(!TextUtils.isEmpty(uniqueKey))
        {
            result = imageVisitor.hasImage(primaryRoot + COVER_DIR, uniqueKey);
        }
        return result;
    }

    /**
     * Before initPaths the root is empty, so the directory falls back to
     * "/melsavio/download/sealPicture".
     */
    public URI getSealPictureUri(String uniqueKey) {
        // The directory suffix is never empty, so the result is null only when uniqueKey is empty.
        URI uri = imageVisitor.getImageUri(primaryRoot + SEAL_PICTURE_DIR, uniqueKey, true);
        if (uri != null) {
            if (TextUtils.isEmpty(uri.getScheme())) {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("file:");
                    sb.append(uniqueKey.toString());
                    uri = new URI(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return uri;
    }

    /**
     * Cover names are hashed, and the same empty-root fallback applies, giving
     * "/melsavio/download/cover".
     */
    public URI getCoverUri(String uniqueKey) {
        URI uri = imageVisitor.getImageUri(primaryRoot + COVER_DIR, uniqueKey, true);
        if (uri != null) {
            if (TextUtils.isEmpty(uri.getScheme())) {
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append("file:");
                    sb.append(uri.toString());
                    uri = new URI(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }

    /**
     * Any storage value other than STORAGE_PRIMARY selects the secondary root. Example: chapterId
     * "7" under root "/c" uses dir "/c/melsavio/download/image/7". The result is null while that
     * root is empty.
     */
    public URI getImageUri(String chapterId, String uniqueKey, int storage, int useSecureCache) {
        String PATH_FORMAT;
        URI result = null;
        if (storage == STORAGE_PRIMARY) {
            PATH_FORMAT = primaryRoot;
        } else {
            PATH_FORMAT = secondaryRoot;
        }
        if (!TextUtils.isEmpty(PATH_FORMAT)) {
            String dir = String.format(PATH_FORMAT + IMAGE_PATH_FORMAT, chapterId);

            // 200 selects the hashed file name
            if (useSecureCache == 200) {
                result = imageVisitor.getImageUri(dir, uniqueKey, true);
            } else {
                // Any value other than 200 keeps the raw uniqueKey as the file name.
                result = imageVisitor.getImageUri(dir, uniqueKey, false);
            }
        }
        return result;
    }

    /**
     * Unlike getCoverUri, this checks the root first, so it returns null until initPaths has set a
     * non-empty cache root; the cover name is hashed.
     */
    public URI getGameCoverUri(String uniqueKey)
    {
        URI result = null;
        if(!TextUtils.isEmpty(primaryRoot))
        {
            String dir = primaryRoot + GAME_COVER_DIR;
            result = imageVisitor.getImageUri(dir, uniqueKey, true);
        }
        return result;
    }
    /**
     * Returns null while the cache root is empty; otherwise the APK URI keeps the unhashed key,
     * e.g. "file:/c/melsavio/game/apk/k".
     */
    public URI getGameApkUri(String uniqueKey)
    {
        URI result = null;
        if(!TextUtils.isEmpty(primaryRoot))
        {
            String dir = primaryRoot + GAME_APK_DIR;
            result = zipVisitor.getZipUri(dir, uniqueKey);
        }
        return result;
    }

    /**
     * Same result as getGameApkUri.
     */
    public URI getFileUri(String uniqueKey) {
        return getGameApkUri(uniqueKey);
    }
}
