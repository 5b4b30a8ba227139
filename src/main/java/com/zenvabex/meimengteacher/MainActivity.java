/*
 * Builds the main screen: the title from the stored kindergarten name, a settings button, and
 * three tabs whose fragments share one container. onCreate adds any fragment the fragment manager
 * lacks under a fixed tag and reuses those that survived a recreation. showTab then shows the
 * chosen fragment and hides the others, so each keeps its state while hidden. A static instance
 * lets the settings screen close this screen.
 */
package com.zenvabex.meimengteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.fragment.ClassFragment;
import com.zenvabex.meimengteacher.fragment.ContactFragment;
import com.selrelio.fragment.RecentChatFragment;

/**
 * Main screen after login: the role's menu, the address book and the recent chats, one tab each,
 * and the settings button. All three fragments are added at once, so the address book loads
 * (and feeds the chat list its names) whichever tab is shown. Results of a fragment's
 * startActivityForResult reach that fragment through FragmentActivity itself.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {

	/** 设置界面注销时关闭主界面 */
	public static MainActivity instance;

	/**
	 * Index i in TAGS, tabs and fragments always refers to the same tab.
	 */
	private static final String[] TAGS = { "class", "contact", "chat" };
	private TextView[] tabs = new TextView[3];
	private Fragment[] fragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;

		// 园名称：登录界面在打开主界面之前已存入"MAIN"
		TextView title = (TextView) findViewById(R.id.main_title);
		title.setText(getSharedPreferences("MAIN", MODE_PRIVATE).getString("kindergarten", ""));
		findViewById(R.id.main_setting).setOnClickListener(this);

		tabs[0] = (TextView) findViewById(R.id.main_tab_class);
		tabs[1] = (TextView) findViewById(R.id.main_tab_contact);
		tabs[2] = (TextView) findViewById(R.id.main_tab_chat);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			// After a rotation or a process restore, the manager already holds the fragments, and
			// adding new ones would stack duplicates in the container.
			fragments[i] = manager.findFragmentByTag(TAGS[i]);
			if (fragments[i] == null) {
				if (i == 0) {
					fragments[i] = new ClassFragment();
				} else if (i == 1) {
					fragments[i] = new ContactFragment();
				} else {
					fragments[i] = new RecentChatFragment();
				}
				transaction.add(R.id.main_container, fragments[i], TAGS[i]);
			}
		}
		// This transaction is committed before the one in showTab, and they run in that order, so
		// show and hide act on fragments that are already added.
		transaction.commit();
		showTab(0);
	}

	/** 显示第index个页面并隐藏其余页面 */
	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				transaction.show(fragments[i]);
				tabs[i].setSelected(true);
				// The selected tab is marked both by its selected state and by an orange
				// background; the others get a white background.
				tabs[i].setBackgroundColor(0xFFFFB74D);
			} else {
				transaction.hide(fragments[i]);
				tabs[i].setSelected(false);
				tabs[i].setBackgroundColor(0xFFFFFFFF);
			}
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_setting:
			startActivity(new Intent(MainActivity.this, SettingActivity.class));
			break;
		case R.id.main_tab_class:
			showTab(0);
			break;
		case R.id.main_tab_contact:
			showTab(1);
			break;
		case R.id.main_tab_chat:
			showTab(2);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A newer MainActivity may already have replaced instance, and clearing only our own
		// reference keeps that one reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
