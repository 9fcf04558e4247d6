/*
 * Fetches a page of orders of a given type from order/over and maps each list entry into an
 * OrderDec kept in orderVec. The request carries auth, type, page number and page size.
 * DoResponseData resets orderVec, then fills it from the reply's list array. Any server error or
 * parse failure is reported in the returned ResultPacket, using either err's msg or a
 * network-failure message.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.OrderDec;
import com.evtetro.vch.utils.AndroidUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request_OrderOver extends RequestBase {
	private String _auth;
	private String _type;
	private int _pagenum;
	private int _pagerow;

	Context context;
	public Vector<OrderDec> orderVec;
	public Request_OrderOver(Context ctx, String mAuth, String mType,
			int pagenum, int pagerow) {
		super(ctx);
		context = ctx;
		_auth = mAuth;
		_type = mType;
		_pagenum = pagenum;
		_pagerow = pagerow;
		_url += "/order/over";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", _auth);
			_requestJson.put("type", _type);
			_requestJson.put("pagenum", _pagenum);
			_requestJson.put("pagerow", _pagerow);

		} catch (Exception e) {
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonString) {
		ResultPacket resultPacket = new ResultPacket();
		// Reset before parsing, so callers see an empty list on error, or the entries added before
		// a failure if one entry breaks parsing.
		orderVec = new Vector<OrderDec>();
		try {
			JSONObject jKey = new JSONObject(jsonString);
			// getInt throws if err is missing or not numeric, which sends control to the catch
			// block and its network-failure message.
			int errorCode = jKey.getInt("err");
			if (errorCode != 0) {
				resultPacket.setIsError(true);
				resultPacket.setResultCode("99");
				resultPacket.setDescription(jKey.getString("msg"));
			} else {

				JSONArray infolist = jKey.getJSONArray("list");
				for (int i = 0; i < infolist.length(); i++) {
					JSONObject msg = infolist.getJSONObject(i);
					OrderDec info = new OrderDec();
					info.id = AndroidUtils.getJsonString(msg, "id", "");
					info.uid = AndroidUtils.getJsonString(msg, "uid", "");
					info.name = AndroidUtils.getJsonString(msg, "name", "");
					info.cname = AndroidUtils.getJsonString(msg, "cname", "");
					info.ctel = AndroidUtils.getJsonString(msg, "ctel", "");
					info.to_name = AndroidUtils
							.getJsonString(msg, "to_name", "");
					info.to_addr = AndroidUtils
							.getJsonString(msg, "to_addr", "");
					info.to_tel = AndroidUtils.getJsonString(msg, "to_tel", "");
					// Coordinates are kept as strings here; from_x and from_y below follow the
					// same rule.
					info.to_x = AndroidUtils.getJsonString(msg, "to_x", "");
					info.to_y = AndroidUtils.getJsonString(msg, "to_y", "");
					info.status = AndroidUtils.getJsonInt(msg, "status", 0);
					info.publish_t = AndroidUtils.getJsonString(msg, "publish_t", "");
					info.mark = AndroidUtils.getJsonString(msg, "mark", "");
					info.info = AndroidUtils.getJsonString(msg, "info", "");
					info.remark = AndroidUtils.getJsonString(msg, "remark", "");
					info.comid = AndroidUtils.getJsonString(msg, "comid", "");
					info.cost = AndroidUtils.getJsonString(msg, "cost", "");
					info.son_type = AndroidUtils.getJsonInt(msg, "son_type", 0);
					info.couprice = AndroidUtils.getJsonInt(msg, "couprice", 0);
					info.send_time = AndroidUtils.getJsonString(msg, "send_time", "");
					// add_cost is the only double in this mapping; each call passes its own
					// fallback for a missing key.
					info.add_cost = AndroidUtils.getJsonDouble(msg, "add_cost", 0.00);
					info.upj = AndroidUtils.getJsonInt(msg, "upj", 0);
					info.cpj = AndroidUtils.getJsonInt(msg, "cpj", 0);
					info.from_addr = AndroidUtils.getJsonString(msg, "from_addr", "");
					info.from_x = AndroidUtils.getJsonString(msg, "from_x", "");
					info.from_y = AndroidUtils.getJsonString(msg, "from_y", "");
					// The JSON key is buy_list while the field is buy_info, so renaming either
					// side breaks this mapping.
					info.buy_info = AndroidUtils.getJsonString(msg, "buy_list", "");
					orderVec.add(info);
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
