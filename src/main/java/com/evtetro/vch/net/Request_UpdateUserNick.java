/*
 * Sends a nickname change with the auth token. When err is 0, it stores the returned nick in the
 * shared user record kept by JoyeeApplication.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_UpdateUserNick extends RequestBase {
	
	private String nick;
	private String auth;
	
	public Request_UpdateUserNick(Context mContext, String auth, String nick) {
		super(mContext);
		this.nick = nick;
		this.auth = auth;
		_url += "user/update";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("nick", nick);
			_requestJson.put("auth", auth);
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
				// msg is read with getString, so a reply that has a nonzero err but no msg throws,
				// and the catch reports it as a connection failure.
				result.setDescription(jsonObject.getString("msg"));
				return result;
			}
			
			/** 获得json信息 */
			JSONObject obj = jsonObject.getJSONObject("info");

			// Only nick is overwritten; the other fields of the shared record keep their values.
			UserInfo model = JoyeeApplication.getInstance().get_userInfo();
			model.nick = AndroidUtils.getJsonString(obj, "nick", "");
			JoyeeApplication.getInstance().set_userInfo(model);

		}  catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}
		return result;
	}

}
