/*
 * Reads message-count fields from a JSON object and pairs them with a count from the offline
 * record. Before parsing, for a logged-in user the local count is looked up by user id and the
 * current time in seconds; after parsing, a positive nowTime from the JSON is written back to the
 * offline record. Each call thus both reads and writes OffLineDataRecord besides building the
 * result.
 */
package com.melsavio.loader.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melsavio.configs.U17AppCfg;
import com.melsavio.configs.U17UserCfg;
import com.melsavio.loader.OffLineDataRecord;
import com.melsavio.loader.entitys.UserMessageCountReturnData;
import com.melsavio.models.UserEntity;

import java.lang.reflect.Type;

public class UserMessageCountReturnDataDeserializer implements JsonDeserializer<UserMessageCountReturnData> {
      /**
       * Keeps the last looked-up count across calls; the result receives it only when a user with
       * id above 0 is logged in.
       */
      private long localMessageCount;
	@Override
	public UserMessageCountReturnData deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		if (json == null || context == null) {
			return null;
		}
		
		JsonObject jsonObject = json.getAsJsonObject();
		if (jsonObject == null) {
			return null;
		}

		UserMessageCountReturnData returnData = new UserMessageCountReturnData();
		
		UserEntity userEntity = U17UserCfg.getCurrentUser();
		if(userEntity != null && userEntity.getUserId() > 0){
		 // Time is passed in seconds, currentTimeMillis divided by 1000, so 1500 ms becomes 1.
		 localMessageCount = OffLineDataRecord.getInstance(U17AppCfg.getContext()).getMessageCount(userEntity.getUserId(),System.currentTimeMillis() / 1000);
		 returnData.setLocalMessageCount(localMessageCount);
		}
		
		
		JsonElement jsonTmp = null;

		jsonTmp = jsonObject.get("messageCount");
		if (jsonTmp != null) {
			returnData.setMessageCount(jsonTmp.getAsLong());
		}
		
		
		jsonTmp = jsonObject.get("voucherTime");
		if (jsonTmp != null) {
			returnData.setVoucherTime(jsonTmp.getAsLong());
		}
		
		jsonTmp = jsonObject.get("messageTime");
		if (jsonTmp != null) {
			returnData.setMessageTime(jsonTmp.getAsLong());
		}
		
		jsonTmp = jsonObject.get("nowTime");
		if (jsonTmp != null) {
			long nowTime = jsonTmp.getAsLong();
			// Zero or negative nowTime is ignored, so the stored value is only replaced by a
			// positive one.
			if(nowTime > 0){
				 OffLineDataRecord.getInstance(U17AppCfg.getContext()).saveNowTime(nowTime);
			}
		}
		
		return returnData;
	}

}
