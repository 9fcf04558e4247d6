/*
 * Shows a paged list of comments for the uid passed in the launching intent. The list supports
 * pull-to-refresh and load-more through DragListView. QueryComment fetches page pagenum, pagerow
 * rows at a time, on a worker thread. The worker stores the parsed result in commentInfos and
 * posts code 100 or 999. The handler then reads the type field to decide between replacing the
 * list (1 initial, 2 refresh) and appending to showlist (3 load more). pagenum, type and showlist
 * must be set before QueryComment is called, as onRefresh and onLoadMore do.
 */
package com.evtetro.vch;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.customview.DragListView;
import com.evtetro.vch.model.CommentInfo;
import com.evtetro.vch.model.CommentInfos;
import com.evtetro.vch.net.Request_AssessList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

@SuppressWarnings("ALL")
public class Activity_CommentList extends Activity_Base implements DragListView.OnRefreshLoadingMoreListener{

	private String uid;
	private DragListView list_commentlist;
	/**
	 * pagenum is 1-based; pagerow is both the page size requested and the threshold for detecting
	 * the last page.
	 */
	private int pagenum=1, pagerow=10;
	private CommentInfos commentInfos;
	private LinkedList<CommentInfo> showlist;
	private CommentListAdapter myAdapter;
	
	//1 查询  2刷新  3  加载更多
	private int type = 1; 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		JoyeeApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_commentlist);
		LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
		SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		
		super.setLeftButtonText("用户评价", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		initParam();
		initView();
		QueryComment();
	}
	private void initParam() {
		uid = getIntent().getStringExtra("uid");
	}

	/**
	 * 设置页面
	 */
	private void initView() {
		list_commentlist = (DragListView)findViewById(R.id.list_commentlist);
		list_commentlist.setOnRefreshListener(this);
	}

	/**
	 * 查询评论
	 */
	private void QueryComment() {
		new Thread(new Runnable() {
			// 子线程
			@Override
			public void run() {
				Request_AssessList request = new Request_AssessList(Activity_CommentList.this, "1", pagenum, pagerow,uid);
				ResultPacket result = request.DealProcess();
				if (!result.getIsError()) {
					Thread.currentThread().interrupt();
					Message m = new Message();
					m.what = 100;
					// Assigned on the worker thread before the message is sent, so the handler
					// finds the new page here when it runs.
					commentInfos = request.infos;
					handler.sendMessage(m);
				} else {
					Thread.currentThread().interrupt();
					Message m = new Message();
					m.what = 999;
					m.obj = result.getDescription();
					handler.sendMessage(m);
				}
			}

		}).start();
	}
	
	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 with an empty list; the handler treats type 2 exactly
		// like the initial query.
		type = 2;
		pagenum = 1;
		showlist = new LinkedList<CommentInfo>();
		QueryComment();
	}
	@Override
	public void onLoadMore() {
		type = 3;
		// Incremented before the request, so the fetch asks for the next page, e.g. 1 becomes 2.
		pagenum++;
		QueryComment();
	}
	
	/**
	 * 返回按钮
	 */
	@Override
	public void TopLeftButtonClick()
	{
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn=false;
		// Back finishes the screen and reports the key as consumed; all other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			isReturn=true;
		} else {
			isReturn=super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 成功返回
				// A short page means no more data, e.g. 7 rows with pagerow 10 hides load-more; a
				// full page of 10 keeps it visible.
				if(type == 1 || type ==  2){ //查询
					showlist = commentInfos.list;
					if (commentInfos.list.size()<pagerow) {
						list_commentlist.onLoadMoreComplete(true);
						list_commentlist.goneLoadMore(true);
					} else {
						list_commentlist.visibleLoadMore(true);
						list_commentlist.onLoadMoreComplete(false);
					}
					list_commentlist.onRefreshComplete();
					// showlist is set to the same list the adapter shows, so a later load-more
					// appends to it.
					myAdapter = new CommentListAdapter(Activity_CommentList.this, commentInfos.list);
					list_commentlist.setAdapter(myAdapter);
				} else if(type == 3){ //加载更多
					if (commentInfos.list.size()<pagerow) {
						list_commentlist.onLoadMoreComplete(true);
						list_commentlist.goneLoadMore(true);
					} else {
						list_commentlist.onLoadMoreComplete(false);
					}
					// Appends the new page to the rows already shown; this relies on showlist
					// having been set by an earlier query or refresh.
					for (int i = 0; i < commentInfos.list.size(); i++) {
						showlist.add(commentInfos.list.get(i));
					}
					myAdapter = new CommentListAdapter(Activity_CommentList.this, showlist);
					list_commentlist.setAdapter(myAdapter);
					// Scrolls to the start of the page just loaded, e.g. pagenum 2 gives (2 - 1) *
					// 10 + 1 = 11.
					list_commentlist.setSelection((pagenum - 1) * pagerow+1);
				}
				super.handleMessage(msg);
				break;
			case 999:
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_CommentList.this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				// msg.obj holds the error description set by the worker thread.
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				super.handleMessage(msg);
				break;
			default:
				break;
			}

		}
	};
	
	
	/**
	 * Binds each CommentInfo to a freshly inflated row showing name, date, content and a star
	 * icon.
	 */
	public class CommentListAdapter extends BaseAdapter {
		private LayoutInflater _mInflater;
		private Context _context;
		private LinkedList<CommentInfo> list;

		public CommentListAdapter(Context context, LinkedList<CommentInfo> comments) {

			this._context = context;
			this._mInflater = LayoutInflater.from(context);
			list = comments;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, the same value getItemId gives.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentInfo model = list.get(position);
			View _view = _mInflater.inflate(R.layout.item_commentlist, null);
			TextView tv_kehu_name = (TextView) _view.findViewById(R.id.tv_kehu_name);
			TextView tv_pingjia_time = (TextView) _view.findViewById(R.id.tv_pingjia_time);
			TextView tv_pingjia_content = (TextView) _view.findViewById(R.id.tv_pingjia_content);
			ImageView image_comment = (ImageView) _view.findViewById(R.id.image_comment);
			// Star values "1", "2" and "3" each pick a drawable; any other value leaves the image
			// without a background.
			if (model.star.equals("1")) {
				image_comment.setBackgroundResource(R.drawable.gd);
			} else if (model.star.equals("2")) {
				image_comment.setBackgroundResource(R.drawable.md);
			} else if (model.star.equals("3")) {
				image_comment.setBackgroundResource(R.drawable.bd);
			}
			tv_kehu_name.setText(model.uname);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// ctime is treated as seconds and scaled to milliseconds for Date, e.g. 1000 becomes
			// 1000000 ms. It is then formatted as a day in the device's default time zone.
			long lt = model.ctime * 1000L; 
			Date dt = new Date(lt); 
			String res = sdf.format(dt); 
			tv_pingjia_time.setText(res);
			tv_pingjia_content.setText(model.content);
			return _view;
		}

	}


}
