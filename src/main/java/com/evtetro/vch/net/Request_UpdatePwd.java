/*
 * Changes the password of the user identified by auth, sending the old and new passwords, and
 * reports only success or failure. The constructor appends "password/update" to the inherited
 * _url.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_UpdatePwd extends RequestBase {
	private String _auth;
	private String _newpwd;
	private String _oldpwd;

	public Request_UpdatePwd(Context context, String auth, String oldpwd,
			String newpwd) {
		super(context);
		_auth = auth;
		_oldpwd = oldpwd;
		_newpwd = newpwd;
		_url = _url + "password/update";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", _auth);
			// The keys here are old_passwd and new_passwd, unlike the single "passwd" key used by
			// the registration and reset requests.
			_requestJson.put("old_passwd", _oldpwd);
			_requestJson.put("new_passwd", _newpwd);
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
			// A nonzero err returns the server's "msg" with code 99.
			if (errCode != 0) {
				packet.setIsError(true);
				packet.setResultCode("99");
				packet.setDescription(json.getString("msg"));
				return packet;
			}

		} catch (Exception e) {
			// Unparsable replies and a missing "err" or "msg" share the fixed network-failure
			// message, after which the same packet is returned.
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return packet;
	}

}
