/*
 * Routes app launch: when the stored alreadyLogin flag is true it opens WelcomeActivity, otherwise
 * GuideActivity, then finishes so this screen leaves the back stack.
 */
package com.zenvabex.meimengteacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selrelio.util.SharedPreferencesUtil;

public class HomePageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean alreadyLogin = SharedPreferencesUtil.getInstance().getBoolean("alreadyLogin");
		if (alreadyLogin) {
			startActivity(new Intent(HomePageActivity.this, WelcomeActivity.class));
		} else {
			startActivity(new Intent(HomePageActivity.this, GuideActivity.class));
		}
		finish();
	}
}
