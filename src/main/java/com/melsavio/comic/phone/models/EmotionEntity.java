package com.melsavio.comic.phone.models;

/**
 * One emoticon. The code (e.g. "[f57]") is what goes into the comment text; the image path is the
 * same code, which ImageLoadHelper turns into a bundled or downloaded bitmap. Padding entries and
 * the delete entry have no code or description.
 */
public class EmotionEntity {
    private int imageResId;
    private String imagePath;
    private String emotionCode;
    private String description;

    public EmotionEntity() {
    }

    public EmotionEntity(String emotionCode, String description, String imagePath) {
        this.emotionCode = emotionCode;
        this.description = description;
        this.imagePath = imagePath;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getEmotionCode() {
        return emotionCode;
    }

    public String getDescription() {
        return description;
    }
}
