/*
 * Package-private holder of the balance and frozen amounts as strings, used by CardInfo in this
 * package.
 */
package com.evtetro.vch.model;

/**
 * 获取用户余额信息
 * 
 * **/

class BalanceInfo {
	
	public String balance; // 余额
	
	public String frozen; // 冻结金额，只有“可用余额”才可以提现，此次添加只是提醒用户还有没完成的订单，用户可以申请退款
}
