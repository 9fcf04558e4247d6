package com.evtetro.vch.model;

/**
 * 抢单订单，账户信息
 * 
 * **/

public class OrderAndAccInfo {

	public String id;
	public String uid;
	public int cod; // 0送货单，1巡检单
}
