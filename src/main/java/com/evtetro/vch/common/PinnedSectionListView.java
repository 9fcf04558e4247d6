/*
 * A ListView that lists products grouped by sub_type, lets the user set a quantity for each one,
 * keeps a running total in a caller's TextView, and draws a pinned header taken from the first
 * visible row. initView must run before the list is shown, because it stores the shared data,
 * builds the adapter and installs the scroll listener. Every quantity change goes through
 * MyTextWatcher, which clamps the value and records it in ProductCountMap by product id. It then
 * recomputes the total, a text summary and a JSON id/num list from the whole map and animates the
 * price label. On each scroll the listener rebuilds the header and broadcasts the next sub_type
 * when two sections meet at the top.
 */
package com.evtetro.vch.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetro.vch.Activity_ShowBigImage;
import com.evtetro.vch.R;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.model.MyServeInfo;
import com.evtetro.vch.model.Product_PriceAndName;
import com.evtetro.vch.utils.MarketUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinnedSectionListView extends ListView {

	/**
	 * Drawn over the top of the list by dispatchDraw; it stays null until the first onScroll, so
	 * nothing is pinned before then.
	 */
	private View mPinnedView;
	/**
	 * Vertical offset of the pinned header: the first child's top (zero or negative) when a
	 * section boundary is at the top, otherwise 0, so the header slides up together with the
	 * outgoing row.
	 */
	private int mTranslateY;
	private Context context;
	private Vector<MyServeInfo> showVector;
	private PinnedSectionLvAdapter adapter;
	private boolean isOpening;
	private TextView tv_product_price;
	/**
	 * Owned by the caller and mutated in place by the add and delete handlers; they expect an
	 * entry for every sub_type they see.
	 */
	private HashMap<String, Vector> choiseCountHM;
	/**
	 * Positions whose rows show their sub_type label; every other row hides it.
	 */
	private Vector<Integer> tagVec;
	/**
	 * TotalPrice, productString and productJsonString are rebuilt from scratch on each
	 * afterTextChanged.
	 */
	private BigDecimal TotalPrice;
	private String productString;
	private String productJsonString;

	/**
	 * Product id to latest count plus price, name and unit. Filled by MyTextWatcher and read by
	 * getView to restore counts, because rows are re-inflated. Entries whose count is 0 stay in
	 * the map but add nothing.
	 */
	private HashMap<String, Product_PriceAndName> ProductCountMap = new HashMap<String, Product_PriceAndName>();

	private Activity activity;

	public PinnedSectionListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PinnedSectionListView(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * getCount reads showVector, so this must be called before the list lays out any rows.
	 */
	public void initView(Activity activity, Vector<MyServeInfo> vector,
			boolean isOpening, TextView tv, HashMap<String, Vector> hashMap,
			Vector<Integer> vec) {
		this.isOpening = isOpening;
		tv_product_price = tv;
		choiseCountHM = hashMap;
		tagVec = vec;
		this.activity = activity;
		showVector = vector;
		adapter = new PinnedSectionLvAdapter(context, activity);
		setAdapter(adapter);
		this.setOnScrollListener(mOnScrollListener);
	}

	/**
	 * Builds a fresh row through the adapter and measures its first child at exactly the list's
	 * inner width.
	 */
	private void createPinnedHeader(int position) {
		mPinnedView = adapter.getPinnedSectionView(position);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPinnedView.getLayoutParams();
		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		int hMode = View.MeasureSpec.getMode(lp.height);
		int hSize = View.MeasureSpec.getSize(lp.height);
		if (hMode == View.MeasureSpec.UNSPECIFIED) {
			hMode = View.MeasureSpec.EXACTLY;
		}
		// Caps the header height at the list's inner height; a 600 px list with 8 px top and
		// bottom padding allows at most 584.
		final int maxHeight = getHeight() - getListPaddingTop()
				- getListPaddingBottom();
		if (hSize > maxHeight) {
			hSize = maxHeight;
		}
		final int ws = View.MeasureSpec.makeMeasureSpec(getWidth()
				- getListPaddingLeft() - getListPaddingRight(),
				View.MeasureSpec.EXACTLY);
		final int hs = View.MeasureSpec.makeMeasureSpec(hSize, hMode);
		mPinnedView.measure(ws, hs);
		// Laid out at the origin; dispatchDraw translates it into place.
		mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(),
				mPinnedView.getMeasuredHeight());
	}

	/**
	 * Draws the header after the rows so it sits on top, clipped to its own box below the top
	 * padding. With mTranslateY at -20 and a 60 px header, only its bottom 40 px stay visible.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedView != null) {
			final int pLeft = getListPaddingLeft();
			final int pTop = getListPaddingTop();
			canvas.save();
			canvas.clipRect(pLeft, pTop, pLeft + mPinnedView.getWidth(), pTop
					+ mPinnedView.getHeight());
			canvas.translate(pLeft, pTop + mTranslateY);
			drawChild(canvas, mPinnedView, getDrawingTime());
			canvas.restore();
		}
	}

	/**
	 * One watcher per row's EditText, bound to that row's product id.
	 */
	class MyTextWatcher implements TextWatcher {
		EditText editText;
		ImageButton ib_delButton;
		String id;

		public MyTextWatcher(String id, EditText et, ImageButton ib) {
			super();
			editText = et;
			ib_delButton = ib;
			this.id = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		@SuppressLint("NewApi")
		public void afterTextChanged(Editable s) {
			// 99 is the limit used when the tag holds no Product_PriceAndName.
			int countnum = 99;
			// The tag is set by getView; havecount is the stock limit for this product.
			try {
				countnum = ((Product_PriceAndName) editText.getTag()).havecount;
			} catch (Exception e) {

			}
			// Calling setText here runs this method again, nested, for the corrected text before
			// the outer call continues.
			if (editText.getText().toString().length() == 0) {
				editText.setText("0");
			} else if (editText.getText().toString().length() > 2) {
				if (Integer.valueOf(editText.getText().toString()) > countnum) {
					editText.setText(String.valueOf(countnum));
				} else {
					editText.setText("99");
				}
			} else {
				if (Integer.valueOf(editText.getText().toString()) > ((Product_PriceAndName) editText
						.getTag()).havecount) {
					editText.setText(String.valueOf(countnum));
				}
			}
			// A fresh snapshot with the current count; put replaces any earlier entry for the same
			// id.
			Product_PriceAndName itemA = new Product_PriceAndName();
			itemA.count = Integer.parseInt(editText.getText().toString());
			itemA.id = ((Product_PriceAndName) editText.getTag()).id;
			itemA.name = ((Product_PriceAndName) editText.getTag()).name;
			itemA.price = ((Product_PriceAndName) editText.getTag()).price;
			itemA.unit = ((Product_PriceAndName) editText.getTag()).unit;
			ProductCountMap.put(id, itemA);

			// Zero hides the field and the delete button, the same rule getView applies when it
			// restores a row.
			if (editText.getText().toString().equals("0")) {
				ib_delButton.setVisibility(View.INVISIBLE);
				editText.setVisibility(View.INVISIBLE);
			} else {
				ib_delButton.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
			}
			// Totals cover every entry in the map, not just this row. Prices go through their
			// string form into BigDecimal, so count 3 at price 2.5 adds exactly 7.5. Zero counts
			// add nothing and are left out of the summary and the JSON.
			TotalPrice = new BigDecimal(0);
			productString = "";
			JSONArray jArray = new JSONArray();
			Iterator iter = ProductCountMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String val = entry.getKey().toString();
				int itemCount = ProductCountMap.get(val).count;
				String priceStr = ProductCountMap.get(val).price.toString();
				BigDecimal b1 = new BigDecimal(itemCount);
				BigDecimal b2 = new BigDecimal(priceStr);
				TotalPrice = TotalPrice.add(b1.multiply(b2));
				if (itemCount > 0) {
					productString += ProductCountMap.get(val).name + "    "
							+ ProductCountMap.get(val).count
							+ ProductCountMap.get(val).unit.toString() + "    "
							+ b1.multiply(b2) + " 元   " + "\n";
					JSONObject jObj = new JSONObject();
					try {
						jObj.put("id", ProductCountMap.get(val).id);
						jObj.put("num", ProductCountMap.get(val).count);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jArray.put(jObj);
				}
			}
			// Four 300 ms scale animators run together on the price label. The listener is added
			// after start, and onAnimationEnd still fires because the set ends on a later frame.
			AnimatorSet spSet1 = new AnimatorSet();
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
			spSet1.play(anim1).with(anim2).with(anim3).with(anim4);
			spSet1.start();
			spSet1.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The label shows the new total only once the first set ends. It reads
					// TotalPrice at that moment, so a later edit's value wins.
					tv_product_price.setText("￥ "
							+ MarketUtils.formatPrice(String
									.valueOf(TotalPrice.doubleValue())));
					AnimatorSet spSet2 = new AnimatorSet();
					ObjectAnimator anim1 = ObjectAnimator.ofFloat(
							tv_product_price, "scaleX", 2f);
					anim1.setDuration(300);
					ObjectAnimator anim2 = ObjectAnimator.ofFloat(
							tv_product_price, "scaleX", 1f);
					anim2.setDuration(300);
					ObjectAnimator anim3 = ObjectAnimator.ofFloat(
							tv_product_price, "scaleY", 2f);
					anim3.setDuration(300);
					ObjectAnimator anim4 = ObjectAnimator.ofFloat(
							tv_product_price, "scaleY", 1f);
					anim4.setDuration(300);
					spSet2.play(anim1).with(anim2).with(anim3).with(anim4);
					spSet2.start();
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}
			});
			// Resulting shape: {"list":[{"id":…,"num":…},…]}.
			JSONObject root = new JSONObject();
			try {
				root.put("list", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			productJsonString = root.toString();
		}
	};

	/**
	 * Inflates a new view on every call and ignores convertView, so each row's state comes from
	 * ProductCountMap, tagVec and index.
	 */
	public class PinnedSectionLvAdapter extends BaseAdapter {

		private Context context;
		private ImageDownloader mDownloader;
		private Activity activity;
		/**
		 * Position whose count field was last touched, or -1 if none; getView gives that row focus
		 * again when it is rebuilt.
		 */
		private int index = -1;

		public PinnedSectionLvAdapter(Context context, Activity activity) {
			super();
			this.context = context;
			this.activity = activity;
		}

		/**
		 * Creates a complete new row and returns only its first child.
		 */
		public View getPinnedSectionView(int position) {
			ViewGroup view = (ViewGroup) getView(position, null,
					PinnedSectionListView.this);
			View vAlpha = view.getChildAt(0);
			return vAlpha;
		}

		@Override
		public int getCount() {
			return showVector.size();
		}

		@Override
		public MyServeInfo getItem(int position) {
			return showVector.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyServeInfo model = showVector.get(position);
			View view = View.inflate(context, R.layout.item_myserve_product,
					null);
			TextView tv_tag_name = (TextView) view
					.findViewById(R.id.tv_tag_name);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
			ImageButton ib_add = (ImageButton) view
					.findViewById(R.id.ib_addcount);
			ImageButton ib_del = (ImageButton) view
					.findViewById(R.id.ib_delcount);
			final EditText ed_count = (EditText) view
					.findViewById(R.id.tv_product_count);
			// Returning false lets the EditText still handle the touch itself.
			ed_count.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_UP) {
						index = position;
					}
					return false;
				}
			});

			tv_tag_name.setText(model.sub_type);
			if (tagVec.contains(position)) {
				tv_tag_name.setVisibility(View.VISIBLE);
			} else {
				tv_tag_name.setVisibility(View.GONE);
			}
			// Without isOpening the user can only lower counts, never raise them.
			if (!isOpening) {
				ib_add.setVisibility(View.GONE);
			}
			if (ProductCountMap.get(model.id) != null
					&& ProductCountMap.get(model.id).count != 0) {
				ed_count.setText(String.valueOf(ProductCountMap.get(model.id).count));
				ib_del.setVisibility(View.VISIBLE);
				ed_count.setVisibility(View.VISIBLE);
			} else {
				ed_count.setText("0");
				ib_del.setVisibility(View.INVISIBLE);
				ed_count.setVisibility(View.INVISIBLE);
			}

			// Attached after the initial setText, so restoring a count does not trigger a
			// recomputation.
			ed_count.addTextChangedListener(new MyTextWatcher(model.id,
					ed_count, ib_del));
			ed_count.clearFocus();
			if(index!=-1){
				if(index == position){
					ed_count.requestFocus();
				}
			}
			// Puts the cursor after the last digit.
			ed_count.setSelection(ed_count.getText().length());
			// Tagged onto the field only after havecount is chosen below.
			final Product_PriceAndName priceAndName = new Product_PriceAndName();
			priceAndName.price = model.price;
			priceAndName.name = model.name;
			priceAndName.unit = model.unit;
			priceAndName.id = model.id;

			ib_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty field counts as 0. The setText runs the watcher, which clamps and
					// records the new count, and the product is then added to its sub_type's
					// vector once, matched by id.
					if (ed_count.getText().toString().length() == 0) {
						ed_count.setText("0");
					}
					ed_count.setText(Integer.parseInt(ed_count.getText()
							.toString()) + 1 + "");
					Vector tempVector = choiseCountHM.get(model.sub_type);
					boolean ishave = false;
					for (int i = 0; i < tempVector.size(); i++) {
						MyServeInfo tempmodel = (MyServeInfo) tempVector
								.get(i);
						if (tempmodel.id.equals(model.id)) {
							ishave = true;
							break;
						}
					}
					if (!ishave) {
						tempVector.add(model);
					}
					choiseCountHM.put(model.sub_type, tempVector);
				}
			});

			// A count going from 1 to 0 removes the product, matched by id, from its sub_type's
			// vector.
			ib_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (ed_count.getText().toString().length() == 0) {
						ed_count.setText("0");
					}
					int count = Integer.parseInt(ed_count.getText().toString());
					ed_count.setText(Integer.parseInt(ed_count.getText()
							.toString()) - 1 + "");
					if ((count - 1) == 0) {
						Vector tempVector = choiseCountHM.get(model.sub_type);
						for (int i = 0; i < tempVector.size(); i++) {
							MyServeInfo tempmodel = (MyServeInfo) tempVector
									.get(i);
							if (tempmodel.id.equals(model.id)) {
								tempVector.remove(tempmodel);
								break;
							}
						}
						choiseCountHM.put(model.sub_type, tempVector);
					}
				}
			});

			// The URL goes in the image's tag before the download and is replaced by "" once the
			// bitmap arrives.
			String picUrl = ConfigEntity.url + model.pic;
			final ImageView img_pic = (ImageView) view
					.findViewById(R.id.img_pic);
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			img_pic.setTag(picUrl);
			mDownloader.imageDownload(picUrl, img_pic, "/evtetro/ddg/picture",
					0, 0, false, activity, new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							img_pic.setImageBitmap(bitmap);
							img_pic.setTag("");
						}
					});

			img_pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showBigImage(model.pic);
				}
			});

			// num 0 marks the item as out of stock and hides all count controls. num -1 means a
			// limit of 99, and any other value is the stock limit.
			if (model.num == 0) {
				tv_name.setText(model.name + "(暂时缺货)");
				ib_add.setVisibility(View.GONE);
				ib_del.setVisibility(View.GONE);
				ed_count.setVisibility(View.GONE);
			} else if (model.num == -1) {
				tv_name.setText(model.name);
				priceAndName.havecount = 99;
			} else {
				tv_name.setText(model.name);
				priceAndName.havecount = model.num;
			}
			ed_count.setTag(priceAndName);
			tv_price.setText("￥"
					+ MarketUtils.formatPrice(String.valueOf(model.price))
					+ "元/" + model.unit);

			return view;
		}

		/**
		 * Does nothing when the base URL or the path is empty; otherwise opens
		 * Activity_ShowBigImage with the full URL as "path".
		 */
		private void showBigImage(String str) {
			if ("".equals(ConfigEntity.url) || "".equals(str)) {
				return;
			} else {
				String img_path = ConfigEntity.url + str;
				Intent intent = new Intent();
				intent.setClass(activity, Activity_ShowBigImage.class);
				intent.putExtra("path", img_path);
				activity.startActivity(intent);
			}
		}
	}

	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// An empty adapter reports firstVisibleItem 0, which equals getCount, so returning
			// here keeps getItem from being called.
			if (firstVisibleItem >= adapter.getCount()) {
				return;
			}
			MyServeInfo model = adapter.getItem(firstVisibleItem);
			// The last row has no following row, so it counts as the same section
			MyServeInfo nextmodel = firstVisibleItem + 1 < adapter.getCount()
					? adapter.getItem(firstVisibleItem + 1) : model;
			// Differing sub_types mean a section boundary is at the top. This fires on every
			// scroll callback while it stays there, so the broadcast can repeat.
			if (!model.sub_type.equals(nextmodel.sub_type)) {
				View firstView = view.getChildAt(0);
				if (firstView != null) {
					mTranslateY = firstView.getTop();
				}
				Intent intent = new Intent();
				intent.setAction("com.evtetro.tcsclient.typechoise");
				intent.putExtra("result", nextmodel.sub_type);
				activity.sendBroadcast(intent);
			} else {
				mTranslateY = 0;
			}
			// The header is rebuilt from the first visible row on every scroll event.
			createPinnedHeader(firstVisibleItem);
		}
	};
}
