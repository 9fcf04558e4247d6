/*
 * Keeps a list of distinct names in table name_msg of its own SQLite file, through one writable
 * handle opened in the constructor and used by every method until closeDb. insert asks
 * selectforinsert whether the exact name is already stored and writes only if not. select returns
 * every row in table order, and selectLastName returns the newest by _id. delete works by name and
 * updates by row id.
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

public class Db_Name {
	private SQLiteHelper helper;
	private SQLiteDatabase db;

	public Db_Name(Context context) {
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
	private Db_Name instance = null;

	public Db_Name getInstance(Context context) {
		if (instance == null) {
			instance = new Db_Name(context);
		}
		return instance;
	}

	public void insert(String name) {
		// selectforinsert filters on name in SQL, so the list is either empty or holds copies of
		// name, and contains only tests for a non-empty result; the comparison is exact, so "Li"
		// and "li" are both kept.
		List<String> listinit = selectforinsert(name);
		if (!listinit.contains(name)) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			db.insert("name_msg", "_id", values);
			Log.d("addr_msg", "插入成功");
		} else {
			Log.d("addr_msg", "插入不成功，该名字已经存在");
		}

	}
	public List<NameInfo> select() {
		List<NameInfo> list = new ArrayList<NameInfo>();
		try {
			String sql = "select * from name_msg";
			Cursor cus = db.rawQuery(sql, null);

			while (cus.moveToNext()) {
				NameInfo info = new NameInfo();
				info.id = cus.getInt(0);
				info.name = cus.getString(1);
				list.add(info);
			}
			cus.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<String> selectforinsert(String name) {
		List<String> list = new ArrayList<String>();
		try {
			String sql = "select name from name_msg where name=?";
			Cursor cus = db.rawQuery(sql, new String[] { name});

			while (cus.moveToNext()) {
				list.add(cus.getString(0));
				Log.d("addr_msg", "key:" + name);
			}
			cus.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public String selectLastName() {

		try {
			String sql = "select name from name_msg order by _id desc LIMIT 1";
			
			Cursor cus = db.rawQuery(sql, null);
			// The inner finally closes the cursor even on the early return from inside the if.
			try {
				if(cus.moveToNext()){
					return cus.getString(0);
				}
			} finally {
				cus.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		// Reached when the table is empty or the query threw.
		return "";
	}


	/**
	 * Removes every row with that name; since insert keeps names distinct, that is normally one
	 * row.
	 */
	public void delete(String name) {
		String sql = "delete from name_msg where name=?";
		db.execSQL(sql, new String[] { name });
	}
	
	/**
	 * Writes without the duplicate check that insert makes.
	 */
	public void updates(String name,int id){
		String sql = "UPDATE name_msg set name=? where _id=?";
		db.execSQL(sql, new Object[] { name, String.valueOf(id) });
	}
	private class SQLiteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "joyee_name";
		private static final int DB_VERSION = 1;

		public SQLiteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		// 建立你数据库中的所有表,及其列名称
		@Override
		public void onCreate(SQLiteDatabase database) {
			String sql = "CREATE TABLE  IF NOT EXISTS name_msg( _id INTEGER PRIMARY KEY AUTOINCREMENT,name text)";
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
			String sql = "DROP TABLE IF EXISTS name_msg";
			db.execSQL(sql);
		}
	}
}
