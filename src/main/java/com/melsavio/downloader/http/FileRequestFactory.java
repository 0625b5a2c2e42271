/*
 * Picks the implementation for one thread's ranged file download. Type 0 builds
 * URLConnectionFileBreakPointRequest, and any other value, TYPE_OKHTTP or not, builds
 * OKHttpFileBreakPointRequest. Both get the same thread info, file access, child downloader,
 * progress listener and buffer, so callers switch transports by the type argument alone.
 */
package com.melsavio.downloader.http;

import android.content.Context;

import com.melsavio.downloader.File.FileAccess;
import com.melsavio.downloader.thread.ByteArrayBuffer;
import com.melsavio.downloader.thread.ChildDownloader;
import com.melsavio.downloader.thread.DbThreadInfo;

public class FileRequestFactory {

    public static final int TYPE_URLCONNECTION = 0;
    public static final int TYPE_OKHTTP = 1;

    public static AbstractFileRequest createRequest(Context context,
                                                    DbThreadInfo threadInfo,
                                                    FileAccess fileAccess,
                                                    FileAccess.ProgressListener progressListener,
                                                    ChildDownloader childDownloader,
                                                    int type, ByteArrayBuffer buffer) {
        switch (type) {
            case TYPE_URLCONNECTION:
                return new URLConnectionFileBreakPointRequest(context, threadInfo, fileAccess, childDownloader, progressListener, buffer);
            default:
                return new OKHttpFileBreakPointRequest(context, threadInfo, fileAccess, childDownloader, progressListener, buffer);
        }
    }
}
