package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zenvabex.meimengedu.R;
import com.selrelio.util.SharedPreferencesUtil;

/**
 * First-run guide. Its button stores "alreadyLogin", so HomePageActivity opens WelcomeActivity
 * from then on, and goes on to the login screen.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		Button guide_btn = (Button) findViewById(R.id.guide_btn);
		guide_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.getInstance().putBoolean("alreadyLogin", true);
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
