/*
 * Gson model of one locked image in the seal store, with its chapter, image id, file name, blurred
 * preview url and unlock price; it exposes getters only.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * Desc: 封印仓库中尚未解锁的某张图片
 */
public class SealImageCloseItem {

    //漫画话数ID
    private int chapterId;
    //图片ID
    private int imageId;
    //文件名
    private String name = "";
    //模糊预览图地址
    @SerializedName("blur_image_url")
    private String blurImageUrl = "";
    //解锁价格
    private int price;

    public int getChapterId() {
        return chapterId;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    /**
     * Is "" rather than null when the blur_image_url key is absent, because Gson keeps the field's
     * initial value.
     */
    public String getBlurImageUrl() {
        return blurImageUrl;
    }

    public int getPrice() {
        return price;
    }
}
