/*
 * Places a shop order from the delivery address, contact, cost, shop, message and scheduling
 * fields given to the constructor. On success it decodes the whole reply into order. The
 * constructor appends "shop/apply" to the inherited _url, and DoBeforeSendData sends every stored
 * field plus fixed coordinates. DoResponseData leaves order unchanged on any error.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.ListBases;


import org.json.JSONObject;

public class Request_ShopApply extends RequestBase {

	private String _to_addr;
	private String _to_name;
	private String _to_tel;
	private String _city;
	private String _mark;
	private String _cost;
	private String _info;
	private String _shop_uid;
	private String _remark;
	private String auth;
	private String _data;
	private int son_type;
	public int is_free;
	public ListBases order;
	private String ap_uid;
	private String fuyan;
	private int flag;
	private String send_time;

	public Request_ShopApply(Context context, String to_addr, String to_name,
			String to_tel, String city, String mark,

			String cost, String info, String shop_uid, String remark,
			String auth, String _data, int son_type, String ap_uid,
			String fuyan, int flag, String send_time

	) {
		super(context);

		_to_addr = to_addr;
		_to_name = to_name;
		_to_tel = to_tel;
		_city = city;
		_mark = mark;
		_cost = cost;
		_info = info;
		_shop_uid = shop_uid;
		_remark = remark;
		this.auth = auth;
		this._data = _data;
		this.son_type = son_type;
		this.ap_uid = ap_uid;
		this.fuyan = fuyan;
		this.flag = flag;
		this.send_time = send_time;
		_url = _url + "shop/apply";
	}

	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", auth);
			_requestJson.put("to_addr", _to_addr);
			_requestJson.put("to_name", _to_name);
			_requestJson.put("to_tel", _to_tel);
			_requestJson.put("city", _city);
			// to_x and to_y are always sent as 0; no coordinates are taken from the caller.
			_requestJson.put("to_x", 0);
			_requestJson.put("to_y", 0);
			_requestJson.put("mark", _mark);
			_requestJson.put("cost", _cost);
			_requestJson.put("info", _info);
			_requestJson.put("shop_uid", _shop_uid);
			_requestJson.put("remark", _remark);
			_requestJson.put("data", _data);
			// son_type and flag go out as JSON numbers, and cost and send_time as the strings
			// given.
			_requestJson.put("son_type", son_type);
			_requestJson.put("ap_uid", ap_uid);
			_requestJson.put("fuyan", fuyan);
			_requestJson.put("flag", flag);
			_requestJson.put("send_time", send_time);

		} catch (Exception ex) {
		}
		return _requestJson;
	}

	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket packet = new ResultPacket();

		try {
			JSONObject json = new JSONObject(tmpJson);
			int errorCode = json.getInt("err");
			if (errorCode != 0) {
				packet.setIsError(true);
				packet.setResultCode("99");
				packet.setDescription(json.getString("msg"));
				return packet;
			}
			// fails into the error branch when the response has no "orders" array
			json.getJSONArray("orders");
			Gson gson = new Gson();
			// Gson maps the whole reply text onto ListBases, not only the "orders" array.
			order = gson.fromJson(tmpJson, ListBases.class);

		} catch (Exception e) {
			// Bad JSON, a missing "err", "msg" or "orders", and a Gson failure all land here with
			// the same network-failure message.
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
			return packet;
		}

		return packet;
	}
}
