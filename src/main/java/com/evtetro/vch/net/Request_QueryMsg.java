/*
 * Fetches the message list for user _me and app _app and splits the reply into two vectors. The
 * constructor picks the endpoint from the application's push URL or a stored fallback, and
 * DoBeforeSendData builds the body. DoResponseData rebuilds msgVec and specialMsgVec on every
 * call, so both stay null until the first response is parsed.
 */
package com.evtetro.vch.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.MessageInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Request_QueryMsg extends RequestBase {
	private String _me;
	private String _app;
	/**
	 * Holds messages whose ct is neither 4 nor 5, and is replaced with a new Vector at the start
	 * of each DoResponseData call.
	 */
	public Vector msgVec;
	public Vector specialMsgVec;

	public Request_QueryMsg(Context context, String me, String app) {
		super(context);
		_me = me;
		_app = app;
		// A null or empty in-memory push URL falls back to the "push_url" preference, and to the
		// literal "0" if that is unset. A base of B gives B/msg/lists.
		if (JoyeeApplication.getInstance().get_push_url() == null
				|| JoyeeApplication.getInstance().get_push_url().equals("")) {
			SharedPreferences settings = context.getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			String url = settings.getString("push_url", "0");
			_url = url + "/msg/lists";
		} else {

			_url = JoyeeApplication.getInstance().get_push_url() + "/msg/lists";
		}
	}

	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("me", _me);
			_requestJson.put("app", _app);
			_requestJson.put("os", "1");
		} catch (Exception e) {

		}

		return _requestJson;
	}

	public Vector getMsgVec() {
		return msgVec;
	}

	public ResultPacket DoResponseData(String tmpJson) {
		ResultPacket result = new ResultPacket();
		msgVec = new Vector();
		specialMsgVec=new Vector();
		try {
			JSONObject jsonObject = new JSONObject(tmpJson);
			int err = jsonObject.getInt("err");
			// Only err == 1 is treated as a server error. Any other value goes on to read the "l"
			// array.
			if (err == 1) {
				result.setIsError(true);
				result.setResultCode("99");
				result.setDescription(jsonObject.getString("error"));

			} else {
				// The top-level "r" value, or "" when absent, is read once and copied into every
				// message.
				String r = AndroidUtils.getJsonString(jsonObject, "r", "");
				JSONArray array = jsonObject.getJSONArray("l");
				for (int j = 0; j < array.length(); j++) {
					JSONObject obj = array.getJSONObject(j);
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.fromId = obj.getString("from");
					messageInfo.toId = _me;
					messageInfo.app = obj.getString("app");
					messageInfo.ct = obj.getInt("ct");
					// URLDecoder turns percent-escapes back into characters and '+' into a space.
					messageInfo.txt = URLDecoder.decode(obj.getString("txt"));

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					long time = obj.getLong("st");
					// st is in seconds, and multiplying by 1000 gives the milliseconds Date
					// expects, so st = 1 becomes 1000 ms. The result is formatted in the device's
					// default time zone.
					Date dt = new Date(time * 1000);
					messageInfo.st = formatter.format(dt);
					messageInfo.link = obj.getString("link");
					messageInfo.r = r;
					messageInfo.isread = 0;
					// Types 4 and 5 go to specialMsgVec, and all other types go to msgVec.
					if (messageInfo.ct==4||messageInfo.ct==5) {
						specialMsgVec.add(messageInfo);
					}else {
					msgVec.add(messageInfo);
					}
				}
			}
		} catch (Exception e) {
			// A missing field or bad JSON anywhere stops the loop. Messages added before the
			// failure stay in the vectors, while the packet reports a fixed network-failure
			// message.
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
		}
		return result;
	}

}
