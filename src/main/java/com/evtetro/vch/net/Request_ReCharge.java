/*
 * Sends a recharge request built from auth, amount, payment way and related options. On success it
 * keeps both the raw "info" string in path and its Gson decoding as rechargeResult. The
 * constructor appends "/pay/recharge" to the inherited _url, and path and rechargeResult stay null
 * until DoResponseData sees err == 0.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.RechargeResult;

import org.json.JSONObject;

public class Request_ReCharge extends RequestBase {

	private String _auth;
	private String _amount;
	private String _way;
	private String _call_back;
	private String _pay_pwd;
	private int _type;
	private String _body;
	private int _kj;
	public RechargeResult rechargeResult;
	private String path;

	public String getPath() {
		return path;
	}

	public Request_ReCharge(Context context, String auth, String amount,
			String way, String call_back, String pay_pwd, int type, int kj,
			String body) {
		super(context);
		_auth = auth;
		_amount = amount;
		_way = way;
		_call_back = call_back;
		_pay_pwd = pay_pwd;
		_type = type;
		_body = body;
		_kj = kj;
		_url = _url + "/pay/recharge";

	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", _auth);
			_requestJson.put("amount", _amount);
			_requestJson.put("way", _way);
			_requestJson.put("call_back", _call_back);
			_requestJson.put("pay_pwd", _pay_pwd);
			// type and kj are sent as JSON numbers, and the other fields as strings.
			_requestJson.put("type", _type);
			_requestJson.put("body", _body);
			_requestJson.put("kj", _kj);
		} catch (Exception ex) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket packet = new ResultPacket();

		try {
			JSONObject json = new JSONObject(tmpJson);
			int code = json.getInt("err");
			// Any nonzero err reports the server's "msg" text with code 99 and leaves path and
			// rechargeResult unchanged.
			if (code != 0) {
				packet.setIsError(true);
				packet.setResultCode("99");
				packet.setDescription(json.getString("msg"));
				return packet;
			}
			String info = json.getString("info");
			// "info" is read as a string, so Gson parses that string's contents as a
			// RechargeResult. If that parse throws, path is already set but the packet still
			// reports an error.
			path = info;

			Gson gson = new Gson();
			rechargeResult = gson.fromJson(info,
					RechargeResult.class);


		} catch (Exception e) {
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
			return packet;
		}

		return packet;
	}

}
