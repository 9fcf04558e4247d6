package com.evtetro.vch.model;

import java.io.Serializable;

/**
 * Company profile that is Serializable but declares no serialVersionUID, so the default one
 * applies.
 */
public class CompanyInfo implements Serializable{
	
	public int cid;
	public double lv; // 等级
	public String com_name;
	public String logo; // logo
	public String prov;// 当前位置所在省份
	public String city;// 当前位置所在城市
	public String c_addr;// 当前位置
	/**
	 * c_x is longitude and c_y is latitude, in that order.
	 */
	public double c_x;// 当前位置所在经度坐标
	public double c_y;// 当前位置所在纬度坐标
	public double td;// 运输距离(单位km)
	public double sd;// 启动距离(单位km)
	public double cost_price;// 费率
	/**
	 * cod is a ledger code from 0 to 5; the meaning of each value is set by the comment on this
	 * line.
	 */
	public int cod; // 0，入账；1，系统出账；2用户出账；3，公司出账；4，礼品管理； 5，请退款
	public int work_st;// 开始营业时间
	public int work_et;// 营业结束时间
	public int stats;// 营业状态
	public int adminid;// 管理员
	public String regist_t;// 注册时间
	public double balance;// 系统演示账户余额
	public double free_price;//免费距离费率（元/km）
	public String com_wx;//微信号
	public String com_tel;//电话
	public String sign;//签名
	public String work_w;//经营范围
	public int hits; // 访问量
	public int star_h; // 总好评量
	public int sum_h; // 评价总量
	public int score_h; // 总评分

}
