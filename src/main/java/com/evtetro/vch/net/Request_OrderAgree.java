/*
 * Accepts an order by sending its id, an optional coupon id, the payment password and the auth
 * token to order/agree. The reply is checked only for a nonzero err, whose msg becomes the
 * packet's description.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_OrderAgree extends RequestBase {
	private String _id;
	final String coupon_id;// 优惠券id
	private String _password; //支付密码
	private String auth;
	
	public Request_OrderAgree(Context context, String mOrderid,String password,String couponid,String mAuth) {
		super(context);
		_id = mOrderid;
		auth = mAuth;
		coupon_id = couponid;
		_url += "/order/agree";
		_password = password;
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			// The order id goes out under the key ids, not id.
			_requestJson.put("ids", _id);
			// With org.json's put, a null couponid removes the key, so the request then carries no
			// coupon_id at all.
			_requestJson.put("coupon_id", coupon_id);
			_requestJson.put("pay_pwd", _password);
			_requestJson.put("auth", auth);
		} catch (Exception e) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		try {
			
			JSONObject jsonObject = new JSONObject(jsonString);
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
