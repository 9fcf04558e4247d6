/*
 * Serializable holder for a sign, a float cost, the need_t time, a one-time code and a cost
 * notice.
 */
package com.evtetro.vch.model;

import java.io.Serializable;

public class MathInfo implements Serializable{
	private static final long serialVersionUID = -6356703259986761855L;
	public String sign; // 标识
	public float cost; // 费用
	public int need_t; // 距离时间
	public String code; // 一次签名
	public String cost_notice; // 费用通知
}
