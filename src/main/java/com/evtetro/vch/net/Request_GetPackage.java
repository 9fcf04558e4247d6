/*
 * Posts an id with the auth token to the order-end endpoint and reports only success or failure;
 * nothing from a successful reply is kept. The constructor fixes the path, DoBeforeSendData builds
 * the body, and DoResponseData fills a ResultPacket.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;

import org.json.JSONObject;

public class Request_GetPackage extends RequestBase {


    private String _id = "";
    private String auth = "";

    public Request_GetPackage(Context context, String id, String auth) {
        super(context);

        _id = id;
        this.auth = auth;

        _url += "/order/end";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("id", _id);
            _requestJson.put("auth", auth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _requestJson;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getInt throws when "err" is missing, and getString throws when an error reply lacks
            // "msg". Either way the catch reports the network-failure text and prints the stack
            // trace.
            int errorCode = jsonObject.getInt("err");
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(jsonObject.getString("msg"));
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
