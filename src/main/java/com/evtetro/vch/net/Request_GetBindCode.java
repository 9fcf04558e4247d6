/*
 * Requests a binding sign for the given id under the auth token. When "err" is zero, the reply's
 * "sign" is stored in the public Sign field, which callers read after DoResponseData returns. On
 * failure Sign keeps its previous value, or null if it was never set.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_GetBindCode extends RequestBase {


    private String _id = "";
    public String Sign;
    private String auth = "";

    public Request_GetBindCode(Context context, String id, String auth) {
        super(context);
        _id = id;
        this.auth = auth;
        _url += "pay/bindcode";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("auth", auth);
            _requestJson.put("id", _id);

        } catch (Exception e) {
        }
        return _requestJson;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsobj = new JSONObject(data);

            // As in the unbind request, 99 is the fallback, so a missing "err" counts as an error;
            // "msg" has its own format-error fallback.
            int errorCode = AndroidUtils.getJsonInt(jsobj, "err", 99);
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(AndroidUtils.getJsonString(jsobj,
                        "msg", "返回数据格式不正确"));
            } else {
                // An empty string is stored when a successful reply has no "sign".
                Sign = AndroidUtils.getJsonString(jsobj, "sign",
                        "");
            }
        } catch (Exception e) {
            result.setIsError(true);
            result.setResultCode("99");
            result.setDescription("连接服务器失败，请检查网络是否正常");
        }
        return result;
    }
}
