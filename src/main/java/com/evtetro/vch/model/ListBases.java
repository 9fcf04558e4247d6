/*
 * Pairs an err code with a list of ListBaseSimple orders.
 */
package com.evtetro.vch.model;

import java.util.List;

/**
 * 所有订单列表信息
 * 
 * */

public class ListBases {
	
	public int err;
	public List<ListBaseSimple> orders;

}
