/*
 * Sends user feedback together with device and version details, and reports only whether the
 * server accepted it. DoBeforeSendData copies the seven stored strings into a new _requestJson and
 * adds a fixed os field. DoResponseData checks err and takes msg as the error text.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_Advice extends RequestBase{
	
	private String _auth;
	private String _content;
	private String _contact;
	private String _imei;
	private String _mac;
	private String _ver;
	private String _app_ver;
	
	/**
	 * Each argument is stored as given and later sent under the key that matches its field name;
	 * null or empty values are not checked here.
	 */
	public Request_Advice(Context context,String new_auth,String new_content,String new_contact,String new_imei,String new_mac,String new_ver,String new_app_ver){
		super(context);
		
		_auth = new_auth;
		_content = new_content;
		_contact = new_contact;
		_imei = new_imei;
		_mac = new_mac;
		_ver = new_ver;
		_app_ver = new_app_ver;
		
		_url += "system/feedback";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			
			_requestJson.put("auth", _auth);
			_requestJson.put("content", _content);
			_requestJson.put("contact", _contact);
			_requestJson.put("imei", _imei);
			_requestJson.put("mac", _mac);
			_requestJson.put("ver", _ver);
			_requestJson.put("app_ver", _app_ver);
			// os is the only field not supplied by the caller.
			_requestJson.put("os", "android");
		} catch (Exception e) {
		}
		
		return _requestJson;
	}
	
	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try {
			JSONObject obj = new JSONObject(strResponseData);
			// A missing err or msg makes the JSON getters throw, so the catch block replaces the
			// server's text with the connection-failure message.
			int error = obj.getInt("err");
			if(error!=0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(obj.getString("msg"));
			}
		} catch (Exception e) {
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}
		
		return rp;
	}

}
