/*
 * Runs a version-check request off the UI thread and hands its result packet to a listener back on
 * the UI thread. The parsed version is kept on the task for the caller to read afterwards.
 */
package com.evtetro.vch.common;

import android.content.Context;
import android.os.AsyncTask;

import com.evtetro.vch.model.AppVersion;
import com.evtetro.vch.net.Request_CheckVersion;

public class GetAppVersionTask extends AsyncTask<Integer, Integer, ResultPacket> {

	private Context _context;
	private String _ver;
	private String _auth;
	private String _imei;
	private OnPostExecuteListener _listener;
	private AppVersion appVersion;

	public GetAppVersionTask(Context context, String ver,String auth,String imei) {
		_context = context;
		_ver = ver;
		_auth = auth;
		_imei=imei;
	}

	/**
	 * Stays null unless the request finished without error; read it from onEnd or later.
	 */
	public AppVersion getAppVersion(){
		return appVersion;
	}

	@Override
	protected ResultPacket doInBackground(Integer... params) {
		ResultPacket resultPacket = null;
		try {
			Request_CheckVersion req=new Request_CheckVersion(_context,_ver,"1",_auth,_imei);
			resultPacket = req.DealProcess();
	
			if (!resultPacket.getIsError()) {
				appVersion=req.appVersion;
			}
		} catch (Exception e) {
			resultPacket = null;
		}
		return resultPacket;
	}

	@Override
	protected void onPostExecute(ResultPacket result) {
        // The listener has to be set before the task finishes, since it is called without a check.
        _listener.onEnd(result);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setListener(OnPostExecuteListener listener) {
		_listener = listener;
	}

	/**
	 * 异步线程结束后调用方法
	 * 
	 */
	public interface OnPostExecuteListener {
		void onEnd(ResultPacket result);
	}
}
