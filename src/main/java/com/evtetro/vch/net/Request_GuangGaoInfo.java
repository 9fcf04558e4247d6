/*
 * Builds the request body for the system/adlist endpoint from a city and a position, then turns
 * the reply's list array into GuanggaoInfo objects gathered in infoVec. DoBeforeSendData fills the
 * body before sending and DoResponseData parses the reply; the parsed list is read back through
 * getInfoVec or the public field.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.GuanggaoInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request_GuangGaoInfo extends RequestBase{
	
	private String city;
	int pos;
	public Vector<GuanggaoInfo> infoVec;
	/**
	 * Holds the most recently parsed entry; each loop pass assigns a new object, so entries
	 * already in infoVec are not overwritten.
	 */
	GuanggaoInfo info;
	
	public Request_GuangGaoInfo(Context ctx,String mycity,int mypos) {
		super(ctx);
		this.city=mycity;
		this.pos=mypos;
		_url+= "system/adlist";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("city", city);
			_requestJson.put("pos", pos);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return _requestJson;
	}

	public Vector<GuanggaoInfo> getInfoVec() {
		return infoVec;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		try {
			JSONObject jKey = new JSONObject(jsonString);
			int errorCode = jKey.getInt("err");
			if (errorCode != 0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jKey.getString("msg"));
			} else {
				// infoVec is replaced only on success: after a nonzero err it keeps its previous
				// value, which is null before any successful call, and if a later entry fails to
				// parse it holds the entries added so far.
				infoVec=new Vector<GuanggaoInfo>();
				JSONArray jsonArry = jKey.getJSONArray("list");
				for(int i=0;i<jsonArry.length();i++){
					
					JSONObject info1 = jsonArry.getJSONObject(i);
					
					info=new GuanggaoInfo();
					
					info.link=AndroidUtils.getJsonString(info1, "link", "");
					info.type=AndroidUtils.getJsonInt(info1, "type", 0);
					info.id=AndroidUtils.getJsonString(info1, "id", "");
					info.pic=AndroidUtils.getJsonString(info1, "pic", "");
					info.start=AndroidUtils.getJsonString(info1, "start", "");
					info.end=AndroidUtils.getJsonString(info1, "end", "");
					info.city=AndroidUtils.getJsonString(info1, "city", "");
					// pos arrives as a string here even though the request sent it as an int.
					info.pos=AndroidUtils.getJsonString(info1, "pos", "");
					
					infoVec.add(info);
				}
			}
		} catch (Exception e) {
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");
			e.printStackTrace();
		}

		return resultPacket;
	}

}
