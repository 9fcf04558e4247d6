/*
 * Lists shop service entries in a pull-to-refresh, paged list, using the category, keyword and
 * user values passed in the intent. Queryinfos runs Request_ShopLists on a worker thread with the
 * current pagenum and pagerow. It posts the result to the handler as message 100 (data) or 999
 * (error description). onRefresh and onLoadMore set type and pagenum before calling Queryinfos,
 * and the handler reads type to decide whether to rebuild the list or append to it. Tapping a row
 * opens Activity_JingPingGouProduct_1 with that entry's fields.
 */
package com.evtetro.vch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.ImageDownloader;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.OnImageDownload;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.config.MyConfig;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.model.MyServeInfo;
import com.evtetro.vch.model.ShopTypeInfos;
import com.evtetro.vch.net.Request_ShopLists;

import java.util.List;

/**
 * DragListView calls onRefresh and onLoadMore on this activity once initView has registered it as
 * the listener.
 */
public class Activity_JingPingGou extends Activity_Base implements
		DragListView.OnRefreshLoadingMoreListener {
	private ConfigEntity config;
	private DragListView lv_infos;
	/**
	 * A new adapter is built on each successful first load or refresh; a load-more only notifies
	 * the existing one.
	 */
	private ShopInfoAdapter myAdapter;

	private TextView tv_info;
	// 每次数据数笔
	private int pagerow = 10;
	// 每次的数据
	private List<MyServeInfo> showList;// 每次的数据
	/**
	 * Holds the last first-load or refresh result; showList points at the same infos.list object,
	 * so appended pages also appear here for item clicks.
	 */
	private ShopTypeInfos infos;

	/**
	 * All five are intent extras and stay null when absent; tid, key and uid go into the request,
	 * while key, val and uname only feed the header text.
	 */
	private String uid;
	private String uname;
	private String tid;
	private String key;
	private String val;
	// 请求的类型 1：初始化 2：刷新 3:加载更多
	private int type = 1;
	private boolean isShowDialog = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jing_ping_gou);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_jingpingou);
		super.SetContentLayout(layout);
		try {

			// A failure while reading extras is swallowed, leaving the remaining fields null.
			tid = getIntent().getStringExtra("tid");
			key = this.getIntent().getStringExtra("keys");
			val = this.getIntent().getStringExtra("val");
			uid = this.getIntent().getStringExtra("uid");
			uname = this.getIntent().getStringExtra("uname");

		} catch (Exception e1) {

		}
		super.onCreate(savedInstanceState);
		// Header text priority is key, then val, then uname; for example, key "" and val "abc"
		// shows "abc", and if all three are empty no text is set.
		if (key != null && !key.equals(""))
			super.setLeftButtonText(key, true);
		else if (val != null && !val.equals(""))
			super.setLeftButtonText(val, true);
		else if (uname != null && !uname.equals("")) {
			super.setLeftButtonText(uname, true);
		}
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		config = MyConfig.LoadConfig(this);
		initView();
		Queryinfos();
	}

	private void initView() {
		tv_info = (TextView) findViewById(R.id.tv_jpgmsg);
		lv_infos = (DragListView) findViewById(R.id.lv_jingpinggou);
		lv_infos.setOnRefreshListener(Activity_JingPingGou.this);
	}

	/* 查询所有的商家 */
	private void Queryinfos() {
		// With no user info or an empty auth token, no request is made and only a toast appears,
		// so the progress bar is never shown.
		if (JoyeeApplication.getInstance().get_userInfo() == null) {
			Toast.makeText(
					Activity_JingPingGou.this,
					this.getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(JoyeeApplication.getInstance().get_userInfo().auth)) {
			Toast.makeText(
					Activity_JingPingGou.this,
					this.getResources().getString(R.string.auth_error),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The progress bar is shown only until the first refresh turns `isShowDialog` off, so
			// pull-to-refresh relies on the list's own indicator.
			if (isShowDialog)
				SetProgressBar(true);
			// The network call runs off the main thread, and all view updates happen in the
			// handler, which runs on the thread that built this activity.
			Thread mThread = new Thread(new Runnable() {
				public void run() {
					Request_ShopLists request_ShopLists = new Request_ShopLists(
							Activity_JingPingGou.this, tid, key, uid, "",
							pagenum, pagerow);
					ResultPacket resultPacket = request_ShopLists.DealProcess();
					// Message 999 carries the error description string; message 100 carries the
					// parsed ShopTypeInfos for the handler to cast.
					if (resultPacket.getIsError()) {
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 999;
						msg.obj = resultPacket.getDescription();
						handler.sendMessage(msg);
					} else {
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 100;
						msg.obj = request_ShopLists.infos;
						handler.sendMessage(msg);
					}
				}
			});
			mThread.start();
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				SetProgressBar(false);
				// The first load and refresh (type 1 or 2) rebuild the list; a load-more result
				// (type 3) is appended to it.
				if (type == 1 || type == 2) {
					infos = (ShopTypeInfos) msg.obj;
					if (infos != null && infos.list.size() > 0) {
						tv_info.setVisibility(View.GONE);
						showList = infos.list;
						// With pagerow 10, a page of 7 hides load-more and marks it finished,
						// while a full page of 10 keeps load-more visible because another page may
						// exist.
						if (infos.list.size() < pagerow) {
							lv_infos.goneLoadMore(true);
							lv_infos.onLoadMoreComplete(true);
						} else {
							lv_infos.visibleLoadMore(true);
							lv_infos.onLoadMoreComplete(false);
						}
						lv_infos.onRefreshComplete();
					} else {
						// An empty result hides the list and shows tv_info, and the break skips
						// building a new adapter.
						lv_infos.setVisibility(View.GONE);
						tv_info.setVisibility(View.VISIBLE);
						lv_infos.onRefreshComplete();
						break;
					}
					myAdapter = new ShopInfoAdapter(Activity_JingPingGou.this,
							showList);
					lv_infos.setAdapter(myAdapter);
					lv_infos.setOnItemClickListener(new MyonItemClick());
				} else if (type == 3) {
					ShopTypeInfos more = (ShopTypeInfos) msg.obj;
					// As above, a page shorter than pagerow is the last one.
					boolean end = more == null || more.list.size() < pagerow;
					if (more != null) {
						// showList is the same list object as infos.list, so the appended rows
						// also keep the click handler's indexes valid.
						showList.addAll(more.list);
					}
					lv_infos.onLoadMoreComplete(end);
					lv_infos.goneLoadMore(end);
					myAdapter.notifyDataSetChanged();
				}

				break;
			case 999:
				SetProgressBar(false);
				lv_infos.onRefreshComplete();
				if (type == 3) {
					// The failed page is asked for again on the next load-more.
					pagenum--;
					lv_infos.onLoadMoreComplete(false);
				}
				Dialog_Model.Builder builder1 = new Dialog_Model.Builder(
						Activity_JingPingGou.this);
				builder1.setTitle("提示");
				builder1.setCancelable(false);
				// msg.obj here is the description string from the worker thread.
				builder1.setMessage(msg.obj.toString());
				builder1.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder1.create().show();
				break;
			}

			return false;
		}
	});

	public class ShopInfoAdapter extends BaseAdapter {
		private List<MyServeInfo> infolist;
		private LayoutInflater _mInflater;

		/**
		 * The adapter keeps a reference to the caller's list rather than a copy, so rows appended
		 * to showList appear after notifyDataSetChanged.
		 */
		public ShopInfoAdapter(Context context, List<MyServeInfo> _infolist) {
			this._mInflater = LayoutInflater.from(context);
			infolist = _infolist;
		}

		@Override
		public int getCount() {
			return infolist != null ? infolist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; getItemId likewise makes the id equal
			// the index that MyonItemClick uses.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row and holder without reusing convertView.
			final MyHolder holder = new MyHolder();
			MyServeInfo model;
			if (infolist == null) {
				model = new MyServeInfo();
			} else {
				model = infolist.get(position);
			}

			View view = _mInflater.inflate(R.layout.item_myserve, null);

			// The image URL is the base URL plus model.pic, and it is stored as the view's tag.
			String tag_pic = ConfigEntity.url + model.pic;

			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);

			holder.img_pic = (ImageView) view.findViewById(R.id.img_pic);
			holder.img_pic.setTag(tag_pic);

			holder.tv_name.setText(model.name);
			// For example, price 25 and unit "kg" shows "￥25/kg".
			holder.tv_price.setText("￥" + model.price + "/" + model.unit);
			holder.tv_desc.setText(model.txt);

			ImageDownloader mDownloader = new ImageDownloader();
			// The placeholder drawable shows until the download callback replaces it and clears
			// the tag.
			holder.img_pic.setImageResource(R.drawable.mr);
			// 调用工具类
			mDownloader.imageDownloadNotRound(tag_pic, holder.img_pic,
					"/evtetro/ddg/picture", 0, 0,
					Activity_JingPingGou.this, new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap,
								String imageUrl, ImageView imageView) {
							if (null != holder.img_pic) {
								holder.img_pic.setImageBitmap(bitmap);
								holder.img_pic.setTag("");
							}
						}
					});
			return view;
		}

		public class MyHolder {
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_desc;
			public ImageView img_pic;
		}
	}

	@Override
	public void TopLeftButtonClick() {
		// finish runs before the base class's own handling of the button.
		finish();
		super.TopLeftButtonClick();
	}

	private int pagenum = 1;

	@Override
	public void onRefresh() {
		type = 2;
		// 刷新时从第一页开始
		pagenum = 1;
		isShowDialog = false;
		Queryinfos();
	}

	private void SetProgressBar(boolean isShow) {
		super.SetProgressBarShow(isShow);
	}

	class MyonItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(Activity_JingPingGou.this,
					Activity_JingPingGouProduct_1.class);
			// id equals the row position (see getItemId), so it indexes infos.list directly.
			intent.putExtra("uid", String.valueOf(infos.list.get((int) id).uid));
			intent.putExtra("productId",
					String.valueOf(infos.list.get((int) id).id));
			intent.putExtra("price",
					String.valueOf(infos.list.get((int) id).price));
			intent.putExtra("unit",
					String.valueOf(infos.list.get((int) id).unit));
			intent.putExtra("name",
					String.valueOf(infos.list.get((int) id).name));
			startActivity(intent);
		}

	}

	// 加载更多
	@Override
	public void onLoadMore() {
		type = 3;// 设置刷新的标识
		// pagenum is incremented before the request, and the 999 branch decrements it if the page
		// fails.
		pagenum++;
		Queryinfos();
	}

}
