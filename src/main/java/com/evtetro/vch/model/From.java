/*
 * Serializable holder of one party's contact, company and rating details, which ListBase nests as
 * acc, as from and inside acc_list.
 */
package com.evtetro.vch.model;

import java.io.Serializable;

public class From implements Serializable{
	/**
	 * Changing this value makes previously serialized From objects fail to deserialize.
	 */
	private static final long serialVersionUID = -1335232592780949935L;
	public String uid;
	public String tel; // 电话，订单列表专用
	public String name;
	public String comid;// 商家id
	public String com_name; // 公司名
	public String star_h; // 好评总量，
	public String star_p; // 点评总量 ， 其中服务费算作一条评价数
	public String title_h; // 好评称号，1=一星,2=二星,3=三星,4=四星,5=五星,6=皇冠
	public String title_p; // 点评称号，1=一星,2=二星,3=三星,4=四星,5=五星,6=皇冠
	public String cost; // 距离费
	public String com_tel; // 公司电话
	public int cod;
}
