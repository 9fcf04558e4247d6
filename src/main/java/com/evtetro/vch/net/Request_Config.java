/*
 * Fetches the server's system configuration, sending a fixed version 1.0 and platform 1.
 * DoResponseData fills public vectors of shop types, payment methods, cities and services. It also
 * writes the CDN URL, order timeout, push URL and formatted server date into static ConfigEntity
 * fields, then saves the config through MyConfig. Callers read the vectors through the getters or
 * fields after a successful parse; until then they are null.
 */
package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.model.CityInfo;
import com.evtetro.vch.model.PaymentInfo;
import com.evtetro.vch.model.ServiceInfo;
import com.evtetro.vch.model.ShoptypeInfo;
import com.evtetro.vch.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类的描述：获取系统配置
 **/
public class Request_Config extends RequestBase {
    private float ver;
    private int plat;
    Context context;
    ConfigEntity config;
    public String push_url;


    public Request_Config(Context context) {
        super(context);
        this.context = context;
        _url += "/system/config";
        ver = 1.0f;
        plat = 1;
        // The entity passed to SaveConfig on success is this one, loaded when the request is
        // built.
        config = MyConfig.LoadConfig(context);
    }

    @Override
    public JSONObject DoBeforeSendData() {
        _requestJson = new JSONObject();
        try {
            _requestJson.put("ver", ver);
            _requestJson.put("plat", plat);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return _requestJson;
    }

    public Vector<ShoptypeInfo> getShopTypeVec() {
        return shoptypeVec;
    }

    public Vector<CityInfo> getCityInfoVec() {
        return CityInfoVec;
    }

    public Vector<PaymentInfo> getPaymentInfoVec() {
        return paymentVec;
    }

    /**
     * Each vector is rebuilt from scratch on every successful parse. serviceInfoVec has no getter,
     * so callers read the field directly.
     */
    public Vector<ShoptypeInfo> shoptypeVec;
    public Vector<CityInfo> CityInfoVec;
    public Vector<PaymentInfo> paymentVec;
    public Vector<ServiceInfo> serviceInfoVec;

    @Override
    public ResultPacket DoResponseData(String data) {
        ResultPacket result = new ResultPacket();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getInt throws when "err" is missing, so such a reply is reported through the catch
            // as a connection failure.
            int errorCode = jsonObject.getInt("err");
            if (errorCode != 0) {
                result.setIsError(true);
                result.setResultCode("99");
                result.setDescription(jsonObject.getString("msg"));
            } else {
                // The parse runs in a fixed order, and a missing or mistyped key part way through
                // throws. Earlier vectors stay filled, later ones stay null or hold a previous
                // call's data, and the result is marked as an error. For example, without "city"
                // the shop-type and payment lists and the ConfigEntity values are already set and
                // SaveConfig has run, but CityInfoVec and serviceInfoVec are not rebuilt.
                JSONArray shoptype = jsonObject.getJSONArray("shop_type");
                shoptypeVec = new Vector<ShoptypeInfo>();
                for (int i = 0; i < shoptype.length(); i++) {
                    JSONObject tempObject = shoptype.getJSONObject(i);
                    ShoptypeInfo model = new ShoptypeInfo();
                    model.val = AndroidUtils.getJsonString(tempObject, "val", "");
                    model.tid = AndroidUtils.getJsonString(tempObject, "tid", "");
                    model.egname = AndroidUtils.getJsonString(tempObject, "egname", "");
                    model.ico = AndroidUtils.getJsonString(tempObject, "ico", "");
                    shoptypeVec.add(model);

                }

                JSONArray payment = jsonObject.getJSONArray("payment");
                paymentVec = new Vector<PaymentInfo>();
                for (int i = 0; i < payment.length(); i++) {
                    JSONObject tempObject = payment.getJSONObject(i);
                    PaymentInfo model = new PaymentInfo();
                    model.key = AndroidUtils.getJsonString(tempObject, "key", "");
                    model.val = AndroidUtils.getJsonString(tempObject, "val", "");
                    paymentVec.add(model);

                }
                // These are static fields, so the new values are seen by every user of
                // ConfigEntity, not just by this request.
                ConfigEntity.url = jsonObject.getString("cdn_url");
                ConfigEntity.timeout = jsonObject.getInt("order_c_timeout");
                ConfigEntity.push_url = jsonObject.getString("push_url");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long time = jsonObject.getLong("time");
                // "time" is given in seconds; for example 90 becomes 90000 ms. The date is
                // formatted in the device's default time zone.
                Date dt = new Date(time * 1000);// java的时间戳默认为毫秒
                ConfigEntity.systime = sdf.format(dt);
                push_url = ConfigEntity.push_url;
                MyConfig.SaveConfig(context, config);
                JSONArray city = jsonObject.getJSONArray("city");
                CityInfoVec = new Vector<CityInfo>();
                for (int i = 0; i < city.length(); i++) {
                    CityInfo citymodel = new CityInfo();
                    // Cities arrive as a plain array of strings rather than objects, so only the
                    // name is stored.
                    citymodel.city_Name = city.getString(i);
                    CityInfoVec.add(citymodel);
                }
                JSONArray service = jsonObject.getJSONArray("service");
                serviceInfoVec = new Vector<ServiceInfo>();
                for (int i = 0; i < service.length(); i++) {
                    ServiceInfo model = new ServiceInfo();
                    JSONObject tempObject = service.getJSONObject(i);
                    model.val = AndroidUtils.getJsonString(tempObject, "val", "");
                    model.name = AndroidUtils.getJsonString(tempObject, "name", "");
                    serviceInfoVec.add(model);

                }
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
