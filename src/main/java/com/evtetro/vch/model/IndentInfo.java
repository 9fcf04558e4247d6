package com.evtetro.vch.model;

/**
 * 订单信息
 * 
 * */

public class IndentInfo {
	
	public String id; // 如:14023(交易号+年后两位)
	public String time; // 需求发布时间 yyyyMMddHHmmss
	public String mark; // 操作标识（0:传进'已抢' 1:传进'显示fb'）
	/**
	 * For an inspection order this field holds a fixed anonymous name instead of a phone number.
	 */
	public String name;  //发单人手机号 ====如果是巡检，此为无名氏
	public String type; // 需求类型 (0；急送，1：巡检)
	/**
	 * For an inspection order this field holds the user name instead of the goods name.
	 */
	public String goods;//货物名称 ==如果是巡检，此为用户名
	public String infos;//货物信息 =====%2 是2的整数倍,货物信息展示所有项目的价格总数
	/**
	 * Both distances are in kilometres, stored as float.
	 */
	public float spaceto_me;//距离我的位置  ========单位 千米
	public float spaceto_to; //运输距离 ============单位 千米
	public String vehicle;//车辆数
	/**
	 * This is the total before the delivery fee; for an inspection order it is the budget.
	 */
	public String price;//计算送货费之前的总费用 ==巡检的预算
	/**
	 * A String holding "true" or "false", not a boolean, so test it with a string compare.
	 */
	public String is_free;//是否选择免运费（true为选择了，false为没有选择）
	public double add_cost;//备注的加费（金额金额 eg:3.0）
	public float frozen;
	public String city;
	public String body;
	public String cost; // 距离费用
	public String from_x;
	public String from_y;
	public String from_addr;
	public String to_addr;
	public String to_x;
	public String to_y;
	public int need_t; // 距离时间
	public String to_tel;
	public String to_name;
	public String remark;

}
