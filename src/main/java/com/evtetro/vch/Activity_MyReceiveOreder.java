/*
 * Shows a paged list of the user's orders, either those they sent or those they took depending on
 * the "type" extra, and opens detail, comment, re-publish and share screens from the rows.
 * QueryReleaseOrder fetches one page through Request_OrderOver on a worker thread, stores it in
 * orderVec and posts message 100 or 999 to the handler, which updates the views. shuaxintype, set
 * before each query, tells the handler whether to replace showVec (first load, pull-to-refresh) or
 * append to it (load more), and pagenum selects the page. OrderAdapter renders from showVec, and a
 * RESULT_OK from the comment screen reloads page one.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.model.OrderDec;
import com.evtetro.vch.net.Request_OrderOver;
import com.evtetro.vch.utils.MarketUtils;
import com.evtetro.vch.utils.TimeUtil;

import java.util.Vector;

/**
 * 订单列表（发单 / 接单）
 *
 */
public class Activity_MyReceiveOreder extends Activity_Base implements DragListView.OnRefreshLoadingMoreListener {

	/**
	 * Passed to startActivityForResult by OnPLclick and matched again in onActivityResult.
	 */
	private static final int COMMENT_REQUEST_CODE = 3;
	LinearLayout layout_myreceiveorder;
	DragListView list_receiveorder;
	/**
	 * Holds only the page the last successful query returned; the worker thread replaces it before
	 * posting message 100.
	 */
	private Vector<OrderDec> orderVec = new Vector<OrderDec>();
	private OrderAdapter myAdapter;
	private JoyeeApplication application;
	/**
	 * Rows the adapter shows. After a first load or refresh it is the same Vector object as that
	 * page, and each load-more page is appended to it.
	 */
	private Vector<OrderDec> showVec;
	/**
	 * Only ever true in this class, so every query shows the progress bar.
	 */
	private boolean isShowDialog=true;
	/**
	 * One-based page index sent with each query.
	 */
	private int pagenum = 1;
	/**
	 * Page size, also the last-page threshold: a page with fewer rows than this hides the
	 * load-more footer.
	 */
	private int pagerow = 10;
	/**
	 * Set by onRefresh, onLoadMore and onActivityResult before each query and read by the handler
	 * when the result arrives.
	 */
	private int shuaxintype = 1;// 1首次加载 2下拉刷新 3加载更多
	String title, type;
	TextView tv_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myreceiveoreder);
		layout_myreceiveorder = (LinearLayout) findViewById(R.id.layout_myreceiveorder);
		SetContentLayout(layout_myreceiveorder);
		super.onCreate(savedInstanceState);
		try {
			title = getIntent().getStringExtra("title");
			type = getIntent().getStringExtra("type");// 1发单 2接单
			super.setLeftButtonText(title, true);
		} catch (Exception e) {
		}
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);

		application = JoyeeApplication.getInstance();
		findView();
		// First query runs with the initial values, page 1 and mode 1.
		QueryReleaseOrder();

	}

	private void findView() {
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		list_receiveorder = (DragListView) findViewById(R.id.list_receiveorder);
		list_receiveorder.setOnRefreshListener(this);
		list_receiveorder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 列表头部占一个位置
				OrderDec order = showVec.get(arg2 - 1);
				Intent intent = new Intent(Activity_MyReceiveOreder.this, Activity_JingPinGou.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", order);
				intent.putExtras(bundle);
				// Sent orders open the detail screen as type 2 and taken orders as type 3; any
				// other value starts it without a type extra.
				if (type.equals("1")) {
					intent.putExtra("type", 2);// 竞拍单2
				} else if (type.equals("2")) {
					intent.putExtra("type", 3);// 抢单3
				}
				// With CLEAR_TOP plus SINGLE_TOP, an existing Activity_JingPinGou instance in the
				// task has the activities above it cleared and receives the intent instead of
				// being recreated.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

	}

	private void SetProgressBar(boolean flag) {
		super.SetProgressBarShow(flag);
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			// 100 carries a successful page in orderVec; 999 carries an error text in obj.
			switch (arg0.what) {
			case 100:
				SetProgressBar(false);
				// First load and refresh replace the list. With pagerow 10, a 7-row page marks
				// loading complete and hides the footer, a 10-row page keeps the footer, and an
				// empty page hides the list and shows tv_msg.
				if (shuaxintype == 1||shuaxintype == 2) {
					if (orderVec.size() > 0) {
						showVec = orderVec;
						if (orderVec.size() < pagerow) {
							// 如果少于10条 不显示加载更多
							list_receiveorder.onLoadMoreComplete(true);
							list_receiveorder.goneLoadMore(true);
						}else{
							list_receiveorder.visibleLoadMore(true);
							list_receiveorder.onLoadMoreComplete(false);
						}
						list_receiveorder.onRefreshComplete();
						// A fresh adapter is installed each time so the list rebinds to the
						// current showVec.
						myAdapter = new OrderAdapter(Activity_MyReceiveOreder.this);
						list_receiveorder.setAdapter(myAdapter);
					} else {
						list_receiveorder.setVisibility(View.GONE);
						tv_msg.setVisibility(View.VISIBLE);
					}
				} else if(shuaxintype == 3) {
					// 加载更多 则先判断是否还显示加载更多
					if (orderVec.size() < pagerow) {
						list_receiveorder.onLoadMoreComplete(true);
						list_receiveorder.goneLoadMore(true);
					} else {
						list_receiveorder.onLoadMoreComplete(false);
					}
					for (int i = 0; i < orderVec.size(); i++) {
						showVec.add(orderVec.get(i));
					}
					myAdapter = new OrderAdapter(Activity_MyReceiveOreder.this);
					list_receiveorder.setAdapter(myAdapter);
					// Scrolls to the first row of the new page: with pagenum 2 and pagerow 10 the
					// position is 11, one past the 10 old rows because the header takes a slot.
					list_receiveorder.setSelection((pagenum - 1) * pagerow + 1);
				}
				break;
			// Error path: the list is hidden and tv_msg shows the description from obj.
			case 999:
				SetProgressBar(false);
				list_receiveorder.onRefreshComplete();
				tv_msg.setVisibility(View.VISIBLE);
				tv_msg.setText("您访问的页面出错了。\n" + (String) arg0.obj);
				list_receiveorder.setVisibility(View.GONE);
				break;
			}
			return false;
		}
	});

	/**
	 * 查询订单列表
	 */
	private void QueryReleaseOrder() {
		if (isShowDialog) {
			SetProgressBar(true);
		}
		// Without user info no request is made; the error goes through the same handler path so
		// the progress bar is still hidden.
		if (application.get_userInfo() == null) {
			Message message = new Message();
			message.what = 999;
			message.obj = "用户签名错误，请重新登录";
			handler.sendMessage(message);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the user's auth token, the list type and the current paging values.
				Request_OrderOver sheet = new Request_OrderOver(Activity_MyReceiveOreder.this, application.get_userInfo().auth, type, pagenum,pagerow);
				ResultPacket result = sheet.DealProcess();
				if (result.getIsError()) {
					Thread.currentThread().interrupt();
					Message messg = new Message();
					messg.what = 999;
					messg.obj = result.getDescription();
					handler.sendMessage(messg);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 100;
					// Assigned before sending the message, so the handler reads the new page.
					orderVec = sheet.orderVec;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case COMMENT_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// 评论后刷新数据, from page 1
				try {
					// Refresh mode so page one replaces the list; the broadcast goes out right
					// after the query starts, without waiting for its result.
					shuaxintype = 2;
					pagenum = 1;
					QueryReleaseOrder();
					Intent intent = new Intent();
					intent.setAction("com.evtetro.ddg.updateuserstate");
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Reads showVec from the activity, so it is only installed after showVec holds a page; getItem
	 * returns the position, not the order.
	 */
	public class OrderAdapter extends BaseAdapter {

		/**
		 * A single holder serves every row: getView overwrites its fields on each call and
		 * inflates a new row each time, so it only bundles the views of the row being built.
		 */
		private MyHolder holder = new MyHolder();
		private LayoutInflater _mInflater;

		public OrderAdapter(Context context) {
			_mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return showVec.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			OrderDec model = showVec.get(position);
			convertView = _mInflater.inflate(R.layout.item_releaseorder_1, null);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_endtime = (TextView) convertView.findViewById(R.id.tv_endtime);

			holder.img_rest = (TextView) convertView.findViewById(R.id.img_rest);
			holder.img_pl = (TextView) convertView.findViewById(R.id.img_pl);
			holder.img_search = (TextView) convertView.findViewById(R.id.img_search);
			holder.img_type = (ImageView) convertView.findViewById(R.id.img_type);
			holder.img_fx = (TextView) convertView.findViewById(R.id.img_fx);
			// Share and comment buttons start hidden; only sent orders with status 99 can show
			// them again.
			holder.img_fx.setVisibility(View.GONE);
			holder.img_fx.setOnClickListener(new FXOnClick());
			holder.img_rest.setOnClickListener(new OnREclick(model));
			holder.img_pl.setOnClickListener(new OnPLclick(model.id));
			holder.img_search.setOnClickListener(new OnSearchClick(model.id, model.comid, model.bill_no));
			holder.img_pl.setVisibility(View.GONE);
			try {
				// The price is written only when add_cost is zero or less; otherwise tv_price
				// keeps its layout text.
				if (model.add_cost <= 0.0) {
					String bid = MarketUtils.formatPrice(model.cost);
					holder.tv_price.setText("￥" + bid);
				}
				// Trims, turns newlines into commas and drops spaces, so " a b\nc " becomes
				// "ab,c".
				holder.tv_goodsname.setText(model.info.trim().replaceAll("\n", ",").replaceAll(" ", ""));
				// Status-specific text is set only for sent orders; taken orders show just price
				// and goods text.
				if ("1".equals(type)) {
					switch (model.status) {
					case 90:// 发单超时
						holder.img_pl.setVisibility(View.VISIBLE);
						holder.tv_endtime.setText(TimeUtil.getDate(model.publish_t) + "发布" + "  已超时");
						holder.img_pl.setVisibility(View.GONE);
						break;
					case 99:// 完成
						holder.img_fx.setVisibility(View.VISIBLE);
						holder.tv_endtime.setText(TimeUtil.getDate(model.publish_t) + "完成");
						holder.tv_name.setText(model.cname);
						// upj 0 shows the comment button; other values make it invisible while
						// keeping its space in the row.
						if(model.upj==0){
							holder.img_pl.setVisibility(View.VISIBLE);
						}else{
							holder.img_pl.setVisibility(View.INVISIBLE);
						}
						holder.img_search.setVisibility(View.GONE);
						break;
					case 92:// 发单方取消
						holder.img_pl.setVisibility(View.GONE);
						holder.tv_endtime.setText(TimeUtil.getDate(model.publish_t) + "取消");
						holder.tv_name.setText(application.get_userInfo().name + "(取消)");
						holder.img_pl.setVisibility(View.INVISIBLE);
						break;
					case 93:// 接单方取消
						holder.img_pl.setVisibility(View.GONE);
						holder.tv_endtime.setText(TimeUtil.getDate(model.publish_t) + "取消");
						holder.tv_name.setText(model.cname + "(取消)");
						holder.img_pl.setVisibility(View.INVISIBLE);
						break;
					}
				}
			} catch (Exception e) {
				// Any failure while filling the row is printed and the partly filled row is still
				// returned.
				e.printStackTrace();
			}

			return convertView;
		}

		public class MyHolder {
			public TextView tv_price;
			public TextView tv_goodsname;
			public TextView tv_name;
			public TextView tv_endtime;
			public ImageView img_type;
			TextView img_fx;
			TextView img_rest;
			TextView img_pl;
			public TextView img_search;
		}

		/**
		 * @category 再次发单 确定按钮监听事件
		 */
		class OnREclick implements View.OnClickListener {
			OrderDec model;

			public OnREclick(OrderDec model) {
				this.model = model;
			}

			/**
			 * A null order only shows a toast; otherwise the re-publish confirmation is shown.
			 */
			public void onClick(View v) {
				if (model == null) {
					Toast.makeText(Activity_MyReceiveOreder.this, "订单信息错误不能重新发布。", Toast.LENGTH_SHORT).show();
				} else {
					show_QiangDan_Dialog(model);
				}
			}
		}

		/**
		 * @category 评论 确定按钮监听事件
		 */
		class OnPLclick implements View.OnClickListener {
			String id;

			public OnPLclick(String id) {
				this.id = id;
			}

			/**
			 * Only an empty id is refused; the comment screen's result returns through
			 * COMMENT_REQUEST_CODE.
			 */
			public void onClick(View v) {
				// Only an empty id is refused; the comment screen's result returns through
				// COMMENT_REQUEST_CODE.
				if ("".equals(id)) {
					Toast.makeText(Activity_MyReceiveOreder.this, "订单id错误不能评论。", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Activity_MyReceiveOreder.this, Activity_Comment.class);
					intent.putExtra("id", id);
					intent.putExtra("type", type);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Activity_MyReceiveOreder.this.startActivityForResult(intent, COMMENT_REQUEST_CODE);
				}
			}
		}

		/**
		 * @category 查询 确定按钮监听事件
		 */
		class OnSearchClick implements View.OnClickListener {
			private String _id;
			private String _commid;
			private String _orderNo;

			public OnSearchClick(String id, String commid, String orderNo) {
				this._id = id;
				this._commid = commid;
				this._orderNo = orderNo;
			}

			public void onClick(View v) {
			}
		}

		class FXOnClick implements View.OnClickListener {
			public FXOnClick() {

			}

			/**
			 * The share screen gets a fixed title and the text of the ch_fx string resource.
			 */
			public void onClick(View v) {
				String content = getResources().getString(R.string.ch_fx);
				Intent intent = new Intent(Activity_MyReceiveOreder.this, Activity_Fenxiang.class);
				intent.putExtra("title", "帮客");
				intent.putExtra("content", content);
				startActivity(intent);
			}
		}
	}

	/**
	 * 弹出重新发布订单对话框
	 * 
	 * @param mode
	 */
	private void show_QiangDan_Dialog(final OrderDec mode) {
		try {
			Dialog_Model.Builder confirmDialog = new Dialog_Model.Builder(Activity_MyReceiveOreder.this);
			confirmDialog.setTitle("重新发布订单");
			confirmDialog.setMessage("您是否要重新发布此订单？");

			confirmDialog.setPositiveButton("发布", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Activity_MyReceiveOreder.this, Activity_JingPinGou.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", mode);
					intent.putExtras(bundle);
					intent.putExtra("type", 2);// 竞拍单2
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The dialog is not shown once the activity is finishing.
			if (!isFinishing()) {
				confirmDialog.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void TopLeftButtonClick() {
		super.TopLeftButtonClick();
		finish();
	}

	@Override
	public void onRefresh() {
		shuaxintype = 2;
		pagenum = 1;
		QueryReleaseOrder();
	}

	@Override
	public void onLoadMore() {
		shuaxintype = 3;
		pagenum += 1;
		QueryReleaseOrder();
	}
}
