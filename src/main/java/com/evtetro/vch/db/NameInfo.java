/*
 * Plain holder for one name_msg row, filled by Db_Name.select.
 */
package com.evtetro.vch.db;

/**
 * 列表项用的类
 */
public class NameInfo {
	public int id;
	public String name;
}
