/*
 * Static helpers that set up a share shell object and show it. One shares a bare bitmap with share
 * type 1. The other two share a link with share type 2, carrying a title, content, a target URL
 * and either a bitmap or a thumbnail URL. Each call builds a fresh shell and attaches the caller's
 * listener before showing it.
 */
package com.melsavio.commonui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;

import com.melsavio.loader.imageloader.cache.ImageCache;

public class ShareHelper {
    public static void showWaitingDialog(Context context) {
        if(context !=null){
            new ProgressDialog(context).setMessage("跳转ing，请耐心等待呦~");
        }
    }

    public static void shareBitmap(Context context, Bitmap bitmap, UmengShareShell.ShareListener listener) {
        UmengShareShell shell = new UmengShareShell(context);
        shell.setShareType(1);
        shell.setTitle("示例应用");
        shell.setBitmap(bitmap);
        shell.setShareListener(listener);
        shell.show();
    }

    public static void shareCachedImage(Context context, FragmentManager supportFragmentManager, String title, String imageUrl,
                                        String content,String taregetUrl, UmengShareShell.ShareListener listener) {
        UmengShareShell shell = new UmengShareShell(context);
        shell.setShareType(2);
        shell.setTitle(title);
        // The image is looked up in the in-memory cache under its disk-hash key. If the cache or
        // the entry is missing, the URL is passed as the thumbnail instead of a bitmap.
        String key  = ImageCache.hashKeyForDisk(imageUrl);
        BitmapDrawable valueDrawble = ImageCache.memoryCache != null ? ImageCache.memoryCache.get(key) : null;
        Bitmap bitmap = valueDrawble !=null ? valueDrawble.getBitmap() : null;
        if (bitmap != null) {
            shell.setBitmap(bitmap);
        } else {
            shell.setThumbUrl(imageUrl);
        }
        shell.setContent(content);
        shell.setTargetUrl(taregetUrl);
        shell.setShareListener(listener);
        shell.show();
    }

    public static void shareComicLink(Context context, String thumbnailUrl, UmengShareShell.ShareListener listener, String title, int imageId) {
        UmengShareShell shell = new UmengShareShell(context);
        shell.setShareType(2);
        shell.setTitle(title);
        shell.setContent("我在这里看到了一张不错的图呦，分享给大家，快来看看吧！");
        // The image id is appended as the query value of a fixed page address.
        shell.setTargetUrl("http://www.comics.example/z/zt/m_fy/index.html?image_id=" + imageId);
        shell.setThumbUrl(thumbnailUrl);
        shell.setShareListener(listener);
        shell.show();
    }
}
