/*
 * Opens the settings screen from the main screen and checks three of its actions: feedback, the
 * update download and log-out. The update test waits for the dialog's message and taps its
 * positive button. It then compares the file in the installer intent with the bytes served at the
 * url from the server's newversion data. Log-out must finish both the settings and main screens,
 * clear the stored password and reopen login with only the name filled.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.zenvabex.meimengedu.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends AppTest {

	/** Opens SettingActivity from the main screen's settings button. */
	private static SettingActivity settings(MainActivity main) {
		// The click only records the started intent, so the settings screen is launched by hand
		// from it.
		main.findViewById(R.id.main_setting).performClick();
		return start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSent() {
		SettingActivity setting = settings(main("teacher").get());
		setting.findViewById(R.id.suggestion_relative).performClick();
		SuggestionActivity suggestion = start(SuggestionActivity.class, shadowOf(setting).getNextStartedActivity());
		EditText text = (EditText) suggestion.findViewById(R.id.edit_suggestion);
		// Text of only spaces counts as empty and is refused.
		text.setText("   ");
		suggestion.findViewById(R.id.send_btn).performClick();
		assertEquals("反馈内容不能为空", toast(1));
		text.setText("希望多发孩子的照片");
		suggestion.findViewById(R.id.send_btn).performClick();
		assertEquals("发送成功", toast(2));
		assertTrue(suggestion.isFinishing());
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		SettingActivity setting = settings(main("teacher").get());
		assertEquals("V 1.0", text(setting, R.id.version_text));
		setting.findViewById(R.id.version_relative).performClick();
		waitUntil(() -> "发现新版本，是否更新？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The download runs in the background, and the installer intent is started only once it
		// ends.
		waitUntil(() -> next(setting) != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The url comes from the server's newversion data, queried with type=2.
		String url = ((JSONObject) serverData("newversion", "type=2")).getString("url");
		// Byte-for-byte equality shows that the installer receives the whole downloaded file.
		assertArrayEquals(fetch(url), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void logOutClosesTheMainScreenAndForgetsThePassword() {
		MainActivity main = main("teacher").get();
		SettingActivity setting = settings(main);
		setting.findViewById(R.id.zhuxiao_relative).performClick();
		waitUntil(setting::isFinishing);
		assertTrue(main.isFinishing());
		// The password is removed while the name is kept, as the login fields below show.
		assertNull(prefs().getString("pwd", null));
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, intent);
		assertEquals("teacher", text(login, R.id.login_et_name));
		assertEquals("", text(login, R.id.login_et_pwd));
	}
}
