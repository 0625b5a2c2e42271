/*
 * Stores the image quality setting as an int in preferences and converts it to and from the
 * ImageQuality enum.
 */
package com.melsavio.loader;

import com.melsavio.configs.SPHelper;

/**
 * Persists the image quality choice in the com.melsavio.loader preferences.
 */
public class LoaderCfg {
    public static final String PREFS_NAME = "com.melsavio.loader";
    private static final String KEY_IMAGE_QUALITY = "img_qlt";
    private static final int QUALITY_FLUENCY_VALUE = 1;
    private static final int QUALITY_NORMAL_VALUE = 2;
    private static final int QUALITY_HIGH_VALUE = 3;

    /**
     * Each constant maps to an int, Fluency to 1, Normal to 2 and High to 3, and that int is what
     * gets stored.
     */
    public enum ImageQuality {
        High, Normal, Fluency;

        /**
         * Any unknown value, such as 0 or 5, falls back to Normal rather than failing.
         */
        public static ImageQuality fromInt(int quality) {
            switch (quality) {
                case QUALITY_FLUENCY_VALUE:
                    return ImageQuality.Fluency;
                case QUALITY_HIGH_VALUE:
                    return ImageQuality.High;
                case QUALITY_NORMAL_VALUE:
                    return ImageQuality.Normal;
                default:
                    return Normal;
            }
        }

        /**
         * The default branch cannot be reached with the three constants and returns Normal's value
         * like fromInt's fallback.
         */
        public int toInt() {
            switch (this) {
                case Fluency:
                    return QUALITY_FLUENCY_VALUE;
                case High:
                    return QUALITY_HIGH_VALUE;
                case Normal:
                    return QUALITY_NORMAL_VALUE;
                default:
                    return QUALITY_NORMAL_VALUE;
            }
        }
    }

    public static ImageQuality getImageQuality() {
        // When no value is stored, the default of 2 gives Normal.
        int quality = SPHelper.get(PREFS_NAME, KEY_IMAGE_QUALITY,QUALITY_NORMAL_VALUE);
        return ImageQuality.fromInt(quality);
    }

    public static void setImageQuality(ImageQuality imgQuality) {
        SPHelper.put(PREFS_NAME, KEY_IMAGE_QUALITY, imgQuality.toInt());
    }
}
