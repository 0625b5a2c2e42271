/*
 * Parses newVipList into one flat list of VipDividedItem for a NewVipReturnData. Each element goes
 * through a fresh VipNewListItem that splits it into divided items, and all non-empty sub-lists
 * are appended in array order. Null json or context returns null; when newVipList is absent the
 * divided list is never set.
 */
package com.melsavio.loader.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melsavio.loader.entitys.NewVipReturnData;
import com.melsavio.loader.entitys.VipDividedItem;
import com.melsavio.loader.entitys.VipNewListItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewVipReturnDataDeserializer implements JsonDeserializer<NewVipReturnData> {

	@Override
	public NewVipReturnData deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		if (json == null || context == null) {
			return null;
		}

		JsonObject jsonObject = json.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}

		NewVipReturnData returnData = new NewVipReturnData();
		JsonElement jsonTmp = null;
		

		List<VipDividedItem> VipDividedItemList = new ArrayList<VipDividedItem>();
		
		jsonTmp = jsonObject.get("newVipList");
		if (jsonTmp != null) {
			List<VipNewListItem> list = new ArrayList<VipNewListItem>();
			JsonArray jsonArray = jsonTmp.getAsJsonArray();
			// An empty array skips parsing, so the result gets an empty, not null, divided list.
			if (jsonArray != null && jsonArray.size() > 0) {
				Iterator iterator = jsonArray.iterator();
				while (iterator.hasNext()) {
					JsonElement jsonElement = (JsonElement) iterator.next();
					VipNewListItem vipNewListItem = new VipNewListItem();
					vipNewListItem.parseJsonIntoDividedList(jsonElement, context);
					list.add(vipNewListItem);
				}
			}

			// Null items and null or empty sub-lists are skipped; two items with 3 and 2 entries
			// give 5 entries, the first item's first.
			for(VipNewListItem item : list){
					
				if(item != null){
					List<VipDividedItem> vipDividedITemList = item.getSubVipDividedItemList();
					if(vipDividedITemList != null && !vipDividedITemList.isEmpty()){
						VipDividedItemList.addAll(vipDividedITemList);
					}
				}
			}
			
			returnData.setVipDividedItemList(VipDividedItemList);
		}
		

		
		return returnData;
	}

}
