/*
 * Lets the user pick a phone contact as the target of one of two actions, chosen by the "type"
 * extra (1 or 2), which also picks the header and title text. A worker thread reads the contacts
 * into allContactsVec, and message 100 binds them to the list. The search box narrows them into
 * showVec, and list positions index that vector. A click sends the contact's number to the server
 * through Request_RegCheck on another thread. Replies arrive as 200 (the interaction is stored in
 * the application, a broadcast is sent and the screen closes), 300 (result "98", offer an SMS
 * invite) or 999 (result "99", show the description, then close).
 */
package com.evtetro.vch;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.model.InteractionInfo;
import com.evtetro.vch.model.UserInfo;
import com.evtetro.vch.net.Request_RegCheck;

import java.util.Vector;

public class Activity_ChoisePerson extends Activity_Base {

	/**
	 * Read from the "type" extra with default 0. With 0, neither the header nor the title text is
	 * set.
	 */
	private int type;// 1敲竹杠，2献殷勤
	private TextView tv_title;
	private ListView listview_choiseperson;
	private EditText et_search;

	// 联系人
	private ContactsAdapter myAdapter;
	/**
	 * Column order matters: the loader reads the name at index 0 and the number at index 1.
	 */
	public static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER };
	/**
	 * Filled only by the InitContacts thread. The list adapter is attached only when message 100
	 * arrives after loading finishes.
	 */
	private Vector allContactsVec;// 所有联系人
	/**
	 * The vector currently shown: all contacts, or the filtered subset. Click positions are looked
	 * up here, not in allContactsVec.
	 */
	private Vector showVec;
	/**
	 * The row position last clicked, or -1 for none. getView uses it to draw the selected icon.
	 */
	private int choiseNum = -1;
	
	private JoyeeApplication application;
	/**
	 * The contact last clicked. The handler reads its name and number when the server reply comes
	 * back.
	 */
	private UserInfo choiseModel;
	

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				showVec = allContactsVec;
				myAdapter = new ContactsAdapter(Activity_ChoisePerson.this,
						allContactsVec);
				listview_choiseperson.setAdapter(myAdapter);
				super.handleMessage(msg);
				break;
			// The server's InteractionInfo is completed with the chosen type and the contact's
			// number. The contact's name replaces uname only when the server sent an empty one.
			// The broadcast passes the name to whoever listens for that action.
			case 200:
				// 检查用户返回数据
				SetProgressBar(false);
				application.set_isInteraction(true);
				InteractionInfo model = (InteractionInfo) msg.obj;
				model.type=type;
				if(model.uname.equals("")){
					model.uname=choiseModel.name;
				}
				model.tel=choiseModel.tel;
				application.set_interaction(model);
				
				Intent intent=new Intent();
				intent.setAction("com.evtetro.ddg.qiaozhugang");
				intent.putExtra("name", choiseModel.name);
				sendBroadcast(intent);
				
				finish();

				super.handleMessage(msg);
				break;
			// "98" from the server means the contact has not installed the app. Confirming opens
			// the SMS composer with an invitation and closes this screen; cancelling keeps the
			// list open.
			case 300:
				// 检查用户返回98数据
				SetProgressBar(false);
				Dialog_Model.Builder builder1 = new Dialog_Model.Builder( Activity_ChoisePerson.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				if(type==1){
					builder1.setMessage("对方还未安装微城汇APP，请短信通知TA安装，再敲竹杠");
				}else if(type==2){
					builder1.setMessage("对方还未安装微城汇APP，请短信通知TA安装，再献殷勤");
				}
				
				builder1.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {					
								// smsto: with the contact's number opens a composer addressed to
								// them, and sms_body prefills the text with their name.
								Uri smsToUri = Uri.parse("smsto:"+choiseModel.tel);
								Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
								intent.putExtra("sms_body", choiseModel.name +
										"，我今天装了个点外卖的APP叫“微城汇”，有点意思，你装来看看。" +
										"下载地址http://download.example，等你");
								startActivity(intent);
								
								finish();			
								dialog.dismiss();
								
							}
						});
				builder1.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder1.create().show();
				
				super.handleMessage(msg);
				break;
			// Shows the server's description. Confirming closes the screen, because "99" is
			// treated as unrecoverable here.
			case 999:
				// 处理异常错误信息的处理
				SetProgressBar(false);
				Dialog_Model.Builder builder = new Dialog_Model.Builder( Activity_ChoisePerson.this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();					
								dialog.dismiss();
								
							}
						});
				builder.create().show();
				
				super.handleMessage(msg);
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first because type decides the header text set right after super.onCreate.
		initParam();
		JoyeeApplication.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choiseperson);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		if(type==1){
			super.setLeftButtonText("敲竹杠", true);
		}else if(type==2){
			super.setLeftButtonText("献殷勤", true);
		}
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		

		// Assigned before the contacts thread starts, since that thread reads the logged-in user's
		// number through it.
		application=JoyeeApplication.getInstance();
		initView();
		
		
		if(type==1){
			tv_title.setText("选择你要敲竹杠的对象");
		}else if(type==2){
			tv_title.setText("选择你要讨好的对象");
		}
		
		

		// 联系人
		allContactsVec = new Vector();
		// The vector is created before the thread starts because the worker adds to it directly.
		new Thread(new InitContacts()).start();
	}

	

	// 初始化参数
	private void initParam() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
	}

	private void initView() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		listview_choiseperson = (ListView) findViewById(R.id.listview_choiseperson);
		listview_choiseperson
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Recorded before the refresh so the clicked row redraws with the selected
						// icon.
						choiseNum = position;

						// 选择对象赋值给choiseModel
						choiseModel = (UserInfo) showVec.get(position);
						
						CheckPerson(choiseModel.tel);
							
						myAdapter.notifyDataSetChanged();
					}
				});

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				Vector tempVec;
				// A contact is kept when the typed text occurs anywhere in its name or number. For
				// example, typing "138" keeps every number containing 138. Clearing the box
				// restores the full list, and every change builds a new adapter.
				if (!s.toString().equals("")) {
					tempVec = new Vector();
					for (int i = 0; i < allContactsVec.size(); i++) {
						UserInfo model = (UserInfo) allContactsVec.get(i);

						if (model.name.indexOf(s.toString()) >= 0
								|| model.tel.indexOf(s.toString()) >= 0) {
							tempVec.add(model);
						}
					}

	
					showVec = tempVec;
					myAdapter = new ContactsAdapter(Activity_ChoisePerson.this, showVec);
					listview_choiseperson.setAdapter(myAdapter);
	
				} else {
					showVec = allContactsVec;
					myAdapter = new ContactsAdapter(Activity_ChoisePerson.this, showVec);
					listview_choiseperson.setAdapter(myAdapter);
				}
			}

		});
	}

	

	/**
	 * Draws each entry of the vector it was given as a row with name, number and a selection icon.
	 * A new row view is inflated on every call.
	 */
	public class ContactsAdapter extends BaseAdapter {
		private LayoutInflater _mInflater;
		private Vector vector;
		private Context _context;

		public ContactsAdapter(Context context, Vector vector) {
			_context = context;
			_mInflater = LayoutInflater.from(context);
			this.vector = vector;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			UserInfo model = (UserInfo) vector.get(position);

			View view = _mInflater.inflate(R.layout.item_choiseperson, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			ImageView img_add = (ImageView) view.findViewById(R.id.img_add);

			tv_name.setText(model.name);
			tv_phone.setText(model.tel);
			
			//判断是否选中
			if (choiseNum == position) {
				img_add.setImageResource(R.drawable.agree);
			} else {
				img_add.setImageResource(R.drawable.agree_no);
			}

			return view;
		}

	}

	/**
	 * Reads every phone entry sorted by display name and keeps only usable targets, then posts
	 * message 100 so the main thread binds the list.
	 */
	public class InitContacts implements Runnable {

		@Override
		public void run() {
			ContentResolver resolver = getContentResolver();

			Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, "display_name");

			phoneCursor.moveToFirst();
			while (!phoneCursor.isAfterLast()) {

				// 得到联系人的名字和号码

				UserInfo model = new UserInfo();
				model.name = phoneCursor.getString(0);
				model.tel = phoneCursor.getString(1);
				// Kept only if the number is exactly 11 characters, starts with "1" and differs
				// from the logged-in user's number. "13800000000" passes; "+8613800000000" (14
				// characters) or a number containing spaces fails the length test.
				if (model.tel.length() == 11
						&& model.tel.substring(0, 1).equals("1")&&!model.tel.equals(application.get_userInfo().tel)) {

						allContactsVec.add(model);

				}
				phoneCursor.moveToNext();
			}
			phoneCursor.close();
			Message message = new Message();
			message.what = 100;
			handler.sendMessage(message);
		}
	}
	
	private void SetProgressBar(boolean bool){
		super.SetProgressBarShow(bool);
	}
	
	/**
	 * Asks the server whether the number belongs to a registered user. Error result "98" becomes
	 * message 300 and "99" becomes 999, both carrying the description. Success sends the request's
	 * model as message 200. Any other error code posts no message.
	 */
	private void CheckPerson(final String tel) {			
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {			
				Request_RegCheck model = new Request_RegCheck(
						Activity_ChoisePerson.this, tel);
				ResultPacket rp = model.DealProcess();
				if (rp.getIsError() == true) {
					
					if (rp.getResultCode().equals("98")) {
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 300;
						message.obj=rp.getDescription();
						handler.sendMessage(message);
					}else if (rp.getResultCode().equals("99")) {
						Thread.currentThread().interrupt();
						Message message = new Message();
						message.what = 999;
						message.obj=rp.getDescription();
						handler.sendMessage(message);
					}
					
				} else {

					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 200;
					message.obj = model.model;
					handler.sendMessage(message);
				}
			}
		}).start();

	}
	
	@Override
	public void TopLeftButtonClick() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish(); 
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
