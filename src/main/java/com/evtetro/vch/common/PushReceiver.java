package com.evtetro.vch.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

/**
 * Takes what the push SDK hands the app: the client id, kept in JoyeeApplication and announced as
 * com.evtetro.ddg.pushreg, and message payloads, announced as com.evtetro.ddg.msg.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("action", 0)) {
		case PushManager.GET_CLIENTID:
			JoyeeApplication.getInstance().set_ClientID(intent.getStringExtra("clientid"));
			context.sendBroadcast(new Intent("com.evtetro.ddg.pushreg"));
			break;
		case PushManager.GET_MSG_DATA:
			context.sendBroadcast(new Intent("com.evtetro.ddg.msg"));
			break;
		default:
			break;
		}
	}
}
