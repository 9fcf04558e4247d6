/*
 * Fetches the orders the user has published by posting the auth token. When err is 0, it maps the
 * whole reply with Gson into myOrders for callers to read.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.MyOrders;
import com.evtetro.vch.model.OrderInfo;

import org.json.JSONObject;

public class Request_UserSendingOrders extends RequestBase {
	/**
	 * 用户已发布订单信息
	 */
	public OrderInfo orderInfo;
	public String _auth;
	/**
	 * Null until DoResponseData has mapped a reply with err 0.
	 */
	public MyOrders myOrders;

	public Request_UserSendingOrders(Context mContext, String auth) {
		super(mContext);
		_auth = auth;
		_url += "/order/list";
	}

	@Override
	public JSONObject DoBeforeSendData() {

		_requestJson = new JSONObject();

		try {
			_requestJson.put("auth", _auth);
		} catch (Exception e) {

		}

		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String responseString) {

		ResultPacket result = new ResultPacket();

		try {

			JSONObject jsonObject = new JSONObject(responseString);
			int resultCode = jsonObject.getInt("err");

			if (resultCode != 0) {
				result.setIsError(true);
				result.setResultCode("99");

				result.setDescription(jsonObject.getString("msg"));
				return result;
			}
			Gson gson = new Gson();
			// Gson maps the entire response text, not just one sub-object, so MyOrders must mirror
			// the top-level reply layout; a mapping failure lands in the catch as a connection
			// failure.
			myOrders = gson.fromJson(responseString, MyOrders.class);
		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return result;

	}

}
