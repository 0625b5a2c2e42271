package com.melsavio.commonui.callback;

import com.melsavio.loader.entitys.comic.SealPictureEntity;

/**
 * Result of unsealing a sealed picture.
 */
public interface UnsealPictureListener {
    void onUnsealSuccess(int chapterId, SealPictureEntity entity);

    void onUnsealFailed(int chapterId, int imageId);
}
