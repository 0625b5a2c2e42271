/*
 * Holds an emotion URL and version with getters only. It is filled when Gson reads the "emotion"
 * object of the static response, using the field names as keys.
 */
package com.melsavio.loader.entitys.comic;

import java.io.Serializable;

public class ComicStaticEmotion implements Serializable {
    private String emotionUrl;

    public String getEmotionUrl() {
        return emotionUrl;
    }

    public int getEmotionVersion() {
        return emotionVersion;
    }

    private int emotionVersion;
}
