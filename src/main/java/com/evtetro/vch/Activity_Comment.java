/*
 * Collects a written review, a one-to-three choice from a radio group and speed and attitude
 * ratings, then submits them. Submitting first checks the text and the choice. It then locks the
 * button and runs Request_Comment on a worker thread. The worker posts a status code to the
 * main-thread handler, which shows a dialog. Confirming that dialog returns the intent's id as
 * "result" with RESULT_OK and closes the screen. The fields id, type, star, sd and td are filled
 * on the UI thread and read by the worker.
 */
package com.evtetro.vch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.evtetro.vch.common.Dialog_Model;
import com.evtetro.vch.common.JoyeeApplication;
import com.evtetro.vch.common.ResultPacket;
import com.evtetro.vch.net.Request_Comment;

/**
 * 评论界面
 */
@SuppressWarnings("ALL")
public class Activity_Comment extends Activity_Base implements  View.OnClickListener{

	private JoyeeApplication application;
	LinearLayout layout_comment;
	EditText et_comment;
	Button btn_submit;
	RadioGroup radioGroup;
	RadioButton radio_1, radio_2, radio_3;
	RatingBar ratingBar_speed, ratingBar_proqua, ratingBar_manatt; //速度   质量 服务
	
	String id; 
	String type;
	int zl;
	int sd;
	int td;
	/**
	 * Zero means no choice yet; onClick refuses to submit while star is still 0.
	 */
	int star=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		JoyeeApplication.getInstance().addActivity(this);
		application=JoyeeApplication.getInstance();
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.activity_comment);
		layout_comment=(LinearLayout)findViewById(R.id.layout_comment);
		SetContentLayout(layout_comment);
		super.onCreate(savedInstanceState);
		super.setLeftButtonText("评论", true);
		super.ShowLeftButtonSetBG(true, R.drawable.btn_top_left_2);
		findView();
		init();
	}
	private void SetProgressBar(boolean IsShow)
	{
		super.SetProgressBarShow(IsShow);
	}
	private void findView() {
		btn_submit=(Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		et_comment=(EditText)findViewById(R.id.et_comment);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radio_1 = (RadioButton)findViewById(R.id.radio_1);
		radio_2 = (RadioButton)findViewById(R.id.radio_2);
		radio_3 = (RadioButton)findViewById(R.id.radio_3);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to a score, e.g. radio_2 gives star = 2; any other id
				// leaves star unchanged.
				switch (checkedId) {
				case R.id.radio_1:
					star = 1;
					break;
				case R.id.radio_2:
					star = 2;
					break;
				case R.id.radio_3:
					star = 3;
					break;
				default:
					break;
				}
				
			}
		});
		ratingBar_speed = (RatingBar)findViewById(R.id.ratingBar_speed);
		ratingBar_manatt = (RatingBar)findViewById(R.id.ratingBar_manatt);
	}
	private void init() {
		try {
			// Both extras are sent with the request; when the launching intent lacks them they
			// stay null.
			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void TopLeftButtonClick() {
		finish();
		super.TopLeftButtonClick();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if("".equals(et_comment.getText().toString().trim())){
				Toast.makeText(this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (star==0) {
				Toast.makeText(this, "请选择评分", Toast.LENGTH_SHORT).show();
				return;
			}
			// getRating returns a float, and the cast truncates it, so a half-star rating of 3.5
			// is sent as 3.
			sd = (int)ratingBar_speed.getRating();
			td = (int)ratingBar_manatt.getRating();
			// The button stays unclickable while the request runs, so a second tap cannot start a
			// duplicate submission; only the failure branch of the handler re-enables it.
			btn_submit.setClickable(false);
			btn_submit.setText("正在评论");
			
			submit( et_comment.getText().toString().trim(),star);
			break;


		default:
			break;
		}
	}

	/**
	 * 提交评价
	 * 
	 */
	private void submit(final String content, final int star) {
		SetProgressBar(true);
		new Thread(new Runnable() {
			// 子线程
			@Override
			public void run() {
				// Runs off the UI thread because DealProcess does the blocking request; the auth
				// value comes from the logged-in user info held by the application.
				Request_Comment request = new Request_Comment(Activity_Comment.this, application.get_userInfo().auth, content,star,type, id, sd, td);
				ResultPacket result = request.DealProcess();
				// The worker never touches views; it only sends code 1 with the error description,
				// or code 0 on success.
				if (result.getIsError()) {
					Thread.currentThread().interrupt();
					Message m = new Message();
					m.what = 1;
					m.obj = result.getDescription();
					handler.sendMessage(m);
				} else {
					// 成功
					Thread.currentThread().interrupt();
					Message m = new Message();
					m.what = 0;
					handler.sendMessage(m);
				}
			}

		}).start();
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread where views and dialogs may be changed.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SetProgressBar(false);
				showResultDialog("评论成功", "您评论成功了。");
				btn_submit.setClickable(false);
				btn_submit.setText("提交");
				break;
			case 1:
				SetProgressBar(false);
				showResultDialog("评论失败", (String)msg.obj);
				btn_submit.setClickable(true);
				btn_submit.setText("提交");
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	private void showResultDialog(String title, String content) {
		try {
			Dialog_Model.Builder builder = new Dialog_Model.Builder(this);
			builder.setTitle(title);
			builder.setMessage(content);
			builder.setCancelable(true);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 Intent mIntent = new Intent();  
		             Bundle mBundle = new Bundle();  
		             mBundle.putString("result", id);  //压入数据  
		             mIntent.putExtras(mBundle);  
		             setResult(RESULT_OK, mIntent); //设置返回数据  
		             
					dialog.dismiss();
					Activity_Comment.this.finish();
				}
			});

			// Skips showing the dialog if the activity is already finishing, since a dialog cannot
			// be attached to a window that is going away.
			if (!Activity_Comment.this.isFinishing()) {
				builder.create().show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
