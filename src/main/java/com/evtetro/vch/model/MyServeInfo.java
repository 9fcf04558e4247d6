/*
 * Serializable record of one service or product, with its price and y_price, location, pictures
 * and status, and the owner's details nested as a Uinfo.
 */
package com.evtetro.vch.model;

import java.io.Serializable;

public class MyServeInfo implements Serializable {
	/**
	 * Uinfo does not implement Serializable, so serializing this object requires uinfo to be null;
	 * otherwise writeObject throws NotSerializableException.
	 */
	private static final long serialVersionUID = 3502329870850268319L;
	public String tid; // 安卓和IOS(id)
	public String id;
	public String uid;
	public String name;
	public int flag; // 所属类型(0:送货; 1:巡检)
	public int num;
	public int sell_num; // 销售add
	public float price;
	public float y_price;
	public String addr;
	public String x;
	public String y;
	public String sub_type;
	public String small_pic;
	public String txt;
	public String work_t;
	public String typeName; // 巡检类型
	public String pic; // 商家数据的pic <--> 平台数据filename
	public String city;
	public Uinfo uinfo;
	/**
	 * status holds the strings "1" or "0", so compare it with equals.
	 */
	public String status; // 1 上架 0 下架
	public String unit;
	public String create_t;
	public boolean isTag;

}
