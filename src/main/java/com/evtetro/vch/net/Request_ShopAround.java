/*
 * Looks up shops around a point (x, y) in a city, filtered by tid and keys, and decodes a
 * successful reply into infos. The constructor appends "shop/around" to the inherited _url.
 * DoBeforeSendData reads the login state from JoyeeApplication when it runs, not when the request
 * is constructed.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.ShopOwnerInfos;

import org.json.JSONObject;

public class Request_ShopAround extends RequestBase {
	private String x;
	private String y;
	private String city;
	private String tid;
	private String keys;
	public ShopOwnerInfos infos;

	public Request_ShopAround(Context context, String x, String y,
			String city, String tid, String keys) {
		super(context);
		
		this.x = x;
		this.y = y;
		this.city = city;
		this.tid = tid;
		this.keys = keys;
		_url = _url + "shop/around";
	}

	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			
			// Coordinates are sent as the strings given, not converted to numbers.
			_requestJson.put("x", x);
			_requestJson.put("y", y);
			_requestJson.put("city", city);
			_requestJson.put("tid", tid);
			_requestJson.put("keys", keys);
			// "auth" is added only while the user is logged in.
			if (JoyeeApplication.getInstance().get_isLogin()) {
				_requestJson.put("auth", JoyeeApplication.getInstance().get_userInfo().auth);
			}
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
			} else {
				// A Gson failure is only printed. The packet still reports success, and infos
				// keeps its earlier value, which is null on a new instance.
				try {
					Gson gson = new Gson();
					infos = gson.fromJson(tmpJson, ShopOwnerInfos.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			// Reached for bad JSON or a missing "err" or "msg".
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
			return packet;
		}

		return packet;
	}
}
