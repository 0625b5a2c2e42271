/*
 * Maps one image entry into ChapterImageInfo, copying its size, id and tucao count. The three URLs
 * are spread across location, image05, image50 and the selected download URL.
 */
package com.melsavio.loader.entitys.old;

import com.melsavio.loader.entitys.comic.ChapterImageInfo;

public class OImage {

    int imageId;
    int width;
    int height;
    String fastUrl;
    String url;
    String balanceUrl;
    int totalTucao;

    public ChapterImageInfo convertToChapterImageInfo() {
        ChapterImageInfo chapterImageInfo = new ChapterImageInfo();
        chapterImageInfo.setHeight(height);
        chapterImageInfo.setWidth(width);
        chapterImageInfo.setImageId(imageId);
        chapterImageInfo.setLocation(url);
        chapterImageInfo.setTotalTucao(totalTucao);
        chapterImageInfo.setWebp(getWebp());
        chapterImageInfo.setImage05(fastUrl);
        chapterImageInfo.setImage50(balanceUrl);
        // url fills both the location and the selected download URL.
        chapterImageInfo.setSelectedDownloadUrl(url);
        return chapterImageInfo;
    }

    public String getBalanceUrl() {
        return balanceUrl;
    }

    public String getFastUrl() {
        return fastUrl;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Widens the int id to long.
     */
    public long getImageId() {
        return imageId;
    }

    public int getTotalTucao() {
        return totalTucao;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Gives "0" only when both balanceUrl and fastUrl are non-null. If either is null the result
     * is "1"; for example, balanceUrl set with fastUrl null gives "1".
     */
    public String getWebp() {
        return balanceUrl == null ? "1" : fastUrl == null ? "1" : "0";
    }

    public int getWidth() {
        return width;
    }
}
