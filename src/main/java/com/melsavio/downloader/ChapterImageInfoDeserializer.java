/*
 * Gson deserializer that turns a chapter image JSON object into a ChapterImageInfo. The images
 * array is parsed first, through the context as a list of ChildChapterImageInfo, because the later
 * img05 and img50 steps read that list. When the list holds exactly one child with a non-null,
 * different URL, the child's value replaces the top-level one. Numeric fields are read as text and
 * parsed with a fallback of 0.
 */
package com.melsavio.downloader;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.comic.ChapterImageInfo;
import com.melsavio.loader.entitys.comic.ChildChapterImageInfo;

import java.lang.reflect.Type;
import java.util.List;

public class ChapterImageInfoDeserializer implements JsonDeserializer<ChapterImageInfo> {
    @Override
    public ChapterImageInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // There is no null guard, so a null json throws NullPointerException here and a non-object
        // throws IllegalStateException.
        JsonObject jo = json.getAsJsonObject();
        JsonElement j;
        ChapterImageInfo imageInfo = new ChapterImageInfo();
        List<ChildChapterImageInfo> childChapterImages = null;
        final Type tyType = new TypeToken<List<ChildChapterImageInfo>>() {
        }.getType();
        j = jo.get("images");
        if (j != null) {
            // When images is absent the list stays null, and that turns off the single-child
            // override below.
            childChapterImages = context.deserialize(j.getAsJsonArray(), tyType);
            imageInfo.setChildChapterImages(childChapterImages);
        }

        j = jo.get("width");
        if (j != null) {
            // getAsString on a numeric primitive returns its text, so both 720 and "720" reach
            // DataTypeUtils.parseInt, with 0 passed as the fallback.
            imageInfo.setWidth(DataTypeUtils.parseInt(j.getAsString(), 0));
        }

        j = jo.get("height");
        if (j != null) {
            imageInfo.setHeight(DataTypeUtils.parseInt(j.getAsString(), 0));
        }
        j = jo.get("image_id");
        if (j != null) {
            imageInfo.setImageId(DataTypeUtils.parseInt(j.getAsString(), 0));
        }

        j = jo.get("webp");
        if (j != null) {
            imageInfo.setWebp(j.getAsString());
        }

        j = jo.get("img05");
        if (j != null) {
            // a single child image replaces the top-level one when they differ
            String img05 = j.getAsString();
            // Example: a top-level "a.jpg" with one child whose img05 is "b.jpg" stores "b.jpg".
            // With two or more children, or a null child value, "a.jpg" is kept.
            if (childChapterImages != null && childChapterImages.size() == 1) {
                String img05_2 = childChapterImages.get(0).getImg05();
                if (img05_2 != null && !img05.equals(img05_2)) {
                    img05 = img05_2;
                }
            }

            imageInfo.setImage05(img05);
        }

        j = jo.get("img50");
        if (j != null) {
            // a single child image replaces the top-level one when they differ
            String img50 = j.getAsString();
            // This is the same rule as for img05 but checked on its own, so the stored img05 and
            // img50 can come from different sources.
            if (childChapterImages != null && childChapterImages.size() == 1) {
                String img50_2 = childChapterImages.get(0).getImg50();
                if (img50_2 != null && !img50.equals(img50_2)) {
                    img50 = img50_2;
                }
            }
            imageInfo.setImage50(img50);
        }

        j = jo.get("location");
        if (j != null) {
            imageInfo.setLocation(j.getAsString());
        }

        j = jo.get("total_tucao");
        if (j != null) {
            // total_tucao goes through the same text parse with 0 as its fallback.
            imageInfo.setTotalTucao(DataTypeUtils.parseInt(j.getAsString(), 0));
        }
        return imageInfo;
    }

}
