/*
 * Builds the rows of one boutique section from its JSON object: a header bar, up to a per-type
 * number of comic items, then a trailing decoration row, all stored in subBoutiqueDividedItemList.
 * parseJsonIntoDividedList reads comicType, caps the item count with getMaxSizeByComicType, picks
 * each item's class with getDeserializeTypeByComicType and lets the Gson context build it.
 * handCustomUiType then sets UI type, action type, decoration and position, plus icon and color
 * for ranking rows. Missing or invalid input returns before the list is created, leaving the
 * earlier list, or null, in place.
 */
package com.melsavio.loader.entitys;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsavio.comic.phone.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BoutiqueNewListItem {
    private List<BoutiqueDividedItem> subBoutiqueDividedItemList;


    public List<BoutiqueDividedItem> getSubBoutiqueDividedItemList() {
        return subBoutiqueDividedItemList;
    }

    public void setSubBoutiqueDividedItemList(List<BoutiqueDividedItem> subBoutiqueDividedItemList) {
        this.subBoutiqueDividedItemList = subBoutiqueDividedItemList;
    }

    /**
     * Expects a JSON object; Gson's getAsJsonObject throws IllegalStateException for an array or a
     * primitive.
     */
    public void parseJsonIntoDividedList(JsonElement jsonElement, JsonDeserializationContext context) {
        if (jsonElement == null) {
            return;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (jsonObject == null) {
            return;
        }
        //get comicType first
        int comicType = -1;
        // A missing comicType keeps -1, and the check below ends parsing; a non-numeric value
        // makes getAsInt throw.
        JsonElement comicTypeJsonElement = jsonObject.get("comicType");
        if (comicTypeJsonElement != null) {
            comicType = comicTypeJsonElement.getAsInt();
        }
        if (comicType < 0) {
            return;
        }
        //decide Max Size by ComicType
        int items = getMaxSizeByComicType(comicType);
        if (items <= 0) {
            return;
        }
        JsonElement comicsJsonElement = jsonObject.get("comics");
        if (comicsJsonElement == null) {
            return;
        }
        // comics must be a JSON array, since getAsJsonArray throws otherwise; an empty array ends
        // parsing before any header row is made.
        JsonArray comicsJsonArray = comicsJsonElement.getAsJsonArray();
        if (comicsJsonArray == null) {
            return;
        }
        int comicJsonArrayItemSize = comicsJsonArray.size();
        if (comicJsonArrayItemSize <= 0) {
            return;
        }
        // Keeps the smaller of the cap and the array size, so the get(itemIndex) below stays in
        // range. For comicType 4 (cap 6), ten comics give 6 items and three comics give 3.
        items = comicJsonArrayItemSize > items ? items : comicJsonArrayItemSize;
        // The list is replaced only after every check has passed, so a failed parse never leaves a
        // half-built list.
        subBoutiqueDividedItemList = new ArrayList<>();

        //head Title
        BoutiqueDividedItem_bar boutiqueDividedItemBar = new BoutiqueDividedItem_bar(comicType);

        JsonElement newTitleIconUrlJsonElement = jsonObject.get("newTitleIconUrl");
        if (newTitleIconUrlJsonElement != null) {
            boutiqueDividedItemBar.setNewTitleIconUrl(newTitleIconUrlJsonElement.getAsString());
        }
        JsonElement titleJsonElement = jsonObject.get("itemTitle");
        if (titleJsonElement != null) {
            boutiqueDividedItemBar.setItemTitle(titleJsonElement.getAsString());
        }

        JsonElement descriptionElement = jsonObject.get("description");
        if (descriptionElement != null) {
            boutiqueDividedItemBar.setDescription(descriptionElement.getAsString());
        }

        String argName = "";
        int argValue = 0;
        if (comicType == 1
                || comicType == 3
                || comicType == 6
                || comicType == 7
                || comicType == 8
                ) {
            JsonElement argTypeJsonElement = jsonObject.get("argType");
            // This unbraced if guards only the nested if, so comicType 1 reads argName and
            // argValue but never argType.
            if (comicType == 3
                    || comicType == 6
                    || comicType == 7
                    || comicType == 8)
                if (argTypeJsonElement != null) {
                    boutiqueDividedItemBar.setArgType(argTypeJsonElement.getAsInt());
                }

            JsonElement argNameJsonElement = jsonObject.get("argName");
            if (argNameJsonElement != null) {
                boutiqueDividedItemBar.setArgName(argNameJsonElement.getAsString());
                argName = argNameJsonElement.getAsString();
            }

            JsonElement argValueJsonElement = jsonObject.get("argValue");
            if (argValueJsonElement != null) {
                boutiqueDividedItemBar.setArgValue(argValueJsonElement.getAsInt());
                argValue = argValueJsonElement.getAsInt();
            }
        }

        // The bar is added first so that it is row 0, ahead of all comic rows.
        subBoutiqueDividedItemList.add(boutiqueDividedItemBar);

        //add Mix comic
        for (int itemIndex = 0; itemIndex < items; itemIndex++) {
            JsonElement comicJsonElement = comicsJsonArray.get(itemIndex);

            // A null type skips that comic, so the number of rows can be lower than items.
            Type type = getDeserializeTypeByComicType(comicType, itemIndex);
            if (type != null) {
                BoutiqueDividedItem boutiqueDividedItem = context.deserialize(comicJsonElement, type);
                // Must run after deserialization, because it reads and overwrites the UI type the
                // new item carries. It must also run before the add, so the stored row is already
                // final.
                handCustomUiType(comicType, boutiqueDividedItem, itemIndex, argName, argValue);


                subBoutiqueDividedItemList.add(boutiqueDividedItem);
            }
        }

        //Add Empty Decoration
        BoutiqueDividedItem boutiqueDividedItemDecoration = new BoutiqueDividedItem_decoration();
        // The decoration row is always the last row of a successfully parsed section.
        subBoutiqueDividedItemList.add(boutiqueDividedItemDecoration);

    }


    /**
     * Sets display fields on one freshly deserialized row. Normal rows get UI type 6 in comicType
     * 3 and 7 otherwise, action type 4 in both cases, and the section arg when that arg is
     * non-empty or positive. UI type 8 is cast to BoutiqueDividedItem_rank, so a row with that
     * type must be of that class.
     */
    private void handCustomUiType(int comicType, BoutiqueDividedItem boutiqueDividedItem, int itemIndex, String argName, int argValue) {

        if (boutiqueDividedItem instanceof BoutiqueDividedItem_normal) {
            if (comicType == 3) {
                boutiqueDividedItem.setDividedUIType(6);
                boutiqueDividedItem.setDividedActionType(4);
            } else {
                boutiqueDividedItem.setDividedUIType(7);
                boutiqueDividedItem.setDividedActionType(4);
            }

            if (!TextUtils.isEmpty(argName) || argValue > 0) {
                ((BoutiqueDividedItem_normal) boutiqueDividedItem).setBelongArgName(argName);
                ((BoutiqueDividedItem_normal) boutiqueDividedItem).setBelongArgValue(argValue);
            }
        }
        // Switches on the type just set for normal rows, or on the type the deserialized subclass
        // already carries for other rows. Example for comicType 3: indices 0, 1, 2, 3 get
        // decoration 1, 2, 1, 2 and positions 0 to 3.
        switch (boutiqueDividedItem.getDividedUIType()) {
            case 3:
            case 6:
            case 9: {
                if (itemIndex % 2 == 0) {
                    boutiqueDividedItem.setDecorationType(1);
                } else {
                    boutiqueDividedItem.setDecorationType(2);
                }
                boutiqueDividedItem.setPosition(itemIndex);
                break;
            }
            case 7: {
                // In comicType 8, index 0 is the hot row, so normal rows 1, 2, 3 shift to 0, 1, 2
                // and get decoration 1, unchanged, 2; the shifted index is also the stored
                // position. For comicType 7, indices 0, 1, 2 give 1, unchanged, 2 directly.
                if(comicType == 8){
                    itemIndex --;
                }
                if (itemIndex % 3 == 0) {
                    boutiqueDividedItem.setDecorationType(1);
                } else if (itemIndex % 3 == 2) {
                    boutiqueDividedItem.setDecorationType(2);
                }
                boutiqueDividedItem.setPosition(itemIndex);
                break;
            }

        }

        // Ranks 0 to 5 each get their own icon and a fixed background color, with ranks 3 to 5
        // sharing one color; decoration runs 1, 2, 1, 2, 1, 1. A higher index gets only its
        // position, though comicType 4 is capped at 6 rows.
        if (boutiqueDividedItem.getDividedUIType() == 8) {
            BoutiqueDividedItem_rank boutiqueDividedItemRank = (BoutiqueDividedItem_rank) boutiqueDividedItem;
            switch (itemIndex) {
                case 0: {
                    boutiqueDividedItemRank.setDecorationType(1);
                    boutiqueDividedItemRank.setIconResId(R.mipmap.icon_rank_first);
                    boutiqueDividedItemRank.setBgColorId(Color.parseColor("#DBFFDD"));

                    break;
                }
                case 1: {
                    boutiqueDividedItemRank.setDecorationType(2);
                    boutiqueDividedItemRank.setIconResId(R.mipmap.icon_rank_second);
                    boutiqueDividedItemRank.setBgColorId(Color.parseColor("#FFE5DB"));

                    break;
                }
                case 2: {
                    boutiqueDividedItemRank.setDecorationType(1);
                    boutiqueDividedItemRank.setIconResId(R.mipmap.icon_rank_third);
                    boutiqueDividedItemRank.setBgColorId(Color.parseColor("#FFF8DB"));

                    break;
                }
                case 3: {
                    boutiqueDividedItemRank.setDecorationType(2);
                    boutiqueDividedItemRank.setIconResId(R.mipmap.icon_rank_fourth);
                    boutiqueDividedItemRank.setBgColorId(Color.parseColor("#F7F7F7"));

                    break;
                }
                case 4: {
                    boutiqueDividedItemRank.setDecorationType(1);
                    boutiqueDividedItemRank.setIconResId(R.mipmap.icon_rank_fifth);
                    boutiqueDividedItemRank.setBgColorId(Color.parseColor("#F7F7F7"));

                    break;
                }
                case 5: {
                    boutiqueDividedItemRank.setDecorationType(1);
                    boutiqueDividedItemRank.setIconResId(R.mipmap.icon_rank_sixth);
                    boutiqueDividedItemRank.setBgColorId(Color.parseColor("#F7F7F7"));

                    break;
                }

            }
            boutiqueDividedItemRank.setPosition(itemIndex);
        }
    }

    /**
     * Maps a section type to the class Gson should build for the comic at itemIndex. Only
     * comicType 8 depends on the index: index 0 gives BoutiqueDividedItem_hot and later indices
     * give BoutiqueDividedItem_normal. Types without a case return null, which makes the caller
     * skip the comic.
     */
    public Type getDeserializeTypeByComicType(int comicType, int itemIndex) {
        Class<? extends BoutiqueDividedItem> type = null;


        switch (comicType) {
            case 2: {
                type = BoutiqueDividedItem_free.class;
                return type;
            }
            case 3:
            case 6:
            case 7: {
                type = BoutiqueDividedItem_normal.class;
                return type;
            }
            case 4: {
                type = BoutiqueDividedItem_rank.class;
                return type;
            }
            case 5: {
                type = BoutiqueDividedItem_cover.class;
                return type;
            }
            case 9: {
                type = BoutiqueDividedItem_anim.class;
                return type;
            }
            case 10: {
                type = BoutiqueDividedItem_ad.class;
                return type;
            }
            case 8:{
                if(itemIndex == 0){
                    type = BoutiqueDividedItem_hot.class;
                }else{
                    type = BoutiqueDividedItem_normal.class;
                }

                return type;

            }
        }
        return type;
    }

    /**
     * Returns how many comics a section type may show, from 1 for type 2 up to 10 for type 10. Any
     * other type returns 0, which the parser treats as unsupported.
     */
    public int getMaxSizeByComicType(int comicType) {
        int items = 0;
        switch (comicType) {
            case 3:
            case 8: {
                items = 4;
                break;
            }
            case 2: {
                items = 1;
                break;
            }
            case 5: {
                items = 2;
                break;
            }
            case 7: {
                items = 3;
                break;
            }
            case 9: {
                items = 2;
                break;
            }
            case 10: {
                items = 10;
                break;
            }

            case 4:
            case 6: {
                items = 6;
                break;
            }

        }
        return items;
    }
}
