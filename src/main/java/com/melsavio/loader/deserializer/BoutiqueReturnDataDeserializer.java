/*
 * Turns the boutique page JSON into a BoutiqueReturnData. The two ad lists are built by the Gson
 * context as List<AD>. Each comic list entry is parsed by a new BoutiqueComicListItem, which
 * receives the same context. A missing key leaves the matching list unset.
 */
package com.melsavio.loader.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.BoutiqueComicListItem;
import com.melsavio.loader.entitys.BoutiqueReturnData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the boutique page: gallery and notice ads, then one BoutiqueComicListItem per entry of
 * "comicLists", each parsed by its own parseJson.
 */
public class BoutiqueReturnDataDeserializer implements JsonDeserializer<BoutiqueReturnData> {

    @Override
    public BoutiqueReturnData deserialize(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException {
        // Input that is not an object, such as an array or a primitive, gives null rather than an
        // exception.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        BoutiqueReturnData returnData = new BoutiqueReturnData();

        // The anonymous TypeToken keeps the generic type, so the context builds AD elements rather
        // than generic maps.
        Type adType = new TypeToken<List<AD>>() {
        }.getType();
        JsonElement jsonTmp = jsonObject.get("galleryItems");
        // A missing key leaves the list at BoutiqueReturnData's own default.
        if (jsonTmp != null) {
            List<AD> ads = context.deserialize(jsonTmp, adType);
            returnData.setBoutiqueGalleryItemList(ads);
        }
        jsonTmp = jsonObject.get("textItems");
        if (jsonTmp != null) {
            List<AD> ads = context.deserialize(jsonTmp, adType);
            returnData.setBoutiqueNoticeItemList(ads);
        }

        jsonTmp = jsonObject.get("comicLists");
        // An absent comicLists, or one that is not an array, leaves the comic lists unset.
        if (jsonTmp != null && jsonTmp.isJsonArray()) {
            List<BoutiqueComicListItem> items = new ArrayList<BoutiqueComicListItem>();
            for (JsonElement element : jsonTmp.getAsJsonArray()) {
                BoutiqueComicListItem item = new BoutiqueComicListItem();
                // Passing the context lets the item deserialize nested types with the same Gson
                // registrations.
                item.parseJson(element, context);
                items.add(item);
            }
            // Items keep the array's order, and an entry is added even when parseJson found little
            // in it.
            returnData.setBoutiqueComicListItemList(items);
        }
        return returnData;
    }
}
