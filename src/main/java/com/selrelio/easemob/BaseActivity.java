/*
 * Activity base that reports every resume to the EMChatManager singleton.
 */
package com.selrelio.easemob;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		 EMChatManager.getInstance().activityResumed();
	}
	
}
