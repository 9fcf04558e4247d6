/*
 * Owner contact and rating details nested in MyServeInfo; the class does not implement
 * Serializable.
 */
package com.evtetro.vch.model;

public class Uinfo {
	
	public String name;
	public String tel;
	public String comid; // 商家id
	public String title_p; // 点评称号，1=一星,2=二星,3=三星,4=四星,5=五星,6=皇冠
	public String star_p; // 点评总量 ， 其中服务费算作一条评价数
	public String title_h; // 好评称号，1=一星,2=二星,3=三星,4=四星,5=五星,6=皇冠
	public String star_h; // 好评总量，
	public String uid;
}
