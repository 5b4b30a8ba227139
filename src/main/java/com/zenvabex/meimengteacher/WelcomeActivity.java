package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvabex.meimengedu.R;

/**
 * Start screen for every run after the first: shows for a moment, then opens the login screen.
 */
public class WelcomeActivity extends Activity {

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		handler.sendEmptyMessageDelayed(100, 2000);
	}

	@Override
	protected void onDestroy() {
		// 返回键退出时不再打开登录界面
		handler.removeMessages(100);
		super.onDestroy();
	}
}
