/*
 * Mutable description of an image to load: its URI string, a sample size and an optional local
 * path, with alias getters returning the same fields.
 */
package com.melsavio.loader.imageloader;

import android.net.Uri;

import javax.annotation.Nullable;

public class ImageRequest{

    private int sampleSize = 0;
    private boolean cacheEnabled = true;

    private String uri;
    private String localPath;

    public ImageRequest(String uri,int sampleSize,String localPath){
        this.uri = uri;
        this.sampleSize = sampleSize;
        this.localPath = localPath;
    }

    public static ImageRequest fromUri(@Nullable Uri uri){
        // A parsed Uri becomes a request with sample size 0 and no local path.
        return uri == null ? null : new ImageRequest(uri.toString(),0,null);
    }

    public static ImageRequest fromString(@Nullable String oriUri){
        // Null or empty strings give null; otherwise the string is round-tripped through
        // Uri.parse.
        return (oriUri == null || oriUri.length() == 0) ? null : fromUri(Uri.parse(oriUri));
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getDirPath() {
        return getLocalPath();
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Alias: returns the sample size, not a separate limit.
     */
    public int getMaxSize() {
        return getSampleSize();
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return getUri();
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
