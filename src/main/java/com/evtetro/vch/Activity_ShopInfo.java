/*
 * Shows one shop's detail screen: logo, name, rating stars, an open or closed banner worked out
 * from the shop's hours, address, delivery-fee text, and a preview of the newest review with the
 * total review count. Shop data comes either from a serialized "model" extra or, when that is
 * missing and a "uid" extra is present, from a background company-info request. Worker threads
 * hand results to the UI thread through the handler's codes: 101 means the shop loaded, 100 means
 * reviews loaded, 999 means an error dialog. The steps that fill the views and then query reviews
 * run either in onCreate or on code 101, depending on where the shop data came from. The back key
 * and the top-left button follow the same return rule.
 */
package com.evtetro.vch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.ImageDownloader;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.OnImageDownload;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.model.CommentInfo;
import com.evtetro.vch.model.CommentInfos;
import com.evtetro.vch.model.CompanyInfo;
import com.evtetro.vch.model.LevelInfo;
import com.evtetro.vch.net.Request_AssessList;
import com.evtetro.vch.net.Request_QueryCompanyInfo;
import com.evtetro.vch.utils.MarketUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Activity_ShopInfo extends Activity_Base implements View.OnClickListener {

	private ImageView shop_log;
	private TextView tv_name;
	private TextView tv_sign;
	private LinearLayout layout_star;
	private TextView tv_msg;
	private LinearLayout layout_isOpen;
	private TextView tv_addr;
	private TextView tv_peisongfee;
	private LinearLayout layout_pingjia;
	private TextView tv_pingjiaCount;
	private ImageView img_pingjia;
	private RelativeLayout layout_yonghupingjia;
	private TextView tv_kehu_name;
	private TextView tv_pingjia_time;
	private TextView tv_pingjia_content;
	private LinearLayout layout_diancan;
	private LinearLayout layout_shangjiakefu;
	private RelativeLayout layout_addr;
	private CompanyInfo companyInfo;
	private JoyeeApplication application;
	private TextView tv_songhuosudu;
	private TextView tv_fuwupingfen;
	private ImageDownloader mDownloader;
	private Vector<LevelInfo> shopLevelInfos;
	private CommentInfos commentInfos;
	private int totalCount;
	private String uid;

	/**
	 * Built during activity construction on the main thread, so its no-arg constructor binds it to
	 * the main looper and every case below runs on the UI thread; the worker threads never touch
	 * views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				setName();
				setView();
				QueryComment();
				break;
			case 999:
				// Shows the worker's error description with a single OK button;
				// setCancelable(false) means the dialog can only be closed through that button.
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_ShopInfo.this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Showing a dialog for an activity that is already finishing can fail with a
				// window token error, so a late error message is dropped instead.
				if (!isFinishing()) {
					builder.create().show();
				}
				break;
			case 100:
				setPingLun();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the views exist, but a fetch it starts can only deliver message 101 after
		// onCreate returns, because the handler processes messages on this same thread; by then
		// initView has found every view.
		initParam();
		JoyeeApplication.getInstance().addActivity(this);
		// 隐藏标题条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to stay before this call, because Android rejects window
		// features once content is set.
		setContentView(R.layout.activity_shopinfo);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		SetContentLayout(layout);
		application = JoyeeApplication.getInstance();
		initView();
		super.onCreate(savedInstanceState);
		// companyInfo is null here when it is still being fetched; in that case the handler's case
		// 101 later performs the same title, view and review steps.
		if (companyInfo != null) {
			// 设置名称
			super.setLeftButtonText(companyInfo.com_name, true);
			setView();
			// 查询留言信息
			QueryComment();
		}
		// 设置左上按钮
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
	}

	private void setName() {
		// 设置名称
		super.setLeftButtonText(companyInfo.com_name, true);

	}

	private void initParam() {
		// If neither extra is present, companyInfo stays null and nothing loads; onClick returns
		// early for that case.
		companyInfo = (CompanyInfo) getIntent().getSerializableExtra("model");
		uid = getIntent().getStringExtra("uid");
		if (companyInfo == null && uid != null) {
			QueryCompanyInfo();
		}
	}

	private void initView() {
		shop_log = (ImageView) findViewById(R.id.shop_log);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		layout_star = (LinearLayout) findViewById(R.id.layout_star);
		layout_isOpen = (LinearLayout) findViewById(R.id.layout_isOpen);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_peisongfee = (TextView) findViewById(R.id.tv_peisongfee);
		layout_pingjia = (LinearLayout) findViewById(R.id.layout_pingjia);
		tv_pingjiaCount = (TextView) findViewById(R.id.tv_pingjiaCount);
		img_pingjia = (ImageView) findViewById(R.id.img_pingjia);
		layout_yonghupingjia = (RelativeLayout) findViewById(R.id.layout_yonghupingjia);
		tv_kehu_name = (TextView) findViewById(R.id.tv_kehu_name);
		tv_pingjia_time = (TextView) findViewById(R.id.tv_pingjia_time);
		tv_pingjia_content = (TextView) findViewById(R.id.tv_pingjia_content);
		layout_diancan = (LinearLayout) findViewById(R.id.layout_diancan);
		layout_shangjiakefu = (LinearLayout) findViewById(R.id.layout_shangjiakefu);
		layout_addr = (RelativeLayout) findViewById(R.id.layout_addr);
		tv_songhuosudu = (TextView) findViewById(R.id.tv_songhuosudu);
		tv_fuwupingfen = (TextView) findViewById(R.id.tv_fuwupingfen);

		layout_diancan.setOnClickListener(this);
		layout_shangjiakefu.setOnClickListener(this);
		layout_pingjia.setOnClickListener(this);
		layout_addr.setOnClickListener(this);
	}

	private void setView() {
		// 加载缩略图
		if (mDownloader == null) {
			mDownloader = new ImageDownloader();
		}
		// The logo URL is the configured base URL plus the shop's relative logo path. The tag
		// holds that URL while the download runs and is reset to an empty string once the bitmap
		// is set.
		String c_url = ConfigEntity.url + companyInfo.logo;
		shop_log.setTag(c_url);
		mDownloader.imageDownload(c_url, shop_log, "/evtetro/ddg/logo/", 0, 0, false, Activity_ShopInfo.this, new OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
				// Writes to the shop_log field rather than the callback's mimageView argument.
				ImageView mshop_log = shop_log;
				if (mshop_log != null) {
					mshop_log.setImageBitmap(bitmap);
					mshop_log.setTag("");
				}
			}
		});

		tv_name.setText(companyInfo.com_name);
		tv_sign.setText(companyInfo.sign);
		tv_songhuosudu.setText(companyInfo.sd + "");// 送货速度
		tv_fuwupingfen.setText(companyInfo.td + "");// 服务评分

		// 等级星星
		shopLevelInfos = application.get_shoplevelInfoVec();
		// The level table is cached on the application object. It is loaded through MarketUtils
		// only when the cache is null or empty, then stored so that later screens reuse it.
		if (shopLevelInfos == null || shopLevelInfos.size() <= 0) {
			shopLevelInfos = MarketUtils.GetShopLevelInfo(this);
			application.set_shoplevelInfoVec(shopLevelInfos);
		}
		// star_h is used directly as an index into the level table, and levelInfo.num decides how
		// many star images are added; for example, num 3 adds three padded ImageViews. Every alias
		// branch uses the same drawable, and an alias other than the three listed leaves the image
		// empty.
		LevelInfo levelInfo = shopLevelInfos.get(companyInfo.star_h);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < levelInfo.num; i++) {
			ImageView image = new ImageView(this);
			if (levelInfo.alias.equals("金星")) {
				image.setImageResource(R.drawable.star);
			} else if (levelInfo.alias.equals("金牌")) {
				image.setImageResource(R.drawable.star);
			} else if (levelInfo.alias.equals("金钻")) {
				image.setImageResource(R.drawable.star);
			}
			image.setPadding(2, 2, 2, 2);// 图标四周空出两个
			image.setLayoutParams(lp);
			layout_star.addView(image);
		}

		// 开业时间
		long time = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int currentH = calendar.get(Calendar.HOUR_OF_DAY);
		int currentM = calendar.get(Calendar.MINUTE);
		// Current time as seconds since midnight, at minute resolution; 14:30 gives 14*3600 +
		// 30*60 = 52200. work_st and work_et are compared on the same scale and formatted by
		// GetTimeByInt.
		int tempTime = currentH * 3600 + currentM * 60;
		// A same-day range, open with both ends inclusive; with a start of 32400 (9:00) and an end
		// of 79200 (22:00), 52200 counts as open.
		if (companyInfo.work_st < companyInfo.work_et) {
			if (tempTime >= companyInfo.work_st && tempTime <= companyInfo.work_et) {
				layout_isOpen.setVisibility(View.VISIBLE);
				tv_msg.setText("营业中，营业时间为" + MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- " + MarketUtils.GetTimeByInt(companyInfo.work_et));
			} else {
				layout_isOpen.setVisibility(View.VISIBLE);
				// A red background marks the closed state; the open branches leave the layout's
				// default background.
				layout_isOpen.setBackgroundColor(Color.RED);
				tv_msg.setText("店铺已打烊，营业时间为" + MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- " + MarketUtils.GetTimeByInt(companyInfo.work_et));
			}
		} else if (tempTime <= companyInfo.work_et || tempTime >= companyInfo.work_st) {
			layout_isOpen.setVisibility(View.VISIBLE);
			if (companyInfo.work_st == 0 && companyInfo.work_et == 0) {
				tv_msg.setText("营业中，营业时间为7*24");
			} else {
				tv_msg.setText("营业中，营业时间为" + MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- " + MarketUtils.GetTimeByInt(companyInfo.work_et));
			}
		} else {
			layout_isOpen.setVisibility(View.VISIBLE);
			layout_isOpen.setBackgroundColor(Color.RED);
			tv_msg.setText("店铺已打烊，营业时间为" + MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- " + MarketUtils.GetTimeByInt(companyInfo.work_et));
		}

		tv_addr.setText(companyInfo.c_addr);
		// 配送费
		if (companyInfo.free_price == 0.01) {
			tv_peisongfee.setText("免送货费");
		} else if (companyInfo.free_price == 0.00) {
			tv_peisongfee.setText("根据距离收取");
		} else {
			tv_peisongfee.setText("满" + companyInfo.free_price + "元免费送，" + companyInfo.free_price + "元以下送货费" + companyInfo.cost_price + "元");
		}
	}

	private void setPingLun() {
		// With no reviews, the preview and arrow are hidden and the row is made unclickable, so
		// the comment list cannot be opened.
		if (totalCount == 0) {
			img_pingjia.setVisibility(View.GONE);
			layout_yonghupingjia.setVisibility(View.GONE);
			tv_pingjiaCount.setText("(暂无评价)");
			layout_pingjia.setClickable(false);
		} else {
			layout_pingjia.setClickable(true);
			tv_pingjiaCount.setText("(" + totalCount + ")");
			if (commentInfos != null) {
				// Only the first entry is shown; a positive totalCount is taken to mean the list
				// has at least one item.
				CommentInfo model = commentInfos.list.get(0);
				tv_kehu_name.setText(model.uname);
				// 日期转换
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long lcc = model.ctime;
				// ctime is in seconds and Date expects milliseconds; lcc is a long, so the
				// multiplication by 1000 is done in 64-bit arithmetic.
				long time = lcc * 1000l;
				Date dt = new Date(time);
				String sDateTime = sdf.format(dt);
				tv_pingjia_time.setText(sDateTime);
				tv_pingjia_content.setText(model.content);
			}
		}
	}

	/**
	 * 查询公司信息
	 */
	private void QueryCompanyInfo() {
		// The network request runs off the UI thread. interrupt() only sets the flag on the worker
		// thread, which then ends once the message is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request_QueryCompanyInfo task = new Request_QueryCompanyInfo(Activity_ShopInfo.this, uid);
				ResultPacket resultPacket = task.DealProcess();
				if (resultPacket.getIsError()) {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 101;
					// Assigned on the worker before sendMessage, so the handler's case 101 reads
					// the loaded shop.
					companyInfo = task.companyInfo;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * 查询评论
	 */
	private void QueryComment() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The shop's cid is passed as a string; setPingLun reads only the first entry of
				// the result.
				Request_AssessList task = new Request_AssessList(Activity_ShopInfo.this, "1", 1, 1, String.valueOf(companyInfo.cid));
				ResultPacket resultPacket = task.DealProcess();
				if (!resultPacket.getIsError()) {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 100;
					// Both fields are set on the worker before message 100 is posted, so
					// setPingLun sees this result.
					totalCount = task.totalCount;
					commentInfos = task.infos;
					handler.sendMessage(message);
				} else {
					Thread.currentThread().interrupt();
					Message message = new Message();
					message.what = 999;
					message.obj = resultPacket.getDescription();
					handler.sendMessage(message);
				}

			}
		}).start();
	}

	// 返回
	@Override
	public void TopLeftButtonClick() {
		// CLEAR_TOP together with SINGLE_TOP brings an existing main activity to the front,
		// removing the activities above it, instead of creating a new one.
		if (application.get_gotoShop()) {
			Intent intent = new Intent(this, Activity_Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (application.get_gotoShop()) {
				Intent intent = new Intent(this, Activity_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				this.finish();
			}
			// Returning true consumes the back key, so the default back handling does not run a
			// second time.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// The rows act on the shop, which has not loaded yet or failed to.
		if (companyInfo == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.layout_diancan:
			Intent intent = new Intent();
			intent.setClass(this, Activity_JingPingGouProduct_1.class);
			// This screen finishes right after the product screen starts, so it is not kept on the
			// back stack behind it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("uid", String.valueOf(companyInfo.cid));
			startActivity(intent);
			finish();
			break;
		case R.id.layout_shangjiakefu:
			// An empty phone number makes this row do nothing. ACTION_CALL places the call
			// directly without showing the dialer, which is why the user confirms first.
			if (!companyInfo.com_tel.equals("")) {
				// 电话
				Dialog_Model.Builder builder = new Dialog_Model.Builder(Activity_ShopInfo.this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage("确定拨打电话？" + companyInfo.com_tel);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + companyInfo.com_tel));
						startActivity(intent);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		case R.id.layout_addr:
			Intent addrIntent = new Intent(Activity_ShopInfo.this, Activity_BaiduMap.class);
			addrIntent.putExtra("city", JoyeeApplication.getInstance().get_city());
			// Passes the address as currently displayed, which setView copied from c_addr,
			// together with the application's current city.
			addrIntent.putExtra("address", tv_addr.getText().toString());
			startActivityForResult(addrIntent, 3);
			break;
		case R.id.layout_pingjia:
			Intent commentlistIntent = new Intent();
			commentlistIntent.setClass(this, Activity_CommentList.class);
			// Passes the same cid string that the product screen receives as "uid".
			commentlistIntent.putExtra("uid", String.valueOf(companyInfo.cid));
			startActivity(commentlistIntent);
			break;
		}
	}
}
