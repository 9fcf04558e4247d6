package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.OrderDecs;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_Orderdec extends RequestBase{
	String auth;
	String id;
	OrderDecs info;
	Context context;
	public Request_Orderdec(Context context, String auth,String id) {
		super(context);
		this.context = context;
		this.auth = auth;
		this.id = id;
		_url += "/order/info";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", auth);
			_requestJson.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _requestJson;
	}
	
	public OrderDecs getInfo() {
		return info;
	}
	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		try {
			JSONObject jKey = new JSONObject(jsonString);
			// A missing "err" defaults to 0 and is treated as success.
			int errorCode = AndroidUtils.getJsonInt(jKey, "err", 0);
			if (errorCode != 0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jKey.getString("msg"));
			} else {
				info=new OrderDecs();  // 订单详情	
				Gson gson = new Gson();	
				// Gson maps the whole response body, not a nested object, so OrderDecs
				// must mirror the top-level fields.
				info = gson.fromJson(jsonString, OrderDecs.class);
			}
		} catch (Exception e) {
			// A Gson mapping error also lands here and is shown as a network failure, and info
			// stays the empty OrderDecs.
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");

		}
		return resultPacket;
	}

}
