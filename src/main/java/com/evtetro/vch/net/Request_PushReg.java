package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

/**
 * Registers the push client id for a user and app with the push server (push_url from
 * system/config).
 */
public class Request_PushReg extends RequestBase {

	private String _uid;
	private String _app;
	private String _clientId;

	public Request_PushReg(Context context, String uid, String app, String clientId) {
		super(context);
		_uid = uid;
		_app = app;
		_clientId = clientId;
		_url = JoyeeApplication.getInstance().get_push_url() + "/user/bind";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("me", _uid);
			_requestJson.put("app", _app);
			_requestJson.put("cid", _clientId);
		} catch (Exception e) {

		}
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
