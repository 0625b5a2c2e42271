/*
 * Works out which image address a comic reader page should load, either a network address or a
 * local URI for downloaded pages. getPageImageUrl picks a path from the page helper's item type:
 * general pages, locked (sealed) pages or ad pages, and general pages go on to getGeneralImageUrl.
 * Child images are resolved by calling getChildImageUrl directly. When a page is marked as saved,
 * its remote address is mapped to a local URI through the shared DownloadEntityHandler, using the
 * storageType fixed at construction. If the general or child path ends with no usable address, the
 * helper gets an error status code and an error text instead.
 */
package com.melsavio.phone.read.core;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.configs.U17AppCfg;
import com.melsavio.downloader.File.DownloadEntityHandler;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChildChapterImageInfo;
import com.melsavio.loader.entitys.comic.ComicStaticAuthor;
import com.melsavio.loader.entitys.comic.SealPictureEntity;
import com.melsavio.phone.read.core.render.AbsPageHelper;
import com.melsavio.phone.read.core.render.AdsPageHelper;
import com.melsavio.phone.read.core.render.ChildImageHelper;
import com.melsavio.phone.read.core.render.GeneralPageHelper;
import com.melsavio.phone.read.core.render.LockedPageHelper;
import com.melsavio.phone.read.core.render.SingleImageHelper;
import com.umeng.analytics.MobclickAgent;

import java.net.URI;

public class ImageUrlGetter {

    private Context context;
    private DownloadEntityHandler downloadHandler;
    /**
     * A value of 0 gives the internal SD card message when a local read fails, and any other value
     * gives the external card message; it is also passed to each getImageUri call.
     */
    private int storageType;


    public ImageUrlGetter(DownloadEntityHandler downloadEntityHandler, Context context, int storageType) {
        this.downloadHandler = downloadEntityHandler;
        this.context = context;
        this.storageType = storageType;
    }
    /**
     * Returns the address for one child image, or an empty value after storing status 800018 and
     * the error text on the helper. When code is 2, the address is resolved to a local URI keyed
     * by chapterId as text and scaled to imageWidth.
     */
    public String getChildImageUrl(ChildChapterImageInfo childImage, ChildImageHelper helper, int imageWidth, int code, int chapterId, int comicId) {
        String url = "";
        String error = "";
        error = "资源地址无效";
        // Both quality variants must be present; otherwise the address stays empty and only an
        // optional error report is made.
        if (childImage != null && !TextUtils.isEmpty(childImage.getImg05()) && !TextUtils.isEmpty(childImage.getImg50())) {
            // Code 2 selects the local download path; any other value uses a network address.
            if (code == 2) {
                url = childImage.getSelectedUrl();
                URI downloadUri = downloadHandler.getImageUri(chapterId + "", url, storageType, imageWidth);
                if (downloadUri != null) {
                    error = "资源地址无效";
                    url = downloadUri.toString();
                } else if (storageType == 0){
                    url = "";
                    error = "读取sd卡数据失败";
                }else {
                    url = "";
                    error = "读取外置sd卡失败";
                }

            } else {
                // Quality setting 0 picks getImg50, and any other setting picks getImg05.
                if (U17AppCfg.getInstance().getImageQuality() == 0) {
                    url = childImage.getImg50();
                    error = "资源地址无效";
                } else {
                    url = childImage.getImg05();
                    error = "资源地址无效";
                }
            }
        } else {
            if (U17AppCfg.reportErrors) {
                MobclickAgent.reportError(context, "child image error,comicId:" + comicId + ",chapterId:" + chapterId + ",parentSaveCode" + code + ",version:" + imageWidth);
            }
        }
        // This covers missing data, a failed local lookup and an empty selected address, so the
        // helper always learns why nothing will load.
        if (TextUtils.isEmpty(url)) {
            helper.setStatus(800018);
            helper.setUrl(error);
        }
        return url;
    }

    /**
     * Picks an address based on the page type; null helpers, missing data and unlisted item types
     * give an empty string.
     */
    public String getPageImageUrl(AbsPageHelper pageHelper, SingleImageHelper helper, ComicStaticAuthor author) {
        String imageUri = "";
        if (pageHelper == null) {
            return imageUri;
        }
        if (helper == null) {
            return imageUri;
        }
        // Only types 0, 4 and 5 are handled; any other type falls through and returns the empty
        // default.
        switch (pageHelper.getItemType()) {
            case 0:
                imageUri = getGeneralImageUrl((GeneralPageHelper) pageHelper, helper);
                break;
            case 5:
                LockedPageHelper lockedPageHelper = (LockedPageHelper) pageHelper;
                SealPictureEntity sealPictureEntity = lockedPageHelper.getData();
                if (sealPictureEntity == null) {
                    imageUri = "";
                    break;
                }
                // On a locked page, helper id 1 loads the sealed picture itself and helper id 0
                // loads the author avatar.
                if (helper.getId() == 1) {
                    // A local lookup happens only when page index 2 equals 2 and the seal state is
                    // 0; if the lookup returns null, the address stays empty.
                    if (lockedPageHelper.getPageIndex2() == 2 && sealPictureEntity.getState() == 0) {
                        String imageId = "" + sealPictureEntity.getImage_id();
                        int pageId = lockedPageHelper.getEndPosition();
                        // The page's end position is used as the storage key, with a fixed width
                        // of 300.
                        URI sealUri = downloadHandler.getImageUri("" + pageId, imageId, storageType, 300);
                        if (sealUri != null) {
                            imageUri = sealUri.toString();
                        }
                    } else {
                        // On the network path, state 0 shows the blurred image and any other state
                        // shows the preview image.
                        if (sealPictureEntity.getState() == 0) {
                            imageUri = sealPictureEntity.getBlur_image_url();
                        } else {
                            imageUri = sealPictureEntity.getPreview_image_url();

                        }
                    }
                } else if (helper.getId() == 0) {
                    String reviewPic = "";
                    if (author != null) {
                        reviewPic = author.getAvatar();
                    }

                    if (!TextUtils.isEmpty(reviewPic)) {
                        // Same rule as the sealed picture: page index 2 equal to 2 means a local
                        // URI from the download handler, otherwise the avatar address is used as
                        // it is.
                        if (lockedPageHelper.getPageIndex2() == 2) {
                            URI uri = downloadHandler.getSealPictureUri(reviewPic);
                            if (uri != null) {
                                imageUri = uri.toString();
                            }
                        } else {
                            imageUri = reviewPic;
                        }

                    }
                }

                break;
            case 4:
                ChapterAdEntity chapterAdEntity = ((AdsPageHelper) pageHelper).getData();
                if (chapterAdEntity == null) {
                    imageUri = "";
                } else {
                    imageUri = chapterAdEntity.getImageUrl();
                }
                break;
        }
        return imageUri;
    }


    /**
     * Mirrors getChildImageUrl for a whole page. The helper's save state chooses between local and
     * network lookup, and the view mode serves as the width for the local URI.
     */
    public String getGeneralImageUrl(GeneralPageHelper pageHelper, SingleImageHelper helper) {
        String imageUri = "";
        int pageId = pageHelper.getEndPosition();
        ChapterImageInfo imageInfo = pageHelper.getData();
        if (imageInfo != null) {
            imageInfo.getChildChapterImages();
        }
        String error = "资源地址无效";
        // Missing data or a missing quality variant leaves the address empty and only triggers the
        // optional error report.
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.getImage05()) || TextUtils.isEmpty(imageInfo.getImage50())) {
            if (U17AppCfg.reportErrors) {
                MobclickAgent.reportError(context, "image error,comicId:" + pageHelper.getStartPosition() + ",chapterId:" + pageId + ",parentSaveCode" + helper.getSaveState() + ",version:" + pageHelper.getViewMode());
            }
        } else {
            if (helper.getSaveState() == 2) {
                imageUri = imageInfo.getSelectedDownloadUrl();
                URI uri = downloadHandler.getImageUri(pageId + "", imageUri, storageType, pageHelper.getViewMode());
                if (uri != null) {
                    error = "资源地址无效";
                    imageUri = uri.toString();
                } else {
                    imageUri = "";
                    if (storageType == 0){
                        error = "读取sd卡数据失败";
                    }else {
                        error = "读取外置sd卡失败";
                    }
                }
            } else {
                if (U17AppCfg.getInstance().getImageQuality() == 0) {
                    imageUri = imageInfo.getImage50();
                    error = "资源地址无效";

                } else {
                    imageUri = imageInfo.getImage05();
                    error = "资源地址无效";

                }
            }
        }
        // On failure, status 800009 and the error text go to the helper.
        if (TextUtils.isEmpty(imageUri)) {
            helper.setStateCode(800009);
            helper.setImagePath(error);

        }
        return imageUri;
    }
}
