/*
 * Asks the server whether the user has reward notices. On success it joins the notice text of
 * every list entry into the public notice field. notice is reset at the start of each
 * DoResponseData call, so it reflects only the latest reply.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request_CheckReward extends RequestBase{
	
	public String notice;
	
	private String _auth;

	public Request_CheckReward(Context context,String auth){
		super(context);
	
		_auth = auth;
		
		_url += "user/check_reward";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			
			_requestJson.put("auth", _auth);
			
		} catch (Exception e) {
		}
		
		return _requestJson;
	}
	
	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		// Resetting first means an error reply leaves notice empty rather than holding old text.
		notice = "";
		try {
			JSONObject obj = new JSONObject(strResponseData);
			int error = obj.getInt("err");
			if(error!=0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(obj.getString("msg"));
			}else{
				JSONArray array = obj.getJSONArray("list");
				for(int i=0;i<array.length();++i){
					JSONObject temp = array.getJSONObject(i);
					// Each entry adds its notice followed by a newline, so entries "a" and "b"
					// give "a\nb\n", and an empty list gives "". An entry without notice still
					// adds a bare newline if the helper returns its "" fallback.
					notice = notice + AndroidUtils.getJsonString(temp, "notice", "") + "\n";
				}
			}
		} catch (Exception e) {
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}
		
		return rp;
	}

}
