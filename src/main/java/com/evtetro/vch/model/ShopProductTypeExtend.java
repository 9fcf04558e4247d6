/*
 * A type id and a label, with a boxed isClick flag that can be null.
 */
package com.evtetro.vch.model;

public class ShopProductTypeExtend {
	public String tid;
	public String val;
	public Boolean isClick;
	

}
