/*
 * Lets the user write a notice, pick its recipients and post it to the server. The send button
 * checks that the text is not empty and that a recipient was chosen, then shows a progress dialog.
 * It builds a URL-encoded query from the "MAIN" preferences and the text, and posts it on a
 * background thread through HttpUtil. The response is passed by Message to handler, which runs on
 * the main thread, closes the dialog and reads the JSON reply. Picking recipients opens
 * SendNoticeSelectContactsActivity with request code 110; result code 120 marks the whole class as
 * the recipient.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TeacherSendNoticeActivity extends Activity implements
		View.OnClickListener {
	private EditText sendContent;
	private ImageButton back_btn, send_btn;
	private TextView sendWho;
	private RelativeLayout fasongpersion_relative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notice);
		sendWho = (TextView) findViewById(R.id.send_who);

		sendContent = (EditText) findViewById(R.id.sendnotice_edit);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		send_btn = (ImageButton) findViewById(R.id.send_btn);
		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		fasongpersion_relative = (RelativeLayout) findViewById(R.id.fasongpersion_relative);
		fasongpersion_relative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.send_btn:
			if (StringUtil.getInstance().isEmpty(
					sendContent.getText().toString())) {
				Toast.makeText(this, "通知内容不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The label still showing its placeholder text counts as no recipient chosen.
			if (StringUtil.getInstance().isEmpty(
					sendWho.getText().toString())
					|| sendWho.getText().toString().trim()
							.equals("发送给谁看")) {
				Toast.makeText(this, "请选择发送人", Toast.LENGTH_SHORT).show();
				break;
			}

			// 弹出发送的进度框
			ProgressDialogUtil.getInstance().startProgressDialog(this, "提示",
					"发送通知...");
			SharedPreferences shareperference = getSharedPreferences("MAIN",
					Activity.MODE_PRIVATE);
			// Both values default to the empty string when absent, so encode never receives null
			// from here.
			String role = shareperference.getString("role", "");
			String username = shareperference.getString("username", "");
			/* URL */
			final String action = ConstantHelper.PUBLISH_NOTICE + "?username="
					+ encode(username)
					+ "&role="
					+ encode(role)
					+ "&content="
					+ encode(sendContent.getText().toString()) + "&acceptren=4&isactivity=1";
			// 创建一个线程
			new Thread(new Runnable() {
				public void run() {

					// The network call runs off the main thread; its result goes back to the main
					// thread only through handler.
					String returnString = HttpUtil.getInstance().sendPostRequest(
							action, null);

					// An empty or null response is reported as a failure; anything else is passed
					// to the handler to be parsed.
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
			break;
		case R.id.fasongpersion_relative:
			Intent intent = new Intent(this,
					SendNoticeSelectContactsActivity.class);
			// Request code 110 must match the check in onActivityResult.
			startActivityForResult(intent, 110);
			break;
		}

	}

	// URL 参数编码
	private String encode(String value) {
		try {
			// For example "a b&c" becomes "a+b%26c"; if UTF-8 is reported as unsupported, the raw
			// value is returned.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result pair changes the label; a cancelled pick leaves it as it
		// was, so the send check still blocks.
		if (requestCode == 110 && resultCode == 120) {
			sendWho.setText("发送给         ：       全班级");
		}
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and toasts.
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
					// Success needs both code "0" and msg "success"; any other reply shows the
					// server's msg and keeps the screen open.
					if (code.equals("0") && msg1.equals("success")) {
						Toast.makeText(TeacherSendNoticeActivity.this, "发送成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(TeacherSendNoticeActivity.this, msg1,
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TeacherSendNoticeActivity.this, "发送失败，请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				Toast.makeText(TeacherSendNoticeActivity.this, "发送失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
}
