/*
 * Posts a phone number as "tel" to the password code endpoint. A successful reply stores the
 * returned sign and error code in fields that callers read through get_sign and get_errorCode
 * after DoResponseData returns.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

/**
 * 获得忘记密码短信验证码
 */
public class Request_GetForgetPasswordCode extends RequestBase {

    private int _errorCode;

    public int get_errorCode() {
        return _errorCode;
    }

    private String _phone = "";
    /**
     * Null until a successful reply has been parsed.
     */
    private String _sign;

    public String get_sign() {
        return _sign;
    }


    /*************
     * 类的构造函数
     **********/
    public Request_GetForgetPasswordCode(Context context, String phone) {
        super(context);
        _phone = phone;// 获得手机号
        _url += "/password/rcode";
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("tel", _phone);

        } catch (Exception e) {
        }
        return _requestJson;
    }

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsobj = new JSONObject(data);

            // With 99 as the fallback, a reply that has no "err" is treated as a failure.
            int errorCode = AndroidUtils.getJsonInt(jsobj, "err", 99);
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                // An error reply without "msg" makes getString throw, so the network-failure text
                // replaces the server's message.
                result.setDescription(jsobj.getString("msg"));
            } else {
                _errorCode = AndroidUtils.getJsonInt(jsobj, "err", 99);
                _sign = AndroidUtils.getJsonString(jsobj, "sign", "返回数据格式不正确");
            }
        } catch (Exception e) {
            result.setIsError(true);
            result.setResultCode("99");
            result.setDescription("连接服务器失败，请检查网络是否正常");
        }
        return result;
    }
}
