package com.evtetro.vch.model;

/**
 * Order line item; sum is meant to equal num times price, but nothing here keeps them in step.
 */
public class Buyer {

	public String id;
	public String name; // 项目名称
	public String cid; // 分类id（如：画板）
	public String price; // 展点价格
	public String unit; // 单位
	/**
	 * Unlike price, which is a String, sum is an int, so a fractional total cannot be held here.
	 */
	public int sum; // 码洋,数量*价格
	public int num; // 数量

}
