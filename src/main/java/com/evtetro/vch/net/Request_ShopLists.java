/*
 * Requests one page of shops, sending uid under the key "cid" together with a page number and row
 * count, and decodes a successful reply into infos. The constructor also takes tid, key and city
 * but does not keep them, so they never reach the request body.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.ShopTypeInfos;

import org.json.JSONObject;

public class Request_ShopLists extends RequestBase {


	private int _pagenum;
	private String uid;
	private int _pagerow;
	public ShopTypeInfos infos;

	public Request_ShopLists(Context context, String tid, String key, String uid,
			String city, int pagenum, int pagerow) {
		super(context);
		this.uid=uid;
		_pagenum = pagenum;
		_pagerow = pagerow;
		_url = _url + "shop/lists";
	}

	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("cid", uid);
			_requestJson.put("pagenum", _pagenum);
			_requestJson.put("pagerow", _pagerow);
			// The auth token is added only while the user is logged in, and that state is read at
			// send time.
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
			}

		} catch (Exception e) {
			packet.setIsError(true);
			packet.setResultCode("99");
			packet.setDescription("连接服务器失败，请检查网络是否正常");
			return packet;
		}
		// Runs only after err is zero, because both error paths return first. A Gson failure here
		// is swallowed, leaving infos unchanged and the packet successful.
		try {
			Gson gson = new Gson();
			infos  = gson.fromJson(tmpJson, ShopTypeInfos.class);
		} catch (Exception e) {
		}
		return packet;
	}

}
