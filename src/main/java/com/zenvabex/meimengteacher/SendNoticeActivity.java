/*
 * Lets a teacher write a notice, choose who receives it and mark it as an activity, then posts it
 * to the server and reports the outcome. Clicking the recipient row opens SelectContactsYZActivity
 * for a result, and onActivityResult turns the returned label into the acceptren code shown in
 * sendWho. Pressing send checks both fields, builds a query URL from the saved login data and
 * posts it on a worker thread. The handler receives the outcome, closes the progress dialog, and
 * either finishes the screen or shows an error toast.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.ProgressDialogUtil;
import com.selrelio.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SendNoticeActivity extends Activity implements OnClickListener {

	private ImageButton send_btn, back_btn, faqizhuangtai_btn;

	private RelativeLayout faqihuodong_relative, fasongpersion_relative;

	private EditText noticeContent;

	private TextView sendWho;

	/**
	 * Audience code sent as the acceptren parameter, set only in onActivityResult to "1", "2" or
	 * "3" for the three known labels.
	 */
	private String acceptren;

	/**
	 * Toggled by the activity row and sent as isactivity=2 when true or isactivity=1 when false.
	 */
	private boolean isactivity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendnotice);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		send_btn = (ImageButton) findViewById(R.id.send_btn);
		faqizhuangtai_btn = (ImageButton) findViewById(R.id.faqizhuangtai_btn);
		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		faqizhuangtai_btn.setOnClickListener(this);
		// 关联各个关联布局
		fasongpersion_relative = (RelativeLayout) findViewById(R.id.fasongpersion_relative);
		faqihuodong_relative = (RelativeLayout) findViewById(R.id.faqihuodong_relative);
		fasongpersion_relative.setOnClickListener(this);
		faqihuodong_relative.setOnClickListener(this);
		// 发送内容文本
		noticeContent = (EditText) findViewById(R.id.sendnotice_edit);
		sendWho = (TextView) findViewById(R.id.send_who);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn:

			hiddenSoftInput();

			String content = noticeContent.getText().toString().trim();

			// 判断输入框是否为空
			if (StringUtil.getInstance().isEmpty(content)) {
				ToastUtil.show(this, "通知内容不能为空");
				return;
			}
			// sendWho keeps its placeholder "发送给谁看" until a recipient comes back from
			// SelectContactsYZActivity, so that text counts as no recipient chosen.
			if (sendWho.getText().toString().trim().equals("发送给谁看")
					|| StringUtil.getInstance().isEmpty(
							sendWho.getText().toString().trim())) {
				ToastUtil.show(this, "请选择接收人");
				return;
			} else {
				ProgressDialogUtil.getInstance().startProgressDialog(this, "提示",
						"发送通知...");
				// 获取SharedPreferences对象
				SharedPreferences preferences = getSharedPreferences(
						"MAIN", MODE_PRIVATE);
				// Role and username come from the "MAIN" preferences, and missing keys are sent as
				// empty parameters.
				String role = preferences.getString("role", "");
				String username = preferences.getString("username", "");
				// Only the content is URL-encoded, so "a b" becomes "a+b", while the other values
				// are appended as they are.
				String action = ConstantHelper.PUBLISH_NOTICE + "?username="
						+ username
						+ "&role="
						+ role
						+ "&content="
						+ encode(content)
						+ "&acceptren=" + acceptren + "&isactivity=";
				if (isactivity) {
					action += "2";
				} else {
					action += "1";
				}
				System.out.println(action);
				final String action2 = action;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The request runs off the main thread, and an empty or missing reply
						// counts as a failure while anything else goes to the handler as the
						// message object.
						String returnString = HttpUtil.getInstance()
								.sendPostRequest(action2, null);
						if (StringUtil.getInstance().isEmpty(returnString)) {
							handler.obtainMessage(ConstantHelper.HTTP_REQUEST_FAILURE).sendToTarget();
						} else {
							Message message = new Message();
							message.what = ConstantHelper.HTTP_REQUEST_SUCCESS;
							message.obj = returnString;
							handler.sendMessage(message);
						}
					}
				}).start();
			}
			break;
		case R.id.fasongpersion_relative:
			Intent intent = new Intent(SendNoticeActivity.this,
					SelectContactsYZActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.faqihuodong_relative:
			// Flips the activity flag and swaps the tick image on faqizhuangtai_btn to match.
			if (isactivity) {
				isactivity = false;
				faqizhuangtai_btn.setBackgroundResource(R.drawable.weixuanzhong);
			} else {
				isactivity = true;
				faqizhuangtai_btn.setBackgroundResource(R.drawable.dui);
			}
			break;
		default:
			break;
		}
	}

	// URL 参数编码
	private String encode(String value) {
		// Every Java platform must support UTF-8, so the raw-value fallback is only reached in
		// theory.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 120 for request 0 is used, and the "username" extra is a display label.
		// Any other label keeps the previous acceptren but still updates the text.
		if (requestCode == 0 && resultCode == 120) {
			String username = data.getStringExtra("username");
			if (username.equals("发给老师")) {
				acceptren = "1";
			} else if (username.equals("发给家长")) {
				acceptren = "2";
			} else if (username.equals("发给全园")) {
				acceptren = "3";
			}
			sendWho.setText("发送给         ：       " + username);
		}
	}

	/**
	 * 隐藏软件盘
	 */
	private void hiddenSoftInput() {
		// peekDecorView returns null before the window's decor view exists, and then there is no
		// window token to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Created on the main thread, so messages posted by the worker thread are handled on the UI
	 * thread, and the progress dialog is stopped for each one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.getInstance().stopProgressDialog();
			switch (msg.what) {
			case ConstantHelper.HTTP_REQUEST_SUCCESS:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msg1 = jsonObject.getString("msg");
					// Success needs both code "0" and msg "success". Any other reply, or one that
					// is not JSON with both keys, shows the generic error toast and keeps the
					// screen open.
					if (code.equals("0") && msg1.equals("success")) {
						Toast.makeText(SendNoticeActivity.this, "发送成功", Toast.LENGTH_SHORT)
								.show();
						SendNoticeActivity.this.finish();
					} else {
						Toast.makeText(SendNoticeActivity.this, "系统异常", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SendNoticeActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
				}
				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				Toast.makeText(SendNoticeActivity.this, "发送失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
