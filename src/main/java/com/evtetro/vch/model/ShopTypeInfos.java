/*
 * Groups an err code, an int flag and a linked list of MyServeInfo entries.
 */
package com.evtetro.vch.model;

import java.util.LinkedList;

public class ShopTypeInfos {
	
	public int err;
	public int flag; // 所属类型(0:送货; 1:巡检)
	public LinkedList<MyServeInfo> list;

}
