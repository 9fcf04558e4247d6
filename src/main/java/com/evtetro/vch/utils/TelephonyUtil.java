/*
 * Counts the contacts stored on the SIM card. readSim must run isSimExist first, because that call
 * creates the TelephonyManager and starts the status text. Only when the card is ready does it
 * query two content URIs through the ContentResolver. mString collects diagnostic text along the
 * way, and num carries the count out.
 */
package com.evtetro.vch.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

// 使用TelephonyManager
public class TelephonyUtil {
	
	private TelephonyManager mTelephonyManager;
	String mString;
	/**
	 * Kept across calls to readSim, so a later read in which no query returns rows reports the
	 * previous count.
	 */
	int num = 0;
	protected Cursor mCursor = null;
	Context context;
	
    public TelephonyUtil(Context context){
    	this.context = context;
    }
    
    /**
     * Returns num, the number of SIM contacts, which only getSimContacts sets. It stays 0 unless
     * the SIM is ready and a query returns rows.
     */
    public int readSim() {
    	isSimExist();	//给mString赋值并获取TelephonyManager实例
    	
    	if(getSimState() == TelephonyManager.SIM_STATE_READY) {	//已插入SIM卡，并开始读取
			mString += "    卡存在\n";
			//分别读取ICC和SIM两种地址
			getSimContacts("content://icc/adn");
			// This query runs after the first, so when both return rows this one's count replaces
			// the first.
			getSimContacts("content://sim/adn");
		}
        return num;
    }
    
	//核心方法：读取sim卡信息：ICC或SIM
    private void getSimContacts(String address) {
	  	Intent intent = new Intent();
	  	intent.setData(Uri.parse(address));
	  	Uri uri = intent.getData();
	  	mCursor = context.getContentResolver().query(uri, null, null, null, null);	//到此步获取了Cursor
	  	if(mCursor == null) {	//查询失败
	  		mString += "not";
	  	}else {
	  		/********************用于查看Cursor内容**********************/
	  		mString +="第一列："+mCursor.getColumnName(0)+"\n";
	  		mString +="第二列："+mCursor.getColumnName(1)+"\n";
	  		mString +="第三列："+mCursor.getColumnName(2)+"\n";
	  		mString +="第四列："+mCursor.getColumnName(3)+"\n";
	  		mString +="列数："+mCursor.getColumnCount()+"\n";
	  		mString +="行数："+mCursor.getCount()+"\n";
	  		
	  		if(mCursor != null){
	  			mString += mCursor +"\n";
	  			// Each pass stores the cursor's total row count. After the loop, num equals that
	  			// count if there was at least one row and is untouched otherwise.
	  			while(mCursor.moveToNext()){
	  			// The number of contacts on the card.
	  			num = mCursor.getCount();
	  			}
	  		}
	  		mString += mCursor +"\n";
	  	mCursor.close();	//读完必须关闭
	  	}
    }
    
    /**
     * 判断SIM状态
     * @return
     */
    private int getSimState() {
    	return mTelephonyManager.getSimState();
    }
    
    //判断sim卡状态
	private void isSimExist() {
		mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = mTelephonyManager.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			mString = "未知状态";
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			mString = "无卡";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			mString = "需要PIN解锁";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			mString = "需要PUN解锁";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			mString = "需要NetworkPIN解锁";
			break;
		case TelephonyManager.SIM_STATE_READY:
			mString = "良好";
			break;
		}
	} 
}
