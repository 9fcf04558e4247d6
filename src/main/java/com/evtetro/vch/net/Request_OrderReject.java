/*
 * Rejects an order by posting its id, the user id and the auth token to order/reject. Success
 * means err is 0; a nonzero err puts the server's msg in the packet.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

//拒绝接单
public class Request_OrderReject extends RequestBase {
	private String _id;//订单号
	private String _uid;//用户ID
	private String _auth;//登录凭证
	
	public Request_OrderReject(Context context,String id,String uid,String auth) {
		super(context);
		_id=id;
		_uid=uid;
		_auth =auth;
		_url+= "/order/reject";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		
		try {
			_requestJson.put("id", _id);
			_requestJson.put("uid", _uid);
			_requestJson.put("auth", _auth);
		} catch (Exception e) {
		}
		
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A reply that is not JSON or lacks err throws into the catch below, and is reported
			// as a network failure with result code 99, the same code used for a server error.
			int errorCode = jsonObject.getInt("err");
			if (errorCode != 0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");
		}
		return resultPacket;
	}

}
