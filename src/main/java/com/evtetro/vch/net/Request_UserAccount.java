/*
 * Fetches one page of the user's finance records together with an account summary. The request
 * posts auth, the page number and the rows per page. In the reply, each element of the list array
 * becomes a UserAccountInfo entry, and the info object becomes the summary in accinfo, with the
 * entries attached as its list. Callers read the outcome through getAccinfo once DoResponseData
 * has run; before that, or if parsing fails before the summary is built, it returns null or the
 * earlier value.
 */
package com.evtetro.vch.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.UserAccountInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The date format below is built without an explicit locale, and this annotation silences the lint
 * warning for that.
 */
@SuppressLint("SimpleDateFormat")
public class Request_UserAccount extends RequestBase {

	Context context;
	String auth;
	int pagenum;
	int pagerow;
	List<UserAccountInfo> list;
	UserAccountInfo accinfo;
	
	public UserAccountInfo getAccinfo() {
		return accinfo;
	}

	public Request_UserAccount(Context context, String auth, int pagenum,
			int pagerow) {
		super(context);
		this.context = context;
		this.auth = auth;
		this.pagenum = pagenum;
		this.pagerow = pagerow;
		_url += "/pay/finance";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", auth);
			_requestJson.put("pagenum", pagenum);
			_requestJson.put("pagerow", pagerow);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String responseString) {
		ResultPacket result = new ResultPacket();
		try {
			JSONObject jsonObject = new JSONObject(responseString);

			// err is read through the helper with 0 as the fallback, so unlike the sibling
			// requests, which use getInt, a reply without err is treated as success.
			int resultCode = AndroidUtils.getJsonInt(jsonObject, "err", 0);

			if (resultCode != 0) {
				result.setIsError(true);
				result.setResultCode("99");

				result.setDescription(jsonObject.getString("msg"));
				return result;
			}

			// list is replaced on every reply that gets past the err check, so entries from an
			// earlier page are not kept.
			list = new ArrayList<UserAccountInfo>();
			JSONArray array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				UserAccountInfo model = new UserAccountInfo();
				JSONObject tempObject = array.getJSONObject(i);
				model.uid = AndroidUtils.getJsonString(tempObject, "uid", "");
				model.id = AndroidUtils.getJsonString(tempObject, "id", "");
				// The key is order_ids, but it is read as a single int.
				model.orderId = AndroidUtils.getJsonInt(tempObject, "order_ids", 0);
				model.type = AndroidUtils.getJsonString(tempObject, "type", "");
				model.from_balance = AndroidUtils.getJsonDouble(tempObject,
						"from_balance", 0);
				model.from_zfb = AndroidUtils.getJsonDouble(tempObject,
						"from_zfb", 0);
				model.from_wx = AndroidUtils.getJsonDouble(tempObject,
						"from_wx", 0);
				model.from_coupon = AndroidUtils.getJsonDouble(tempObject,
						"from_coupon", 0);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// ctime is taken as seconds: a value of 90 becomes 90000 ms, which is then
				// formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone. A missing
				// ctime makes getLong throw and fails the whole reply.
				long ctime = tempObject.getLong("ctime");
				Date dt = new Date(ctime * 1000);
				model.ctime = sdf.format(dt);
				model.subj = AndroidUtils.getJsonString(tempObject, "subj",
						"");
				list.add(model);
			}
			// The summary is built only after every list entry has parsed; a missing info object
			// throws here after list has already been replaced.
			JSONObject infoobj = jsonObject.getJSONObject("info");
			accinfo =new UserAccountInfo();
			accinfo.info_balance = AndroidUtils.getJsonString(
					infoobj, "balance", "");
			accinfo.cost = AndroidUtils.getJsonString(infoobj, "cost", "");
			accinfo.income = AndroidUtils.getJsonString(infoobj, "income",
					"");
			accinfo.name = AndroidUtils.getJsonString(infoobj, "name", "");
			accinfo.frozen = AndroidUtils.getJsonString(infoobj, "frozen",
					"");
			accinfo.isbind = AndroidUtils.getJsonInt(infoobj, "isbind", 0);
			accinfo.lv = AndroidUtils.getJsonFloat(infoobj, "lv", 0f);
			// Attaches the page of entries to the summary, so callers get both through getAccinfo.
			accinfo.list = list;
		} catch (Exception e) {
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
			e.printStackTrace();
		}
		return result;
	}

}
