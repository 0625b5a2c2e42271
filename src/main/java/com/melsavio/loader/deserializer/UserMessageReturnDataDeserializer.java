/*
 * Parses a page of user messages into a UserMessageReturnData with paging fields, the new-message
 * count and a list of UserMessageItem. The nowTime given to the constructor is used both to fetch
 * the current user's message ids from the offline record and when each item parses itself against
 * that id list. The unread count is also written to a static field of UserMenuAdapter, so parsing
 * changes shared state outside the result.
 */
package com.melsavio.loader.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melsavio.comic.phone.adapters.UserMenuAdapter;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.OffLineDataRecord;
import com.melsavio.loader.entitys.UserMessageItem;
import com.melsavio.loader.entitys.UserMessageReturnData;
import com.melsavio.models.UserEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserMessageReturnDataDeserializer implements JsonDeserializer<UserMessageReturnData> {

	private long nowTime;
	/**
	 * Assigned only when a user with id above 0 is logged in; otherwise it keeps the value from an
	 * earlier call, or null on the first, and that value is passed to every item.
	 */
	private List<Integer> messageListByUserId;

	/**
	 * @param nowTime 当前时间
	 */
	public UserMessageReturnDataDeserializer(long nowTime) {
		this.nowTime = nowTime;
	}

	@Override
	public UserMessageReturnData deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		
		// Runs before the null checks, so the static unread count is updated even when context is
		// null and the method then returns null.
		JsonElement unreadCountJsonElement = json == null ? null : json.getAsJsonObject().get("newMessageCount");
		if (unreadCountJsonElement != null) {
			UserMenuAdapter.unreadMessageCount = unreadCountJsonElement.getAsInt();
		}
		
		if (json == null || context == null) {
			return null;
		}
		
		JsonObject jsonObject = json.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}

		UserMessageReturnData returnData = new UserMessageReturnData();
		JsonElement jsonTmp = null;


		jsonTmp = jsonObject.get("hasMore");
		if (jsonTmp != null) {
			returnData.setHasMore(jsonTmp.getAsBoolean());
		}
		
		jsonTmp = jsonObject.get("page");
		if (jsonTmp != null) {
			returnData.setPage(jsonTmp.getAsInt());
		}
		

		JsonElement newMessageCountJsonElement = jsonObject.get("newMessageCount");
		if (newMessageCountJsonElement != null) {
			returnData.setNewMessageCount(newMessageCountJsonElement.getAsInt());
		}

		JsonElement messageListJsonElement = jsonObject.get("messageList");
		// A missing messageList becomes an empty array, so the result then gets an empty item list
		// rather than none.
		JsonArray messageLists = messageListJsonElement != null ? messageListJsonElement.getAsJsonArray() : new JsonArray();

		List<UserMessageItem> userMessageItemList = new ArrayList<UserMessageItem>();

		UserEntity userEntity = U17UserCfg.getCurrentUser();
		if(userEntity != null && userEntity.getUserId() > 0){
			messageListByUserId = OffLineDataRecord.getInstance(U17AppCfg.getContext()).getMessageIds(userEntity.getUserId(),nowTime);
		}
	
		UserMessageItem userMessageItem;
		Iterator iterator = messageLists.iterator();
		while (iterator.hasNext()) {
			JsonElement jsonElement = (JsonElement) iterator.next();
			userMessageItem = new UserMessageItem();
			// Every item parses against the same id list and the same nowTime.
			userMessageItem.parseJson(jsonElement, context,messageListByUserId,nowTime);
			userMessageItemList.add(userMessageItem);
		}

		returnData.setUserMessageItemList(userMessageItemList);

		return returnData;
	}
}
