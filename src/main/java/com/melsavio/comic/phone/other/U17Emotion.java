/*
 * Builds the two emoticon lists once, in a lazily created singleton guarded by a synchronized
 * getInstance. The lists hold ids 57–109 and 362–377. Each entry gets the code "[f<id>]", a
 * description made of a fixed prefix and the id, and the same code as its image path.
 */
package com.melsavio.comic.phone.other;

import android.content.Context;

import com.melsavio.comic.phone.models.EmotionEntity;
import com.melsavio.loader.deserializer.ComicCommentReplyRDDeserializer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The two emoticon sets of the comment editor. An emoticon is written into the text as "[f<id>]";
 * ImageLoadHelper draws ids 57-109 and 362-377 from the bundled "f<id>" mipmaps.
 */
public class U17Emotion {

    /** Matches emoticon codes in comment text ("[f57]"). */
    public static final Pattern EMOTION_PATTERN = ComicCommentReplyRDDeserializer.PATTERN;

    /**
     * The ranges are inclusive, so the first set has 109 - 57 + 1 = 53 entries and the second 377
     * - 362 + 1 = 16.
     */
    private static final int TIANXING_FIRST = 57;
    private static final int TIANXING_LAST = 109;
    private static final int YAOGUO_FIRST = 362;
    private static final int YAOGUO_LAST = 377;

    private static U17Emotion instance;

    private final List<EmotionEntity> tianxingEmotions;
    private final List<EmotionEntity> yaoguoEmotions;

    private U17Emotion() {
        tianxingEmotions = build(TIANXING_FIRST, TIANXING_LAST);
        yaoguoEmotions = build(YAOGUO_FIRST, YAOGUO_LAST);
    }

    /**
     * Synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized U17Emotion getInstance(Context context) {
        if (instance == null) {
            instance = new U17Emotion();
        }
        return instance;
    }

    private static List<EmotionEntity> build(int first, int last) {
        List<EmotionEntity> list = new ArrayList<>();
        for (int id = first; id <= last; id++) {
            // Example: id 57 gives "[f57]", which is both the inserted text and the image path.
            String code = "[f" + id + "]";
            list.add(new EmotionEntity(code, "表情" + id, code));
        }
        return list;
    }

    /**
     * Returns the same list instance on every call.
     */
    public List<EmotionEntity> getTianxingEmotions() {
        return tianxingEmotions;
    }

    public List<EmotionEntity> getYaoguoEmotions() {
        return yaoguoEmotions;
    }
}
