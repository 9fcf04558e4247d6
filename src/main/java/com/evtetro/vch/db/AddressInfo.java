/*
 * Plain holder for one addr_msg row, filled by Db_Address queries.
 */
package com.evtetro.vch.db;

/**
 * 列表项用的类
 */
public class AddressInfo {
	public int id;
	public String uid;
	public String lat;
	public String lon;
	public String addr;
}
