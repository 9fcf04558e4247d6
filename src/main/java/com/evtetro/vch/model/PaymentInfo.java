/*
 * Generic key and value pair of strings for payment interface entries.
 */
package com.evtetro.vch.model;

/**
 * 支付接口信息
 * 
 * 
 */

public class PaymentInfo {

	public String key;
	public String val;
}
