/*
 * Posts an error report with info, URL-encoded content and a fixed app tag; DoResponseData ignores
 * the reply and hands back a new ResultPacket.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import java.net.URLEncoder;

import org.json.JSONObject;

public class Request_Log extends RequestBase {

	private String _info;
	private String _content;
	
	public Request_Log(Context context,String content,String error) {
		super(context);
		_info=error;
		_content=content;
		
	// Assigned rather than appended, so any address already in _url is replaced.
	_url="http://logs.example/log/error";

	}
	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		
		try {
		_requestJson.put("info", _info);
		_requestJson.put("content",URLEncoder.encode(_content));
		_requestJson.put("app","tcs");
	
		} catch (Exception e) {
		}
		
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		
		return resultPacket;
	}

}
