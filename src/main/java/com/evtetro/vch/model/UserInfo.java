/*
 * Serializable user profile holding location, balance, rating counts, verification and membership
 * data.
 */
package com.evtetro.vch.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and any change to
 * the fields breaks the reading of earlier serialized UserInfo objects.
 */
public class UserInfo implements Serializable {

	public int id;
	public String name;
	public String addr;
	public double x;
	public double y;
	public String tel;
	public double balance;
	public String sign;
	public int score_p;
	public int star_p;
	public int sum_p;
	public int verify;
	public int verify_t;
	public String regist_t;
	public String city;
	public String prov;
	public String cid;
	public String photo;
	public String auth;
	public int sex;
	public double free_price;
	public int ymd;
	public int user_status;
	public String nick;//微信昵称
	public int jifen; //会员积分
}
