package com.evtetro.vch.model;

/**
 * Shop owner summary; coordinates here are Strings, while CompanyInfo holds them as doubles.
 */
public class ShopOwnerInfo {

	public String logo; // logo
	public String name;
	public String com_name;//公司名
	public String tel;
	public String comid; // 商家id
	public String title_p; // 点评称号，1=一星,2=二星,3=三星,4=四星,5=五星,6=皇冠
	/**
	 * The review count includes the service fee as one entry.
	 */
	public String star_p; // 点评总量 ， 其中服务费算作一条评价数
	/**
	 * Title codes run from 1 to 6, where 6 means the top rank.
	 */
	public String title_h; // 好评称号，1=一星,2=二星,3=三星,4=四星,5=五星,6=皇冠
	public String star_h; // 好评总量，
	public double cost_price;// 费率
	public double free_price;//免费距离费率（元/km）
	public String c_x;// 当前位置所在经度坐标
	public String c_y;// 当前位置所在纬度坐标
	public String sign;//签名
	public String cid;
}
