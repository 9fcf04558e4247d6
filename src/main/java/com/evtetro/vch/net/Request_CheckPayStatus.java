/*
 * Asks the server for an order's payment status by auth token and order id. DoResponseData turns a
 * non-zero err into an error packet and keeps nothing else from the reply.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_CheckPayStatus extends RequestBase{
	
	private String _auth;
	private String _id;

	public Request_CheckPayStatus(Context context,String auth,String id) {
		super(context);
		_auth = auth;
		_id = id;
		_url += "order/pay_status";
	}
	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try{
			_requestJson.put("auth", _auth);
			_requestJson.put("id", _id);
		}catch(Exception e){
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try{
			JSONObject obj = new JSONObject(strResponseData);
			// A reply without err or msg makes the getter throw, and the catch block then reports
			// the connection-failure text.
			int error = obj.getInt("err");
			if(error != 0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(obj.getString("msg"));
			}
		}catch(Exception e){
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}
		
		return rp;
	}

}
