/*
 * Fetches one page of comments for the given uid and exposes the total count and the parsed page
 * as public fields. These fields are filled only by DoResponseData, so callers must read them
 * after a reply has been handled. Errors are split two ways: a bad JSON envelope gives the
 * connection-failure text, and a body that cannot be mapped gives the format-error text.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.google.gson.Gson;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.CommentInfos;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_AssessList extends RequestBase {

	private int _pagenum;
	private int _pagerow;
	/**
	 * Holds the cnt value from the last successful reply, and 0 when that key is absent.
	 */
	public int totalCount;
	private String _uid;
	
	public CommentInfos infos;

	public Request_AssessList(Context context, String type, int pagenum,
			int pagerow, String uid) {
		super(context);
		_pagenum = pagenum;
		_pagerow = pagerow;
		_url += "/com/pj_list";
		_uid = uid;
	}

	@Override
	public JSONObject DoBeforeSendData() {
		this._requestJson = new JSONObject();
		try {
			_requestJson.put("pagenum", _pagenum);
			_requestJson.put("pagerow", _pagerow);
			// The uid is sent under the key "cid"; type is not sent.
			_requestJson.put("cid", _uid);
		} catch (Exception e) {
		}

		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		try {
			JSONObject obj = new JSONObject(strResponseData);
			int error = obj.getInt("err");
			if (error != 0) {
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(obj.getString("msg"));
				return rp;
			}
			
			// totalCount is assigned before the Gson step, so it keeps the cnt value even if
			// mapping fails and infos is left unassigned.
			totalCount = AndroidUtils.getJsonInt(obj, "cnt", 0);
			
			// A body that does not map onto the comment model is a format error.
			try {
				Gson gson = new Gson();
				infos = gson.fromJson(strResponseData, CommentInfos.class);
			} catch (Exception e) {
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription("返回数据格式不正确");
			}
			

		} catch (Exception e) {
			// This catch handles failures outside the inner block: an unparseable body, a missing
			// err, or an error reply that has no msg.
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
		}

		return rp;
	}

}
