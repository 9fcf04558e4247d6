package com.evtetro.vch.model;

/**
 * 级别信息
 * 
 * */

public class LevelInfo {
	  
	public String alias; // 用户级别(VIP0,VIP1;。。。)
	public String title; // 评级(一星,二星,。。。)
	public int num; // 服务量(完成订单量)
	public int score; // 评分(服务量满足后的评分由差评及好评决定)
}
