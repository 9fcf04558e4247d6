/*
 * Shows the Alipay account bound to the user and lets them add or change it. On create, the
 * account list is fetched on a worker thread and the result comes back to the handler as message
 * 100, or as 999 on error. The handler fills the label, stores the first entry's account and id,
 * and sets isadd. The add and change buttons start Activity_AddCard or Activity_UpdateCard with
 * request code 100, and a RESULT_OK reply triggers a fresh fetch.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.CardInfo;
import com.evtetro.vch.net.Request_CardsList;
import com.evtetro.vch.net.Request_DelCard;
import com.evtetro.vch.utils.CommonUtils;

/**
 * 绑定支付宝账号
 * 
 */
@SuppressLint("HandlerLeak")
public class Activity_CardSetting extends Activity_Base implements
		View.OnClickListener {

	private Button addButton;
	private TextView tv_zhifubao;
	/**
	 * id and account come from the first list entry of the last fetch, and they stay null until a
	 * fetch returns an entry.
	 */
	private String id;
	private String way;//支付方式
	/**
	 * Passed to Activity_AddCard as a string: "true" when no account is bound and "false" when one
	 * is. The handler sets it after each fetch.
	 */
	private String isadd="true"  ;//第2个页面确定是添加还是修改的  标记
	private String account;//支付宝账号
	private Button btn_updatecard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_card_setting);

		RelativeLayout container = (RelativeLayout) findViewById(R.id.rllayout_cards);
		super.SetContentLayout(container);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("绑定支付宝", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);

		iniview();

		GetCards();


	}

	private void iniview() {
		addButton = (Button) findViewById(R.id.btn_addCard);
		addButton.setOnClickListener(this);
		
		btn_updatecard=(Button) findViewById(R.id.btn_update_card_info);
		btn_updatecard.setOnClickListener(this);
		
		// Stays disabled until the first fetch reaches the handler, so it cannot open
		// Activity_AddCard before isadd and id are loaded.
		addButton.setEnabled(false);
		tv_zhifubao=(TextView) findViewById(R.id.tv_zhifubaoaccount);
		btn_updatecard.setVisibility(View.INVISIBLE);
	}

	private void GetCards() {
		SetProgressBar(true);
		
		// The network work runs off the UI thread; only the handler touches views, because it
		// receives the messages on the thread that built it.
		new Thread(new Runnable() {
			public void run() {
				Request_CardsList request = new Request_CardsList(
						Activity_CardSetting.this);
				ResultPacket result = request.DealProcess();
				if (result.getIsError() == true) {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 100;
					// request.info is read only on success, and the handler casts it to CardInfo.
					message.obj = request.info;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	private void DelCards() {
		// way takes the key of the first payment entry when the application has any; otherwise it
		// keeps its previous value.
		if(JoyeeApplication.getInstance().getPaymentVec() != null&&JoyeeApplication.getInstance().getPaymentVec().size() > 0){
			way=JoyeeApplication.getInstance().getPaymentVec().get(0).key;
		}

		// A missing user and an empty auth token both stop here with a toast, before any request
		// is sent.
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(Activity_CardSetting.this,
					getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT)
					.show();
			return;
		} else if ("".equals(JoyeeApplication.getInstance().get_userInfo().auth)) {
			Toast.makeText(Activity_CardSetting.this,
					getResources().getString(R.string.auth_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		SetProgressBar(true);
		new Thread(new Runnable() {
			public void run() {
				Request_DelCard request = new Request_DelCard(
						Activity_CardSetting.this, account,way
						,JoyeeApplication.getInstance().get_userInfo().auth);
				ResultPacket result = request.DealProcess();
				if (result.getIsError() == true) {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					// 101 makes the handler reload the list, so the label reflects the deletion.
					message.what = 101;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Created along with the activity, so it is bound to the UI thread's looper and its cases may
	 * update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				SetProgressBar(false);
				CardInfo cardinfo = (CardInfo) msg.obj;
				// Only the first entry is shown; for example, a list of two accounts displays the
				// first and ignores the second. An empty or null list switches the screen to add
				// mode.
				if (cardinfo.list != null
						&& cardinfo.list.size() > 0) {
					tv_zhifubao.setText(cardinfo.list.get(0).account);
					account=cardinfo.list.get(0).account;
					id=cardinfo.list.get(0).id;
					addButton.setEnabled(true);
					
					btn_updatecard.setVisibility(View.VISIBLE);
					isadd="false";

				} else {
					tv_zhifubao.setText("没有绑定支付宝账号");
					addButton.setEnabled(true);
					addButton.setText("添加支付宝");
					isadd="true";
					btn_updatecard.setVisibility(View.INVISIBLE);
				}
			}
				break;
			case 101: {
				SetProgressBar(false);
				GetCards();
			}
				break;
			// Errors only hide the spinner; no message is shown and the previous label stays.
			case 999: {
				SetProgressBar(false);
				super.handleMessage(msg);
			}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the key, the same as the left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void SetProgressBar(boolean bool) {
		super.SetProgressBarShow(bool);
	}

	public void TopLeftButtonClick() {
		finish();

		super.TopLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_update_card_info:
			// The dialog opens only when the double-click check returns false, and it is shown
			// only while the activity is not finishing, so no dialog goes onto a window that is
			// going away.
			if(!CommonUtils.isFastDoubleClick1000()){
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_CardSetting.this);
				builder.setTitle("修改支付宝");
				builder.setCancelable(false);
				builder.setMessage("确认要修改您的支付宝账号吗？");
				builder.setPositiveButton("修改", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent=new Intent();
						intent.setClass(Activity_CardSetting.this, Activity_UpdateCard.class);
						intent.putExtra("id", id);
						// Both buttons use request code 100, so onActivityResult handles either
						// reply the same way.
						startActivityForResult(intent, 100);
						
					}
				});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				if(!isFinishing()) {
					builder.create().show();
				}
				
			}

			break;
		case R.id.btn_addCard:
			Intent intent=new Intent();
			intent.setClass(Activity_CardSetting.this,Activity_AddCard.class);
			intent.putExtra("isadd", isadd);
			intent.putExtra("id", id);
			startActivityForResult(intent, 100);
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			// Only RESULT_OK triggers a new fetch; a cancelled child screen leaves this one as it
			// was.
			if(resultCode==RESULT_OK){
				GetCards();
			}
			break;
			
		default:
			break;
		}
	}
}
