/*
 * Sends a praise of up to three kinds to one chosen recipient or to the whole class. Three toggle
 * buttons set boolean flags. A picker activity returns the recipient and the type. The send button
 * checks both, then issues a GET on a worker thread with each flag encoded as "1" or "0". The
 * worker passes the server reply to a main-thread Handler as code 100 (non-empty body) or 101
 * (null or empty body), and the Handler shows a toast and, for 100, closes the screen.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.HttpHelper2;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import org.json.JSONObject;

public class HonorActivity extends Activity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageButton back_btn;
	/** 发送按钮 */
	private ImageButton send_btn;
	/** 表扬 */
	private ImageButton baoyang_btn;
	/** 加油 */
	private ImageButton jiayou_btn;
	/** 鼓励 */
	private ImageButton guli_btn;
	/** 选中 */
	private TextView tvhoner_selctnam;
	/** 选择人的相对布局 * */
	private RelativeLayout selectperson_relative;
	/** 真实姓名 */
	private String datename;
	/** 昵称 */
	private String nickname;
	/** 是否选中表扬 */
	private Boolean isbaoyang = false;
	/** 是否选中加油 */
	private Boolean isjiayou = false;
	/** 是否选中鼓励 */
	private Boolean isguli = false;
	/** 类型 0个人 1全班 */
	private String type;
	/**
	 * Read once in onCreate from the "MAIN" preferences, falling back to "", and sent as
	 * createuname.
	 */
	private String username;
	private SharedPreferences sharepreference;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.honor);
		sharepreference = getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		username = sharepreference.getString("username", "");
		back_btn = (ImageButton) findViewById(R.id.back);
		send_btn = (ImageButton) findViewById(R.id.send_btn);
		baoyang_btn = (ImageButton) findViewById(R.id.baoyang_btn);
		jiayou_btn = (ImageButton) findViewById(R.id.jiayou_btn);
		guli_btn = (ImageButton) findViewById(R.id.guli_btn);
		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		baoyang_btn.setOnClickListener(this);
		jiayou_btn.setOnClickListener(this);
		guli_btn.setOnClickListener(this);
		selectperson_relative = (RelativeLayout) findViewById(R.id.selectperson_relative);
		selectperson_relative.setOnClickListener(this);
		tvhoner_selctnam = (TextView) findViewById(R.id.tvhonor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_btn:
			// The label holds its prompt text until onActivityResult fills it, so this check is
			// how the code tells that a recipient was picked, and it also guarantees datename and
			// type are set before sending.
			if (tvhoner_selctnam.getText().toString().equals("")
					|| "发送给谁看".equals(tvhoner_selctnam.getText().toString()
							.trim())) {
				Toast.makeText(this, "请选择发送人", Toast.LENGTH_SHORT).show();
				return;
			}
			// At least one of the three toggles must be on.
			if (!isbaoyang && !isjiayou && !isguli) {
				Toast.makeText(this, "至少要选择一项", Toast.LENGTH_SHORT).show();
				return;
			}
			setProgressDialog("提示", "正在发送...");
			progressDialog.show();
			// The request runs off the main thread, and its outcome reaches the UI only through
			// handler messages 100 and 101.
			Thread thread = new Thread() {

				@Override
				public void run() {
					super.run();
					String praise;
					// Each flag maps to a request field: isbaoyang to praise, isjiayou to
					// bigpraise, isguli to flower; e.g. only jiayou on gives praise=0,
					// bigpraise=1, flower=0.
					praise = isbaoyang ? "1" : "0";
					String bigpraise;
					bigpraise = isjiayou ? "1" : "0";
					String flower;
					flower = isguli ? "1" : "0";
					URLWrapper url = new URLWrapper(
							ConstantHelper.HonorsBang);
					url.addParameter("createuname", username);
					url.addParameter("flower", flower);
					url.addParameter("praise", praise);
					url.addParameter("bigpraise", bigpraise);
					url.addParameter("username", datename);
					url.addParameter("type", String.valueOf(type));
					HttpHelper2 httpHelper = new HttpHelper2();
					String returnString = httpHelper.connectGet(url
							.getRequestURL());
					// A null or empty body is treated as a network failure (101); any other body
					// is parsed on the UI thread.
					if (returnString == null || returnString.equals("")) {
						handler.obtainMessage(101).sendToTarget();
					} else {
						Message message = new Message();
						message.what = 100;
						message.obj = returnString;
						handler.sendMessage(message);
					}

				}
			};
			thread.start();
			break;
		case R.id.baoyang_btn:
			// Each toggle flips its flag and swaps the button background to show the state.
			if (isbaoyang) {
				isbaoyang = false;
				baoyang_btn.setBackgroundResource(R.drawable.weixuanzhong);
			} else {
				isbaoyang = true;
				baoyang_btn.setBackgroundResource(R.drawable.dui);
			}
			break;
		case R.id.jiayou_btn:
			if (isjiayou) {
				isjiayou = false;
				jiayou_btn.setBackgroundResource(R.drawable.weixuanzhong);
			} else {
				isjiayou = true;
				jiayou_btn.setBackgroundResource(R.drawable.dui);

			}
			break;
		case R.id.guli_btn:
			if (isguli) {
				isguli = false;
				guli_btn.setBackgroundResource(R.drawable.weixuanzhong);
			} else {
				isguli = true;
				guli_btn.setBackgroundResource(R.drawable.dui);

			}
			break;
		case R.id.selectperson_relative:
			// The current selection is passed along so the picker can show it again; the request
			// code 10 is not checked on return.
			Intent intent2 = new Intent(HonorActivity.this,
					MultipleChoiceSelectContactsActivity.class);
			intent2.putExtra("selected", datename);
			intent2.putExtra("nickname", nickname);
			startActivityForResult(intent2, 10);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data_Receiver) {
		super.onActivityResult(requestCode, resultCode, data_Receiver);
		// Only result code 120 with data counts, so backing out of the picker keeps the previous
		// recipient.
		if (resultCode == 120 && data_Receiver != null) {
			datename = data_Receiver.getStringExtra("name");
			nickname = data_Receiver.getStringExtra("nickname");
			// A returned name containing "sendAll" means the whole class (type "1"); otherwise a
			// single person (type "0") labelled with the returned nickname.
			if (datename.contains("sendAll")) {
				type = "1";
				tvhoner_selctnam.setText("发送给         ：       全班级");
			} else {
				type = "0";
				tvhoner_selctnam.setText("发送给         ：       " + nickname);
			}
		}
	}

	/**
	 * A fresh dialog is built per send; being cancelable, back dismisses it but the worker thread
	 * keeps running.
	 */
	private void setProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/** 子线程通知UIhandler修改界面 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 100:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					// Success needs code "0" and msg "success"; otherwise the server's msg is
					// shown, and unparseable JSON or missing keys fall to the generic network
					// toast.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msgstr = jsonObject.getString("msg");
					if (code != null && code.equals("0") && msgstr != null
							&& msgstr.equals("success")) {
						Toast.makeText(HonorActivity.this, "提交成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(HonorActivity.this, msgstr,
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(HonorActivity.this, "网络异常请稍候再试",
							Toast.LENGTH_LONG).show();
				}
				// Any parsed or unparsed reply closes the screen, while case 101 leaves it open so
				// the user can resend.
				finish();
				break;
			case 101:
				progressDialog.dismiss();
				Toast.makeText(HonorActivity.this, "网络异常请稍候再试",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

}
