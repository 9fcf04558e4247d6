/*
 * Looks up one company by id at com/info and copies the fields of the reply's nested info object
 * into a CompanyInfo held in the public companyInfo field. DoBeforeSendData sends only the id,
 * under the key cid. DoResponseData builds a fresh CompanyInfo on every call and fills it only
 * when err is 0.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.CompanyInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_QueryCompanyInfo extends RequestBase {
	private String _comid;
	/**
	 * Never null once a response has been handled; after an error it is the freshly built
	 * CompanyInfo with whatever fields were set before the failure.
	 */
	public CompanyInfo companyInfo;
	
	public Request_QueryCompanyInfo(Context context, String comid) {
		super(context);
		_comid = comid;
		
		_url += "com/info";
	}
	
	@Override
	public JSONObject DoBeforeSendData() {
		
		_requestJson = new JSONObject();
		
		try {
			_requestJson.put("cid", _comid);
		} catch (Exception e) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		companyInfo = new CompanyInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			int errorCode = jsonObject.getInt("err");
			if (errorCode != 0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jsonObject.getString("msg"));
			} else {
				
				// getJSONObject throws when info is missing or not an object, so that reply is
				// reported as a network failure and companyInfo stays unfilled.
				JSONObject jsonInfo = jsonObject.getJSONObject("info");
				companyInfo.cid = AndroidUtils.getJsonInt(jsonInfo, "cid", 0);
				companyInfo.star_h = AndroidUtils.getJsonInt(jsonInfo, "star_h", 0);
				companyInfo.score_h = AndroidUtils.getJsonInt(jsonInfo, "score_h", 0);
				companyInfo.prov = AndroidUtils.getJsonString(jsonInfo, "prov", "");
				companyInfo.city = AndroidUtils.getJsonString(jsonInfo, "city", "");
				companyInfo.sign = AndroidUtils.getJsonString(jsonInfo, "sign", "");
				companyInfo.sum_h = AndroidUtils.getJsonInt(jsonInfo,"sum_h", 0);
				companyInfo.free_price = AndroidUtils.getJsonDouble(jsonInfo, "free_price", 0);
				companyInfo.cost_price = AndroidUtils.getJsonDouble(jsonInfo, "cost_price", 0);
				companyInfo.com_name = AndroidUtils.getJsonString(jsonInfo, "com_name", "");
				companyInfo.logo = AndroidUtils.getJsonString(jsonInfo, "logo", "");
				// c_x and c_y are parsed as doubles, while the order list keeps coordinate values
				// as strings.
				companyInfo.c_x = AndroidUtils.getJsonDouble(jsonInfo, "c_x", 0);
				companyInfo.c_y = AndroidUtils.getJsonDouble(jsonInfo, "c_y", 0);
				companyInfo.cod = AndroidUtils.getJsonInt(jsonInfo, "cod", 0);
				// work_st and work_et are read as integers and work_w as a string; a missing key
				// yields the fallback passed here.
				companyInfo.work_st = AndroidUtils.getJsonInt(jsonInfo, "work_st", 0);
				companyInfo.work_et = AndroidUtils.getJsonInt(jsonInfo, "work_et", 0);
				companyInfo.work_w = AndroidUtils.getJsonString(jsonInfo, "work_w", "");
				companyInfo.lv = AndroidUtils.getJsonDouble(jsonInfo, "lv", 0);
				companyInfo.c_addr = AndroidUtils.getJsonString(jsonInfo, "c_addr", "");
				companyInfo.com_tel = AndroidUtils.getJsonString(jsonInfo, "com_tel", "");
				companyInfo.com_wx = AndroidUtils.getJsonString(jsonInfo, "com_wx", "");
				companyInfo.stats = AndroidUtils.getJsonInt(jsonInfo, "stats", 0);
				companyInfo.hits = AndroidUtils.getJsonInt(jsonInfo, "hits", 0);
				companyInfo.td = AndroidUtils.getJsonDouble(jsonInfo, "td", 0);//代取到人单价
				companyInfo.sd = AndroidUtils.getJsonDouble(jsonInfo, "sd", 0);//代送到人单价
			}
		} catch (Exception e) {
			resultPacket.setIsError(true);
			resultPacket.setResultCode("99");
			resultPacket.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return resultPacket;
	}
}
