package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.OrderDecs;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_Orderdec extends RequsetBase{
	String auth;
	String id;
	private JoyeeApplication application;
	OrderDecs info;
	Context context;
	public Request_Orderdec(Context context, String auth,String id) {
		super(context);
		this.context = context;
		this.auth = auth;
		this.id = id;
		application = JoyeeApplication.getInstance();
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
			if (jKey == null) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				String message = "返回数据格式不正确";
				resultPacket.setDescription(message);
			} else {

				// A missing "err" defaults to 0 and is treated as success.
				int errorCode = AndroidUtils.getJsonInt(jKey, "err", 0);
				if (errorCode != 0) {
					resultPacket.setIsError(true);
					resultPacket.setResultCode("99");
					String message = jKey.getString("msg");
					resultPacket.setDescription(message);
				} else {
					// Always true here, because the outer else already means errorCode is 0.
					if (errorCode == 0) {// 正确
						info=new OrderDecs();  // 订单详情	
						Gson gson = new Gson();	
						// Gson maps the whole response body, not a nested object, so OrderDecs
						// must mirror the top-level fields; the instance made on the line above is
						// discarded.
						info = gson.fromJson(jsonString, OrderDecs.class);
					}
				}
			}
		} catch (Exception e) {
			// A Gson mapping error also lands here and is shown as a network failure, while info
			// keeps whatever value it had before.
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");

		}
		return resultPacket;
	}

}
