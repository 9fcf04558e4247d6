/*
 * Plain holder for one ddg_msg row, built by Db_SystemMsg.selectAllMsg.
 */
package com.evtetro.vch.db;

public class SystemMsginfo {

	public int id;
	public String msg;
	public String order_id;
	public float cost;
	public String acc_uid;
	public String is_qzg;
}
