/*
 * Gson deserializer that builds a ChapterAdEntity from a JSON object one field at a time. Each key
 * that is present is converted and passed to the matching setter, and absent keys leave the
 * entity's defaults untouched. The nested ext array goes back through the Gson context with a list
 * type token, so whatever adapter the context has for ChapterAdExtEntity parses its elements.
 */
package com.melsavio.downloader;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melsavio.loader.entitys.comic.ChapterAdEntity;
import com.melsavio.loader.entitys.comic.ChapterAdExtEntity;

import java.lang.reflect.Type;
import java.util.List;

public class ChapterAdDeserializer implements JsonDeserializer<ChapterAdEntity> {
    @Override
    public ChapterAdEntity deserialize(JsonElement json, Type type,
                                       JsonDeserializationContext context) throws JsonParseException {
        // A null element gives a null entity, but a JSON null or non-object element still reaches
        // getAsJsonObject, which throws IllegalStateException.
        if (json == null) {
            return null;
        }
        JsonObject jo = json.getAsJsonObject();
        ChapterAdEntity ad = new ChapterAdEntity();
        JsonElement j;
        // The anonymous TypeToken subclass captures the full generic type, so the context builds
        // ChapterAdExtEntity elements instead of untyped maps.
        final Type extType = new TypeToken<List<ChapterAdExtEntity>>() {
        }.getType();
        j = jo.get("ext");
        // jo.get returns Java null only for a missing key; an explicit JSON null passes this check
        // and makes getAsJsonArray, getAsInt and the other getters throw.
        if (j != null) {
            ad.setExt((List) context.deserialize(j.getAsJsonArray(), extType));
        }

        j = jo.get("ads_id");
        if (j != null) {
            ad.setAdsId(j.getAsInt());
        }

        j = jo.get("comic_id");
        if (j != null) {
            ad.setComicId(j.getAsInt());
        }

        j = jo.get("image_url");
        if (j != null) {
            ad.setImageUrl(j.getAsString());
        }
        j = jo.get("width");
        if (j != null) {
            ad.setWidth(j.getAsInt());
        }
        j = jo.get("height");
        if (j != null) {
            ad.setHeight(j.getAsInt());
        }
        j = jo.get("link_type");
        if (j != null) {
            ad.setLinkType(j.getAsInt());
        }
        // These two keys are camelCase, unlike the snake_case keys above, so the JSON must spell
        // them exactly this way.
        j = jo.get("saveDate");
        if (j != null) {
            ad.setSaveDate(j.getAsString());
        }
        j = jo.get("isAvailable");
        if (j != null) {
            ad.setAvailable(j.getAsBoolean());
        }
        return ad;
    }
}
