/*
 * Sends the app version, platform, auth token and IMEI to the server and reads back update
 * information into a public AppVersion. DoResponseData creates a new AppVersion before parsing, so
 * after an error the object exists but holds only its defaults. On success, four reply keys are
 * copied into it.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.AppVersion;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_CheckVersion extends RequestBase{
	
	public AppVersion appVersion;
	
	private String _ver;
	private String _plat;
	private String _auth;
	private String _imei;

	public Request_CheckVersion(Context context,String new_ver,
			 String new_plat,
			 String new_auth,
			 String new_imei){
		super(context);
	
		_ver = new_ver;
		_plat = new_plat;
		_auth = new_auth;
		_imei = new_imei;
		
		_url += "system/version";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			
			_requestJson.put("ver", _ver);
			_requestJson.put("plat", _plat);
			_requestJson.put("auth", _auth);
			_requestJson.put("imei", _imei);
			
		} catch (Exception e) {
		}
		
		return _requestJson;
	}
	
	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		// The object is created before the try block, so callers never see null after
		// DoResponseData, even when the reply fails to parse.
		appVersion = new AppVersion();
		try {
			JSONObject obj = new JSONObject(strResponseData);
			int error = obj.getInt("err");
			if(error!=0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(obj.getString("msg"));
			}else{
				
				// The reply keys map as follows: vtype to versionCanUse (fallback 0), version to
				// newVersion, content to verMessage, and link to downloadURL (each with fallback
				// "").
				appVersion.versionCanUse = AndroidUtils.getJsonInt(obj, "vtype", 0);
				appVersion.newVersion = AndroidUtils.getJsonString(obj, "version", "");
				appVersion.verMessage = AndroidUtils.getJsonString(obj , "content", "");
				appVersion.downloadURL = AndroidUtils.getJsonString(obj, "link","");
			}
		} catch (Exception e) {
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}
		
		return rp;
	}

}
