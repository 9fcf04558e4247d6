/*
 * Keeps ConfigEntity in a private preferences file: loading fills a fresh entity and overwrites
 * the static fields, saving writes both kinds back, and clearing wipes the file.
 */
package com.evtetro.vch.config;

import android.content.Context;
import android.content.SharedPreferences;

public class MyConfig {
	
	/**
	 * Each call returns a new entity but also resets the shared static fields, so unsaved static
	 * changes are lost. Missing keys take the defaults shown, e.g. timeout 36000, and true for
	 * canInputPwd, biaoji and isAutoLogin.
	 */
	public static ConfigEntity LoadConfig(Context context){
		ConfigEntity con=new ConfigEntity();
		// All three methods use the same file name; changing it in only one would split the
		// settings across two files.
		SharedPreferences share=context.getSharedPreferences("perference", Context.MODE_PRIVATE);
		con.voice=share.getBoolean("voice", false);
		con.shake=share.getBoolean("shake", false);
		con.push=share.getBoolean("push", false);
		ConfigEntity.showNum=share.getBoolean("showNum", false);
		ConfigEntity.loginname=share.getString("loginname", "");
		ConfigEntity.loginpwd=share.getString("loginpwd", "");
		ConfigEntity.city=share.getString("city", "");
		ConfigEntity.isAutoLogin=share.getBoolean("isAutoLogin", true);
		con.isSetPwd=share.getBoolean("isSetPwd", false);
		con.canInputPwd=share.getBoolean("canInputPwd",true);
		con.lastpage=share.getInt("lastpage", 0);
		con.dw=share.getInt("dw", 0);
		con.dh=share.getInt("dh", 0);
		con.biaoji=share.getBoolean("biaoji", true);
		ConfigEntity.timeout=share.getInt("timeout",36000);
		return con;
	}

	/**
	 * Writes instance and static values together in one commit, which blocks until written. url
	 * and isDebug are saved but LoadConfig never reads them back.
	 */
	public static void SaveConfig(Context context,ConfigEntity con) {
		SharedPreferences share = context.getSharedPreferences("perference",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("lastpage", con.lastpage);
		editor.putBoolean("voice", con.voice);
		editor.putBoolean("shake", con.shake);
		editor.putInt("dh", con.dh);
		editor.putInt("dw", con.dw);
		editor.putBoolean("push", con.push);
		editor.putBoolean("isAutoLogin", ConfigEntity.isAutoLogin);
		editor.putString("loginname", ConfigEntity.loginname);
		editor.putString("loginpwd", ConfigEntity.loginpwd);
		editor.putString("url", ConfigEntity.url);
		editor.putString("city", ConfigEntity.city);
		editor.putBoolean("showNum", ConfigEntity.showNum);
		editor.putBoolean("isDuBug", ConfigEntity.isDebug);
		editor.putBoolean("isSetPwd", con.isSetPwd);
		editor.putBoolean("canInputPwd", con.canInputPwd);
		editor.putBoolean("biaoji", con.biaoji);
		editor.putInt("timeout", ConfigEntity.timeout);
		editor.commit();
	}
	
	/**
	 * Removes every key, so the next LoadConfig returns only defaults; static fields already in
	 * memory keep their values until that load.
	 */
	public static void ClearConfig(Context context) {
		SharedPreferences share = context.getSharedPreferences("perference",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}

}
