/*
 * Describes one section of a boutique page: a comicType that chooses the shape of its items, a
 * title, an icon URL, optional argument fields, a description and the item list. parseJson fills
 * these from one JSON object. It uses a Gson JsonDeserializationContext to turn each element of
 * "comics" into the BoutiqueComicItem subclass that matches comicType. The argument fields are
 * read only for some comic types, so for the others they keep their defaults.
 */
package com.melsavio.loader.entitys;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueComicListItem {

    /**
     *  类型
     */
    protected int comicType;

    /**
     *  漫画item title
     */
    protected String itemTitle = "";

    /**
     *  漫画item newTitleIconUrl
     */
    protected String newTitleIconUrl = "";

    /**
     *  漫画item argName
     */
    protected String argName = "";

    /**
     *  漫画item argType
     */
    protected int argType;

    /**
     *  漫画item argValue
     */
    protected int argValue;

    /**
     *  漫画item description
     */
    protected String description = "";

    /**
     * Null until parseJson finds at least one element in "comics", so callers must handle a null
     * list.
     */
    private List<BoutiqueComicItem> boutiqueComicItemList;

    public int getComicType() {
        return comicType;
    }

    public void setComicType(int comicType) {
        this.comicType = comicType;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getArgName() {
        return argName;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    public int getArgType() {
        return argType;
    }

    public void setArgType(int argType) {
        this.argType = argType;
    }

    public int getArgValue() {
        return argValue;
    }

    public void setArgValue(int argValue) {
        this.argValue = argValue;
    }

    public String getDescription() {
        return description;
    }

    public List<BoutiqueComicItem> getBoutiqueComicItemList() {
        return boutiqueComicItemList;
    }

    public void setBoutiqueComicItemList(List<BoutiqueComicItem> boutiqueComicItemList) {
        this.boutiqueComicItemList = boutiqueComicItemList;
    }

    public String getNewTitleIconUrl() {
        return newTitleIconUrl;
    }

    public void setNewTitleIconUrl(String newTitleIconUrl) {
        this.newTitleIconUrl = newTitleIconUrl;
    }

    /**
     * 解析json串
     *
     * @param mainObj       JsonObject
     * @param deserializers 反序列化参数
     */
    public void parseJson(JsonElement mainObj, JsonDeserializationContext deserializers) {
        // A null element leaves every field at its default.
        if (mainObj != null) {
            // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
            JsonObject jsonObject = mainObj.getAsJsonObject();
            if (jsonObject == null)
                return;
            // comicType is required: a missing key makes get return null and getAsInt throw before
            // any other field changes.
            comicType = jsonObject.get("comicType").getAsInt();
            JsonElement jsonElement = jsonObject.get("itemTitle");
            // For optional keys, an absent key keeps the field's initial value.
            if (jsonElement != null)
                itemTitle = jsonElement.getAsString();

            jsonElement = jsonObject.get("newTitleIconUrl");
            if (jsonElement != null)
                newTitleIconUrl = jsonElement.getAsString();
            // Argument fields are read only for types 1, 3, 6, 7 and 8. For example, a type 4
            // section keeps argName empty and argType and argValue at 0.
            if (comicType == 1 || comicType == 3 || comicType == 6
                    || comicType == 7 || comicType == 8) {
                jsonElement = jsonObject.get("argType");
                // Type 3 reads argName and argValue but never argType, so argType stays 0 for it.
                if ((comicType == 1 || comicType == 6
                        || comicType == 7 || comicType == 8) && jsonElement != null)
                    argType = jsonElement.getAsInt();
                jsonElement = jsonObject.get("argName");
                if (jsonElement != null)
                    argName = jsonElement.getAsString();
                jsonElement = jsonObject.get("argValue");
                if (jsonElement != null) {
                    argValue = jsonElement.getAsInt();
                }
            }

            jsonElement = jsonObject.get("description");
            if (jsonElement != null)
                description = jsonElement.getAsString();

            // "comics" is required and must be an array; a missing key makes get return null and
            // the chained call throw.
            JsonArray jsonArray = jsonObject.get("comics").getAsJsonArray();
            int size = jsonArray.size();
            // An empty array leaves boutiqueComicItemList null rather than an empty list.
            if(size > 0){
                boutiqueComicItemList = new ArrayList<BoutiqueComicItem>();
                // Items are appended in array order, each deserialized to the class that comicType
                // chooses. A type with no branch, such as 10, adds nothing, leaving an empty but
                // non-null list.
                for(int i=0;i<size;i++){
                    jsonElement = jsonArray.get(i);
                    if(comicType == 1){
                        BoutiqueComicItem_1x10 boutiqueComicItem = deserializers.deserialize(jsonElement,BoutiqueComicItem_1x10.class);
                        // argType here was read above for type 1: argType 7 tags every item "v",
                        // argType 8 tags it "d", and any other value keeps the default empty tag.
                        if(argType == 7)
                            boutiqueComicItem.setTag("v");
                        else if(argType == 8)
                            boutiqueComicItem.setTag("d");
                        boutiqueComicItemList.add(boutiqueComicItem);
                    }else if(comicType == 2){
                        BoutiqueComicItem_1x1 boutiqueComicItem = deserializers.deserialize(jsonElement,BoutiqueComicItem_1x1.class);
                        boutiqueComicItemList.add(boutiqueComicItem);
                    }else if(comicType == 3){
                        BoutiqueComicItem_2x2 boutiqueComicItem = deserializers.deserialize(jsonElement,BoutiqueComicItem_2x2.class);
                        boutiqueComicItemList.add(boutiqueComicItem);
                    }else if(comicType == 4){
                        BoutiqueComicItem_5x1 boutiqueComicItem = deserializers.deserialize(jsonElement,BoutiqueComicItem_5x1.class);
                        boutiqueComicItemList.add(boutiqueComicItem);
                    }else if(comicType == 5){
                        BoutiqueComicItem_1x2 boutiqueComicItem = deserializers.deserialize(jsonElement,BoutiqueComicItem_1x2.class);
                        boutiqueComicItemList.add(boutiqueComicItem);
                    }else if(comicType == 6 || comicType == 7){
                        // Types 6 and 7 share the plain general item, with no extra fields.
                        BoutiqueComicItemGeneral boutiqueComicItemGeneral = deserializers.deserialize(jsonElement,BoutiqueComicItemGeneral.class);
                        boutiqueComicItemList.add(boutiqueComicItemGeneral);
                    }else if(comicType == 8){
                        BoutiqueComicItem_1_1x3 boutiqueComicItem_1_1x3 = deserializers.deserialize(jsonElement,BoutiqueComicItem_1_1x3.class);
                        boutiqueComicItemList.add(boutiqueComicItem_1_1x3);
                    }else if(comicType == 9){
                        BoutiqueComicItem_1x2_Anim itemAnim = deserializers.deserialize(jsonElement,BoutiqueComicItem_1x2_Anim.class);
                        boutiqueComicItemList.add(itemAnim);
                    }



                }
            }
        }
    }
}
