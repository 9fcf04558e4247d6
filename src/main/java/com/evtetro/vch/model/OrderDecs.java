/*
 * Wraps a single OrderDec together with an err status code.
 */
package com.evtetro.vch.model;

public class OrderDecs {
	public int err; // -1.返回为空 0.成功
	public OrderDec info;
}
