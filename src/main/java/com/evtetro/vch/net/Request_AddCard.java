/*
 * Binds an account to the current user: the constructor stores the account, way and name,
 * DoBeforeSendData adds the user's auth token, and DoResponseData only decides success or failure.
 * Nothing from a successful reply is kept.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_AddCard extends RequestBase{
	
	private String _account;
	private String _way;
	private String _name;
	
	
	public Request_AddCard(Context context,String account,String way,String name){
		super(context);
		
		_account = account;
		_way = way;
		_name = name;
		
		_url += "pay/addbind";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			
			// The auth token is read from the application's current user when the body is built,
			// not when the request is constructed. If that read throws, the exception is swallowed
			// and the body has no keys at all, because auth is put first.
			_requestJson.put("auth", JoyeeApplication.getInstance().get_userInfo().auth);
			_requestJson.put("account", _account);
			_requestJson.put("way", _way);
			_requestJson.put("uname", _name);
		} catch (Exception e) {
		}
		return _requestJson;
	}
	
	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try {
			JSONObject obj = new JSONObject(strResponseData);
			// The fallback passed for err is 99, which is non-zero, so if getJsonInt returns its
			// fallback the reply goes to the error branch.
			int error = AndroidUtils.getJsonInt(obj,"err",99);
			if(error!=0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(AndroidUtils.getJsonString(obj,"msg","返回数据格式不正确"));
				return rp;
			}
			
		} catch (Exception e) {
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}
		
		return rp;
	}

}
