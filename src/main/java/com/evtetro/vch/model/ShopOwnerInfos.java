/*
 * Pairs an err code with a linked list of ShopOwnerInfo entries.
 */
package com.evtetro.vch.model;

import java.util.LinkedList;

public class ShopOwnerInfos {
	
	public int err;
	public LinkedList<ShopOwnerInfo> list;

}
