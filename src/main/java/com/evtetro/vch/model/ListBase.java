/*
 * Flat record of one order with its parties, addresses, coordinates, costs and status, where most
 * money, time and flag values are held as strings. Nested From objects carry the account and
 * origin party details, and MyOrders holds lists of these records.
 */
package com.evtetro.vch.model;

import java.util.List;

public class ListBase {

	/**
	 * All identifiers here, including id, uid and comid, are Strings, so comparisons need equals
	 * rather than ==.
	 */
	public String id;
	public String publish_t;
	public String cost;
	public String frozen;
	public String goods;
	public String transport;
	public String from_tel;
	public String to_tel;
	public String from_pic; // 起始地址头像
	public String to_uid;
	public String cname;
	public String distance;
	public String push_cnt;
	public String to_addr;
	public String to_name;
	public String from_name;
	public String from_addr;
	public String from_x;
	public String from_y;
	public String payment; // 支付方式
	public String to_x;
	public String to_y;
	public String name;
	public String comid;
	public String uid;
	public String acc_uid;
	public String acc_pic;

	/**
	 * Unlike most fields here, cost_status and cod are int, so an unset value reads as 0 rather
	 * than null.
	 */
	public int cost_status; // 提现状态(1回款 0未完成, 用来区分bas和car)
	public int cod;
	public String need_t;
	public String trading_t;
	public String budget_t; // 生产时间(分钟)
	public String mark; // 订单标识 0:巡检订单 1:送货订单
	public String body;
	public String city;
	public String price;
	public String status; // 订单状态
	public String add_cost; //备注上面写的加费
	public String shop_uid; // 商家uid
	public String pid; // 巡检订单id
	public String type; // 需求类型 (0；急送，1：巡检)特殊订单，子类巡检单确认送货时，所链接到送货单使用
	
	public String son_type; // 巡检 子类型
	public String info;
	

	public List<From> acc_list; // 多账号共享信息
	public From acc; // 单账号共享信息
	public From from;
	public String txt;
	public int flag; // 特殊订单 ，巡检送货 标识
	public String code;
	public int send_time;

}
