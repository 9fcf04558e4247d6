/*
 * Resets a forgotten password using a sign, a code and the new password, and reports only success
 * or failure. The constructor appends "password/forget" to the inherited _url. DoBeforeSendData
 * sends the new password under the key "passwd".
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_UpdateForgetPwd extends RequestBase {
	private String _newpwd;
	private String _sign;
	private String _code;

	public Request_UpdateForgetPwd(Context context, String sign, String code,
			String newpwd) {
		super(context);
		_sign = sign;
		_code = code;
		_newpwd = newpwd;
		_url = _url + "password/forget";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("sign", _sign);
			_requestJson.put("code", _code);
			_requestJson.put("passwd", _newpwd);
		} catch (Exception ex) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket packet = new ResultPacket();
		try {
			JSONObject json = new JSONObject(tmpJson);
			int errCode = json.getInt("err");
			// Any nonzero err returns the server's "msg" with code 99, while a zero err leaves the
			// packet unmarked.
			if (errCode != 0) {
				packet.setIsError(true);
				packet.setResultCode("99");
				packet.setDescription(json.getString("msg"));
				return packet;
			}

		} catch (Exception e) {
			// Bad JSON or a missing "err" or "msg" gives the fixed network-failure message.
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return packet;
	}

}
