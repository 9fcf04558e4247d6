/*
 * Sends an account-out request with an id, fee, payment password and auth token, and turns the
 * server's reply into a ResultPacket. The constructor appends the endpoint path to the inherited
 * _url, DoBeforeSendData builds a fresh _requestJson from the stored values, and DoResponseData
 * reads err and msg.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_AccountOut extends RequestBase{
	
	private String _id;
	private String _fee;
	private String _pay_pwd;
	private String auth;
	
	public Request_AccountOut(Context context,String new_id,String new_fee,String new_pwd,String new_auth){
		super(context);
		
		_id = new_id;
		_fee = new_fee;
		_pay_pwd = new_pwd;
		auth = new_auth;
		
		_url += "trollout/accountout";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			
			_requestJson.put("auth", auth);
			_requestJson.put("id", _id);
			_requestJson.put("fee", _fee);
			_requestJson.put("pay_pwd", _pay_pwd);
		} catch (Exception e) {
		}
		
		return _requestJson;
	}
	
	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try {
			JSONObject obj = new JSONObject(strResponseData);
			// getInt throws when err is missing or not a number, and getString throws when msg is
			// missing. Either case lands in the catch block, which reports the fixed
			// connection-failure text instead of a server message.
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
