/*
 * Checks a telephone number against registration and, on success, fills model with the uid,
 * nickname and tel from "info". DoResponseData resets model to an empty InteractionInfo on each
 * call, so its fields stay unset after any error.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.InteractionInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_RegCheck extends RequestBase {
	private String _tel;
	public InteractionInfo model;

	public Request_RegCheck(Context context, String tel) {
		super(context);
		_tel = tel;
		_url = _url + "/user/regcheck";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("tel", _tel);
		} catch (Exception ex) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket packet = new ResultPacket();
		model = new InteractionInfo();

		try {
			JSONObject json = new JSONObject(tmpJson);
			int errorCode = json.getInt("err");

			// err 2003 is reported with result code 98, and every other nonzero err with 99. Both
			// carry the server's "msg".
			if (errorCode == 2003) {
				packet.setIsError(true);
				packet.setResultCode("98");
				packet.setDescription(json.getString("msg"));
				return packet;

			} else if (errorCode != 0) {
				packet.setIsError(true);
				packet.setResultCode("99");
				packet.setDescription(json.getString("msg"));
				return packet;

			} else if (errorCode == 0) {
				JSONObject info = json.getJSONObject("info");
				// Absent keys become empty strings, and the server's "nick" is stored as uname.
				model.uid = AndroidUtils.getJsonString(info, "uid", "");
				model.uname = AndroidUtils.getJsonString(info, "nick", "");
				model.tel = AndroidUtils.getJsonString(info, "tel", "");
				return packet;
			}
		} catch (Exception e) {
			// Bad JSON or a missing "err", "msg" or "info" gives the fixed network-failure
			// message.
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
			return packet;
		}

		return packet;
	}

}
