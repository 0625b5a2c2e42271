/*
 * Describes one page image of a chapter: its size, id, location, comment count, alternative image
 * strings and an optional list of child images. Equality and hashing both use imageId alone, so
 * two objects with the same id match in sets and maps even when their other fields differ. The
 * index field does not come from JSON; ChapterInfo.setChapterImageInfoList fills it with the
 * page's position in its chapter.
 */
package com.melsavio.loader.entitys.comic;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChapterImageInfo {
    private static final boolean DEBUG = true;
    private static final String TAG = "cpimif";
    private int height;
    @SerializedName("image_id")
    private int imageId;
    private String location;
    @SerializedName("total_tucao")
    private int totalTucao;
    private int width;
    private String webp;
    private int index;//我自己的标识，漫画阅读器内使用
    @SerializedName("img05")
    private String image05;
    @SerializedName("img50")
    private String image50;

    /**
     * Maps the JSON key "images"; it stays null when that key is absent.
     */
    @SerializedName("images")
    private List<ChildChapterImageInfo> childChapterImages;
    private String selectedDownloadUrl;

    public ChapterImageInfo() {
    }

    /**
     * Compares only imageId, which keeps equals consistent with hashCode below.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChapterImageInfo that = (ChapterImageInfo) o;

        return imageId == that.getImageId();
    }

    public List<ChildChapterImageInfo> getChildChapterImages() {
        return childChapterImages;
    }

    public int getHeight() {
        return height;
    }

    public String getImage05() {
        return image05;
    }

    public String getImage50() {
        return image50;
    }

    public int getImageId() {
        return imageId;
    }


    public int getIndex() {
        return index;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Falls back to the image id as text when no URL has been chosen. For example, imageId 42 with
     * selectedDownloadUrl null or empty gives "42".
     */
    public String getSelectedDownloadUrl() {
        return !TextUtils.isEmpty(selectedDownloadUrl) ? selectedDownloadUrl : imageId + "";
    }

    public int getTotalTucao() {
        return totalTucao;
    }

    public int getWidth() {
        return width;
    }

    /**
     * True only when webp is exactly the text "0"; null or any other text gives false.
     */
    public boolean hasWebp() {
        return TextUtils.equals("0", webp);
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, matching equals.
        return imageId;
    }

    public void setChildChapterImages(List<ChildChapterImageInfo> childChapterImages) {
        this.childChapterImages = childChapterImages;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImage05(String image05) {
        this.image05 = image05;
    }

    public void setImage50(String image50) {
        this.image50 = image50;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSelectedDownloadUrl(String selectedDownloadUrl) {
        this.selectedDownloadUrl = selectedDownloadUrl;
    }

    public void setTotalTucao(int totalTucao) {
        this.totalTucao = totalTucao;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "ChapterImageInfo{" +
                "height='" + height + '\'' +
                ", imageId='" + imageId + '\'' +
                ", location='" + location + '\'' +
                ", totalTucao='" + totalTucao + '\'' +
                ", webp='" + webp + '\'' +
                ", width='" + width + '\'' +
                ", image05='" + image05 + '\'' +
                ", image50='" + image50 + '\'' +
                '}';
    }
}
