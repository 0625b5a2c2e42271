/*
 * One image inside a sealed comic: its IDs, name, preview and high-quality URLs, and like counts,
 * several mapped from snake_case keys.
 */
package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * Desc: 封印仓库中的某个单独的内容
 */
public class SealImageOpenItem {

    //漫画话数ID
    private int chapterId;
    //图片ID
    private int imageId;
    //文件名
    private String name = "";
    /**
     * The class has no no-argument constructor, so Gson builds instances without running these
     * initializers, and a missing URL key leaves null rather than the empty string.
     */
    @SerializedName("preview_image_url")
    private String previewImageUrl = "";
    @SerializedName("high_image_url")
    private String highImageUrl = "";

    //点赞数量
    @SerializedName("opt_praise")
    private int optPraise;

    //总点赞数量
    @SerializedName("total_praise")
    private int totalPraise;

    /**
     * Copies every value as given; passing null here replaces the empty-string defaults.
     */
    public SealImageOpenItem(int chapterId, int imageId, String name,
                             String previewImageUrl, String highImageUrl, int optPraise, int totalPraise) {
        this.chapterId = chapterId;
        this.imageId = imageId;
        this.name = name;
        this.previewImageUrl = previewImageUrl;
        this.highImageUrl = highImageUrl;
        this.optPraise = optPraise;
        this.totalPraise = totalPraise;
    }

    /**
     * Desc 所属的章节ID
     */
    public int getChapterId() {
        return chapterId;
    }

    /**
     * Desc 高清大图地址图片地址
     */
    public String getHighImageUrl() {
        return highImageUrl;
    }

    /**
     * Desc 图片ID
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * Desc 图片的名字
     */
    public String getName() {
        return name;
    }

    /**
     * Desc 自己的点赞
     */
    public int getOptPraise()
    {
        return optPraise;
    }

    /**
     * Desc  预览图地址
     */
    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    /**
     * Desc   总被赞的数量
     */
    public int getTotalPraise()
    {
        return totalPraise;
    }

    /**
     * This is the only setter: optPraise can be updated in place, while totalPraise keeps its
     * loaded value until a new instance is built.
     */
    public void setOptPraise(int optPraise) {
        this.optPraise = optPraise;
    }
}
