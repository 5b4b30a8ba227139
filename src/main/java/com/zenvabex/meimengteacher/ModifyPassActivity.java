/*
 * Lets the signed-in user change their password. onClick checks the three fields in order,
 * stopping at the first failure, then posts the stored username with the old and new passwords
 * from a worker thread. The worker reports back through the handler, the only path back to the UI
 * thread. The handler closes the progress dialog, parses the JSON reply, and on success removes
 * the saved "pwd" preference and closes the screen.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.utils.StringUtil;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.ProgressDialogUtil;
import com.selrelio.util.SharedPreferencesUtil;
import com.selrelio.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ModifyPassActivity extends Activity implements OnClickListener {

	private EditText oldpassword;
	private EditText newpassword;
	private EditText newpassword_two;
	private ImageButton back_btn;// 返回
	private ImageButton password_save;// 保存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypass);
		oldpassword = (EditText) findViewById(R.id.oldpassword);
		newpassword = (EditText) findViewById(R.id.newpassword);
		newpassword_two = (EditText) findViewById(R.id.newpassword_two);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		password_save = (ImageButton) findViewById(R.id.password_save);
		back_btn.setOnClickListener(this);
		password_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.password_save:
			//隐藏输入法
			hiddenSoftInput();
			// Each value is trimmed before it is checked, so leading or trailing spaces are
			// neither validated nor sent.
			String oldpwd = oldpassword.getText().toString().trim();
			if (StringUtil.getInstance().isEmpty(oldpwd)) {
				ToastUtil.show(ModifyPassActivity.this, "旧密码不能为空");
				//让旧密码输入框获得焦点
				oldpassword.setFocusable(true);
				oldpassword.setFocusableInTouchMode(true);
				oldpassword.requestFocus();
				return;
			}

			String newpwd = newpassword.getText().toString().trim();
			if (StringUtil.getInstance().isEmpty(newpwd)) {
				ToastUtil.show(ModifyPassActivity.this, "新密码不能为空");
				//让新密码输入框获得焦点
				newpassword.setFocusable(true);
				newpassword.setFocusableInTouchMode(true);
				newpassword.requestFocus();
				return;
			}

			String newpwd2 = newpassword_two.getText().toString().trim();
			if (StringUtil.getInstance().isEmpty(newpwd2)) {
				ToastUtil.show(ModifyPassActivity.this, "确认密码不能为空");
				//让确认密码输入框获得焦点
				newpassword_two.setFocusable(true);
				newpassword_two.setFocusableInTouchMode(true);
				newpassword_two.requestFocus();
				return;
			}

			// The match check runs before the length and charset rule, so mismatched entries get
			// this message even when the new password is also invalid.
			if (!newpwd.equals(newpwd2)) {
				ToastUtil.show(ModifyPassActivity.this, "两次输入密码不一致");
				return;
			}
			/*
			 * 密码必须是6-20位的字母数字
			 */
			if (!(newpwd.length() >= 6 && newpwd.length() <= 20  
					&& newpwd.matches("^[A-Za-z0-9]+$"))) {
				// Only newpwd is tested here, which is enough because it already equals newpwd2.
				// For example, "abc123" passes, "abc12" fails at length 5, and "abc12!" fails on
				// the '!'.
				ToastUtil.show(
						ModifyPassActivity.this,
						"密码必须是不少于6个字符，不多于20个字符的数字和字母");
				//让新密码输入框获得焦点
				newpassword.setFocusable(true);
				newpassword.setFocusableInTouchMode(true);
				newpassword.requestFocus();
				return;
			}
			// 请求网络修改密码
			ProgressDialogUtil.getInstance().startProgressDialog(
					ModifyPassActivity.this, "提示", "正在发送...");
			String username = SharedPreferencesUtil.getInstance().getString(
					"username");
			// Each value is URL-encoded so that an '&' or '=' in the old password cannot split the
			// form body into extra fields.
			final String params = "username="
					+ encode(username) + "&oldpwd=" + encode(oldpwd) + "&newpwd=" + encode(newpwd);
			// The request runs off the main thread because Android rejects network calls there.
			// Results reach the UI only through handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String returnString = HttpUtil.getInstance()
							.sendPostRequest(ConstantHelper.RECISE_PASSWORD, params);
					// An empty reply is treated the same as a network failure.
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
		default:
			break;
		}
	}

	//对请求参数进行编码
	private static String encode(String value) {
		// A null input is returned unchanged rather than encoded.
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this fallback to the raw value does not run in
			// practice.
			return value;
		}
	}
	
	//为了把虚拟键盘干掉
	private void hiddenSoftInput(){
		// peekDecorView returns null before the window has a decor view, and in that case there is
		// no keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	
	
	/**
	 * The handler is created during field initialisation on the UI thread, so it is bound to the
	 * main looper and can touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The progress dialog is stopped for every message, including unknown ones.
			ProgressDialogUtil.getInstance().stopProgressDialog();
			switch (msg.what) {
			// 当服务器的返回值不为空的时候
			case ConstantHelper.HTTP_REQUEST_SUCCESS: {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String resultMsg = jsonObject.getString("msg");
					// 判断是否修改成功
					if (code.equals("0") && resultMsg.equals("success")) {
						// The screen closes only if the saved password was removed. Otherwise it
						// stays open with a warning.
						if (SharedPreferencesUtil.getInstance().remove("pwd")) {
							Toast.makeText(ModifyPassActivity.this, "密码修改成功",
									Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(ModifyPassActivity.this,
									"密码修改成功，但是保存的原密码有可能删除失败",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(ModifyPassActivity.this, resultMsg,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error re-posts a failure message. That message stops the dialog
					// again and shows the network-failure toast.
					handler.obtainMessage(ConstantHelper.HTTP_REQUEST_FAILURE).sendToTarget();
				}
				break;
			}
			// 当服务器的返回值为空的时候
			case ConstantHelper.HTTP_REQUEST_FAILURE:
				Toast.makeText(ModifyPassActivity.this, "密码修改失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
