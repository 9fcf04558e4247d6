/*
 * Stores addresses per uid, with lat and lon text, in table addr_msg of its own SQLite file,
 * through one writable handle opened in the constructor and used by every method until closeDb.
 * insert first asks selectforinsert for the uid's stored addresses and writes only a new one;
 * select lists a uid's rows and selectLastAdd returns one address text. The readers catch
 * exceptions and return what they gathered, so an error looks like an empty result.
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

public class Db_Address {
	private SQLiteHelper helper;
	private SQLiteDatabase db;

	public Db_Address(Context context) {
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
	private Db_Address instance = null;

	public Db_Address getInstance(Context context) {
		if (instance == null) {
			instance = new Db_Address(context);
		}
		return instance;
	}

	/**
	 * The duplicate check is per uid and on the address text only: "A St" under uid 1 and again
	 * under uid 2 are both stored, while a second "A St" under uid 1 is only logged, whatever its
	 * lat and lon.
	 */
	public void insert(String uid, String lat, String lon,String address) {
		List<String> listinit = selectforinsert(uid);
		if (!listinit.contains(address)) {
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("lat", lat);
			values.put("lon", lon);
			values.put("addr", address);
			db.insert("addr_msg", "_id", values);
			Log.d("addr_msg", "插入成功");
		} else {
			Log.d("addr_msg", "插入不成功，该地址已经存在");
		}

	}
	
	public List<AddressInfo> select(String uid) {
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		try {
			String sql = "select * from addr_msg where uid=?";
			Cursor cus = db.rawQuery(sql, new String[] { uid });

			while (cus.moveToNext()) {
				AddressInfo info = new AddressInfo();
				// Columns are read by position in CREATE order (_id, uid, lat, lon, addr); index 1
				// is skipped, so info.uid is not filled.
				info.id = cus.getInt(0);
				info.lat = cus.getString(2);
				info.lon = cus.getString(3);
				info.addr = cus.getString(4);
				list.add(info);
				Log.d("addr_msg", "key:" + uid);
			}
			cus.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public String selectLastAdd(String uid) {
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		try {
			// The newest row wins because of descending _id with LIMIT 1, and lat must equal the
			// text "0", so rows with any other lat are ignored.
			String sql = "select * from addr_msg where uid=? and lat=? order by _id desc LIMIT 1";
			Cursor cus = db.rawQuery(sql, new String[] { uid,"0"});

			while (cus.moveToNext()) {
				AddressInfo info = new AddressInfo();
				info.id = cus.getInt(0);
				info.lat = cus.getString(2);
				info.lon = cus.getString(3);
				info.addr = cus.getString(4);
				list.add(info);
				Log.d("addr_msg", "key:" + uid);
			}
			cus.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// An empty string stands for no matching row or a failed query.
		return list.size() > 0 ? list.get(0).addr :"";
	}
	
	public List<String> selectforinsert(String uid) {
		List<String> list = new ArrayList<String>();
		try {
			String sql = "select addr from addr_msg where uid=?";
			Cursor cus = db.rawQuery(sql, new String[] { uid});

			while (cus.moveToNext()) {
				list.add(cus.getString(0));
				Log.d("addr_msg", "key:" + uid);
			}
			cus.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	public void delete(int id) {
		String sql = "delete from addr_msg where _id=?";
		db.execSQL(sql, new String[] { String.valueOf(id) });
	}
	
	/**
	 * Skips the duplicate check that insert makes, so one uid can end up with the same addr twice.
	 */
	public void updates(String address,int id){
		String sql = "UPDATE addr_msg set addr=? where _id=?";
		db.execSQL(sql, new Object[] { address, String.valueOf(id) });
	}
	private class SQLiteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "joyee_addr";
		private static final int DB_VERSION = 1;

		public SQLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		// 建立你数据库中的所有表,及其列名称
		@Override
		public void onCreate(SQLiteDatabase database) {
			String sql = "CREATE TABLE  IF NOT EXISTS addr_msg( _id INTEGER PRIMARY KEY AUTOINCREMENT,uid text , lat text ,  lon text ,addr text)";
			database.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			dropTable(database);
			onCreate(database);
		}

		// 删除表
		private void dropTable(SQLiteDatabase db) {
			String sql = "DROP TABLE IF EXISTS addr_msg";
			db.execSQL(sql);
		}
	}
}
