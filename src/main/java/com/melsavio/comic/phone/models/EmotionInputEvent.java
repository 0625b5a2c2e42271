package com.melsavio.comic.phone.models;

/**
 * Posted when an emoticon of the grid is tapped.
 */
public class EmotionInputEvent {
    private final EmotionEntity emotionEntity;

    public EmotionInputEvent(EmotionEntity emotionEntity) {
        this.emotionEntity = emotionEntity;
    }

    public EmotionEntity getEmotionEntity() {
        return emotionEntity;
    }
}
