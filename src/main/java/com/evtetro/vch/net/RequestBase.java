package com.evtetro.vch.net;

import android.content.Context;

import com.evtetro.vch.R;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.utils.MarketUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Base of every request: DealProcess() posts the JSON that DoBeforeSendData() builds as the UTF-8
 * body of an HTTP POST to _url and hands the reply text to DoResponseData.
 */
public abstract class RequestBase {

	/** The server root (ends with "/"); subclasses append their path. */
	protected String _url;
	protected JSONObject _requestJson;

	public RequestBase(Context context) {
		_url = context.getResources().getString(R.string.postUrl3);
	}

	public abstract JSONObject DoBeforeSendData();

	public abstract ResultPacket DoResponseData(String response);

	/** Sends the request and parses the reply; never throws and never returns null. */
	public ResultPacket DealProcess() {
		String response;
		try {
			JSONObject json = DoBeforeSendData();
			byte[] body = (json == null ? "{}" : json.toString()).getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(_url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			response = in == null ? "" : new String(MarketUtils.readAll(in), "UTF-8");
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			ResultPacket result = new ResultPacket();
			result.setIsError(true);
			result.setResultCode("99");
			result.setDescription("连接服务器失败，请检查网络是否正常");
			return result;
		}
		ResultPacket result = DoResponseData(response);
		return result == null ? new ResultPacket() : result;
	}
}
