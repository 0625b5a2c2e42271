/*
 * Parses newRankList into one flat list of RankDividedItem for a NewRankReturnData. Each array
 * element is parsed by a fresh RankNewListItem, then every non-empty sub-list is appended in array
 * order. Null json or context returns null; a missing newRankList leaves the divided list unset,
 * while an empty array sets an empty list.
 */
package com.melsavio.loader.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melsavio.loader.entitys.NewRankReturnData;
import com.melsavio.loader.entitys.RankDividedItem;
import com.melsavio.loader.entitys.RankNewListItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewRankReturnDataDeserializer implements JsonDeserializer<NewRankReturnData> {

	@Override
	public NewRankReturnData deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
	
		if (json == null || context == null) {
			return null;
		}

		JsonObject jsonObject = json.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}

		NewRankReturnData returnData = new NewRankReturnData();
		JsonElement jsonTmp = null;
		
		List<RankDividedItem> RankDividedItemList = new ArrayList<RankDividedItem>();
		jsonTmp = jsonObject.get("newRankList");
		if (jsonTmp != null) {
			// Holds the parsed items only inside this method; just their sub-lists reach the
			// result.
			List<RankNewListItem> list = new ArrayList<RankNewListItem>();
			JsonArray jsonArray = jsonTmp.getAsJsonArray();
			if (jsonArray != null && jsonArray.size() > 0) {
				Iterator iterator = jsonArray.iterator();
				while (iterator.hasNext()) {
					JsonElement jsonElement = (JsonElement) iterator.next();
					RankNewListItem rankNewListItem = new RankNewListItem();
					rankNewListItem.parseJsonIntoDividedList(jsonElement, context);
					list.add(rankNewListItem);
				}
			}

			// Elements yielding 1, 0 and 4 divided items produce a list of 5 in that order.
			for(RankNewListItem item : list){
					
				if(item != null){
					List<RankDividedItem> rankDividedITemList = item.getSubRankDividedItemList();
					if(rankDividedITemList != null && !rankDividedITemList.isEmpty()){
						RankDividedItemList.addAll(rankDividedITemList);
					}
				}
			}
			
			returnData.setRankDividedItemList(RankDividedItemList);
		}

		return returnData;
	}

}
