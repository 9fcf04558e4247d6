/*
 * Fetches reward totals for the user behind the auth token. On success the public counters
 * score_p, jifen and star_p are overwritten from the reply, and callers read them afterwards. On
 * an error reply they keep their earlier values.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_GetReward extends RequestBase {


    private String _auth = "";

    /**
     * Each counter starts at 0 and, on success, falls back to 0 when the reply omits it, so a
     * caller cannot tell a missing value from a zero.
     */
    public int score_p = 0;
    public int jifen = 0;
    public int star_p = 0;


    public Request_GetReward(Context context, String auth) {
        super(context);

        _auth = auth;


        _url += "user/get_reward";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("auth", _auth);


        } catch (Exception e) {
        }
        return _requestJson;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsobj = new JSONObject(data);

            // Bad JSON or a missing "err" both come out as the connection-failure message.
            int errorCode = jsobj.getInt("err");
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(jsobj.getString("msg"));
            } else {
                score_p = AndroidUtils.getJsonInt(jsobj, "score_p", 0);
                jifen = AndroidUtils.getJsonInt(jsobj, "jifen", 0);
                star_p = AndroidUtils.getJsonInt(jsobj, "star_p", 0);
            }
        } catch (Exception e) {
            result.setIsError(true);
            result.setResultCode("99");
            result.setDescription("连接服务器失败，请检查网络是否正常");
        }
        return result;
    }
}
