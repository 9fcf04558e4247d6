/*
 * Displays one shop's goods for ordering and passes the chosen items to Activity_JingPinGou.
 * onCreate starts a worker thread for the shop details. Its success message (101) runs
 * ShowTopView, which sets isOpening from the opening hours, and only then starts the goods
 * request. That request's success message (100) groups the products by sub_type and fills both
 * lists, and message 999 reports either failure. Every quantity lives in ProductCountMap, keyed by
 * product id, and each count change recomputes TotalPrice, the text summary productString and the
 * JSON productJsonString that the buy button sends on. saleType (1 or 2) decides which flag values
 * are listed and whether price or y_price is charged.
 */
package com.evtetro.vch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.Dialog_ShowPicture;
import com.evtetro.vch.common.ImageDownloader;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.OnImageDownload;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.model.CompanyInfo;
import com.evtetro.vch.model.MyServeInfo;
import com.evtetro.vch.model.Product_PriceAndName;
import com.evtetro.vch.model.ShopTypeInfos;
import com.evtetro.vch.net.Request_QueryCompanyInfo;
import com.evtetro.vch.net.Request_ShopLists;
import com.evtetro.vch.utils.CommonUtils;
import com.evtetro.vch.utils.MarketUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the two sale-type buttons and the buy button; onClick tells
 * them apart by view id.
 */
public class Activity_JingPingGouProduct_1 extends Activity_Base implements
		View.OnClickListener {

	private LinearLayout layout_isOpen;
	private TextView tv_msg;
	private RelativeLayout layout_goodsInfo;
	private ListView listview_Type, listview_goods;
	private FrameLayout layout_bottom;
	private TextView tv_product_price;
	private Button btn_product_sends;
	private TextView tv_product_msg;
	/**
	 * Group names in the order each group first appears in the product data; an index here is a
	 * row of the left list and the value stored in choiseType.
	 */
	private Vector<String> typeVector;
	/**
	 * goodsHashMap maps a group name to its goods in input order. choiseHashMap maps a group name
	 * to the goods in that group whose count is above zero, and its sizes become the badges in the
	 * left list.
	 */
	private HashMap<String, Vector<MyServeInfo>> goodsHashMap, choiseHashMap;
	/**
	 * All listed goods, laid out group by group; the first item of each group has isTag set and
	 * draws the group header in its row.
	 */
	private Vector<MyServeInfo> showList;
	private ShopTypeInfos infos;
	private ShopGoodsAdapter shopGoodsAdapter;
	private TypeAdapter typeAdapter;
	// 进入该界面的用户ID
	private String uid;
	private JoyeeApplication application;
	/**
	 * Set only by ShowTopView; when false with saleType 1, the add buttons and the bottom bar are
	 * hidden.
	 */
	private boolean isOpening;
	private CompanyInfo companyInfo;
	private View view_loading, footerView;
	private AnimationDrawable loadAnimation;
	/**
	 * Product id to price, name, unit and chosen count for every listed product; the totals, the
	 * summary and the JSON are always rebuilt from this map, never from the rows.
	 */
	private HashMap<String, Product_PriceAndName> ProductCountMap = new HashMap<String, Product_PriceAndName>();
	private BigDecimal TotalPrice;
	/**
	 * Index into typeVector of the highlighted group in the left list.
	 */
	private int choiseType = 0;
	/**
	 * productString holds one line per product with a count above zero and is empty when nothing
	 * was chosen at the last recompute; productJsonString has the form
	 * {"list":[{"id":...,"num":...}]}.
	 */
	private String productString = "", productJsonString;
	/**
	 * Group name to the position in showList of that group's header row, used to scroll the goods
	 * list when a group is tapped.
	 */
	private HashMap<String, Integer> typeToCountHashMap;
	/**
	 * While true, onScroll leaves the group highlight alone.
	 */
	private boolean isClick = false;
	/**
	 * Group of the goods row at the top of the visible list, compared on each scroll to detect a
	 * group change.
	 */
	private String showsubtype = "";
	/**
	 * 1 lists goods with flag 0 or 2 and charges price; 2 lists flag 0 or 1 and charges y_price.
	 */
	private int saleType = 1;
	private LinearLayout layout_saleType;
	private Button btn_xianshou, btn_yushou;
	private EditText et_goodname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jingpinggouproduct_1);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		SetContentLayout(layout);
		super.SetIsShowRightButton(true);
		super.SetRightButtonBG(R.drawable.shop_right);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("店铺商品", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		application = JoyeeApplication.getInstance();
		initParam();
		initView();
		// The collections are created after initView but before any request starts, because
		// initData and initDataBySearch add to typeVector, choiseHashMap and typeToCountHashMap
		// without creating them.
		goodsHashMap = new HashMap<String, Vector<MyServeInfo>>();
		typeVector = new Vector<String>();
		choiseHashMap = new HashMap<String, Vector<MyServeInfo>>();
		typeToCountHashMap = new HashMap<String, Integer>();
		view_loading.setVisibility(View.VISIBLE);
		loadAnimation.start();
		// Only the shop request starts here; the goods request is chained from message 101 so that
		// isOpening is known before the goods are laid out.
		QueryCompanyInfo();
	}

	private void initParam() {
		// The shop owner's user id, used for both requests and compared with the logged-in user's
		// id so nobody buys from their own shop.
		uid = getIntent().getStringExtra("uid");
	}

	private void initView() {
		layout_isOpen = (LinearLayout) findViewById(R.id.layout_isOpen);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		layout_goodsInfo = (RelativeLayout) findViewById(R.id.layout_goodsInfo);
		listview_Type = (ListView) findViewById(R.id.listview_Type);
		listview_goods = (ListView) findViewById(R.id.listview_goods);
		layout_bottom = (FrameLayout) findViewById(R.id.layout_bottom);
		tv_product_price = (TextView) findViewById(R.id.tv_product_price);
		btn_product_sends = (Button) findViewById(R.id.btn_product_sends);
		tv_product_msg = (TextView) findViewById(R.id.tv_product_msg);
		btn_product_sends.setOnClickListener(this);
		view_loading = findViewById(R.id.view_loading);
		view_loading.setBackgroundResource(R.anim.loadinganimation);
		loadAnimation = (AnimationDrawable) view_loading.getBackground();
		loadAnimation.setOneShot(false);
		// Added to the goods list once, when message 100 arrives with goods.
		footerView = getLayoutInflater().inflate(R.layout.product_item_footer,
				null);
		listview_goods.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_FLING: // 用户在手指离开屏幕之前，由于滑了一下,scroll lately Called（SCROLL
					// BY TOUCH) only once.
					isClick = false;
					break;
				case SCROLL_STATE_IDLE: // Means that the scroll is over
					isClick = false;
					break;
				case SCROLL_STATE_TOUCH_SCROLL: // 滑动中.When user scroll by Touch
					// not only called once
					isClick = false;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem indexes showList. When the group of the top row changes, the
				// matching typeVector index becomes choiseType. Example: with showList [A1, A2,
				// B1] and typeVector [A, B], scrolling until B1 is on top sets showsubtype to B
				// and choiseType to 1, and the left list redraws its highlight.
				if (showList != null && showList.size() > 0 && !isClick) {
					MyServeInfo modelInfo = showList.get(firstVisibleItem);
					if (!showsubtype.equals(modelInfo.sub_type)) {
						showsubtype = modelInfo.sub_type;
						for (int i = 0; i < typeVector.size(); i++) {
							if (showsubtype.equals(typeVector.get(i))) {
								choiseType = i;
								typeAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		});

		layout_saleType = (LinearLayout) findViewById(R.id.layout_saleType);
		btn_xianshou = (Button) findViewById(R.id.btn_xianshou);
		btn_yushou = (Button) findViewById(R.id.btn_yushou);
		btn_xianshou.setOnClickListener(this);
		btn_yushou.setOnClickListener(this);
		et_goodname = (EditText) findViewById(R.id.et_goodname);
		et_goodname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Nothing to search before the shop and its goods have loaded.
				if (companyInfo == null || infos == null) {
					return;
				}
				// The search rebuilds everything from scratch, so any quantities chosen so far are
				// dropped and the total returns to zero.
				typeVector = new Vector<String>();
				showList = new Vector<MyServeInfo>();
				choiseHashMap = new HashMap<String, Vector<MyServeInfo>>();
				typeToCountHashMap = new HashMap<String, Integer>();
				TotalPrice = new BigDecimal(0);
				ProductCountMap = new HashMap<String, Product_PriceAndName>();
				// The bottom bar falls back to the shop note until a count changes again.
				tv_product_price.setText(companyInfo.sign);
				tv_product_price.setTextColor(Color.GRAY);
				tv_product_price.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// The full list is passed each time, so every keystroke filters from all goods
				// rather than from the previous result.
				initDataBySearch(et_goodname.getText().toString(),
						infos.list);
			}
		});
	}

	private void SetProgressBar(boolean isShow) {
		super.SetProgressBarShow(isShow);
	}

	// 请求店铺信息
	private void QueryCompanyInfo() {
		// The shop request runs on its own thread; companyInfo is assigned there before message
		// 101 is sent, and the handler reads it only after that message arrives.
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Request_QueryCompanyInfo request = new Request_QueryCompanyInfo(
						Activity_JingPingGouProduct_1.this, uid);
				ResultPacket resultPacket = request.DealProcess();
				if (resultPacket.getIsError()) {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 999;
					// The request's error description travels as msg.obj and is shown as text by
					// case 999.
					msg.obj = resultPacket.getDescription();
					handler.sendMessage(msg);
				} else {
					Thread.currentThread().interrupt();
					Message msg = new Message();
					msg.what = 101;
					companyInfo = request.companyInfo;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 查询商品列表
	private void Queryinfos() {
		SetProgressBar(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Requests the goods of shop uid with the fixed arguments shown; on success the
				// ShopTypeInfos object travels to case 100 as msg.obj.
				Request_ShopLists request = new Request_ShopLists(
						Activity_JingPingGouProduct_1.this, "", "", uid, "", 1,
						-1);
				ResultPacket resultPacket = request.DealProcess();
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
					msg.obj = request.infos;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Callers must have emptied typeVector, choiseHashMap, typeToCountHashMap and ProductCountMap,
	 * since this method only adds to them; only goodsHashMap is recreated here. Flag 0 goods
	 * appear in both sale types, flag 2 only for saleType 1 and flag 1 only for saleType 2.
	 */
	private void initData(List<MyServeInfo> infolist) {
		goodsHashMap = new HashMap<String, Vector<MyServeInfo>>();
		// 分离出分组、商品
		for (int i = 0; i < infolist.size(); i++) {
			MyServeInfo model = infolist.get(i);
			// A header flag from an earlier grouping does not carry over.
			model.isTag = false;
			if (saleType == 1) {
				if (model.flag == 0 || model.flag == 2) {
					// A group seen before just gets the product appended.
					if (goodsHashMap.containsKey(model.sub_type)) {
						Vector<MyServeInfo> tempVec = goodsHashMap
								.get(model.sub_type);
						tempVec.add(model);
						goodsHashMap.put(model.sub_type, tempVec);
					} else {
						// First product of a new group: the group is recorded in order, the
						// product becomes the header row, and an empty selection vector is
						// prepared for the badge.
						typeVector.add(model.sub_type);
						Vector<MyServeInfo> tempVec = new Vector<MyServeInfo>();
						model.isTag = true;
						tempVec.add(model);
						goodsHashMap.put(model.sub_type, tempVec);
						choiseHashMap.put(model.sub_type,
								new Vector<MyServeInfo>());
					}
				}
			} else if (saleType == 2) {
				if (model.flag == 0 || model.flag == 1) {
					if (goodsHashMap.containsKey(model.sub_type)) {
						Vector<MyServeInfo> tempVec = goodsHashMap
								.get(model.sub_type);
						tempVec.add(model);
						goodsHashMap.put(model.sub_type, tempVec);
					} else {
						typeVector.add(model.sub_type);
						Vector<MyServeInfo> tempVec = new Vector<MyServeInfo>();
						model.isTag = true;
						tempVec.add(model);
						goodsHashMap.put(model.sub_type, tempVec);
						choiseHashMap.put(model.sub_type,
								new Vector<MyServeInfo>());
					}
				}
			}
		}

		// 刷新显示
		if (typeVector != null && typeVector.size() > 0) {
			listview_Type.setVisibility(View.VISIBLE);
			listview_goods.setVisibility(View.VISIBLE);
			tv_product_msg.setVisibility(View.GONE);
			// As on message 100: a closed shop keeps the bar hidden for in-stock sales.
			layout_bottom.setVisibility(!isOpening && saleType == 1 ? View.GONE : View.VISIBLE);

			// 商品类别展示List
			showsubtype = typeVector.get(0);
			showList = new Vector<MyServeInfo>();

			// 将分析好的商品设置给右边商品展示
			for (int i = 0; i < typeVector.size(); i++) {
				String temp = typeVector.get(i);
				Vector<MyServeInfo> tempVec = goodsHashMap.get(temp);
				for (int j = 0; j < tempVec.size(); j++) {
					MyServeInfo model = tempVec.get(j);
					showList.add(model);

					// Every listed product gets a fresh entry with count 0, so ShopGoodsAdapter
					// can look up any row's entry by id.
					Product_PriceAndName productinfo = new Product_PriceAndName();
					productinfo.price = model.price;
					productinfo.y_price = model.y_price;
					productinfo.name = model.name;
					productinfo.unit = model.unit;
					productinfo.id = model.id;
					productinfo.count = 0;
					ProductCountMap.put(model.id, productinfo);
				}
			}

			// 获取每一个分组的显示的第一个位置的Map
			for (int i = 0; i < showList.size(); i++) {
				if (showList.get(i).isTag) {
					typeToCountHashMap.put(showList.get(i).sub_type, i);
				}
			}

			// New adapters are created on each rebuild, so both lists read the newly built
			// typeVector and showList.
			typeAdapter = new TypeAdapter(this);
			listview_Type.setAdapter(typeAdapter);

			shopGoodsAdapter = new ShopGoodsAdapter(this);
			listview_goods.setAdapter(shopGoodsAdapter);
		} else {
			listview_Type.setVisibility(View.GONE);
			listview_goods.setVisibility(View.GONE);
			tv_product_msg.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.GONE);
			// With no goods for the chosen sale type, the text says the shop only offers the other
			// one: pre-sale when saleType is 1, in-stock when it is 2.
			if (saleType == 1)
				tv_product_msg.setText("该店商品只支持预售");
			else if (saleType == 2)
				tv_product_msg.setText("该店商品只支持现售");

		}
	}

	/**
	 * Copies a list by a Java serialization round trip, so the list and every element must be
	 * Serializable; otherwise writeObject throws NotSerializableException, an IOException. The
	 * copies are separate objects, so changes to them leave the source list untouched.
	 */
	public static <T> List<T> deepCopy(List<T> src) throws IOException,
			ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		@SuppressWarnings("unchecked")
		List<T> dest = (List<T>) in.readObject();
		return dest;
	}

	/**
	 * 通过搜索商品去筛选
	 * 
	 * **/
	private void initDataBySearch(String name, List<MyServeInfo> infolista) {
		// Working on copies lets isTag be reset and set without touching infos.list, which the
		// sale-type buttons group again later. If copying fails, infolist stays null and nothing
		// is redrawn.
		List<MyServeInfo> infolist = null;
		try {
			infolist = deepCopy(infolista);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (infolist != null) {
			goodsHashMap = new HashMap<String, Vector<MyServeInfo>>();
			// 分离出分组、商品
			for (int i = 0; i < infolist.size(); i++) {
				MyServeInfo model = infolist.get(i);
				model.isTag = false;
				// A non-empty search keeps goods whose name contains the text as a case-sensitive
				// substring (for example "apple" matches "green apple"). An empty search keeps
				// everything. In both cases flags 0, 1 and 2 are all accepted whatever saleType
				// is, while prices still follow saleType.
				if (name != null && name.length() > 0) {
					if (model.name.contains(name)) {
						if (model.flag == 0 || model.flag == 2
								|| model.flag == 1) {
							if (goodsHashMap.containsKey(model.sub_type)) {
								Vector<MyServeInfo> tempVec = goodsHashMap
										.get(model.sub_type);
								tempVec.add(model);
								goodsHashMap.put(model.sub_type, tempVec);
							} else {
								typeVector.add(model.sub_type);
								Vector<MyServeInfo> tempVec = new Vector<MyServeInfo>();
								model.isTag = true;
								tempVec.add(model);
								goodsHashMap.put(model.sub_type, tempVec);
								choiseHashMap.put(model.sub_type,
										new Vector<MyServeInfo>());
							}
						}
					}
				} else if ((model.flag == 0 || model.flag == 2 || model.flag == 1)) {
					if (goodsHashMap.containsKey(model.sub_type)) {
						Vector<MyServeInfo> tempVec = goodsHashMap
								.get(model.sub_type);
						tempVec.add(model);
						goodsHashMap.put(model.sub_type, tempVec);
					} else {
						typeVector.add(model.sub_type);
						Vector<MyServeInfo> tempVec = new Vector<MyServeInfo>();
						model.isTag = true;
						tempVec.add(model);
						goodsHashMap.put(model.sub_type, tempVec);
						choiseHashMap.put(model.sub_type,
								new Vector<MyServeInfo>());
					}
				}
			}

			// 刷新显示
			if (typeVector != null && typeVector.size() > 0) {
				listview_Type.setVisibility(View.VISIBLE);
				listview_goods.setVisibility(View.VISIBLE);
				tv_product_msg.setVisibility(View.GONE);
				layout_bottom.setVisibility(!isOpening && saleType == 1 ? View.GONE : View.VISIBLE);

				// 商品类别展示List
				showsubtype = typeVector.get(0);
				showList = new Vector<MyServeInfo>();

				// 将分析好的商品设置给右边商品展示
				for (int i = 0; i < typeVector.size(); i++) {
					String temp = typeVector.get(i);
					Vector<MyServeInfo> tempVec = goodsHashMap.get(temp);
					for (int j = 0; j < tempVec.size(); j++) {
						MyServeInfo model = tempVec.get(j);
						showList.add(model);

						Product_PriceAndName productinfo = new Product_PriceAndName();
						productinfo.price = model.price;
						productinfo.y_price = model.y_price;
						productinfo.name = model.name;
						productinfo.unit = model.unit;
						productinfo.id = model.id;
						productinfo.count = 0;
						ProductCountMap.put(model.id, productinfo);
					}
				}

				// 获取每一个分组的显示的第一个位置的Map
				for (int i = 0; i < showList.size(); i++) {
					if (showList.get(i).isTag) {
						typeToCountHashMap.put(showList.get(i).sub_type, i);
					}
				}

				typeAdapter = new TypeAdapter(this);
				listview_Type.setAdapter(typeAdapter);

				shopGoodsAdapter = new ShopGoodsAdapter(this);
				listview_goods.setAdapter(shopGoodsAdapter);
			} else {
				listview_Type.setVisibility(View.GONE);
				listview_goods.setVisibility(View.GONE);
				tv_product_msg.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.GONE);
				// Shown when the search text matches no product name.
				tv_product_msg.setText("没有符合条件的商品");
			}
		}

	}

	/**
	 * Works in seconds since midnight: 9:30 gives 9*3600 + 30*60 = 34200, compared with work_st
	 * and work_et in the same unit. Needs companyInfo, so it is only called from message 101.
	 */
	private void ShowTopView() {
		long curtime = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(curtime);
		int currentH = cal.get(Calendar.HOUR_OF_DAY);
		int currentM = cal.get(Calendar.MINUTE);
		int tempTime = currentH * 3600 + currentM * 60;
		// A same-day window is open inclusive of both ends: with work_st 28800 (8:00) and work_et
		// 79200 (22:00), 22:00 itself still counts as open.
		if (companyInfo.work_st < companyInfo.work_et) {
			if (tempTime >= companyInfo.work_st
					&& tempTime <= companyInfo.work_et) {
				tv_msg.setText("营业中，营业时间为"
						+ MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- "
						+ MarketUtils.GetTimeByInt(companyInfo.work_et));
				isOpening = true;
			} else {
				layout_isOpen.setBackgroundColor(Color.RED);
				tv_msg.setText("店铺已打烊，营业时间为"
						+ MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- "
						+ MarketUtils.GetTimeByInt(companyInfo.work_et));
				isOpening = false;
			}
		} else {
			// A window that crosses midnight is closed only strictly between work_et and work_st.
			// With work_st 79200 (22:00) and work_et 21600 (6:00), 3:00 (10800) is not in that
			// range, so the shop is open. When both are 0 the range is empty, so the shop always
			// counts as open and the 7*24 text is shown.
			if (tempTime > companyInfo.work_et && tempTime < companyInfo.work_st) {
				layout_isOpen.setBackgroundColor(Color.RED);
				tv_msg.setText("店铺已打烊，营业时间为"
						+ MarketUtils.GetTimeByInt(companyInfo.work_st) + " -- "
						+ MarketUtils.GetTimeByInt(companyInfo.work_et));
				isOpening = false;
			} else {
				if (companyInfo.work_st == 0 && companyInfo.work_et == 0) {
					tv_msg.setText("营业中，营业时间为7*24");
				} else {
					tv_msg.setText("营业中，营业时间为"
							+ MarketUtils.GetTimeByInt(companyInfo.work_st)
							+ " -- "
							+ MarketUtils.GetTimeByInt(companyInfo.work_et));
				}
				isOpening = true;
			}
		}

		// The status strip is only visible while the shop is closed.
		if (isOpening) {
			layout_isOpen.setVisibility(View.GONE);
		} else {
			layout_isOpen.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching sale type clears all counts, totals and groupings, resets the price bar to the
		// shop note and groups the loaded goods again; it uses companyInfo and infos from messages
		// 101 and 100.
		case R.id.btn_xianshou:
			saleType = 1;
			typeVector = new Vector<String>();
			showList = new Vector<MyServeInfo>();
			choiseHashMap = new HashMap<String, Vector<MyServeInfo>>();
			typeToCountHashMap = new HashMap<String, Integer>();
			TotalPrice = new BigDecimal(0);
			ProductCountMap = new HashMap<String, Product_PriceAndName>();
			tv_product_price.setText(companyInfo.sign);
			tv_product_price.setTextColor(Color.GRAY);
			tv_product_price.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			initData(infos.list);
			break;
		case R.id.btn_yushou:
			saleType = 2;
			typeVector = new Vector<String>();
			showList = new Vector<MyServeInfo>();
			choiseHashMap = new HashMap<String, Vector<MyServeInfo>>();
			typeToCountHashMap = new HashMap<String, Integer>();
			TotalPrice = new BigDecimal(0);
			ProductCountMap = new HashMap<String, Product_PriceAndName>();
			tv_product_price.setText(companyInfo.sign);
			tv_product_price.setTextColor(Color.GRAY);
			tv_product_price.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			initData(infos.list);
			break;
		// Checks run in order: logged in, something chosen at the last recompute, not the user's
		// own shop. Then everything is recomputed from ProductCountMap before leaving.
		case R.id.btn_product_sends:
			if (application.get_userInfo() == null) {
				Dialog_Model.Builder builder = new Dialog_Model.Builder(this);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage("请先登录!");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				if (productString.equals("")) {
					Toast.makeText(Activity_JingPingGouProduct_1.this,
							"请选择商品后,再购买", Toast.LENGTH_SHORT).show();
				} else {
					if (uid.equals(String.valueOf(application.get_userInfo().id))) {
						Dialog_Model.Builder builder = new Dialog_Model.Builder(
								this);
						builder.setTitle("提示");
						builder.setCancelable(false);
						builder.setMessage("不能购买自己店铺的商品!");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
						return;
					}
					Boolean isHave = false;
					TotalPrice = new BigDecimal(0);
					productString = "";
					JSONArray jArray = new JSONArray();
					Iterator iter = ProductCountMap.entrySet().iterator();
					while (iter.hasNext()) {
						@SuppressWarnings("rawtypes")
						Map.Entry entry = (Map.Entry) iter.next();
						String val = entry.getKey().toString();
						int itemCount = ProductCountMap.get(val).count;
						String priceStr = null;
						// The unit price follows the sale type and is converted through its string
						// form, so BigDecimal keeps exact decimals. Example: count 3 and price
						// "2.50" add 7.50 to the total.
						if (saleType == 1) {
							priceStr = ProductCountMap.get(val).price
									.toString();
						} else if (saleType == 2) {
							priceStr = ProductCountMap.get(val).y_price
									.toString();
						}

						BigDecimal b1 = new BigDecimal(itemCount);
						BigDecimal b2 = new BigDecimal(priceStr);
						TotalPrice = TotalPrice.add(b1.multiply(b2));
						if (itemCount > 0) {
							isHave = true;
							productString += ProductCountMap.get(val).name
									+ "    " + ProductCountMap.get(val).count
									+ ProductCountMap.get(val).unit.toString()
									+ "    " + b1.multiply(b2) + " 元"
									+ "   " + "\n";

							JSONObject jObj = new JSONObject();
							try {
								jObj.put("id", ProductCountMap.get(val).id);
								jObj.put("num", ProductCountMap.get(val).count);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							jArray.put(jObj);
						}
					}

					JSONObject root = new JSONObject();
					try {
						root.put("list", jArray);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					productJsonString = root.toString();

					// isHave is true when at least one count is above zero. The three branches
					// differ only in the "type" extra: 4 for interaction type 2, 5 for type 1, and
					// none outside interaction mode. In interaction mode with any other type no
					// screen is started.
					if (isHave) {
						if (application.get_isInteraction()) {
							if (application.get_interaction().type == 2) {
								Intent intent = new Intent();
								intent.setClass(
										Activity_JingPingGouProduct_1.this,
										Activity_JingPinGou.class);
								intent.putExtra("type", 4);
								intent.putExtra("uid", uid);
								// A subtotal below free_price gets cost_price added. Example:
								// subtotal 18, free_price 20 and cost_price 5 send cost "23". The
								// added fee does not appear in the "info" text.
								if (TotalPrice.doubleValue() < companyInfo.free_price) {
									BigDecimal temp = new BigDecimal(
											companyInfo.cost_price);
									TotalPrice = TotalPrice.add(temp);
								}
								// The "flag" extra is only set, to 1, for pre-sale.
								if (saleType == 2)
									intent.putExtra("flag", 1);
								intent.putExtra("work_w", companyInfo.work_w);
								intent.putExtra("cost",
										String.valueOf(TotalPrice));
								intent.putExtra("info", productString);
								intent.putExtra("data", productJsonString);
								startActivity(intent);
							} else if (application.get_interaction().type == 1) {
								Intent intent = new Intent();
								intent.setClass(
										Activity_JingPingGouProduct_1.this,
										Activity_JingPinGou.class);
								intent.putExtra("type", 5);
								intent.putExtra("uid", uid);
								if (TotalPrice.doubleValue() < companyInfo.free_price) {
									BigDecimal temp = new BigDecimal(
											companyInfo.cost_price);
									TotalPrice = TotalPrice.add(temp);
								}
								if (saleType == 2)
									intent.putExtra("flag", 1);
								intent.putExtra("work_w", companyInfo.work_w);
								intent.putExtra("cost",
										String.valueOf(TotalPrice));
								intent.putExtra("info", productString);
								intent.putExtra("data", productJsonString);
								startActivity(intent);
							}
						} else {
							Intent intent = new Intent();
							intent.setClass(Activity_JingPingGouProduct_1.this,
									Activity_JingPinGou.class);
							intent.putExtra("uid", uid);
							if (TotalPrice.doubleValue() < companyInfo.free_price) {
								BigDecimal temp = new BigDecimal(
										companyInfo.cost_price);
								TotalPrice = TotalPrice.add(temp);
							}
							if (saleType == 2)
								intent.putExtra("flag", 1);
							intent.putExtra("work_w", companyInfo.work_w);
							intent.putExtra("cost", String.valueOf(TotalPrice));
							intent.putExtra("info", productString);
							intent.putExtra("data", productJsonString);
							startActivity(intent);
						}
					} else {
						Dialog_Model.Builder builder = new Dialog_Model.Builder(
								this);
						builder.setTitle("提示");
						builder.setCancelable(false);
						builder.setMessage("请至少选择一样商品!");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				}
			}
			break;
		}

	}

	/**
	 * Created on the main thread, so both worker threads' results are handled here on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result of Queryinfos: loading ends and infos is kept for later regrouping by the
			// sale-type buttons and the search box.
			case 100:
				SetProgressBar(false);
				view_loading.setVisibility(View.GONE);
				loadAnimation.stop();
				infos = (ShopTypeInfos) msg.obj;
				if (null != infos && infos.list.size() > 0) {
					tv_product_msg.setVisibility(View.GONE);
					// The bar is hidden when closed with saleType 1, left as it is when closed
					// with saleType 2, and shown when open.
					if (!isOpening) {
						if (saleType == 1) {
							layout_bottom.setVisibility(View.GONE);
						}
					} else {
						layout_bottom.setVisibility(View.VISIBLE);
					}
					// The footer is added before initData installs a new adapter.
					listview_goods.addFooterView(footerView);
					initData(infos.list);
				} else {
					layout_goodsInfo.setVisibility(View.GONE);
					tv_product_msg.setVisibility(View.VISIBLE);
				}
				super.handleMessage(msg);
				break;
			// Result of QueryCompanyInfo: ShowTopView runs before Queryinfos so isOpening is set
			// before any goods row is built.
			case 101:
				SetProgressBar(false);
				ShowTopView();
				Queryinfos();
				tv_product_price.setText(companyInfo.sign);
				tv_product_price.setTextColor(Color.GRAY);
				tv_product_price.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// Until a count changes, tapping the bar shows the shop note in a popup;
				// MyTextWatcher removes this listener when it turns the bar into the total.
				tv_product_price.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MarketUtils.ShowInformationPopWindow(
								Activity_JingPingGouProduct_1.this,
								Activity_JingPingGouProduct_1.this,
								tv_product_price, "店铺说明", companyInfo.sign);
					}
				});
				super.handleMessage(msg);
				break;
			case 999:
				// Either request failed: loading ends and the error text is shown.
				SetProgressBar(false);
				view_loading.setVisibility(View.GONE);
				loadAnimation.stop();
				layout_goodsInfo.setVisibility(View.GONE);
				tv_product_msg.setVisibility(View.VISIBLE);
				tv_product_msg.setText(msg.obj.toString());
				break;
			}
		}
	};

	/**
	 * One row per showList entry. Each call inflates a new row, so every row gets its own
	 * listeners and its own MyTextWatcher. The + and − buttons only change the count text, and the
	 * watcher then pushes the value into ProductCountMap and recomputes the totals.
	 */
	public class ShopGoodsAdapter extends BaseAdapter {
		private ImageDownloader mDownloader;
		private LayoutInflater _mInflater;

		public ShopGoodsAdapter(Context context) {
			_mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			final MyServeInfo model = showList.get(position);
			View view = _mInflater.inflate(R.layout.item_myserve_product_1,
					null);
			TextView tv_tag_name = (TextView) view
					.findViewById(R.id.tv_tag_name);
			final ImageView img_pic = (ImageView) view.findViewById(R.id.img_pic);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			ImageButton ib_add = (ImageButton) view
					.findViewById(R.id.ib_addcount);
			final ImageButton ib_del = (ImageButton) view
					.findViewById(R.id.ib_delcount);
			final TextView tv_product_count = (TextView) view
					.findViewById(R.id.tv_product_count);

			// Only a group's first row shows the header; an empty group name is shown as "未分组".
			if (model.isTag) {
				tv_tag_name.setVisibility(View.VISIBLE);
				if (model.sub_type.equals(""))
					tv_tag_name.setText("未分组");
				else
					tv_tag_name.setText(model.sub_type);
			}

			// Always present, since every showList entry got an entry when the list was built.
			Product_PriceAndName productinfo = ProductCountMap.get(model.id);
			if (productinfo.count == 0)
				tv_product_count.setText("");
			else {
				ib_del.setVisibility(View.VISIBLE);
				tv_product_count.setText(productinfo.count + "");
			}
			// The watcher is attached after the initial count text is set, so restoring a redrawn
			// row's count does not trigger a recompute.
			tv_product_count.addTextChangedListener(new MyTextWatcher(
					model.id, tv_product_count));
			// A closed shop in in-stock mode leaves no way to add goods from the row.
			if (!isOpening) {
				if (saleType == 1)
					ib_add.setVisibility(View.GONE);
			}
			ib_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int num;
					if (tv_product_count.getText().toString().equals("")) {
						num = 0;
					} else {
						num = Integer.parseInt(tv_product_count.getText()
								.toString());
					}
					// Positive num is the stock cap; -1 means no stock limit but still stops at
					// 99; any other value leaves the count unchanged. Example: with num 3 and a
					// count of 3, a tap keeps 3.
					if (model.num > 0) {
						if (num < model.num)
							num = num + 1;
					} else if (model.num == -1) {
						if (num < 99)
							num = num + 1;
					}
					tv_product_count.setText("" + num);
					tv_product_count.setTag(num);
					ib_del.setVisibility(View.VISIBLE);

					// Marks the product as chosen in its group so the left list's badge shows one
					// more item.
					Vector<MyServeInfo> tempVec = choiseHashMap
							.get(model.sub_type);
					if (!tempVec.contains(model)) {
						tempVec.add(model);
						choiseHashMap.put(model.sub_type, tempVec);
						typeAdapter.notifyDataSetChanged();
					}

				}
			});
			ib_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int num;
					if (tv_product_count.getText().toString().equals("")) {
						num = 0;
					} else {
						num = Integer.parseInt(tv_product_count.getText()
								.toString());
					}
					// The count never goes below 0. At 0 the text is cleared, which the watcher
					// reads as 0, and the product leaves its group's selection.
					if (num > 0)
						num = num - 1;
					if (num == 0) {
						tv_product_count.setText("");
						ib_del.setVisibility(View.GONE);

						Vector<MyServeInfo> tempVec = choiseHashMap
								.get(model.sub_type);
						if (tempVec.contains(model)) {
							tempVec.remove(model);
							choiseHashMap.put(model.sub_type, tempVec);
							typeAdapter.notifyDataSetChanged();
						}
					} else {
						tv_product_count.setText(num + "");
						ib_del.setVisibility(View.VISIBLE);
					}

					tv_product_count.setTag(num);
				}
			});

			// num 0 marks the product as out of stock: its name gets a suffix and all count
			// controls are hidden.
			if (model.num == 0) {
				tv_name.setText(model.name + "(暂时缺货)");
				ib_add.setVisibility(View.GONE);
				ib_del.setVisibility(View.GONE);
				tv_product_count.setVisibility(View.GONE);
			} else {
				tv_name.setText(model.name);
			}
			if (saleType == 1)
				tv_price.setText("￥"
						+ MarketUtils.formatPrice(String.valueOf(model.price))
						+ "元/" + model.unit);
			else if (saleType == 2)
				tv_price.setText("￥"
						+ MarketUtils.formatPrice(String.valueOf(model.y_price))
						+ "元/" + model.unit);

			// The thumbnail URL is ConfigEntity.url plus small_pic. It is kept as the view's tag
			// while downloading and cleared once the bitmap is set. One downloader is created
			// lazily per adapter.
			if (!model.small_pic.equals("")) {
				if (null == mDownloader) {
					mDownloader = new ImageDownloader();
				}
				String curl = ConfigEntity.url + model.small_pic;
				img_pic.setTag(curl);
				mDownloader.imageDownload(curl, img_pic,
						"/evtetro/ddg/picture", 0, 0, false,
						Activity_JingPingGouProduct_1.this,
						new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								img_pic.setImageBitmap(bitmap);
								img_pic.setTag("");
							}
						});
			}

			img_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps within a second of the last are ignored, and the dialog only opens
					// while the shop is open, whatever the sale type.
					if (!CommonUtils.isFastDoubleClick1000()) {
						if (isOpening) {
							if (ConfigEntity.url.equals("") || model.pic.equals(""))
								return;

							int tempnum = 0;
							final Product_PriceAndName tempModel = ProductCountMap
									.get(model.id);
							try {
								tempnum = tempModel.count;
							} catch (Exception e) {
							}

							// The dialog starts from the current count and keeps its own counter
							// in builder.count; nothing is committed until its cancel button runs.
							final Dialog_ShowPicture.Builder builder = new Dialog_ShowPicture.Builder(
									Activity_JingPingGouProduct_1.this,
									Activity_JingPingGouProduct_1.this,
									model.name, String.valueOf(saleType == 1 ? model.price : model.y_price),
									tempnum, model.txt,
									ConfigEntity.url + model.pic);
							builder.setCancelable(true);
							builder.setCancelButton(new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Setting the row's count text also runs that row's
									// MyTextWatcher, which updates ProductCountMap and the price
									// bar.
									if (builder.count > 0) {
										tv_product_count.setText(builder.count
												+ "");
										ib_del.setVisibility(View.VISIBLE);

										Vector<MyServeInfo> tempVec = choiseHashMap
												.get(model.sub_type);
										if (!tempVec.contains(model)) {
											tempVec.add(model);
											choiseHashMap.put(model.sub_type,
													tempVec);
											typeAdapter.notifyDataSetChanged();
										}
									} else if (builder.count == 0) {
										tv_product_count.setText("");
										ib_del.setVisibility(View.GONE);

										Vector<MyServeInfo> tempVec = choiseHashMap
												.get(model.sub_type);
										if (tempVec.contains(model)) {
											tempVec.remove(model);
											choiseHashMap.put(model.sub_type,
													tempVec);
											typeAdapter.notifyDataSetChanged();
										}
									}
									// The chosen count is stored directly, and the totals, summary
									// and JSON are rebuilt below the same way as in MyTextWatcher.
									tempModel.count = builder.count;
									ProductCountMap.put(model.id, tempModel);
									TotalPrice = new BigDecimal(0);
									productString = "";
									JSONArray jArray = new JSONArray();
									String priceStr;
									Iterator iter = ProductCountMap.entrySet()
											.iterator();
									while (iter.hasNext()) {
										@SuppressWarnings("rawtypes")
										Map.Entry entry = (Map.Entry) iter
												.next();
										String val = entry.getKey().toString();
										int itemCount = ProductCountMap
												.get(val).count;
										if (saleType == 1)
											priceStr = ProductCountMap
													.get(val).price.toString();
										else
											priceStr = ProductCountMap
													.get(val).y_price
													.toString();

										BigDecimal b1 = new BigDecimal(itemCount);
										BigDecimal b2 = new BigDecimal(priceStr);
										TotalPrice = TotalPrice.add(b1
												.multiply(b2));
										if (itemCount > 0) {
											productString += ProductCountMap
													.get(val).name
													+ "    "
													+ ProductCountMap.get(val).count
													+ ProductCountMap
															.get(val).unit
															.toString()
													+ "    "
													+ b1.multiply(b2)
													+ " 元" + "   " + "\n";

											JSONObject jObj = new JSONObject();
											try {
												jObj.put(
														"id",
														ProductCountMap.get(val).id);
												jObj.put(
														"num",
														ProductCountMap.get(val).count);
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											jArray.put(jObj);
										}
									}

									JSONObject root = new JSONObject();
									try {
										root.put("list", jArray);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									productJsonString = root.toString();
									dialog.dismiss();
								}
							});

							builder.setAddButton(new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog's add stops at the stock when num is set; with
									// num -1 the count grows without a cap.
									if (model.num != -1) {
										if (builder.count < model.num) {
											builder.count = builder.count + 1;
											builder.tv_count
													.setText(builder.count
															+ "");
										}
									} else {
										builder.count = builder.count + 1;
										builder.tv_count.setText(builder.count
												+ "");
									}

									builder.img_del.setVisibility(View.VISIBLE);
									builder.tv_count
											.setVisibility(View.VISIBLE);
								}
							});

							builder.setDelButton(new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The count never goes below 0, and at 0 the count and minus
									// controls are hidden but keep their space.
									if (builder.count > 0) {
										builder.count = builder.count - 1;
										builder.tv_count
												.setText(builder.count + "");
									}
									if (builder.count == 0) {
										builder.img_del
												.setVisibility(View.INVISIBLE);
										builder.tv_count
												.setVisibility(View.INVISIBLE);
									}
								}
							});

							builder.create().show();
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * Bound to one product id and its row's count view; every change of that text recomputes all
	 * totals from ProductCountMap.
	 */
	private class MyTextWatcher implements TextWatcher {
		private String id;
		private TextView tv_count;

		public MyTextWatcher(String id, TextView tv_count) {
			this.id = id;
			this.tv_count = tv_count;
		}

		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable arg0) {
			// Empty text means 0; otherwise the text is parsed as an int.
			int count = 0;
			if (tv_count.getText().toString().equals("")) {
				count = 0;
			} else {
				count = Integer.parseInt(tv_count.getText().toString());
			}

			Product_PriceAndName itemA = ProductCountMap.get(id);
			itemA.count = count;
			ProductCountMap.put(id, itemA);

			TotalPrice = new BigDecimal(0);
			productString = "";
			JSONArray jArray = new JSONArray();
			String priceStr = "";
			// HashMap iteration order is unspecified, so the lines of productString and the JSON
			// items do not follow list order.
			Iterator iter = ProductCountMap.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				String val = entry.getKey().toString();
				int itemCount = ProductCountMap.get(val).count;
				if (saleType == 1)
					priceStr = ProductCountMap.get(val).price.toString();
				else if (saleType == 2)
					priceStr = ProductCountMap.get(val).y_price.toString();

				BigDecimal b1 = new BigDecimal(itemCount);
				BigDecimal b2 = new BigDecimal(priceStr);
				TotalPrice = TotalPrice.add(b1.multiply(b2));

				if (itemCount > 0) {
					productString += ProductCountMap.get(val).name + "    "
							+ ProductCountMap.get(val).count
							+ ProductCountMap.get(val).unit.toString() + "    "
							+ b1.multiply(b2) + " 元" + "   " + "\n";

					JSONObject jObj = new JSONObject();
					try {
						jObj.put("id", ProductCountMap.get(val).id);
						jObj.put("num", ProductCountMap.get(val).count);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					jArray.put(jObj);
				}
			}
			// Once a count changes, the bar switches from the grey shop note to the bold orange
			// total and loses the note popup.
			tv_product_price.setText("￥ "
					+ MarketUtils.formatPrice(String.valueOf(TotalPrice
							.doubleValue())));
			tv_product_price.setTextColor(Color.parseColor("#FF4500"));
			tv_product_price.setTextSize(18);
			// 加粗
			TextPaint tPaint = tv_product_price.getPaint();
			tPaint.setFakeBoldText(true);
			tv_product_price.setOnClickListener(null);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The left margin is 20 times the integer part of the density: 1.5 gives 20 pixels and
			// 3.0 gives 60.
			lp.setMargins(((int) metric.density) * 20, 0, 0, 0);
			tv_product_price.setLayoutParams(lp);

			// Only the first character of the release string is checked: "4.4.2" runs the
			// animation, while "5.0" and "10" (read as "1") skip it.
			String ver = Build.VERSION.RELEASE.substring(0, 1);
			if (ver.equals("4")) {
				// 动画效果
				AnimatorSet set1 = new AnimatorSet();
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(tv_product_price,
						"scaleX", 1f);
				anim1.setDuration(300);
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(tv_product_price,
						"scaleX", 2f);
				anim2.setDuration(300);
				ObjectAnimator anim3 = ObjectAnimator.ofFloat(tv_product_price,
						"scaleY", 1f);
				anim3.setDuration(300);
				ObjectAnimator anim4 = ObjectAnimator.ofFloat(tv_product_price,
						"scaleY", 2f);
				anim4.setDuration(300);
				// All four animators of the set start together and each runs 300 ms; when the set
				// ends, the total is set again and set2 runs.
				set1.play(anim1).with(anim2).with(anim3).with(anim4);
				set1.start();
				set1.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@SuppressLint("NewApi")
					@Override
					public void onAnimationEnd(Animator arg0) {

						tv_product_price
								.setText("￥ "
										+ MarketUtils.formatPrice(String
												.valueOf(TotalPrice
														.doubleValue())));
						// 动画效果
						AnimatorSet set2 = new AnimatorSet();
						ObjectAnimator anim11 = ObjectAnimator.ofFloat(
								tv_product_price, "scaleX", 2f);
						anim11.setDuration(300);
						ObjectAnimator anim12 = ObjectAnimator.ofFloat(
								tv_product_price, "scaleX", 1f);
						anim12.setDuration(300);
						ObjectAnimator anim13 = ObjectAnimator.ofFloat(
								tv_product_price, "scaleY", 2f);
						anim13.setDuration(300);
						ObjectAnimator anim14 = ObjectAnimator.ofFloat(
								tv_product_price, "scaleY", 1f);
						anim14.setDuration(300);
						set2.play(anim11).with(anim12).with(anim13).with(anim14);
						set2.start();

					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			}
			// Built last, so productJsonString reflects the counts just recomputed.
			JSONObject root = new JSONObject();
			try {
				root.put("list", jArray);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			productJsonString = root.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * One row per group in typeVector, recycled through MyHolder. The highlight follows
	 * choiseType, and the badge is the size of the group's choiseHashMap vector.
	 */
	public class TypeAdapter extends BaseAdapter {
		private LayoutInflater _mInflater;
		private MyHolder holder;

		public TypeAdapter(Context context) {
			_mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return typeVector.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class MyHolder {
			public TextView tv_typename;
			public TextView tv_count;
			public RelativeLayout layout;
			public View view_choise;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			String temptypeString = "";
			// Names that are empty or blank are shown as "未分组", and the lookups below map that
			// label back to the "" key.
			if (typeVector.get(position).trim().length() == 0)
				temptypeString = "未分组";
			else
				temptypeString = typeVector.get(position);
			final String typename = temptypeString;

			if (convertView == null) {
				convertView = _mInflater.inflate(R.layout.product_type_item,
						null);
				holder = new MyHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				holder.view_choise = convertView.findViewById(R.id.view_choise);
				holder.tv_typename = (TextView) convertView
						.findViewById(R.id.tv_typename);
				holder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			holder.tv_typename.setText(typename);
			if (choiseType == position) {
				holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.view_choise.setBackgroundColor(Color.parseColor("#00ff00"));
			} else {
				holder.layout.setBackgroundColor(Color.parseColor("#efefef"));
				holder.view_choise.setBackgroundColor(Color.parseColor("#efefef"));
			}

			Vector<MyServeInfo> tempVec;
			if (typename.equals("未分组")) {
				tempVec = choiseHashMap.get("");
			} else {
				tempVec = choiseHashMap.get(typename);
			}
			// The badge is hidden when no product of the group has a count above zero.
			if (tempVec.size() > 0) {
				holder.tv_count.setVisibility(View.VISIBLE);
				holder.tv_count.setText(tempVec.size() + "");
			} else {
				holder.tv_count.setVisibility(View.GONE);
			}

			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A tap highlights the group and scrolls the goods list to its header.
					// Example: with headers A at 0 and B at 2, tapping B selects position 2.
					choiseType = position;
					TypeAdapter.this.notifyDataSetChanged();

					int index;
					if (typename.equals("未分组")) {
						index = typeToCountHashMap.get("");
					} else {
						index = typeToCountHashMap.get(typename);
					}
					listview_goods.setSelection(index);
				}
			});
			return convertView;
		}
	}

	@Override
	public void TopLeftButtonClick() {
		// When get_gotoShop is true, CLEAR_TOP with SINGLE_TOP brings an existing Activity_Main to
		// the front and closes the activities above it; otherwise this screen just finishes.
		if (application.get_gotoShop()) {
			Intent intent = new Intent(Activity_JingPingGouProduct_1.this,
					Activity_Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else
			finish();
		super.TopLeftButtonClick();
	}

	@Override
	public void TopRightButtonClick() {
		Intent intent = new Intent(this, Activity_ShopInfo.class);
		Bundle bundle = new Bundle();
		// The whole shop record goes to Activity_ShopInfo as a Serializable under "model".
		bundle.putSerializable("model", companyInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back acts like the top-left button and is consumed by returning true; other keys go to
		// the base class.
		case KeyEvent.KEYCODE_BACK:
			if (application.get_gotoShop()) {
				Intent intent = new Intent(Activity_JingPingGouProduct_1.this,
						Activity_Main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else
				finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}
