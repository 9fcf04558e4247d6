/*
 * Sends a head-photo update by posting the auth token and a data string. On success it copies the
 * returned photo value into the user record held by the JoyeeApplication singleton.
 * DoBeforeSendData builds the body in the inherited _requestJson, and DoResponseData turns the
 * reply into a ResultPacket.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_UpdateUserHead extends RequestBase {

	private String _auth;
	private String _data;

	public Request_UpdateUserHead(Context mContext, String auth,
			String dataStr) {
		super(mContext);
		_auth = auth;
		_data = dataStr;
		// Appended to the base URL inherited from RequestBase.
		_url += "/user/photo";
	}

	@Override
	public JSONObject DoBeforeSendData() {

		_requestJson = new JSONObject();

		try {
			_requestJson.put("auth", _auth);
			_requestJson.put("data", _data);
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

			// A nonzero err gives result code 99 with the server's msg, or with a fallback text
			// when msg is missing.
			if (resultCode != 0) {
				result.setIsError(true);
				result.setResultCode("99");

				result.setDescription(AndroidUtils.getJsonString(jsonObject, "msg",
						"返回数据格式不正确"));
				return result;
			}

			/** 获得json信息 */
			String info = AndroidUtils.getJsonString(jsonObject, "info", "");

			// info is read as a string and then parsed again, so a missing or non-JSON info makes
			// this constructor throw, and the catch reports a connection failure.
			JSONObject obj = new JSONObject(info);

			// Read, change and write back, so only the photo field of the shared user record
			// changes.
			UserInfo model = JoyeeApplication.getInstance().get_userInfo();
			model.photo = AndroidUtils.getJsonString(obj, "photo", "");
			JoyeeApplication.getInstance().set_userInfo(model);

		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return result;

	}

}
