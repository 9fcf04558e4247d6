/*
 * Pairs an err code with a linked list of ListBase orders.
 */
package com.evtetro.vch.model;

import java.util.LinkedList;

public class MyOrders {

	public int err;
	public LinkedList<ListBase> list;

}
