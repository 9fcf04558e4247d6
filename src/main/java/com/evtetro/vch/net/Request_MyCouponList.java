/*
 * Requests one page of the user's coupons from coupon/ulist, chosen by auth, page number, rows per
 * page and a used filter, and turns each list entry into a CouponInfo stored in couponVec.
 * DoBeforeSendData builds the body and DoResponseData parses the reply; errors from the server or
 * from parsing are reported through the returned ResultPacket rather than thrown.
 */
package com.evtetro.vch.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.CouponInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Request_MyCouponList extends RequestBase {
	private String _auth;
	private int _pagenum;
	private int _pagerow;
	private int _used;

	/**
	 * Raw Vector filled with CouponInfo objects, so callers must cast its elements.
	 */
	public Vector  couponVec;
	public Request_MyCouponList(Context context,String auth,int pagenum,int pagerow,int used) {
		super(context);
		_auth = auth;
		_pagenum=pagenum;
		_pagerow=pagerow;
		_used=used;
		
		_url += "coupon/ulist";
	}


	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		
		try {
			_requestJson.put("auth", _auth);
			_requestJson.put("pagenum", _pagenum);
			_requestJson.put("pagerow", _pagerow);
			_requestJson.put("used", _used);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		
		// Created before parsing, so after any call it is non-null, empty on error, and partly
		// filled if an entry fails midway.
		couponVec=new Vector();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// Read through getJsonInt with 0 as the fallback, the same value that means success,
			// unlike the getInt used by the other requests here.
			int errorCode = AndroidUtils.getJsonInt(jsonObject,"err",0);
			if (errorCode!=0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jsonObject.getString("msg"));
			} else {
				JSONArray jsonArray=jsonObject.getJSONArray("list");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject tempObject = jsonArray.getJSONObject(i);
					CouponInfo ci=new CouponInfo();
					ci.id=AndroidUtils.getJsonInt(tempObject, "id", 0);
					ci.couponid=AndroidUtils.getJsonInt(tempObject, "couponid", 0);
					ci.cuid=AndroidUtils.getJsonInt(tempObject, "cuid", 0);
					ci.couponNo=AndroidUtils.getJsonString(tempObject, "no", "");
					ci.used=AndroidUtils.getJsonInt(tempObject, "used", 0);
					ci.title=AndroidUtils.getJsonString(tempObject, "title", "");
					ci.type=AndroidUtils.getJsonInt(tempObject, "type", 0);
					ci.memo=AndroidUtils.getJsonString(tempObject, "memo", "");
					ci.pic=AndroidUtils.getJsonString(tempObject, "pic", "");
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					// vtime is in seconds and read with getLong, so a missing or non-numeric value
					// aborts the whole parse; 1500000000 becomes 1500000000000 ms, formatted as
					// yyyy-MM-dd in the device's default time zone.
					long ltime=tempObject.getLong("vtime");
					Date dt=new Date(ltime*1000);
					ci.vtime=sdf.format(dt);
					ci.com_name=AndroidUtils.getJsonString(tempObject, "com_name", "");
					ci.price=AndroidUtils.getJsonDouble(tempObject, "price", 0);
					ci.request=AndroidUtils.getJsonDouble(tempObject, "request", 0);
					ci.city = AndroidUtils.getJsonString(tempObject, "city", "");
					couponVec.add(ci);
				}
				
			}
		} catch (Exception e) {
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");
			e.printStackTrace();
		}
		
		return resultPacket;
	}

}
