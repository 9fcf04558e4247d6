/*
 * Shows a paged list of coupons for the stored user's auth value, with pull-to-refresh and
 * load-more, fetching each page on a background thread and handing the result to the UI thread
 * through a Handler. The refresh and load-more callbacks set type and pagenum, then
 * GetMyCouponList sends one request. Its outcome comes back as message 100, carrying a Vector of
 * coupons, or message 999, carrying an error description. On a first load or refresh the handler
 * replaces showVec and builds a new adapter; on load-more it appends to showVec. The adapter reads
 * showVec directly, so that field is the state the handler and the list rows share.
 */
package com.evtetro.vch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.model.CouponInfo;
import com.evtetro.vch.net.Request_MyCouponList;

import java.util.Vector;

//我的优惠券
@SuppressLint("HandlerLeak")
public class Activity_MyCoupon  extends Activity_Base implements DragListView.OnRefreshLoadingMoreListener {

	private DragListView listview_coupon;
	private MyCouponAdapter myAdapter;
	// 当前页数
	private int pagenum = 1;
	// 每页数量
	private int pagerow = 10;

	/**
	 * Holds only the latest page received; each message 100 overwrites it.
	 */
	private  Vector couponVec;
	/**
	 * Holds the rows the adapter shows. After a first load or refresh it is the same Vector object
	 * as that page, and later pages are appended into it.
	 */
	private  Vector showVec;
	private TextView tv_msg;
	// 1为初始化2为刷新3为加载更多
	private int type = 1;

	private JoyeeApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycoupon);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("我的现金劵", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		this.application = JoyeeApplication.getInstance();// 全局变量
		// Must run before the first fetch, because the handler uses listview_coupon and tv_msg.
		initView();
		GetMyCouponList();
	}

	@Override
	public void TopLeftButtonClick() {
		this.finish();
		super.TopLeftButtonClick();
	}

	private void initView() {
		listview_coupon = (DragListView) findViewById(R.id.listview_coupon);
		//设置刷新监听事件
		listview_coupon.setOnRefreshListener(this);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}


	private void SetProgressBar(boolean progress) {
		super.SetProgressBarShow(progress);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views.
	 */
	private Handler handler = new Handler() {
		// 覆写这个方法
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					SetProgressBar(false);
					couponVec = (Vector) msg.obj;
					// Example with pagerow 10: a page of 7 marks the list as having no more rows
					// and hides the load-more control, while a page of exactly 10 keeps it shown.
					if (type == 1 || type == 2) {
						// An empty page hides the list and shows tv_msg in its place.
						if (couponVec.size() <=0 ) {
							listview_coupon.setVisibility(View.GONE);
							tv_msg.setVisibility(View.VISIBLE);
						} else {
							listview_coupon.setVisibility(View.VISIBLE);
							tv_msg.setVisibility(View.GONE);
							showVec = couponVec;
							if (couponVec.size() < pagerow) {
								// 如果收到数据小于规定数量，显示没有更多了
								listview_coupon.onLoadMoreComplete(true);
								// 隐藏更多按钮
								listview_coupon.goneLoadMore(true);
							} else {
								listview_coupon.visibleLoadMore(true);
								listview_coupon.onLoadMoreComplete(false);
							}
							listview_coupon.onRefreshComplete();
							// A new adapter is built on every first load or refresh and set on the
							// list.
							myAdapter = new MyCouponAdapter(Activity_MyCoupon.this);
							listview_coupon.setAdapter(myAdapter);
						}
					} else if (type == 3) {
						// 如果收到数据小于规定数量，显示没有更多了
						if (couponVec.size() < pagerow) {
							listview_coupon.onLoadMoreComplete(true);
							// 隐藏更多按钮
							listview_coupon.goneLoadMore(true);
						} else {
							listview_coupon.onLoadMoreComplete(false);
						}
						// With pagerow 10, a third page of 4 rows grows showVec from 20 to 24
						// rows.
						for (int i = 0; i < couponVec.size(); i++) {
							showVec.add(couponVec.get(i));
						}
						// Tells the list that showVec grew, so it asks getCount again.
						myAdapter.notifyDataSetChanged();
					}
					super.handleMessage(msg);
					break;

				case 999:
					SetProgressBar(false);
					listview_coupon.onRefreshComplete();
					if (type == 3) {
						// The failed page is asked for again on the next load-more.
						pagenum--;
						listview_coupon.onLoadMoreComplete(false);
					}
					Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_MyCoupon.this);
					builder.setTitle("提示");
					builder.setCancelable(false);
					// A missing description gives an empty message.
					builder.setMessage(msg.obj != null ? msg.obj.toString() : "");

					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					super.handleMessage(msg);
					break;
			}
		}
	};

	private void GetMyCouponList() {
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pagenum and pagerow are read when the thread runs; they were set on the UI
				// thread before start().
				Request_MyCouponList request = new Request_MyCouponList(Activity_MyCoupon.this,
						application.get_userInfo().auth, pagenum, pagerow,0);
				ResultPacket result = request.DealProcess();
				if (!result.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 100;
					// The handler casts this object back to a Vector.
					msg.obj = request.couponVec;
					handler.sendMessage(msg);
				} else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					msg.obj = result.getDescription();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		type = 2;
		// A refresh always starts again from the first page.
		pagenum = 1;
		// The list is cleared before the request returns, and told so. On an empty result the old
		// adapter is left in place, so it can still read this empty vector.
		this.showVec = new Vector();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		GetMyCouponList();
	}

	@Override
	public void onLoadMore() {
		// Makes the handler append the next page instead of replacing the list.
		type = 3;
		// The page number is raised before the fetch; an error lowers it again.
		pagenum++;
		GetMyCouponList();
	}

	public class MyCouponAdapter extends BaseAdapter {
		/**
		 * 上下文
		 */
		private Context _context;

		private LayoutInflater _mInflater;

		public MyCouponAdapter(Context context) {
			_context = context;
			_mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads showVec at call time, so replacing the field changes the count.
			return showVec.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the CouponInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			CouponInfo model = (CouponInfo) showVec.get(position);
			// Inflates a new row on every call; convertView is not reused.
			View cell = _mInflater.inflate(R.layout.mycoupon_item_2,null);
			TextView tv_price = (TextView)cell.findViewById(R.id.tv_price);
			TextView tv_city = (TextView)cell.findViewById(R.id.tv_city);
			TextView tv_memo = (TextView)cell.findViewById(R.id.tv_memo);
			TextView tv_time = (TextView)cell.findViewById(R.id.tv_time);
			tv_price.setText("￥"+model.price);
			// A city of "0" is shown as valid nationwide; any other value is shown by name.
			if(model.city.equals("0")){
				tv_city.setText("适用于全国");
			}else{
				tv_city.setText("适用于"+model.city);
			}
			// A positive cuid shows the merchant name; otherwise the coupon is shown as valid
			// everywhere.
			if(model.cuid > 0){
				tv_memo.setText("适用商家:"+model.com_name);
			}else{
				tv_memo.setText("全场通用");
			}
			tv_time.setText(model.vtime+"到期");
			return cell;
		}
	}
}
