package com.evtetro.vch.model;

/**
 * 充值接口数据模型
 * 
 * 
 */

public class RechargeResult {
	/**
	 * 1 turns on test mode, in which the charged amount is 0.01.
	 */
	public int debug; // 测试模式 1为测试模式金额为0.01
	public String _input_charset; // 接口
	/**
	 * This id is built from the trade number plus date and time digits, and it is held in an int,
	 * which tops out at 2147483647.
	 */
	public int out_trade_no; // 交易号 + 年(后2) + 月 + 日 + 时 + 分 + 秒
	public String it_b_pay; // 交易时效
	public String notify; // 附加信息
	public float total_fee; // 总金额
	public String sign_type;

}
