/*
 * Groups an err code, a BalanceInfo and a list of CardInfoModel cards.
 */
package com.evtetro.vch.model;

import java.util.List;

/**
 * 账户支付卡信息
 * 
 * */

public class CardInfo {

	public int err;
	public BalanceInfo info;
	public List<CardInfoModel> list;
}
