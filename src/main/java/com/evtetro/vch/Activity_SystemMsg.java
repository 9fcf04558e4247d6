/*
 * Shows the locally stored system messages in a list and lets the user delete one or, for the
 * "true" kind, pay to accept or reject the order it refers to. onCreate loads every row from
 * Db_SystemMsg into infosList, which the inner adapter reads directly; each reload replaces that
 * list, then calls notifyDataSetChanged and SetNoticeInfo. Network requests run on worker threads
 * and report back only through handler message codes, so view and database updates after a request
 * happen on the main thread. Accepting goes in order: pay-status check, handler case 200 saves
 * order_id and uid and opens Activity_Pay, then onActivityResult either reports success or sends
 * OrderAgree itself.
 */
package com.evtetro.vch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.db.Db_SystemMsg;
import com.evtetro.vch.db.SystemMsginfo;
import com.evtetro.vch.net.Request_CheckPayStatus;
import com.evtetro.vch.net.Request_OrderAgree;
import com.evtetro.vch.net.Request_OrderReject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Activity_SystemMsg extends Activity_Base {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activitysystem_msg);
		RelativeLayout _groupView = (RelativeLayout) findViewById(R.id.layout_systeminfopage);
		SetContentLayout(_groupView);
		application = JoyeeApplication.getInstance();
		super.onCreate(savedInstanceState);
		
		super.setLeftButtonText("系统消息", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		// iniView must come before QueryMsg because SetNoticeInfo toggles the views it looks up;
		// the adapter reads infosList on each call, so attaching it after the load still shows the
		// loaded rows.
		iniView();
		QueryMsg();
		myAdapter = new SystemMsginfoAdapter(this);
		list_systemmsg.setAdapter(myAdapter);
	}
	
	ListView          list_systemmsg;
	TextView          tv_msg;
    private JoyeeApplication application;
    private SystemMsginfoAdapter myAdapter;
    /**
     * The adapter reads this field on every call, so assigning a new list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<SystemMsginfo> infosList = new ArrayList<SystemMsginfo>();
	private void iniView() {
		list_systemmsg		 = (ListView) findViewById(R.id.list_systemmsg);
		tv_msg               = (TextView) findViewById(R.id.tv_msg);
	}
	/**
	 * Reads every stored message, closes the database, then switches between list and placeholder.
	 */
	private void QueryMsg(){
		Db_SystemMsg dbSystemmsg = new Db_SystemMsg(this);
		infosList = dbSystemmsg.selectAllMsg();
		dbSystemmsg.closeDb();
		SetNoticeInfo();
	}
	/**
	 * An empty list swaps the ListView for the tv_msg placeholder; any nonempty list does the
	 * reverse.
	 */
	private void SetNoticeInfo() {
		if (infosList.size() == 0) {
			list_systemmsg.setVisibility(View.GONE);
			tv_msg.setVisibility(View.VISIBLE);
		}else {
			list_systemmsg.setVisibility(View.VISIBLE);
			tv_msg.setVisibility(View.GONE);
		}
	}
	/**
	 * Shared between the reject click, the pay-status result and the pay screen's result; order_id
	 * must be an integer string because the handler passes it to Integer.parseInt.
	 */
	String order_id;
	String uid;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// 200 is the request code used when handler case 200 starts Activity_Pay.
		switch (requestCode) {
		case 200:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result="";
				String pay_pwd="";
				String ids="";
				String coupon_id="";
				int cod=0;
				// Each extra is read in its own try so one failing read leaves the others; a
				// missing string key gives null from getString, replacing the empty default, and a
				// missing int gives 0.
				try {
					result = bundle.getString("result");
				} catch (Exception e) {
				}
				try {
					pay_pwd = bundle.getString("pay_pwd");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					ids = bundle.getString("ids");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					coupon_id = bundle.getString("coupon_id");
				} catch (Exception e) {
				}
				try {
					cod = bundle.getInt("cod");
				} catch (Exception e) {
				}
				// "ok" means the pay screen already completed the agreement, so 1011 runs the same
				// success path as 101; any other result, null included, sends OrderAgree from here
				// with the order_id saved in handler case 200.
				if ("ok".equals(result)) {
					Message msg=new Message();
					msg.what=1011;
					handler.sendMessage(msg);
				}else {
					OrderAgree(order_id,uid,pay_pwd,coupon_id,cod);
				}
			}
			break;

		}
	}
	

	class SystemMsginfoAdapter extends BaseAdapter {
		
		private LayoutInflater _mInflater;

		public SystemMsginfoAdapter(Context context) {
			_mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return infosList.size();
		}

		@Override
		public Object getItem(int position) {
			return infosList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call; convertView is not reused.
			View view = _mInflater.inflate(R.layout.item_systemmsg, null);
			final TextView tv_name        = (TextView) view.findViewById(R.id.tv_msgtype);
			final TextView tv_msgcontent  = (TextView) view.findViewById(R.id.tv_msgcontent);
			final TextView tv_agree = (TextView) view.findViewById(R.id.img_agree);
			final TextView tv_object= (TextView) view.findViewById(R.id.img_object);
			final TextView tv_delete= (TextView) view.findViewById(R.id.img_delete);
			SystemMsginfo model = infosList.get(position);
			// The row kind comes from is_qzg. Only "true" keeps the accept and reject buttons,
			// tagged with the message so their listeners know the order; its delete button is
			// INVISIBLE, so it keeps its space but gets no clicks. The other listed values hide
			// accept and reject with GONE, and a value matching none leaves the row as inflated.
			if (model.is_qzg.equals("true")) {
				tv_name.setText("你被敲竹杠了");
				tv_msgcontent.setText(model.msg);
				tv_agree.setOnClickListener(new FukuanClicker());
				tv_agree.setTag(model);
				tv_object.setOnClickListener(new OrderRejectClicker());
				tv_object.setTag(model);
				tv_delete.setVisibility(View.INVISIBLE);
				tv_delete.setTag(model);
				tv_delete.setOnClickListener(new DeleteClicker());
			}else if(model.is_qzg.equals("false")){
				tv_name.setText("有人向你献殷勤哦");
				tv_msgcontent.setText(model.msg);
				tv_agree.setVisibility(View.GONE);
				tv_object.setVisibility(View.GONE);
				tv_delete.setTag(model);
				tv_delete.setOnClickListener(new DeleteClicker());
			}else if(model.is_qzg.equals("cancel_order")){
				tv_name.setText("敲竹杠取消了");
				tv_msgcontent.setText(model.msg);
				tv_agree.setVisibility(View.GONE);
				tv_object.setVisibility(View.GONE);
				tv_delete.setTag(model);
				tv_delete.setOnClickListener(new DeleteClicker());
			}else if(model.is_qzg.equals("update")){
				tv_name.setText("恭喜你 ,升级了");
				tv_msgcontent.setText(model.msg);
				tv_agree.setVisibility(View.GONE);
				tv_object.setVisibility(View.GONE);
				tv_delete.setTag(model);
				tv_delete.setOnClickListener(new DeleteClicker());
			}else if(model.is_qzg.equals("true_reject")){
				tv_name.setText("惨绝人寰,敲竹杠被拒绝了!");
				tv_msgcontent.setText(model.msg);
				tv_agree.setVisibility(View.GONE);
				tv_object.setVisibility(View.GONE);
				tv_delete.setTag(model);
				tv_delete.setOnClickListener(new DeleteClicker());
			}
			return view;
		}

	}
	/**
	 * Removes only the tapped message by its id, then reloads the whole table so the list and
	 * placeholder follow the database.
	 */
	class DeleteClicker implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			SystemMsginfo temp=(SystemMsginfo) v.getTag();
			Db_SystemMsg dbSystemMsg2 = new Db_SystemMsg(Activity_SystemMsg.this);
			dbSystemMsg2.deletebyid(temp.id);
			infosList=dbSystemMsg2.selectAllMsg();
			myAdapter.notifyDataSetChanged();
			dbSystemMsg2.closeDb();
			SetNoticeInfo();
			
		}
		
	}
	/**
	 * Does not set order_id; that happens when the pay-status check succeeds in handler case 200.
	 */
	class FukuanClicker implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			SystemMsginfo model=(SystemMsginfo) v.getTag();
			CheckOrderPayStatus(model);
		}
		
	}
	class OrderRejectClicker implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			SystemMsginfo temp=(SystemMsginfo) v.getTag();
			// Saved before the request so the handler's success and 999 cases delete this order's
			// messages.
			order_id=temp.order_id;
			uid=temp.acc_uid;
			OrderReject(temp.order_id, temp.acc_uid);
		}
		
	}
	/**
	 * 拒绝用户的订单
	 * @param id 订单编号
	 * @param uid 用户编号
	 */
	
	private void OrderReject(final String id,final String uid) {
		// The progress bar is shown here and hidden by the handler; the worker reports 999 with
		// the server description on failure or 100 on success.
		SetProgressBar(true);
		new Thread(new Runnable() {
	
			@Override
			public void run() {
	
				Request_OrderReject request = new Request_OrderReject(Activity_SystemMsg.this, id,uid,JoyeeApplication
				.getInstance().get_userInfo().auth);
	
				
				ResultPacket resultPacket = request.DealProcess();
				if (resultPacket.getIsError()) {
					// interrupt only sets the flag on this worker thread; the message is still
					// sent and the thread then ends.
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				} else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 接受用户的订单
	 * @param id 订单编号
	 * @param uid 用户编号
	 * @param paypwd 支付密码
	 */
	public void OrderAgree(final String id,final String uid, final String paypwd ,final String coupon_id,final int cod) {
		// Same threading as OrderReject; an error whose description contains the recharge prompt
		// text becomes 998 so the handler can offer a top-up, other errors become 999 and success
		// becomes 101.
		SetProgressBar(true);
		new Thread(new Runnable() {
	
			@Override
			public void run() {
	
				Request_OrderAgree request = new Request_OrderAgree(Activity_SystemMsg.this, id,paypwd,coupon_id,JoyeeApplication
				.getInstance().get_userInfo().auth);
	
				
				ResultPacket resultPacket = request.DealProcess();
				if (resultPacket.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					msg.obj = resultPacket.getDescription();
					if(resultPacket.getDescription().contains("请充值")){
						msg.what=998;
					}
					handler.sendMessage(msg);
				} else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 101;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	private void CheckOrderPayStatus(final SystemMsginfo model) {
		// Success posts 200 with the message model itself as obj, so the handler can read its
		// order id, uid and cost; failure posts 201 with the description.
		SetProgressBar(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Request_CheckPayStatus request = new Request_CheckPayStatus(Activity_SystemMsg.this,
						application.get_userInfo().auth, model.order_id);

				ResultPacket resultPacket = request.DealProcess();
				if (resultPacket.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 201;
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				} else {                            
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 200;
					msg.obj = model;
					handler.sendMessage(msg);
				}
			}
		}).start();
	};
	/**
	 * Codes: 100 reject done, 101 agree done (1011 when the pay screen did it), 200 open payment,
	 * 201 status error, 998 balance error, 999 other error. Success and the 999 confirm button
	 * delete every stored message for order_id.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// After the dialog, every stored message with this order id is deleted, not just
				// the tapped one, then the list reloads, the bar hides and the gotomyorder action
				// is broadcast.
				Dialog_Model.Builder builder3 = new Dialog_Model.Builder(Activity_SystemMsg.this);
				builder3.setTitle("提示");
				builder3.setCancelable(false);
				builder3.setMessage("拒绝用户成功!");
	
				builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	
				builder3.create().show();
				
				Db_SystemMsg dbSystemMsg2 = new Db_SystemMsg(Activity_SystemMsg.this);
				// Integer.parseInt throws NumberFormatException here on the main thread if
				// order_id is null or not numeric.
				dbSystemMsg2.delete(Integer.parseInt(order_id));
				infosList=dbSystemMsg2.selectAllMsg();
				myAdapter.notifyDataSetChanged();
				dbSystemMsg2.closeDb();
				SetNoticeInfo();
				SetProgressBar(false);
				Intent it=new Intent();
				it.setAction("com.evtetro.ddg.gotomyorder");
				sendBroadcast(it);
				break;
			case 1011:
			// 1011 falls through to 101, so both agree paths share the dialog, deletion and
			// broadcast.
			case 101:
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_SystemMsg.this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage("用户成功接受你的订单!");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
				
				Db_SystemMsg dbSystemMsg = new Db_SystemMsg(Activity_SystemMsg.this);
				dbSystemMsg.delete(Integer.parseInt(order_id));
				infosList=dbSystemMsg.selectAllMsg();
				myAdapter.notifyDataSetChanged();
				dbSystemMsg.closeDb();
				SetNoticeInfo();
				SetProgressBar(false);
				Intent itCancel=new Intent();
				itCancel.setAction("com.evtetro.ddg.gotomyorder");
				sendBroadcast(itCancel);
				break;
			case 200:
				SetProgressBar(false);
				SystemMsginfo temp=(SystemMsginfo) msg.obj;
				// Stored because onActivityResult and the later handler cases read these fields
				// after the pay screen closes.
				order_id=temp.order_id;
				uid=temp.acc_uid;
				// The param JSON holds the auth token, ids set to the order id and uid set to the
				// current user id; Activity_Pay also gets type 4, the message's cost, cod 0 and
				// the agree endpoint built from postUrl3. If building fails, the exception is
				// printed and no pay screen opens, with the bar already hidden.
				JSONObject message = new JSONObject();
				try {
					message.put("auth", JoyeeApplication.getInstance().get_userInfo().auth);
					message.put("ids", temp.order_id);
					message.put("uid", JoyeeApplication.getInstance().get_userInfo().id);
					Intent itPay = new Intent(Activity_SystemMsg.this, Activity_Pay.class);
					itPay.putExtra("uid", String.valueOf(JoyeeApplication.getInstance().get_userInfo().id));
					itPay.putExtra("type", 4);
					itPay.putExtra("money", temp.cost);  
					itPay.putExtra("param", message.toString());
					itPay.putExtra("cod", 0);
					itPay.putExtra("url", getResources().getString(R.string.postUrl3)+"/order/agree");
					startActivityForResult(itPay, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 201:
				SetProgressBar(false);
				// A status error only informs; no stored message is removed, so the user can try
				// again.
				Dialog_Model.Builder builder32 = new Dialog_Model.Builder(Activity_SystemMsg.this);
				builder32.setTitle("提示");
				builder32.setCancelable(false);
				builder32.setMessage(String.valueOf(msg.obj));

				builder32.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});

				builder32.create().show();
				break;
			case 998:
				// The recharge button opens Activity_ChongZhi; neither button deletes the message,
				// unlike 999.
				SetProgressBar(false);
				String yuestr=msg.obj.toString();
				Dialog_Model.Builder builder4 = new Dialog_Model.Builder(
						Activity_SystemMsg.this);
				builder4.setTitle("提示");
				builder4.setCancelable(false);
				builder4.setMessage(yuestr);
				builder4.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder4.setPositiveButton("充值",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent it=new Intent(Activity_SystemMsg.this,Activity_ChongZhi.class);
								startActivity(it);
								dialog.dismiss();
							}
						});

				builder4.create().show();
				break;
			case 999:
				SetProgressBar(false);
				String str = msg.obj.toString();
				Dialog_Model.Builder builder2 = new Dialog_Model.Builder(Activity_SystemMsg.this);
				builder2.setTitle("提示");
				builder2.setCancelable(false);
				builder2.setMessage(str);

				// Deletion waits for this button, so the messages for order_id stay stored until
				// the user confirms.
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Db_SystemMsg dbSystemMsg2 = new Db_SystemMsg(Activity_SystemMsg.this);
						dbSystemMsg2.delete(Integer.parseInt(order_id));
						infosList=dbSystemMsg2.selectAllMsg();
						myAdapter.notifyDataSetChanged();
						dbSystemMsg2.closeDb();
						SetNoticeInfo();
						dialog.dismiss();
					}
				});

				builder2.create().show();

				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Thin wrapper over the base class progress indicator; it is shown from click handlers and
	 * hidden from the handler cases.
	 */
	private void SetProgressBar(boolean isshow)
	{
		super.SetProgressBarShow(isshow);
	}
	@Override
	public void TopLeftButtonClick(){
		finish();
		super.TopLeftButtonClick();
	}
}
