package com.evtetro.vch.model;

/**
 * 公告信息
 * 
 * */

public class GuanggaoInfo {
	
	public String id; // id
	public String city; // 城市
	public String start; // 起始时间，格式: yyyyMMddHHmmss
	public String end; // 截止时间，格式: yyyyMMddHHmmss
	public String pic; // 背景
	public String link; // 点击链接
	/**
	 * Position is one string as "longitude,latitude", with east and north positive, and it must be
	 * split before use.
	 */
	public String pos; // 统一坐标格式为: 经度,纬度(centered)，即东/北为正
	public int type; // 公告类型(0:普通公告; 1:旗帜;) 

}
