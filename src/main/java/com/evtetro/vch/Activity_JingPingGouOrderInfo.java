/*
 * Shows the details of one order. onCreate reads the order id and a count extra, and initorder
 * fetches the order through Request_Orderdec on a worker thread with the user's auth token. The
 * handler fills in price, description, address, remark and contact fields, using count to choose
 * which contact block to show. Tapping the phone number asks for confirmation and then dials it.
 * The voice-note row streams orderInfo.mark through StreamingMediaPlayer and toggles pause and
 * resume, and onDestroy releases the player.
 */
package com.evtetro.vch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.config.ConfigEntity;
import com.evtetro.vch.model.OrderDec;
import com.evtetro.vch.model.OrderDecs;
import com.evtetro.vch.net.Request_Orderdec;
import com.evtetro.vch.utils.CommonUtils;
import com.evtetro.vch.utils.StreamingMediaPlayer;

import java.io.IOException;

public class Activity_JingPingGouOrderInfo extends Activity_Base implements
		View.OnClickListener {
	private String order_id;
	private LinearLayout layout_shopinfo;
	private TextView tv_bangke_faburen;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_add;
	private TextView tv_price;
	private TextView tv_dec;
	private RelativeLayout name_layout, tel_layout, media_layout;
	LinearLayout layout_mediaplay;
	private ImageView img_media;
	RelativeLayout layout_songhuo, layout_beizhu;
	/**
	 * ve is the divider shown or hidden together with media_layout; v_m is the divider shown with
	 * the remark block.
	 */
	private View ve, v_m;
	// 0：地址信息  1：用户信息  2：商家信息
	int count = 0;
	/**
	 * Set by the handler on success; onClick for the media row reads orderInfo.mark, so it needs a
	 * loaded order.
	 */
	OrderDec orderInfo;
	/**
	 * Created lazily on the first tap of the media row.
	 */
	private StreamingMediaPlayer audioStreamer;
	public AnimationDrawable _animation;
	TextView tv_beizhu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JoyeeApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jing_ping_gou_order_info);
		// Must be set before initorder, which reads the user info from it.
		application = JoyeeApplication.getInstance();
		LinearLayout layout = (LinearLayout) findViewById(R.id.jingpinggou_orderlayout);
		super.SetContentLayout(layout);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("订单详情", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		try {
			order_id = this.getIntent().getStringExtra("id");
			// A missing count defaults to 0, the address-only view.
			count = this.getIntent().getIntExtra("count", 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		iniView();
		initorder();
	}

	private void iniView() {
		tv_bangke_faburen = (TextView) findViewById(R.id.tv_bk_fbr);
		tv_name = (TextView) findViewById(R.id.et_bk_name);
		tv_phone = (TextView) findViewById(R.id.et_bk_tel);
		tv_add = (TextView) findViewById(R.id.et_fabu_addr);
		layout_songhuo = (RelativeLayout) findViewById(R.id.layout_songhuo);
		// This empty listener is replaced by the activity itself once the order loads.
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_dec = (TextView) findViewById(R.id.tv_desc);
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		tel_layout = (RelativeLayout) findViewById(R.id.tel_layout);
		media_layout = (RelativeLayout) findViewById(R.id.media_layout);
		media_layout.setOnClickListener(this);
		// The media row and its divider stay hidden until an order with a voice note arrives.
		media_layout.setVisibility(View.GONE);
		ve = findViewById(R.id.ve);
		ve.setVisibility(View.GONE);
		layout_mediaplay = (LinearLayout) findViewById(R.id.layout_play);
		img_media = (ImageView) findViewById(R.id.img_play);
		v_m = findViewById(R.id.v_m);
		tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
		layout_beizhu = (RelativeLayout) findViewById(R.id.layout_beizhu);
		layout_shopinfo = (LinearLayout) findViewById(R.id.layout_shopinfo);
	}

	private JoyeeApplication application;

	private void initorder() {
		// Without user info no request runs and the screen keeps its layout defaults.
		if (application.get_userInfo() != null) {
			SetProgressBar(true);
			Thread mThread = new Thread(new Runnable() {
				public void run() {
					Request_Orderdec request_orderinfo = new Request_Orderdec(
							Activity_JingPingGouOrderInfo.this, application
									.get_userInfo().auth, order_id);
					ResultPacket resultPacket = request_orderinfo.DealProcess();
					// Message 0 carries the OrderDecs from getInfo; message 1 carries the error
					// description.
					if (!resultPacket.getIsError()) {
						Thread.currentThread().interrupt();
						Message msg = new Message();
						msg.what = 0;
						msg.obj = request_orderinfo.getInfo();
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resultPacket.getDescription();
						handler.sendMessage(msg);
					}
				}
			});
			mThread.start();
		}
	}

	private void SetProgressBar(boolean isShow) {
		super.SetProgressBarShow(isShow);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SetProgressBar(false);
				OrderDecs decs = (OrderDecs) msg.obj;
				// The handler reads decs.info directly, so this message's object must not be
				// null.
				orderInfo = decs.info;
				if (orderInfo != null) {
					// son_type 1 or 2 hides the shop information block.
					if(orderInfo.son_type==1||orderInfo.son_type==2){
						layout_shopinfo.setVisibility(View.GONE);
					}
					// count 0 hides the name and phone rows; 1 shows the recipient's to_name and
					// to_tel; 2 shows the merchant's cname and ctel; any other value leaves the
					// heading and fields as the layout set them.
					if (count == 0) {
						tv_bangke_faburen.setText("地址信息");
						name_layout.setVisibility(View.GONE);
						tel_layout.setVisibility(View.GONE);
					} else if (count == 1) {
						tv_bangke_faburen.setText("用户信息");
						tv_name.setText(orderInfo.to_name);
						tv_phone.setText(orderInfo.to_tel);
					}else if(count==2){
						tv_bangke_faburen.setText("商家信息");
						tv_name.setText(orderInfo.cname);
						tv_phone.setText(orderInfo.ctel);
					}
					// The dialog dials whatever text tv_phone shows at tap time, using ACTION_CALL
					// with a "tel:" URI.
					tv_phone.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Dialog_Model.Builder builder = new Dialog_Model.Builder(
									Activity_JingPingGouOrderInfo.this);
							builder.setTitle("拨打电话");
							builder.setCancelable(false);
							builder.setMessage("是否要拨打电话"
									+ tv_phone.getText().toString());
							builder.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}

									});
							builder.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// isFastDoubleClick drops repeated confirmations, and
											// any failure to start the call, such as a missing
											// call permission, ends in a toast.
											if (!CommonUtils.isFastDoubleClick()) {
												try {
													Intent intent = new Intent(
															Intent.ACTION_CALL,
															Uri.parse("tel:"
																	+ tv_phone
																			.getText()));
													startActivity(intent);
												} catch (Exception e) {
													Toast.makeText(Activity_JingPingGouOrderInfo.this,
															"拨打电话失败", Toast.LENGTH_SHORT).show();
												}
											}
										}
									});
							builder.create().show();
						}
					});
					tv_add.setText(orderInfo.to_addr);
					tv_add.setOnClickListener(Activity_JingPingGouOrderInfo.this);
					layout_songhuo.setOnClickListener(Activity_JingPingGouOrderInfo.this);
					// With a shipping cost above zero, the price line adds a bracketed note with
					// that cost; otherwise it shows only the total with "元".
					if (orderInfo.add_cost > 0.0) {
						tv_price.setText(orderInfo.cost + "元      "
								+ "(包含运费:" + orderInfo.add_cost + "元)");
					} else {
						tv_price.setText(orderInfo.cost + "元");
					}

					tv_dec.setText(orderInfo.info);

					// The row is shown only when both the voice-note path and the base URL are
					// non-empty, because play uses their concatenation.
					if (!"".equals(orderInfo.mark)
							&& !"".equals(ConfigEntity.url)) {
						media_layout.setVisibility(View.VISIBLE);
						ve.setVisibility(View.VISIBLE);
					} else {
						media_layout.setVisibility(View.GONE);
						ve.setVisibility(View.GONE);
					}
					// An empty remark leaves the remark block and its divider as the layout set
					// them.
					if(!"".equals(orderInfo.remark)){
						v_m.setVisibility(View.VISIBLE);
						layout_beizhu.setVisibility(View.VISIBLE);
						tv_beizhu.setText(orderInfo.remark);
					}
				}

				break;
			// Errors hide the progress bar and show the description text.
			case 1:
				SetProgressBar(false);
				Toast.makeText(Activity_JingPingGouOrderInfo.this, String.valueOf(msg.obj),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				SetProgressBar(false);
				break;
			}
			return false;
		}
	});

	@Override
	public void TopLeftButtonClick() {
		this.finish();
		super.TopLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_songhuo:
			// A non-empty address currently triggers nothing.
			if (!"".equals(tv_add.getText().toString())) {
			}
			break;
		case R.id.media_layout:
			// The voice note URL is the base URL plus orderInfo.mark.
			String path = ConfigEntity.url + orderInfo.mark;
			play_media(path, img_media);
			break;
		default:
			break;
		}
	}

	private void play_media(String url, ImageView img) {
		// The looping frame animation is reset on every tap: stopped if running, then started.
		img_media.setImageResource(R.anim.animation_mediaplay);
		_animation = (AnimationDrawable) img_media.getDrawable();
		_animation.setOneShot(false);
		if (_animation.isRunning()) {
			_animation.stop();
		}
		_animation.start();
		// With no streamer or no player, a new stream starts; a playing stream is paused, gets the
		// play icon and stops the animation; otherwise playback resumes.
		if (audioStreamer == null) {
			startStreamingAudio(url, img);
		} else if (audioStreamer.getMediaPlayer() == null) {
			startStreamingAudio(url, img);
		} else if (audioStreamer.getMediaPlayer().isPlaying()) {
			audioStreamer.getMediaPlayer().pause();
			img_media.setImageDrawable(getResources().getDrawable(
					R.drawable.media_play));
			_animation.stop();
		} else {
			audioStreamer.getMediaPlayer().start();
		}
	}

	@Override
	protected void onDestroy() {
		// The voice note stops with the screen.
		if (audioStreamer != null && audioStreamer.getMediaPlayer() != null) {
			audioStreamer.getMediaPlayer().release();
		}
		super.onDestroy();
	}

	private void startStreamingAudio(String url, ImageView ig) {
		try {
			// If startStreaming throws, the failure is only printed, and audioStreamer stays
			// assigned for the next tap to check.
			audioStreamer = new StreamingMediaPlayer(this, ig, 6);
			audioStreamer.startStreaming(url);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

}
