/*
 * Submits a card rebinding request and reports only success or failure; no response data is kept.
 * The constructor appends "pay/rebind" to the inherited _url. DoBeforeSendData sends the name
 * under the key "uname" alongside account, way, id, sign, code and auth.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_RebindCard extends RequestBase {
	private String _account;
	private String _way;
	private String _name;
	private String _id;
	private String _sign;
	private String _code;
	private String auth;

	public Request_RebindCard(Context context, String account, String way,
			String name, String id, String sign, String code, String auth) {
		super(context);
		_account = account;
		_way = way;
		_name = name;
		_id = id;
		_sign = sign;
		_code = code;
		this.auth = auth;
		_url = _url + "pay/rebind";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", auth);
			_requestJson.put("account", _account);
			_requestJson.put("way", _way);
			_requestJson.put("uname", _name);
			_requestJson.put("id", _id);
			_requestJson.put("sign", _sign);
			_requestJson.put("code", _code);
		} catch (Exception ex) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket packet = new ResultPacket();
		try {
			JSONObject json = new JSONObject(tmpJson);
			// A missing "err" defaults to 99, so a reply without it counts as an error instead of
			// throwing.
			int errCode = AndroidUtils.getJsonInt(json, "err", 99);
			if (errCode != 0) {
				packet.setIsError(true);
				packet.setResultCode("99");
				// Falls back to a fixed Chinese message about a bad data format when "msg" is
				// absent.
				packet.setDescription(AndroidUtils.getJsonString(json,
						"msg", "返回数据格式不正确"));
				return packet;
			}


		} catch (Exception e) {
			// Reached when tmpJson is not valid JSON, which is reported with the fixed
			// network-failure message.
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
			return packet;
		}

		return packet;
	}
}
