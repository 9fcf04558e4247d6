/*
 * Logs a user in by posting a phone number and a password. On success it builds a UserInfo from
 * the reply's info data and keeps the session token. The results are exposed through the public
 * model and auth fields. When the reply has a nonzero err or cannot be parsed, these fields keep
 * their earlier values, which are null on a fresh instance.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_UserLogin extends RequestBase {

	private String _tel;
	private String _passwd;
	/**
	 * Set only by DoResponseData, after the err check has passed.
	 */
	public UserInfo model;
	/**
	 * Token copied from the top level of the reply; the same value is also stored in model.auth.
	 */
	public String auth;

	public Request_UserLogin(Context mContext, String tel, String passwd) {
		super(mContext);
		_tel = tel;
		_passwd = passwd;
		_url += "user/login";
	}

	@Override
	public JSONObject DoBeforeSendData() {

		_requestJson = new JSONObject();

		try {
			_requestJson.put("tel", _tel);
			_requestJson.put("passwd", _passwd);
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
			// A server-side failure gives code 99 with the server's msg; a missing msg throws and
			// turns into the connection-failure message.
			if (resultCode != 0) {
				result.setIsError(true);
				result.setResultCode("99");
				result.setDescription(jsonObject.getString("msg"));
				return result;
			}
			/** 获得json信息 */
			String info = AndroidUtils.getJsonString(jsonObject, "info", "");

			// info arrives as a string that holds JSON and is parsed a second time; if it is
			// absent or malformed, the parse fails and the login is reported as a connection
			// failure.
			JSONObject obj = new JSONObject(info);

			// A new UserInfo is created for each reply; fields missing from info fall back to the
			// values passed here (0 or an empty string).
			model = new UserInfo();
			model.id = AndroidUtils.getJsonInt(obj, "uid", 0);
			model.tel = AndroidUtils.getJsonString(obj, "tel", "");
			model.name = AndroidUtils.getJsonString(obj, "name", "");
			model.nick = AndroidUtils.getJsonString(obj, "nick", "");
			model.photo = AndroidUtils.getJsonString(obj, "photo", "");
			model.cid = AndroidUtils.getJsonString(obj, "cid", "");
			model.ymd = AndroidUtils.getJsonInt(obj, "ymd", 0);
			model.sex = AndroidUtils.getJsonInt(obj, "sex", 0);
			model.star_p = AndroidUtils.getJsonInt(obj, "star_p", 0);
			model.prov = AndroidUtils.getJsonString(obj, "prov", "");
			model.city = AndroidUtils.getJsonString(obj, "city", "");
			model.addr = AndroidUtils.getJsonString(obj, "addr", "");
			model.sign = AndroidUtils.getJsonString(obj, "sign", "");
			model.user_status = AndroidUtils.getJsonInt(obj, "user_status",
					0);
			model.balance = AndroidUtils.getJsonDouble(obj, "balance", 0);
			model.sum_p = AndroidUtils.getJsonInt(obj, "sum_p", 0);
			model.regist_t = AndroidUtils.getJsonString(obj, "regist_t", "");
			model.verify = AndroidUtils.getJsonInt(obj, "verify", 0);
			// auth sits beside info in the reply, not inside it, so it is read from jsonObject.
			model.auth = AndroidUtils.getJsonString(jsonObject, "auth", "");
			auth = AndroidUtils.getJsonString(jsonObject, "auth", "");
			model.free_price = AndroidUtils.getJsonDouble(obj,
					"free_price", 0);
			model.x = AndroidUtils.getJsonDouble(obj, "x", 0);
			model.y = AndroidUtils.getJsonDouble(obj, "y", 0);
			model.score_p = AndroidUtils.getJsonInt(obj, "score_p", 0);
			model.jifen = AndroidUtils.getJsonInt(obj, "jifen", 0);

		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return result;

	}
}
