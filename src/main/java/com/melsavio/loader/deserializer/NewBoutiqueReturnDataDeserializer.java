/*
 * Builds a NewBoutiqueReturnData from a JSON object: two ad lists, an edit-time string and one
 * flat list of divided items. Each comicLists element is parsed by its own BoutiqueNewListItem,
 * then the sub-lists of all items are concatenated in array order, so the result no longer groups
 * entries by item. A null json or context gives null rather than an empty result.
 */
package com.melsavio.loader.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.AD;
import com.melsavio.loader.entitys.BoutiqueDividedItem;
import com.melsavio.loader.entitys.BoutiqueNewListItem;
import com.melsavio.loader.entitys.NewBoutiqueReturnData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewBoutiqueReturnDataDeserializer implements JsonDeserializer<NewBoutiqueReturnData> {

	@Override
	public NewBoutiqueReturnData deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		if (json == null || context == null) {
			return null;
		}
		
		JsonObject jsonObject = json.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}

		NewBoutiqueReturnData returnData = new NewBoutiqueReturnData();
		JsonElement jsonTmp = null;

		// One type token serves both galleryItems and textItems, since both keys are read as lists
		// of AD.
		Type adTyp = new TypeToken<List<AD>>() {}.getType();
		jsonTmp = jsonObject.get("galleryItems");
		if (jsonTmp != null) {
			List<AD> ads = (List<AD>) context.deserialize(jsonTmp, adTyp);
			returnData.setBoutiqueGalleryItemList(ads);
		}
		
		jsonTmp = jsonObject.get("textItems");
		if (jsonTmp != null) {
			List<AD> ads = (List<AD>) context.deserialize(jsonTmp, adTyp);
			returnData.setBoutiqueNoticeItemList(ads);
		}
		
		jsonTmp = jsonObject.get("editTime");
		if(jsonTmp != null){
			String parttenStr = jsonTmp.getAsString();
			// Keeps the raw string only when parseLongWithDefault yields more than 0; any other
			// present value is stored as "0".
			if(DataTypeUtils.parseLongWithDefault(parttenStr, 0) > 0){
				returnData.setEditTime(parttenStr);
			}else{
				returnData.setEditTime("0");
			}
		}
		
		
		
		List<BoutiqueNewListItem> BoutiqueNewListItemList = new ArrayList<BoutiqueNewListItem>();
		List<BoutiqueDividedItem> BoutiqueDividedItemLsit = new ArrayList<BoutiqueDividedItem>();
		//读取精品数据JSonArray
		jsonTmp = jsonObject.get("comicLists");
		
		if(jsonTmp != null){
			JsonArray BoutiqueInfoArray = jsonTmp.getAsJsonArray();
			
			// An empty array skips parsing, and the method still sets an empty divided list on the
			// result.
			if(BoutiqueInfoArray != null && BoutiqueInfoArray.size() > 0){
				Iterator iterator = BoutiqueInfoArray.iterator();
				while (iterator.hasNext()) {
					JsonElement jsonEle = (JsonElement) iterator.next();
					BoutiqueNewListItem boutiqueNewListItem = new BoutiqueNewListItem();
					boutiqueNewListItem.parseJsonIntoDividedList(jsonEle, context);
					BoutiqueNewListItemList.add(boutiqueNewListItem);
				}
			}
			
			
			// Items holding 2 and 3 divided entries give a list of 5, the first item's entries
			// first; null items and null or empty sub-lists add nothing.
			for(BoutiqueNewListItem item : BoutiqueNewListItemList){
				
				if(item != null){
					List<BoutiqueDividedItem> list = item.getSubBoutiqueDividedItemList();
					if(list != null && !list.isEmpty()){
						BoutiqueDividedItemLsit.addAll(list);
					}
				}
			}
			
			returnData.setBoutiqueDividedList(BoutiqueDividedItemLsit);
		}

		
		return returnData;
	}

}
