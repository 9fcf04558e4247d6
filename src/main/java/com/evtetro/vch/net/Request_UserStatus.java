/*
 * Queries the user's current status with the auth token. On success it copies fields from the
 * reply's info object into this request's public fields, where the caller reads them. After a
 * nonzero err or a parse failure before the first assignment, the fields keep the values they had.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_UserStatus  extends RequestBase {
	/**
	 * 用户状态
	 */
	public float frozen;
	public float balance;
	public int score_p;
	public int jifen;
	public int star_p;
	public String logo;
	public int verify;
	public int user_status;
	public int user_type;
	public String photo;
	private String _auth;

	public Request_UserStatus(Context mContext, String auth) {
		super(mContext);
		_auth = auth;
		_url += "/user/status";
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

			// info must be a JSON object; otherwise getJSONObject throws before any field below is
			// set.
			JSONObject obj = jsonObject.getJSONObject("info");
			user_type = AndroidUtils.getJsonInt(obj, "user_type", 0);
			// The fallback here is -1 instead of 0, so an absent user_status can be told apart
			// from a status of 0.
			user_status = AndroidUtils.getJsonInt(obj, "user_status", -1);
			verify = AndroidUtils.getJsonInt(obj, "verify", 0);
			photo = AndroidUtils.getJsonString(obj, "photo", "");
			// balance and frozen are read as float values.
			balance = AndroidUtils.getJsonFloat(obj, "balance", 0);
			frozen = AndroidUtils.getJsonFloat(obj, "frozen", 0);
			logo = AndroidUtils.getJsonString(obj, "logo", "");
			score_p = AndroidUtils.getJsonInt(obj, "score_p", 0);
			jifen = AndroidUtils.getJsonInt(obj, "jifen", 0);
			star_p = AndroidUtils.getJsonInt(obj, "star_p", 0);

		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
	}

		return result;

}

}
