package com.evtetro.vch.model;

/**
 * 账户支付卡信息
 * 
 * */

public class CardInfoModel {
	
	public String id; // 卡id
	public String mark; // 备注
	public String uid; // 帐号所属用户
	/**
	 * The type code arrives as a String, so compare it as "0" or "1", not as a number.
	 */
	public String type; // 类型(0:支付宝; 1:银行卡)
	public String account; // 账户号
	/**
	 * Binding time is a String; a value below zero means the card was unbound, so parse it before
	 * testing the sign.
	 */
	public String btime; // 绑定时间(小于0,解绑了)
	public String tname; // 开户行或姓名
	
}
