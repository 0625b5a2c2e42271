/*
 * Carries two message counts and the last update times for system notices and tasks, all as longs
 * with plain getters and setters.
 */
package com.melsavio.loader.entitys;

public class UserMessageCountReturnData {
	
	/**
	 * Kept apart from messageCount; nothing in this class combines the two counts.
	 */
	private long localMessageCount;
	private long messageCount;
	private long messageTime;  //系统通知最后更新时间
	private long voucherTime;  //任务最后更新时间
	
	public long getLocalMessageCount() {
		return localMessageCount;
	}
	public long getMessageCount() {
		return messageCount;
	}
	public long getVoucherTime() {
		return voucherTime;
	}
	public long getMessageTime() {return messageTime;}

	public void setLocalMessageCount(long localMessageCount) {
		this.localMessageCount = localMessageCount;
	}
	public void setMessageCount(long messageCount) {
		this.messageCount = messageCount;
	}
	public void setVoucherTime(long voucherTime) {
		this.voucherTime = voucherTime;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}
}
