/*
 * Plain holder for one pushed message. It is filled through the constructor and written field by
 * field by MessageDB.saveMsg.
 */
package com.albetec.vlook.model;

/**
 * 一条推送消息
 */
public class MessageItem {

	public int msgType;
	public String name;
	public long time;
	public String message;
	public String headImg;
	public boolean isComMsg;
	/**
	 * Only the value 1 marks the message as unread in MessageDB's count.
	 */
	public int isNew;

	public MessageItem(int msgType, String name, long time, String message,
			String headImg, boolean isComMsg, int isNew) {
		this.msgType = msgType;
		this.name = name;
		this.time = time;
		this.message = message;
		this.headImg = headImg;
		this.isComMsg = isComMsg;
		this.isNew = isNew;
	}
}
