/*
 * Mutable record of a reading position: chapter id, image id, image page and a read time held as a
 * long.
 */
package com.melsavio.loader.entitys;

public class LastReadInfo {
    private int chapterId;
    private int imageId;
    private long readTime;
    private int imagePage;
    /**
     * Leaves every field at zero, so a fresh instance points at chapter 0, image 0, page 0 with
     * read time 0.
     */
    public LastReadInfo() {}
    
    public int getChapterId() {
        return chapterId;
    }
    
    public int getImageId() {
        return imageId;
    }
    
    public int getImagePage() {
    	return imagePage;
    }
    
    public long getReadTime() {
        return readTime;
    }
    
    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }
    
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    
    public void setImagePage(int imagePage) {
    	this.imagePage = imagePage;
    }
    
    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
    
}
