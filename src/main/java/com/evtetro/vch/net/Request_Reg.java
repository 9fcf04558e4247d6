/*
 * Registers a user from a nickname, password, sign and code. It records the server's err code and
 * message for the caller instead of marking the packet as an error. DoResponseData sets _errorCode
 * from "err" and sets _errorMsg only when that code is nonzero.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_Reg extends RequestBase {
	private String _nickName;
	private String _pwd;
	private String _code;
	private String _sign;
	private String _errorMsg;
	private int _errorCode;

	public String get_errorMsg() {
		return _errorMsg;
	}

	public int get_errorCode() {
		return _errorCode;
	}

	public Request_Reg(Context context, String code, String pwd, String sign,
			String nickname) {
		super(context);
		_pwd = pwd;
		_code = code;
		_sign = sign;
		_nickName = nickname;
		_url = _url + "/user/register";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("sign", _sign);
			_requestJson.put("code", _code);
			_requestJson.put("passwd", _pwd);
			_requestJson.put("nick", _nickName);
		} catch (Exception ex) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket packet = new ResultPacket();
		try {
			JSONObject json = new JSONObject(tmpJson);
			_errorCode = json.getInt("err");
			// A nonzero err still returns a packet with no error flag, so callers must check
			// get_errorCode().
			if (_errorCode != 0) {
				_errorMsg=json.getString("msg");
			}
		} catch (Exception e) {
			// If parsing fails before "err" is read, _errorCode keeps its earlier value, which is
			// 0 on a new instance.
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return packet;
	}

}
