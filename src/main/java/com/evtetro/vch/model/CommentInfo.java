package com.evtetro.vch.model;

/**
 * 评价信息
 * 
 * */

public class CommentInfo {

	public String uname; // 用户名
	public String star;
	public String content; // 内容
	public String comment;
	/**
	 * A long in the form yyyyMMddHHmmss, for example 20240102030405, is a digit string, not epoch
	 * milliseconds.
	 */
	public long ctime; // 格式: yyyyMMddHHmmss 订单完成时间
	
	
}
