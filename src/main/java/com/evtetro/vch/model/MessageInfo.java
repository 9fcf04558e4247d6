package com.evtetro.vch.model;

/**
 * 消息
 * 
 * **/

public class MessageInfo {
	
	public int isread; // 是否阅读过(0，未读  1，已读)
	public String app;
	public String fromId;
	public String st; // 开始时间 yyyyMMddHHmmss
	public String r;
	public String toId;
	/**
	 * 1 is a push message, 2 is a chat message and 3 is app information.
	 */
	public int ct; // 情况T 1.推送消息"2.聊天消息 3.app信息"
	public String txt;
	public String link;
}
