package com.evtetro.vch.model;

import java.io.Serializable;

/**
 * 优惠券信息
 * 
 * */

public class CouponInfo implements Serializable{

	/**
	 * This explicit ID must stay fixed so that stored coupons still read back after the fields
	 * change.
	 */
	private static final long serialVersionUID = -5677601425460249032L;
	
	public int id; // 优惠券id
	public int type; // 类型(0:全局; 10:商家+产品)
	public String title; // 标题
	public String com_name; // 所有者，即服务提供者
	public String pic; // 封面
	public String city; // 所属城市
	public String memo; // 备注，即适用范围，如仅限首次订单使用
	public int couponid;
	public int cuid;
	/**
	 * 0 is unused, 1 is used and 2 is expired; only 0 marks a coupon as still usable.
	 */
	public int used; // 0:未用; 1:已用; 2:已过期
	/**
	 * price is the amount taken off the order, while request, despite its comment, holds a
	 * separate value.
	 */
	public double price; // 优惠券金额
	public String vtime; // 有效时间
	public String couponNo; // 优惠券编号
	public double request; // 优惠券价格
	
	
}
