/*
 * Builds one in-box message from a Gson JSON object. parseJson copies each key that is present
 * onto the fields, sets the read flag from the message's age and a list of read ids, and, when an
 * ext object and a positive action type are present, picks an extension subclass by action type,
 * fills its own keys and then the shared cover and description. Finding a message in the read list
 * also lowers the static unread counter held by UserMenuAdapter, so parsing touches shared state.
 * The key order matters: timeStamp is read before the age check and actionType before the ext
 * switch.
 */
package com.melsavio.loader.entitys;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.melsavio.comic.phone.adapters.UserMenuAdapter;

import java.util.List;

public class UserMessageItem {
	private int messageId;  /** 站内信id */
	private long timeStamp; /** 时间戳 */
	private boolean hasRead;  /** 是否已读 */
	/**
	 * Starts at 1, so isExpired reports false until a parsed state other than 1 arrives.
	 */
	private int state = 1;  /** 状态，可用/不可用 不可以是：过期 */
	private String senderName = "";  //发送人
	private String time = "";  /** 创建时间时分秒 */
	private int uiType;  /** 界面类型 */
	private int actionType;	/** 动作类型 */
	/**
	 * Stays null unless parseJson meets an ext object while actionType is above zero.
	 */
	private UserMessageExtBase userMessageExtBase;  /** 跳转链接 */
	private int msgType; /** 消息类型 */
	@SerializedName("task_id")
	private int taskId; /** 任务id */

	/**
	 * Copies description and cover onto any extension instance through its setters, so for type 7
	 * the UserMessageExtType7 override of setCover is the one used.
	 */
	private void initUserMessageExtBase(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement description = jsonObject.get("description");
		if (description != null) {
			userMessageExtBase.setDescription(description.getAsString());
		}

		JsonElement cover = jsonObject.get("cover");
		if (cover != null) {
			userMessageExtBase.setCover(cover.getAsString());
		}
	}

	/**
	 * Action type 1 adds no fields, so nothing is read here; its cover and description come from
	 * initUserMessageExtBase.
	 */
	private void initUserMessageExtType1(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
	}

	/**
	 * The cast relies on the instance having been created as UserMessageExtType2, which the
	 * matching case in parseJson ensures.
	 */
	private void initUserMessageExtType2(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement comicIdE = jsonObject.get("comicId");
		if (comicIdE != null) {
			int comicId = comicIdE.getAsInt();
			((UserMessageExtType2) userMessageExtBase).setComicId(comicId);
		}
	}

	/**
	 * Reads specialId, isComment, title and canToolBarShare in turn, reusing one JsonElement
	 * variable; each is applied only when present, so absent keys leave 0, 0, null and false.
	 */
	private void initUserMessageExtType3(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement specialId = jsonObject.get("specialId");
		if (specialId != null) {
			int comicId = specialId.getAsInt();
			((UserMessageExtType3) userMessageExtBase).setSpecialId(comicId);
		}

		specialId = jsonObject.get("isComment");
		if (specialId != null) {
			int comicId = specialId.getAsInt();
			((UserMessageExtType3) userMessageExtBase).setIsComment(comicId);
		}

		specialId = jsonObject.get("title");
		if (specialId != null) {
			String title = specialId.getAsString();
			((UserMessageExtType3) userMessageExtBase).setTitle(title);
		}

        specialId = jsonObject.get("canToolBarShare");
        if (specialId != null) {
            boolean canToolBarShare = specialId.getAsBoolean();
            ((UserMessageExtType3) userMessageExtBase).setCanToolBarShare(canToolBarShare);

        }
	}

	/**
	 * Sets title, url and canToolBarShare from their keys when present; an absent key leaves null
	 * or false.
	 */
	private void initUserMessageExtType4(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement titleJE = jsonObject.get("title");
		if (titleJE != null) {
			String title = titleJE.getAsString();
			((UserMessageExtType4) userMessageExtBase).setTitle(title);
		}
		titleJE = jsonObject.get("url");
		if (titleJE != null) {
			String title = titleJE.getAsString();
			((UserMessageExtType4) userMessageExtBase).setUrl(title);
		}
        JsonElement canToolBarShareJE = jsonObject.get("canToolBarShare");
        if (canToolBarShareJE != null) {
            boolean canToolBarShare = canToolBarShareJE.getAsBoolean();
            ((UserMessageExtType4) userMessageExtBase).setCanToolBarShare(canToolBarShare);
        }
	}

	/**
	 * Copies only the url key; the local names differ from the key, but the value stored is the
	 * URL.
	 */
	private void initUserMessageExtType5(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement specialIdJE = jsonObject.get("url");
		if (specialIdJE != null) {
			String title = specialIdJE.getAsString();
			((UserMessageExtType5) userMessageExtBase).setUrl(title);
		}
	}

	private void initUserMessageExtType6(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		// NO ITEM
	}

	/**
	 * Same pattern as type 2: the comicId key is applied only when present, otherwise the id stays
	 * 0.
	 */
	private void initUserMessageExtType7(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement comicIdE = jsonObject.get("comicId");
		if (comicIdE != null) {
			int comicId = comicIdE.getAsInt();
			((UserMessageExtType7) userMessageExtBase).setComicId(comicId);
		}
	}

	private void initUserMessageExtType8(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		// No ITEM
	}

	/**
	 * Replaces the defaults of state 1 and an empty URL only for keys that are present.
	 */
	private void initUserMessageExtType9(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
		JsonElement stateJE = jsonObject.get("state");
		if (stateJE != null) {
			int state = stateJE.getAsInt();
			((UserMessageExtType9) userMessageExtBase).setState(state);
		}

        JsonElement urlJE = jsonObject.get("url");
        if (urlJE != null) {
            String url = urlJE.getAsString();
            ((UserMessageExtType9) userMessageExtBase).setUrl(url);
        }
	}

	private void initUserMessageExtType10(JsonObject jsonObject,
			UserMessageExtBase userMessageExtBase) {
	}

	public int getActionType() {
		return actionType;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getSenderName() {
		return senderName;
	}

	public int getState() {
		return state;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getTime() {
		return time;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getUiType() {
		return uiType;
	}

	public UserMessageExtBase getUserMessageExtBase() {
		return userMessageExtBase;
	}

	/**
	 * Any state other than 1 counts as expired, including 0 or negative values.
	 */
	public boolean isExpired() {
        return state != 1;
	}

    public boolean isHasRead() {
        return hasRead;
    }

    /**
     * Fills this item from one message JSON object; a null json leaves the item untouched, and any
     * field whose key is missing keeps its current value. readIds lists ids already read and
     * last_timestamp is compared with the message time to age it. json must be a JSON object,
     * since getAsJsonObject throws IllegalStateException otherwise.
     */
    public void parseJson(JsonElement json, JsonDeserializationContext context, List<Integer> readIds, long last_timestamp) {
        if (json == null) {
            return;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement messageIdJE = jsonObject.get("messageId");
        if (messageIdJE != null) {
            this.setMessageId(messageIdJE.getAsInt());
        }
        // timeStamp must be set before the age check below, which reads the field.
        JsonElement timeStampJE = jsonObject.get("timeStamp");
        if (timeStampJE != null) {
            this.setTimeStamp(timeStampJE.getAsLong());
        }


        // Messages whose age exceeds 60*60*24*30*3 = 7,776,000, which is 90 days if both times are
        // in seconds, are marked read without consulting readIds. Example: last_timestamp
        // 10,000,000 and timeStamp 2,000,000 differ by 8,000,000, so the item is read. If
        // timeStamp was absent it stays 0 on a new item, so the age is last_timestamp itself.
        long hasExpired = last_timestamp - timeStamp; //大于三个月的消息当作已读处理
        if(hasExpired > 60*60*24*30*3) {
            this.setHasRead(true);
        }else if(readIds != null && !readIds.isEmpty()) { //判断是否已读
            if(readIds.contains(this.getMessageId())) {
                this.setHasRead(true);
                // Lowers the shared static unread counter once for each parse of a message found
                // in readIds; parsing the same message again lowers it again, and messages marked
                // read by age never lower it.
                UserMenuAdapter.unreadMessageCount -= 1;
            } else {
                this.setHasRead(false);
            }
        }

        JsonElement stateJE = jsonObject.get("state");
        if (stateJE != null) {
            this.setState(stateJE.getAsInt());
        }
        JsonElement senderNameJE = jsonObject.get("senderName");
        if (senderNameJE != null) {
            this.setSenderName(senderNameJE.getAsString());
        }
        JsonElement timeJE = jsonObject.get("time");
        if (timeJE != null) {
            this.setTime(timeJE.getAsString());
        }
        JsonElement uiTypeJE = jsonObject.get("uiType");
        if (uiTypeJE != null) {
            this.setUiType(uiTypeJE.getAsInt());
        }
        JsonElement actionTypeJE = jsonObject.get("actionType");
        if (actionTypeJE != null) {
            this.setActionType(actionTypeJE.getAsInt());
        }
        JsonElement msgTypeJE = jsonObject.get("msg_type");
        if (null != msgTypeJE) {
            setMsgType(msgTypeJE.getAsInt());
        }
        // task_id is read only for msgType 1, so other types keep taskId at 0; msgType is the
        // value just parsed or, if msg_type was absent, the earlier one.
        if (1 == msgType) {
            JsonElement taskIdJE = jsonObject.get("task_id");
            if (null != taskIdJE) {
                setTaskId(taskIdJE.getAsInt());
            }
        }
        // The ext object is used only when the actionType parsed above is positive; otherwise
        // userMessageExtBase keeps its previous value.
        JsonElement extJE = jsonObject.get("ext");
        if (extJE != null) {
            int actionType = getActionType();
            if (actionType > 0) {
                // Throws IllegalStateException if ext is not a JSON object.
                JsonObject extJO = extJE.getAsJsonObject();
                if (extJO != null) {
                    UserMessageExtBase userMessageExtBase = null;
                    // Action types 1 to 10 each get their own subclass and initializer; any other
                    // positive value falls to a plain UserMessageExtBase holding just cover and
                    // description.
                    switch (actionType) {
                        case 1: {
                            userMessageExtBase = new UserMessageExtType1();
                            initUserMessageExtType1(extJO, userMessageExtBase);
                            break;
                        }
                        case 2: {
                            userMessageExtBase = new UserMessageExtType2();
                            initUserMessageExtType2(extJO, userMessageExtBase);
                            break;
                        }
                        case 3: {
                            userMessageExtBase = new UserMessageExtType3();
                            initUserMessageExtType3(extJO, userMessageExtBase);
                            break;
                        }
                        case 4: {
                            userMessageExtBase = new UserMessageExtType4();
                            initUserMessageExtType4(extJO, userMessageExtBase);
                            break;
                        }
                        case 5: {
                            userMessageExtBase = new UserMessageExtType5();
                            initUserMessageExtType5(extJO, userMessageExtBase);
                            break;
                        }
                        case 6: {
                            userMessageExtBase = new UserMessageExtType6();
                            initUserMessageExtType6(extJO, userMessageExtBase);
                            break;
                        }
                        case 7: {
                            userMessageExtBase = new UserMessageExtType7();
                            initUserMessageExtType7(extJO, userMessageExtBase);
                            break;
                        }
                        case 8: {
                            userMessageExtBase = new UserMessageExtType8();
                            initUserMessageExtType8(extJO, userMessageExtBase);
                            break;
                        }
                        case 9: {
                            userMessageExtBase = new UserMessageExtType9();
                            initUserMessageExtType9(extJO, userMessageExtBase);
                            break;
                        }
                        case 10: {
                            userMessageExtBase = new UserMessageExtType10();
                            initUserMessageExtType10(extJO, userMessageExtBase);
                            break;
                        }
                        default: {
                            userMessageExtBase = new UserMessageExtBase();
                            break;
                        }
                    }
                    // Runs after the type-specific step in every branch, including default.
                    initUserMessageExtBase(extJO, userMessageExtBase);
                    setUserMessageExtBase(userMessageExtBase);
                }
            }
         }
    }

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public void setUserMessageExtBase(UserMessageExtBase userMessageExtBase) {
		this.userMessageExtBase = userMessageExtBase;
	}
}
