/*
 * Settings screen with three actions: open the suggestion screen, check for a newer app version,
 * and log out. The version check fetches update info with xUtils, stores the download URL in
 * apkurl, and tells the handler whether to start UpdateManager or show a toast. Because the
 * handler reads apkurl, it must be set before UPDATA_CLIENT is sent. Logout posts the saved
 * username, and on a success reply it closes this screen and the main screen, removes the saved
 * password and opens the login screen.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.config.ConstantHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tutor.update.UpdateManager;
import com.selrelio.easemob.DemoApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements OnClickListener {

	private RelativeLayout suggestion_relative, version_relative,
			zhuxiao_relative;

	private ImageButton btn_back;

	// 关联版本更新控件
	private TextView version_text;
	/**
	 * Current version name, read again on each check and compared with the server's vcode.
	 */
	private String versionname;

	private String apkurl;

	private UpdateManager mUpdateManager;

	/**
	 * Message codes the version check sends to the handler.
	 */
	private final int UPDATA_CLIENT = 0;
	private final int NOUPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// 获取关联布局
		suggestion_relative = (RelativeLayout) findViewById(R.id.suggestion_relative);
		version_relative = (RelativeLayout) findViewById(R.id.version_relative);
		zhuxiao_relative = (RelativeLayout) findViewById(R.id.zhuxiao_relative);

		// 返回按钮
		btn_back = (ImageButton) findViewById(R.id.back);
		version_text = (TextView) findViewById(R.id.version_text);
		// 设置监听器
		suggestion_relative.setOnClickListener(this);
		version_relative.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		zhuxiao_relative.setOnClickListener(this);
		// Shows the installed version with a "V " prefix, for example "V 1.2".
		version_text.setText("V " + DemoApplication.getVersionName());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.suggestion_relative:
			Intent intent = new Intent(SettingActivity.this,
					SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.version_relative:

			versionname = DemoApplication.getVersionName();
			String path = ConstantHelper.versionReplace;
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET, path, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					try {
						JSONObject jsonObject = new JSONObject(
								responseInfo.result);
						JSONObject jsonObject2 = jsonObject
								.getJSONObject("data");
						// The reply must hold a data object with vcode and url. A JSONException is
						// only logged, so no message reaches the handler and nothing is shown.
						String vcode = jsonObject2.getString("vcode");
						apkurl = jsonObject2.getString("url");

						// Versions are compared as decimal numbers: server "1.3" against local
						// "1.2" sends UPDATA_CLIENT, while "1.10" parses as 1.1 and so counts as
						// lower than "1.2".
						if (Float.parseFloat(vcode) > Float
								.parseFloat(versionname)) {

							Message message = Message.obtain();
							message.what = UPDATA_CLIENT;
							handler.sendMessage(message);

						} else {

							Message message = Message.obtain();
							message.what = NOUPDATA_CLIENT;
							handler.sendMessage(message);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {

					Message message = Message.obtain();
					message.what = GET_UNDATAINFO_ERROR;
					handler.sendMessage(message);
				}
			});

			break;
		case R.id.zhuxiao_relative:
			// 获得SharedPreferences对象
			final SharedPreferences preferences = getSharedPreferences("MAIN",
					MODE_PRIVATE);

			HttpUtils http2 = new HttpUtils();

			RequestParams params = new RequestParams();

			// The username travels as a query parameter on the POST and is sent empty if none is
			// saved.
			params.addQueryStringParameter("username",
					preferences.getString("username", ""));

			http2.send(
					HttpMethod.POST,
					ConstantHelper.LOGINOUT,
					params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							if (responseInfo.result != null) {
								try {
									JSONObject obj = new JSONObject(
											responseInfo.result);
									if (obj != null) {

										int code = obj.getInt("code");
										String msg = obj.getString("msg");

										// Logout counts only when code is 0 and msg is "success".
										// Any other reply shows the server's msg as a toast and
										// stays on this screen.
										if (code == 0 && msg.equals("success")) {

											finish();
											// MainActivity.instance may be null, so it is checked
											// before that screen is closed.
											if (MainActivity.instance != null) {

												MainActivity.instance.finish();

											}
											// Only the saved password is removed, and the username
											// stays in the "MAIN" preferences.
											Editor editor = preferences.edit();
											editor.remove("pwd");
											editor.commit();
											startActivity(new Intent(
													SettingActivity.this,
													LoginActivity.class));
										} else {
											Toast.makeText(SettingActivity.this,
													msg, Toast.LENGTH_SHORT).show();

										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

						// A network failure during logout shows nothing and changes nothing.
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});

			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so the version check's messages are handled on the UI thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATA_CLIENT:
				// apkurl was set in onSuccess just before this message was sent.
				mUpdateManager = new UpdateManager(SettingActivity.this, apkurl);

				mUpdateManager.checkUpdateInfo();
				break;
			case NOUPDATA_CLIENT:

				// 已经是最新版本

				Toast.makeText(SettingActivity.this, "亲！这是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
				break;
			case GET_UNDATAINFO_ERROR:

				// 获取更新信息失败

				Toast.makeText(SettingActivity.this, "获取服务器更新信息失败", Toast.LENGTH_SHORT).show();

				break;
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press finishes the screen, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
