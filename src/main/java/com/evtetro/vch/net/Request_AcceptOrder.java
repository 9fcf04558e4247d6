package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Confirms an order after a paid recharge by posting to the callback url it is given (URL-encoded,
 * with the order's keys in its query), not to the server root.
 */
public class Request_AcceptOrder extends RequestBase {

	public Request_AcceptOrder(Context context, String callBackUrl) {
		super(context);
		_url = URLDecoder.decode(callBackUrl);
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String response) {
		ResultPacket result = new ResultPacket();
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("err") != 0) {
				result.setIsError(true);
				result.setResultCode("99");
				result.setDescription(json.getString("msg"));
			}
		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}
		return result;
	}
}
