/*
 * Records messages keyed by order id in table ddg_msg of its own SQLite file, using one writable
 * handle opened in the constructor and kept until closeDb. insert writes a row only when
 * selectforinsert finds no row with the same order_id, so each order id is stored at most once
 * through insert. selectAllMsg rebuilds SystemMsginfo objects newest first, and two delete methods
 * remove rows either by order id or by the row key.
 */
package com.evtetro.vch.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Db_SystemMsg {
	private SQLiteHelper helper;
	private SQLiteDatabase db;

	public Db_SystemMsg(Context context) {
		helper = new SQLiteHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 关闭资源
	 */
	public void closeDb() {
		db.close();
		helper.close();
	}

	/**
	 * 实现单例模式用
	 */
	private Db_SystemMsg instance = null;

	public Db_SystemMsg getInstance(Context context) {
		if (instance == null) {
			instance = new Db_SystemMsg(context);
		}
		return instance;
	}

	public void insert(String msg, String order_id, float cost, String acc_uid,
			String is_qzg) {
		// The list holds only exact order_id matches, so any entry means the order is already
		// stored.
		List<String> listinit = selectforinsert(order_id);

		if (!listinit.contains(order_id)) {
			ContentValues values = new ContentValues();
			values.put("msg", msg);
			values.put("order_id", order_id);
			// cost goes into the REAL column and is read back with getFloat, so values keep float
			// precision.
			values.put("cost", cost);
			values.put("acc_uid", acc_uid);
			values.put("is_qzg", is_qzg);

			db.insert("ddg_msg", "_id", values);
			Log.d("ddg_msg", "插入成功");
		} else {
			Log.d("ddg_msg", "插入不成功，该信息已经存在");
		}

	}

	public List<SystemMsginfo> selectAllMsg() {
		List<SystemMsginfo> list = new ArrayList<SystemMsginfo>();
		String sql = "select * from ddg_msg order by _id desc";
		// rawQuery sits outside the try, so a failure to run the query reaches the caller instead
		// of yielding an empty list.
		Cursor cus = db.rawQuery(sql, null);
		try {

			while (cus.moveToNext()) {

				SystemMsginfo info = new SystemMsginfo();
				// Indices follow the CREATE order: _id, msg, order_id, cost, acc_uid, is_qzg.
				info.id = cus.getInt(0);
				info.msg = cus.getString(1);
				info.order_id = cus.getString(2);
				info.cost = cus.getFloat(3);
				info.acc_uid = cus.getString(4);
				info.is_qzg = cus.getString(5);
				list.add(info);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the catch, so the cursor is released even when reading a row throws.
		cus.close();
		return list;
	}

	public String selectLastAdd(String uid) {
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		try {
			String sql = "select * from ddg_msg where uid=? and lat=? order by _id desc LIMIT 1";
			Cursor cus = db.rawQuery(sql, new String[] { uid, "0" });

			while (cus.moveToNext()) {
				AddressInfo info = new AddressInfo();
				info.id = cus.getInt(0);
				info.lat = cus.getString(2);
				info.lon = cus.getString(3);
				info.addr = cus.getString(4);
				list.add(info);
				Log.d("ddg_msg", "key:" + uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list.size() > 0 ? list.get(0).addr : "";
	}

	public List<String> selectforinsert(String order_id) {
		List<String> list = new ArrayList<String>();
		try {
			String sql = "select order_id from ddg_msg where order_id=?";
			Cursor cus = db.rawQuery(sql, new String[] { order_id });

			while (cus.moveToNext()) {
				list.add(cus.getString(0));
				Log.d("ddg_msg", "key:" + order_id);
			}
			cus.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Matches order_id, not _id: the int is bound as decimal text, so 42 removes rows whose
	 * order_id is "42".
	 */
	public void delete(int id) {
		String sql = "delete from ddg_msg where order_id=?";
		db.execSQL(sql, new String[] { String.valueOf(id) });
	}
	public void deletebyid(int id) {
		// Removes by row key, the id that selectAllMsg puts in SystemMsginfo.id.
		String sql = "delete from ddg_msg where _id=?";
		db.execSQL(sql, new String[] { String.valueOf(id) });
	}

	public void updates(String address, int id) {
		String sql = "UPDATE ddg_msg set addr=? where _id=?";
		db.execSQL(sql, new Object[] { address, String.valueOf(id) });
	}

	private class SQLiteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "ddg_systemmsg";
		private static final int DB_VERSION = 1;

		public SQLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		// 建立你数据库中的所有表,及其列名称
		@Override
		public void onCreate(SQLiteDatabase database) {
			String sql = "CREATE TABLE  IF NOT EXISTS ddg_msg( _id INTEGER PRIMARY KEY AUTOINCREMENT, msg text ,  order_id text,cost  REAL,acc_uid text,is_qzg text)";
			database.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			// Every stored message is lost when DB_VERSION is raised, because the table is rebuilt
			// empty.
			dropTable(database);
			onCreate(database);
		}

		// 删除表
		private void dropTable(SQLiteDatabase db) {
			String sql = "DROP TABLE IF EXISTS ddg_msg";
			db.execSQL(sql);
		}
	}
}
