/*
 * Serializable details of one order: its parties, addresses, coordinates, costs, coupon deduction
 * and status. OrderDecs wraps a single instance of it.
 */
package com.evtetro.vch.model;

import java.io.Serializable;

public class OrderDec implements Serializable{
	
	/**
	 * The serialVersionUID is fixed at 1L; changing it breaks the reading of earlier serialized
	 * OrderDec objects.
	 */
	private static final long serialVersionUID = 1L;
	public String order_id;
	public String cost;
	/**
	 * add_cost and couprice are double while cost is a String, so any arithmetic combining them
	 * must first parse cost.
	 */
	public double add_cost;//加费
	public int son_type;//巡检类型
	public String id;
	public String bill_no;
	public String uid;
	public String cname;
	public String ctel;
	public String to_name;
	public String to_tel;
	public String to_addr;
	public String to_x;
	public String to_y;
	public String from_x;
	public String from_y;
	public String from_addr;
	public int upj;
	public int cpj;
	public String remark; //服务费
	public String mark;//备注
	
	public String name;
	public String comid; // 商家id
	public int status;
	public String send_time;
	public String buy_list;
	public String publish_t;
	public double couprice;//优惠券抵金
	public String buy_info;
	public String info;//descripe/res
}
