/*
 * Loads the current user's account-out card details. Only the auth token is sent, read from the
 * application's current user, and on success the whole reply is mapped onto the public info field.
 * info is set only by DoResponseData and stays unassigned after an error reply.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.CardInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_CardsList extends RequestBase{
	
	public CardInfo info;
	
	public Request_CardsList(Context context) {
		super(context);
		_url += "/pay/vrollout";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try{
			// The token is fetched when the body is built. If that fetch throws, the exception is
			// caught and the body is sent with no keys.
			_requestJson.put("auth", JoyeeApplication.getInstance().get_userInfo().auth);
		}catch(Exception e){
			e.printStackTrace();
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try{
			JSONObject obj = new JSONObject(strResponseData);
			int err = obj.getInt("err");
			if(err != 0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(AndroidUtils.getJsonString(obj, "msg", "返回数据格式不正确"));
			}else{
				Gson gson = new Gson();
				// Gson maps the whole reply body, not a nested object, onto CardInfo. A mapping
				// failure is not handled separately and ends in the outer catch with the
				// connection-failure text.
				info = gson.fromJson(strResponseData, CardInfo.class);
			}
		}catch(Exception e){
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
			e.printStackTrace();
		}
		return rp;
	}

}
