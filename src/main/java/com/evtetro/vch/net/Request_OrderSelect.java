/*
 * Sends an order's id, its number, a courier company id and auth to order/select, and reads back
 * only the err code.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;

import java.util.Vector;

import org.json.JSONObject;

public class Request_OrderSelect extends RequestBase{
	private String _comid;//代取快递公司id
	private String _id;//订单id
	private String _orderNo;//订单编号
	private  String auth;

	public Vector ExpressInfoVec;
	
	public Request_OrderSelect(Context ctx,String mComid,String mOrderid,String mOrderNo,String mauth) {
		super(ctx);
		_comid=mComid;
		_id=mOrderid;
		_orderNo=mOrderNo;
		auth=mauth;
		_url+= "order/select";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		
		try {
			_requestJson.put("id", _id);
			// The auth token is sent only while JoyeeApplication reports a logged-in user;
			// otherwise an empty string goes out, so the key is always present.
			if(JoyeeApplication.getInstance().get_isLogin()){
				_requestJson.put("auth",auth);
			}else{
				_requestJson.put("auth","");
			}
			
			_requestJson.put("comid", _comid);
			_requestJson.put("orderNo", _orderNo);
			
		} catch (Exception e) {
		}
		
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		
		// Replaced by a new empty Vector on each response before parsing; DoResponseData adds
		// nothing to it.
		ExpressInfoVec=new Vector();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			// err must be present and numeric; otherwise getInt throws and the catch reports a
			// network failure.
			int errorCode = jsonObject.getInt("err");
			if (errorCode!=0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return resultPacket;
	}

}
