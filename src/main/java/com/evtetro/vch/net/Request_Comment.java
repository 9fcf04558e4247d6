/*
 * Sends a comment with a star rating about a target picked by type and id, and reports only
 * success or failure. The constructor stores each value and appends the endpoint path to the
 * inherited _url; DoBeforeSendData copies them into a fresh _requestJson, and DoResponseData maps
 * the reply onto a ResultPacket that carries no other payload.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.AndroidUtils;

import org.json.JSONObject;

public class Request_Comment extends RequestBase {

    String auth = "";
    String content = "";//评论内容
    int star = 0, zl = 0;
    String type = "";//评论对象类型
    String id = "";//评论对象id
    int sd = 0;
    int td = 0;
    Context context;

    public Request_Comment(Context context, String auth, String content, int star, String type, String id, int sd, int td) {
        super(context);
        this.context = context;
        this.auth = auth;
        this.content = content;
        this.star = star;
        this.type = type;
        this.id = id;
        this.sd = sd;
        this.td = td;
        _url += "com/pj_action";

    }

    @Override
    public JSONObject DoBeforeSendData() {
        // A new object is built on each call, so a rebuilt body never keeps keys from an earlier
        // one.
        _requestJson = new JSONObject();
        try {
            _requestJson.put("auth", auth);
            _requestJson.put("content", content);
            _requestJson.put("star", star);
            _requestJson.put("type", type);
            _requestJson.put("id", id);
            _requestJson.put("sd", sd);
            _requestJson.put("td", td);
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
            // With 0 as the fallback, a reply that has no "err" is read as success, unlike the
            // sibling requests that pass 99 or call getInt.
            int errorCode = AndroidUtils.getJsonInt(jsonObject, "err", 0);
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                // getString throws when "msg" is absent, which drops into the catch and replaces
                // the server's reply with the network-failure text.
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
