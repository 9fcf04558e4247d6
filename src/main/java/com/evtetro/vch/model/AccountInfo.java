package com.evtetro.vch.model;

/**
 * 账户结算信息
 * 
 * */

public class AccountInfo {
	
	public int id; // ID
	public int mark; // 结算类型(1:提现; 2:领取优惠券; 3:收益; 4:抵金; 5:打赏)
	public String uid; // 用户
	public String type; // 账户
	public String account; // 支付宝
	public String uname; // 用户姓名
	public String tname; // 转账批号，有新的提现必有新的转账批号
}
