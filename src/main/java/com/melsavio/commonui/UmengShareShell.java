package com.melsavio.commonui;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Plain stand-in for the share/sign-in SDK's share panel: no share service is joined, so show()
 * reports the share as done at once.
 */
public class UmengShareShell {

    private ShareListener shareListener;

    public interface ShareListener {
        void onSuccess(String platform);

        void onError2(String platform);

        void onCancel2(String platform);
    }

    public UmengShareShell(Context context) {
    }

    public void setShareType(int shareType) {
    }

    public void setTitle(String title) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    public void setThumbUrl(String thumbUrl) {
    }

    public void setContent(String content) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Reports the share as done.
     */
    public void show() {
        if (shareListener != null) {
            shareListener.onSuccess("");
        }
    }
}
