/*
 * Loads the list of the user's accounts by posting the auth token. Each element of the reply's
 * list array becomes an AccountInfo that is added to accountVec, which callers read after
 * DoResponseData returns.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.AccountInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request_Vrollout extends RequestBase {

	/**
	 * 获得车主所有帐号信息列表。
	 */
	public Vector accountVec;
	private String auth;

	public Request_Vrollout(Context mContext, String auth) {
		super(mContext);
		this.auth = auth;
		_url += "pay/vrollout";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", auth);
		} catch (Exception e) {

		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String responseString) {

		ResultPacket result = new ResultPacket();
		// Recreated before parsing starts, so after a server error callers see an empty vector
		// rather than null or the previous list.
		accountVec = new Vector();

		try {

			JSONObject jsonObject = new JSONObject(responseString);
			int resultCode = jsonObject.getInt("err");

			if (resultCode != 0) {
				result.setIsError(true);
				result.setResultCode("99");
				result.setDescription(jsonObject.getString("msg"));
				return result;
			}

			// A missing list, or an element that is not an object, throws partway through;
			// accountVec then holds only the entries added so far, and the result is marked as a
			// connection failure.
			JSONArray list = jsonObject.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {

				AccountInfo model = new AccountInfo();

				JSONObject tempObject = list.getJSONObject(i);
				model.id = AndroidUtils.getJsonInt(tempObject, "id", 0);
				model.uid = AndroidUtils.getJsonString(tempObject, "uid", "");
				model.account = AndroidUtils.getJsonString(tempObject,
						"account", "");
				model.type = AndroidUtils
						.getJsonString(tempObject, "type", "");
				model.tname = AndroidUtils.getJsonString(tempObject, "tname",
						"");
				// mark is read as an int with 0 as the fallback.
				model.mark = AndroidUtils.getJsonInt(tempObject, "mark", 0);
				model.uname = AndroidUtils.getJsonString(tempObject, "uname",
						"");

				// Entries keep the order of the server's array, and the raw Vector holds
				// AccountInfo objects.
				accountVec.add(model);
			}
		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return result;

	}
}
