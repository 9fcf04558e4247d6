/*
 * Checks a phone number with the server. Unlike the other requests, it does not flag non-zero err
 * codes in the ResultPacket. It stores the code for the caller to read through get_errorCode, and
 * captures a sign value only when the code is 2003.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_CheckPhone extends RequestBase{

	private String _phone;
	/**
	 * This keeps its field default of 0 until a reply is parsed. It also keeps its previous value
	 * when the body is not valid JSON, so callers should check the ResultPacket first.
	 */
	private int _errorCode;
	private String _sign;

	
	
	public int get_errorCode() {
		return _errorCode;
	}
	public String get_sign() {
		return _sign;
	}
	public Request_CheckPhone(Context context,String new_phone){
		super(context);
		_phone = new_phone;
		_url += "user/telcheck";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			_requestJson.put("tel", _phone);
		} catch (Exception e) {
		}
		return _requestJson;
	}
	
	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try {
			JSONObject obj = new JSONObject(strResponseData);
			// The fallback passed for err is 99. The code 2003 is the only one that triggers a
			// read of sign; for any other code _sign is not touched and stays null on a fresh
			// instance.
			_errorCode = AndroidUtils.getJsonInt(obj,"err",99);
			if(_errorCode == 2003){
				_sign = AndroidUtils.getJsonString(obj,"sign","返回数据格式不正确");
			}
			
		} catch (Exception e) {
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}
		
		return rp;
	}

}
