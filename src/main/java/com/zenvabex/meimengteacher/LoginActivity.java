/*
 * Logs a user in through two steps. After the fields are checked, a worker thread POSTs username,
 * password and device type to the login URL and hands the reply to a main-thread Handler as code
 * 100 or 101. On code "0"/"success" with a role other than "0", profile fields go into a
 * LoginEntity and the "MAIN" preferences. The chat-service login runs next, and its success
 * callback sets the push alias and opens MainActivity with the entity. progressFlag, cleared when
 * the user cancels the progress dialog, keeps the chat callbacks from acting on an abandoned
 * attempt.
 */
package com.zenvabex.meimengteacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.zenvabex.meimengteacher.bean.LoginEntity;
import com.zenvabex.meimengteacher.utils.URLWrapper;
import com.selrelio.easemob.DemoApplication;
import com.selrelio.util.HttpUtil;
import com.selrelio.util.MD5Util;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends InstrumentedActivity implements
		View.OnClickListener {

	/** 登录 */
	private ImageButton login_btn;
	/** 忘记密码 */
	private TextView textView_wang_passWord;
	/** 用户名 */
	private EditText editText_name;
	/** 密码 */
	private EditText editText_pwd;
	private ProgressDialog progressDialog;
	private SharedPreferences sharepreference;
	private SharedPreferences.Editor editor;
	/**
	 * Filled from the login reply and handed to MainActivity as the "loginEntity" extra.
	 */
	private LoginEntity loginentity;

	/**
	 * Saved credentials used only to prefill the two fields; "" when none are stored.
	 */
	private String name;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
		// 注册推送 并且别名为空
		registAlias("");
	}

	/** 环信登录 */
	protected void login(final String username) {
		// The typed password is read when this runs and stored in DemoApplication only after the
		// chat login succeeds.
		final String password = editText_pwd.getText().toString();
		// The chat username is lowercased, and the chat password is the MD5 of a fixed string
		// rather than the typed password.
		EMChatManager.getInstance().login(username.toLowerCase(),
				MD5Util.MD5("PLACEHOLDER_CHAT_PASSWORD"), new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// If the dialog was cancelled meanwhile, the login result is ignored and
						// the screen stays put.
						if (progressFlag) {
							DemoApplication.getInstance().setUserName(username);
							DemoApplication.getInstance().setPassword(password);
							// 注册推送
							registAlias(username);
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// 跳转到主界面
							Intent intent_main = new Intent(LoginActivity.this,
									MainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("loginFlag", true);
							bundle.putSerializable("loginEntity", loginentity);
							intent_main.putExtras(bundle);
							startActivity(intent_main);
							finish();
						}
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						if (progressFlag) {
							// Dialog and toast work is posted with runOnUiThread so it runs on the
							// main thread.
							runOnUiThread(new Runnable() {
								public void run() {
									if (progressDialog != null
											&& progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(),
											"登录失败: " + message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wang_passWord:
			Intent intent = new Intent(LoginActivity.this,
					ForgetPassActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn_reg:
			// Both fields must be non-empty; whitespace alone passes this check.
			if (editText_name == null || editText_name.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写用户名",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (editText_pwd == null || editText_pwd.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请填写密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			ThreadLogin();
			break;
		default:
			break;
		}
	}

	/** 获取SharedPreferences */
	public void findView() {
		// Same "MAIN" file the other screens read username from; pwd is written there only after a
		// successful login.
		sharepreference = getSharedPreferences("MAIN", Context.MODE_PRIVATE);
		name = sharepreference.getString("username", "");
		pwd = sharepreference.getString("pwd", "");

		login_btn = (ImageButton) findViewById(R.id.login_btn_reg);
		login_btn.setOnClickListener(this);
		textView_wang_passWord = (TextView) findViewById(R.id.wang_passWord);
		textView_wang_passWord.setOnClickListener(this);

		editText_name = (EditText) findViewById(R.id.login_et_name);
		editText_name.setText(name);

		editText_pwd = (EditText) findViewById(R.id.login_et_pwd);
		editText_pwd.setText(pwd);
	}

	/** 登录 */
	private void ThreadLogin() {
		// Reset on every attempt so a cancel from an earlier attempt does not block this one.
		progressFlag = true;
		setProgressDialog("提示", "正在登录...");
		progressDialog.show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressFlag = false;
			}
		});
		Thread thread = new Thread() {
			public void run() {
				super.run();
				// 参数放在POST请求体中，不拼在地址里（去掉开头的?）
				URLWrapper url = new URLWrapper("");
				url.addParameter("username", editText_name.getText().toString());
				url.addParameter("pwd", editText_pwd.getText().toString());
				url.addParameter("divice", "android");
				String returnString = HttpUtil.getInstance().sendPostRequest(
						ConstantHelper.LOGIN_URL, url.getRequestURL().substring(1));
				// Null or empty reply becomes code 101, anything else is parsed as JSON in the
				// handler.
				if (returnString == null || returnString.equals("")) {
					handler.obtainMessage(101).sendToTarget();
				} else {
					Message message = new Message();
					message.what = 100;
					message.obj = returnString;
					handler.sendMessage(message);
				}
			};
		};
		thread.start();

	}

	private void setProgressDialog(String title, String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setTitle(title);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/*** 子线程通知UIhandler修改界面 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 100:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("code");
					String msgstr = jsonObject.getString("msg");
					if (code != null && code.equals("0") && msgstr != null
							&& msgstr.equals("success")) {
						JSONObject onject_all = new JSONObject(jsonObject
								.getString("data"));
						String role = onject_all.getString("role");
						// A success reply whose role is "0" is still refused with the
						// wrong-credentials toast.
						if (role.trim().equals("0")) {
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(LoginActivity.this, "用户名或密码错误",
									Toast.LENGTH_LONG).show();
						} else {
							// Edits collect here and are written only at commit; if any getString
							// throws first, nothing is saved and the catch only prints the stack
							// trace.
							editor = sharepreference.edit();
							editor.putString("pwd", editText_pwd.getText()
									.toString());
							loginentity = new LoginEntity();
							loginentity.setKindergarten(onject_all
									.getString("kindergarten"));
							loginentity.setKindergartenid(onject_all
									.getString("kindergartenid"));
							loginentity.setName(onject_all.getString("name"));
							loginentity.setNickname(onject_all
									.getString("nickname"));
							loginentity.setProfileimg(onject_all
									.getString("profileimg"));
							loginentity.setRemark(onject_all
									.getString("remark"));
							loginentity.setRole(onject_all.getString("role"));
							loginentity.setTel(onject_all.getString("tel"));
							loginentity.setUserid(onject_all
									.getString("userid"));
							loginentity.setUsername(onject_all
									.getString("username"));
							// Class, class id and points exist only for role "1"; other roles
							// leave them unset in both the entity and preferences.
							if (onject_all.getString("role").equals("1")) {
								loginentity.setClasses(onject_all
										.getString("classes"));
								loginentity.setClassid(onject_all
										.getString("classid"));
								loginentity
										.setJifen(onject_all.getString("jifen"));
							}
							if (onject_all.getString("role").equals("1")) {
								editor.putString("classes",
										loginentity.getClasses());
								editor.putString("classid",
										loginentity.getClassid());
								editor.putString("jifen",
										loginentity.getJifen());
							}
							// 园名称
							editor.putString("kindergarten",
									onject_all.getString("kindergarten"));
							// 园id
							editor.putString("kindergartenid",
									onject_all.getString("kindergartenid"));

							editor.putString("name",
									onject_all.getString("name"));
							editor.putString("nickname",
									onject_all.getString("nickname"));
							editor.putString("profileimg",
									onject_all.getString("profileimg"));
							editor.putString("remark",
									onject_all.getString("remark"));

							editor.putString("role",
									onject_all.getString("role"));
							editor.putString("tel",
									onject_all.getString("tel"));
							editor.putString("userid",
									onject_all.getString("userid"));
							editor.putString("username",
									onject_all.getString("username"));
							// commit writes synchronously, so the preferences are stored before
							// the chat login starts.
							editor.commit();
							// 环信登录
							login(onject_all.getString("username"));
						}
					} else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(LoginActivity.this, msgstr,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 101:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "网络异常请稍候再试",
						Toast.LENGTH_LONG).show();
				break;
			// Shows the push-registration failure toast after dismissing any dialog.
			case 105:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "注册极光推送失败！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	/**
	 * Read and written by the UI thread and the chat callbacks; starts true and is cleared only by
	 * the dialog's cancel listener.
	 */
	private boolean progressFlag = true;

	// 注册别名
	private void registAlias(String id) {
		// Tags are passed as null; the alias is "" at startup and the username after a successful
		// chat login.
		JPushInterface.setAliasAndTags(getApplicationContext(), id, null,
				mAliasCallback);
	}

	/**
	 * Only logs the outcome: 0 is success, 6002 a timeout, anything else a generic error code.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
			Log.i("JPush", logs);

		}
	};
}
