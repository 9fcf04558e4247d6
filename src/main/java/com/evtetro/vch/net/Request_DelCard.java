/*
 * Asks the server to unbind a payment account, given by account number and way and authorised by
 * the auth token, and reports only success or failure. The constructor appends the path to _url,
 * DoBeforeSendData builds the JSON body, and DoResponseData maps the reply onto a ResultPacket.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_DelCard extends RequestBase {
    private String auth = "";

    private String _account = "";//银行卡账号
    private String _way = "";

    public Request_DelCard(Context context, String account, String way, String auth) {
        super(context);
        _account = account;
        _way = way;
        this.auth = auth;
        _url += "pay/unbind";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("auth", auth);
            _requestJson.put("account", _account);
            _requestJson.put("way", _way);

        } catch (Exception e) {
        }
        return _requestJson;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsobj = new JSONObject(data);

            // With 99 as the fallback, a reply that has no "err" counts as a failure. A missing
            // "msg" falls back to a format-error text instead of throwing.
            int errorCode = AndroidUtils.getJsonInt(jsobj, "err", 99);
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(AndroidUtils.getJsonString(jsobj,
                        "msg", "返回数据格式不正确"));
            }
        } catch (Exception e) {
            result.setIsError(true);
            result.setResultCode("99");
            result.setDescription("连接服务器失败，请检查网络是否正常");
        }
        return result;
    }
}
