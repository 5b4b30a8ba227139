package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenvabex.meimengedu.R;

/**
 * Opened from the login screen's "忘记密码": the password is reset by the kindergarten, so this
 * screen tells how, and its button goes back to the login screen.
 */
public class ForgetPassActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpass);
		findViewById(R.id.forgetpass_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpass_back:
			finish();
			break;
		}
	}
}
