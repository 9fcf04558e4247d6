/*
 * Requests the coupons the user can apply to a payment of a given cost and usage type, and turns
 * each list entry into a CouponInfo held in couponVec. DoBeforeSendData sends auth, use_type, cuid
 * and cost. DoResponseData rebuilds the vector on every call. On an error reply the vector stays
 * empty and the ResultPacket carries the message.
 */
package com.evtetro.vch.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.CouponInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the SimpleDateFormat that is created for each coupon without an
 * explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class Request_CanUseCouponList extends RequestBase{
	/**
	 * This is a raw Vector of CouponInfo. It is replaced at the start of each DoResponseData call,
	 * so callers should read it only after that call.
	 */
	public Vector couponVec;
	private String _auth;
	private int _usetype;
	private String _cuid;
	private float cost;
	
	public Request_CanUseCouponList(Context context,String auth,int useType,String cuid,float cost) {
		super(context);
		_auth = auth;
		_usetype = useType;
		_cuid = cuid;
		this.cost = cost;
		_url +="coupon/paylist";
	}

	@Override
	public JSONObject DoBeforeSendData() {
		_requestJson = new JSONObject();
		try {
			_requestJson.put("auth", _auth);
			_requestJson.put("use_type", _usetype);
			_requestJson.put("cuid", _cuid);
			_requestJson.put("cost", cost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String strResponseData) {
		ResultPacket rp = new ResultPacket();
		// A failed reply leaves the vector empty. An exception partway through the list leaves
		// only the coupons added before it.
		couponVec = new Vector();
		try{
			JSONObject obj = new JSONObject(strResponseData);
			// Here err falls back to 0, unlike the classes that pass 99. If the helper returns its
			// fallback for an absent err, the reply is treated as a success and the list is
			// parsed.
			int error = AndroidUtils.getJsonInt(obj,"err",0);
			if(error != 0){
				rp.setIsError(true);
				rp.setResultCode("99");
				rp.setDescription(obj.getString("msg"));
			}else{
				// getJSONArray throws when list is absent, so a success reply without it ends in
				// the catch block.
				JSONArray array = obj.getJSONArray("list");
				for(int i=0;i<array.length();i++){
					JSONObject tempObject = array.getJSONObject(i);
					CouponInfo model = new CouponInfo();
					model.id = AndroidUtils.getJsonInt(tempObject, "id", 0);
					model.couponid = AndroidUtils.getJsonInt(tempObject, "couponid", 0);
					model.cuid = AndroidUtils.getJsonInt(tempObject, "cuid", 0);
					model.couponNo = AndroidUtils.getJsonString(tempObject, "no", "");
					model.used = AndroidUtils.getJsonInt(tempObject, "used", 0);
					model.title = AndroidUtils.getJsonString(tempObject, "title", "");
					model.type = AndroidUtils.getJsonInt(tempObject, "type", 0);
					model.memo = AndroidUtils.getJsonString(tempObject, "memo", "");
					model.pic = AndroidUtils.getJsonString(tempObject, "pic", "");
					SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
					// vtime is read as seconds since the epoch and multiplied by 1000 for Date.
					// For example, 86400 becomes 86400000 ms, which formats as 1970-01-02 when the
					// default time zone is UTC. A missing vtime makes getLong throw, which stops
					// parsing the rest of the list.
					long time = tempObject.getLong("vtime");
					Date dt = new Date(time*1000);
					model.vtime=format.format(dt);
					model.com_name = AndroidUtils.getJsonString(tempObject, "com_name", "");
					model.price = AndroidUtils.getJsonDouble(tempObject,"price",0);
					model.request = AndroidUtils.getJsonDouble(tempObject, "request", 0);
					model.city = AndroidUtils.getJsonString(tempObject,"city","");
					couponVec.add(model);
				}
			}
		}catch(Exception e){
			rp.setIsError(true);
			rp.setResultCode("99");
			rp.setDescription("连接服务器失败，请检查网络是否正常");
			e.printStackTrace();
		}
		
		return rp;
	}

}
