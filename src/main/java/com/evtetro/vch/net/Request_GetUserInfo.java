/*
 * Loads a user's basic profile by uid. DoResponseData reads the nested "info" object into a new
 * UserInfo, which callers get from the public field or from getUserInfo after a successful parse.
 * An error reply leaves the previous object in place, and it is null before any success.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_GetUserInfo extends RequestBase {

    private String _uid = "";
    public UserInfo userInfo;

    /*************
     * 类的构造函数
     **********/
    public Request_GetUserInfo(Context context, String uid) {
        super(context);
        _uid = uid;
        _url += "/user/base";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            // Only uid is sent; this body carries no auth token, unlike most sibling requests.
            _requestJson.put("uid", _uid);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return _requestJson;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsonObject = new JSONObject(data);


            // getInt throws when "err" is absent, which routes the reply to the catch's
            // network-failure text.
            int errorCode = jsonObject.getInt("err");
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(jsonObject.getString("msg"));
            } else {
                // A successful reply without an "info" object throws here before userInfo is
                // replaced, so the old value survives and the result is marked as an error.
                JSONObject infoJsonObject = jsonObject.getJSONObject("info");
                userInfo = new UserInfo();
                // The server's "uid" key fills the id field. Every field has a fallback of 0, an
                // empty string or 0.0, so a sparse "info" still yields a fully filled object.
                userInfo.id = AndroidUtils.getJsonInt(infoJsonObject, "uid", 0);
                userInfo.name = AndroidUtils.getJsonString(infoJsonObject, "name", "");
                userInfo.nick = AndroidUtils.getJsonString(infoJsonObject, "nick", "");
                userInfo.star_p = AndroidUtils.getJsonInt(infoJsonObject, "star_p", 0);
                userInfo.photo = AndroidUtils.getJsonString(infoJsonObject, "photo", "");

                userInfo.tel = AndroidUtils.getJsonString(infoJsonObject, "tel", "");
                userInfo.regist_t= AndroidUtils.getJsonString(infoJsonObject, "regist_t", "");
                userInfo.city = AndroidUtils.getJsonString(infoJsonObject, "city", "");
                userInfo.user_status = AndroidUtils.getJsonInt(infoJsonObject, "user_status", 0);
                userInfo.verify = AndroidUtils.getJsonInt(infoJsonObject, "verify", 0);
                userInfo.sign = AndroidUtils.getJsonString(infoJsonObject, "sign", "");
                userInfo.free_price = AndroidUtils.getJsonDouble(infoJsonObject, "free_price", 0.0);

            }
        } catch (Exception e) {
            result.setIsError(true);
            result.setResultCode("99");
            result.setDescription("连接服务器失败，请检查网络是否正常");
            e.printStackTrace();
        }
        return result;
    }
}
