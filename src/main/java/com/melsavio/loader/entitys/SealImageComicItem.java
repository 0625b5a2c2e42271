/*
 * One comic in the sealed-image store, with its counts of all images and unlocked images, filled
 * from JSON.
 */
package com.melsavio.loader.entitys;

/**
 * Desc: 封印漫画集合
 */
public class SealImageComicItem {
    /**
     * Gson uses the implicit constructor, so cover and name stay empty strings rather than null
     * when their keys are missing.
     */
    private String cover = "";
    private String name = "";
    private int allImageNum;
    private int unLockImageNum;
    private int comicId;

    /**
     * Desc 封印的图片总数量
     */
    public int getAllImageNum() {
        return allImageNum;
    }

    /**
     * Desc 漫画识别ID
     */
    public int getComicId() {
        return comicId;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Desc  漫画名称
     */
    public String getName() {
        return name;
    }

    /**
     * Desc 解封的图片总数量
     */
    public int getUnLockImageNum() {
        return unLockImageNum;
    }
}
