package com.melsavio.commonui.blurry;

/**
 * Parameters of a blur: source size, blur radius in px of the scaled-down image, and the
 * down-sampling applied before blurring.
 */
public class BlurFactor {

    public static final int DEFAULT_RADIUS = 25;
    public static final int DEFAULT_SAMPLING = 1;

    public int width;
    public int height;
    public int radius = DEFAULT_RADIUS;
    public int sampling = DEFAULT_SAMPLING;

    public BlurFactor(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
