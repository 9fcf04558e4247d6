/*
 * Holds app settings: the static fields are process-wide and shared by every instance, while the
 * instance fields belong to one copy that MyConfig fills and saves.
 */
package com.evtetro.vch.config;

public class ConfigEntity {
	
	public static boolean isAutoLogin=true;
	public static String loginname;
	public static String loginpwd;
	public static String url;
	public static String push_url;
	public static String city;
	public static String systime;
	public static boolean showNum=false;
	public static int timeout;
	
	public static boolean isDebug =false;
	
	public int lastpage;
	public boolean voice=false;
	public boolean shake=false;
	public int dh=0;
	public int dw=0;
	public boolean push=false;
	public boolean isSetPwd=false;
	public boolean canInputPwd;
	public boolean biaoji;
	
}
