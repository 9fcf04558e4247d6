/*
 * Asks the server to cancel the order with the given id for the given auth token, and reports only
 * success or failure.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_CancelOrder extends RequestBase{

	private String _auth;
	private String _id;
	
	public Request_CancelOrder(Context context,String auth,String id) {
		super(context);
		_auth = auth;
		_id = id;
		_url += "/order/cancel";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try{
			_requestJson.put("auth", _auth);
			_requestJson.put("id", _id);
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
			// getInt throws on a missing err, so that case gets the connection-failure text, while
			// a present non-zero err with no msg gets the format-error fallback.
			int err = obj.getInt("err");
			if(err != 0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(AndroidUtils.getJsonString(obj, "msg", "返回数据格式不正确"));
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
