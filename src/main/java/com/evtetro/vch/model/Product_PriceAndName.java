/*
 * Product line with boxed Float prices that may be null, beside primitive int counts.
 */
package com.evtetro.vch.model;

public class Product_PriceAndName {
	
	public String name;
	public String unit;
	public Float price;
	public Float y_price;
	public String id;
	public int count; // 购买数量
	public int havecount; // 用户已有的数量，仅自提生产期时使用

}
