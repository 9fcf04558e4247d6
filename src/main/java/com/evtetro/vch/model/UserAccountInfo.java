package com.evtetro.vch.model;

import java.util.List;

/**
 * 用户账户信息 **
 */

public class UserAccountInfo {

	public String id;
	public String ctime; // 创建此记录时间(格式:yyyyMMddHHmmss)
	public String uid; // 用户ID
	public float lv; // 新deal提示: 费率
	public String type; // 类型(0:支付宝;1:银行卡)
	public String income; // 收入金额 (USER:司机) 即司机显示的“金额总收入’
	public String frozen; // 限制金额 账户冻结金额
	public String cash; // 提现用余额
	public String cost; // 运费 (BOSS: 抽成 ---将现无用)(司机，商家) 账单余额
	/**
	 * Subject code from 1 to 6; a value marked U needs extra handling when a url is present.
	 */
	public String subj; // 科目,1:充值; 2:提现; 3:订单完费; 4:订单退款; 5:抽成; 6:抽成回款
						// U:存在url时需要另外处理
	public String use_balance; // 老deal提示: used为订单

	public String info_balance;
	public String name; // 名称(微信, 支付宝)
	public int orderId;
	/**
	 * Holds entries of the same type, so the list can nest to any depth.
	 */
	public List<UserAccountInfo> list;
	/**
	 * The from_ fields are for display; only from_balance is real funds, while coupon, WeChat and
	 * Alipay amounts are virtual.
	 */
	public double from_coupon; // 显示用：虚拟资金 (司机)(优惠券使用)
	public double from_wx; // 显示用：虚拟资金 (信任买家)(微信接口)
	public double from_zfb; // 显示用：虚拟资金 (信任买家)(支付宝接口)
	public double from_balance; // 显示用：实际总资金 (司机)(余额充值)
	/**
	 * 0 means not bound and 1 means bound.
	 */
	public int isbind; // 是否绑定(0:无绑定, 1已绑定)
	public String list_balance;
}
