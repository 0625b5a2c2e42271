/*
 * Plain mutable holder. Every value has a setter, but only the offset and the scale have getters,
 * and nothing checks ranges.
 */
package com.melsavio.phone.read.core.model;

/**
 * Where and how large the current page image is drawn: its offset, size, scale and the view size.
 */
public class ImageDisplayParams {
    private int left;
    private int top;
    private int imageWidth;
    private int imageHeight;
    /**
     * Starts at 1 so a holder whose scale is never set describes the image at its own size rather
     * than collapsing it to zero.
     */
    private float scale = 1f;
    private int viewWidth;
    private int viewHeight;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }
}
