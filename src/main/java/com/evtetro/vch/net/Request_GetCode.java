/*
 * Requests a code from the user code endpoint, sending only a sign value. It reports success or
 * failure and keeps no other payload.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_GetCode extends RequestBase {

    private String _sign = "";

    public Request_GetCode(Context context, String sign) {
        super(context);
        _sign = sign;
        _url += "/user/rcode";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("sign", _sign);

        } catch (Exception e) {
        }
        return _requestJson;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsobj = new JSONObject(data);

            // getInt and getString both throw on a missing key. A reply without "err", or an error
            // reply without "msg", therefore ends in the catch with the network-failure text.
            int errorCode = jsobj.getInt("err");
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(jsobj.getString("msg"));
            }
        } catch (Exception e) {
            result.setIsError(true);
            result.setResultCode("99");
            result.setDescription("连接服务器失败，请检查网络是否正常");
        }
        return result;
    }
}
