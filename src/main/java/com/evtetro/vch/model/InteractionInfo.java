package com.evtetro.vch.model;

/**
 * 交互
 * @ 用于客户端App
 * */

public class InteractionInfo {
	
	public int type; // 0代表商家 (on) 1代表买家 (oa)
	public String uname; // 名字
	public String tel; // 电话 (需要获取另一方的号码)
	public String uid;
}
