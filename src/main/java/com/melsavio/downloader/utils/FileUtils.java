/*
 * Helpers that create a path on disk, write a stream, a string or a byte array to it, open it for
 * reading, test for it and delete it recursively. Every writer first goes through createFile,
 * which makes any missing parent directories and an empty file, so a write to a fresh path under a
 * new directory works in one call. Storage location, cache location and free space are delegated
 * to ContextUtil.
 */
package com.melsavio.downloader.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.utils.ContextUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class FileUtils {

    public static final String TAG = FileUtils.class.getSimpleName();
    public static final String CHARSET_NAME = "utf-8";


    /**
     * 根据文件路径初始化文件对象，文件不存在时创建文件及其父目录
     *
     * @param pathName 文件路径
     * @return java.io.File，路径为空时返回 null
     */
    @NonNull
    public static File createFile(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }
        File mFile = new File(pathName);
        if (!mFile.exists()) {
            if (!mFile.getParentFile().exists())
                mFile.getParentFile().mkdirs();
            try {
                // If creation fails, the error is only printed and the File is still returned, so
                // callers check exists() themselves, as writeBytes does.
                mFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFile;
    }

    /**
     * 获取当前app对应的缓存地址
     */
    public static String getCacheDir(Context mContext) {
        return ContextUtil.getCacheDir();
    }

    /**
     * 返回当前的外部存储媒体是否已挂载 (可读写)
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将输入流写入指定地址的文件
     */
    public static boolean writeStream(String filePath, InputStream is) {
        FileOutputStream fos;
        File mFile = FileUtils.createFile(filePath);
        try {
            // Opening the output stream truncates whatever the file held before.
            fos = new FileOutputStream(mFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Copies in 1024-byte chunks, writing only the count each read returned, so the last
            // short chunk carries no stale bytes; the input stream is read to its end but never
            // closed here, so the caller keeps ownership of it.
            byte[] b = new byte[1024];
            int length;
            while ((length = is.read(b)) != -1) {
                fos.write(b, 0, length);
            }
            fos.flush();
        } catch (Exception e) {
            // On a read or write failure the output is closed and false is returned; bytes already
            // copied stay in the file.
            try {
                fos.close();
            } catch (IOException closeException) {
                closeException.printStackTrace();
            }
            return false;
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 将文本内容写入指定地址 (通过 utf-8 转换成 byte)
     *
     * @return boolean
     */
    public static boolean writeString(String file, String data) {
        // 0 is passed on as the modification time, which writeBytes hands unchanged to
        // File.setLastModified.
        return writeString(file, data, 0);
    }

    /**
     * 将文本内容写入指定地址 (通过 utf-8 转换成 byte) 并设置文件的最后修改时间
     *
     * @return boolean
     */
    public static boolean writeString(String file, String data, long lastModifiedTimes) {
        // The text is always encoded as UTF-8 through CHARSET_NAME, whatever the platform default
        // is.
        return writeBytes(file, data.getBytes(Charset.forName(CHARSET_NAME)), lastModifiedTimes);
    }

    /**
     * 将二进制文件写入本地
     */
    public static boolean writeBytes(String filePath, byte[] datas) {
        return writeBytes(filePath, datas, 0);
    }

    /**
     * 将二进制文件写入本地 并设置文件的最后修改时间
     */
    public static boolean writeBytes(String filePath, byte[] datas, long lastModifiedTimes) {
        boolean result = false;
        File mFile = FileUtils.createFile(filePath);
        // createFile returns null only for an empty path, and that case falls through to false.
        if (mFile != null) {
            try {
                // Catches the case where createFile printed a failure and returned a file that was
                // never created.
                if (!mFile.exists()) {
                    return false;
                }
                FileOutputStream fos = new FileOutputStream(mFile);
                try {
                    fos.write(datas);
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The time is set only after all writes and the close, so no later write to the
                // file changes it again.
                mFile.setLastModified(lastModifiedTimes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            result = true;
        }
        return result;
    }

    /**
     * 获取可用存储空间
     */
    public static long getAvailableSize() {
        return ContextUtil.getAvailableSize();
    }

    /**
     * 获取指定地址的字符 Reader，路径为空时返回 null
     *
     * @throws FileNotFoundException
     */
    public static Reader openReader(String mPath) throws FileNotFoundException {
        if (!TextUtils.isEmpty(mPath)) {
            // FileReader decodes with the platform default charset, not CHARSET_NAME, and the
            // caller must close the returned reader.
            return new FileReader(new File(mPath));
        } else {
            return null;
        }
    }


    /**
     * 获取存储路径
     *
     * @return java.lang.String
     */
    public static String getStoragePath(Context context) {
        return ContextUtil.getStoragePath(context);
    }

    /**
     * 根据文件路径递归删除文件或目录，仅当文件原本不存在时返回 true
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        boolean result = false;
        File deleteFile = new File(path);
        if (!deleteFile.exists()) {
            result = true;
        } else if (deleteFile.isDirectory()) {
            // Children are deleted first because File.delete does not remove a non-empty
            // directory; the result of each delete is ignored.
            File[] childFiles = deleteFile.listFiles();
            if (!DataTypeUtils.isEmpty(childFiles)) {
                for (int i = 0; i < childFiles.length; i++) {
                    deleteFile(childFiles[i].getPath());
                }
            }
            deleteFile.delete();
        } else {
            deleteFile.delete();
        }
        return result;
    }

    /**
     * 根据路径判断是否有对应文件
     */
    public static boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File mFile = new File(path);
        return mFile.exists();
    }


    public static boolean exists(String path) {
        return isFileExists(path);
    }

    /**
     * The File at the path, or null for an empty path.
     */
    public static File getFile(String path) {
        return TextUtils.isEmpty(path) ? null : new File(path);
    }

    public boolean isValidPath(String path) {
        if (DataTypeUtils.isEmpty(path)) {
            return false;
        } else {
            new File(path);
            return true;
        }
    }

}
