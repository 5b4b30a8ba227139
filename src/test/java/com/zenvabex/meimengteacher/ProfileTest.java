/*
 * Drives the profile screen against the test server that AppTest provides. The screen is opened
 * from the address book, and from it the nickname editor, the avatar editor and the password
 * screen. Robolectric does not start these sub-screens or deliver their results. Each test
 * therefore starts the requested intent itself and hands the result back with receiveResult, and
 * only then does the profile react. Outcomes are checked in three places: the profile's labels,
 * the shared preferences and the server's stored data.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.zenvabex.meimengedu.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ProfileTest extends AppTest {

	/** Opens MyInForMation the way the address book's own row does. */
	private static MyInForMation profile() {
		MainActivity main = main("teacher").get();
		IntentForResult request = tap(main, MainScreenTest.book(main).getView().findViewById(R.id.linearout_container));
		assertEquals(MyInForMation.class.getName(), request.intent.getComponent().getClassName());
		MyInForMation profile = start(MyInForMation.class, request.intent);
		// The points label reading 120 marks the server's user info as loaded, and the following
		// assertions depend on it.
		waitUntil(() -> "120".equals(text(profile, R.id.jifen_text)));
		return profile;
	}

	private static IntentForResult tap(Activity activity, int id) {
		return tap(activity, activity.findViewById(id));
	}

	/** Clicks a view and takes the activity it starts for a result off both of Robolectric's lists. */
	private static IntentForResult tap(Activity activity, View view) {
		// startActivityForResult is recorded on both the plain started list and the for-result
		// list. Draining the plain one keeps this intent from being read again as a later plain
		// start.
		view.performClick();
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void profileShowsTheUserAndChangesTheNickname() throws Exception {
		MyInForMation profile = profile();
		assertEquals("李老师", text(profile, R.id.nickname_text));
		assertEquals("大一班", text(profile, R.id.xueshengclass_text));

		IntentForResult request = tap(profile, R.id.nickname_relayout);
		AddinfoActivity addinfo = start(AddinfoActivity.class, request.intent);
		assertEquals("修改昵称", text(addinfo, R.id.title_addinfo));
		type(addinfo, "芳芳老师");
		waitUntil(addinfo::isFinishing);
		// Without handing AddinfoActivity's result back, the profile's nickname label would never
		// change.
		shadowOf(profile).receiveResult(request.intent, shadowOf(addinfo).getResultCode(), shadowOf(addinfo).getResultIntent());
		assertEquals("芳芳老师", text(profile, R.id.nickname_text));
		assertEquals("芳芳老师", prefs().getString("nickname", null));
		assertEquals("芳芳老师", ((JSONObject) serverData("getuserinfo", "username=teacher")).getString("nickname"));
	}

	@Test
	public void avatarPickedFromTheGalleryIsUploadedAndServedBack() throws Exception {
		MyInForMation profile = profile();
		IntentForResult request = tap(profile, R.id.myinformation_touxiang);
		EditorPicActivity editor = start(EditorPicActivity.class, request.intent);
		editor.findViewById(R.id.editorpic_upload).performClick();
		// An upload with no picture chosen only shows a toast, and the editor stays open.
		assertEquals("请先选择图片", toast(1));

		IntentForResult pick = tap(editor, R.id.editorpic_choose);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/42");
		// The picked picture is served through the content resolver under a content URI, as a
		// gallery pick would be.
		shadowOf(editor.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		editor.findViewById(R.id.editorpic_upload).performClick();
		waitUntil(editor::isFinishing);

		// The upload and the refresh finish asynchronously, so the test waits for profileimg to
		// move off its seeded value.
		String seeded = prefs().getString("profileimg", "");
		shadowOf(profile).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
		waitUntil(() -> !prefs().getString("profileimg", "").equals(seeded));
		// The server returns byte for byte the PNG that was picked.
		assertArrayEquals(png.toByteArray(), fetch(prefs().getString("profileimg", "")));
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordThenTheNewOneLogsIn() {
		ModifyPassActivity modify = start(ModifyPassActivity.class, tap(profile(), R.id.modifypass).intent);
		type(modify, R.id.oldpassword, "000000");
		type(modify, R.id.newpassword, "abc123");
		type(modify, R.id.newpassword_two, "abc124");
		modify.findViewById(R.id.password_save).performClick();
		// The checks run in order: first that both new entries match, then the length rule
		// ('abc12' has 5 characters), and only then the old password.
		assertEquals("两次输入密码不一致", toast(1));
		type(modify, R.id.newpassword, "abc12");
		type(modify, R.id.newpassword_two, "abc12");
		modify.findViewById(R.id.password_save).performClick();
		assertEquals("密码必须是不少于6个字符，不多于20个字符的数字和字母", toast(2));
		type(modify, R.id.newpassword, "abc123");
		type(modify, R.id.newpassword_two, "abc123");
		modify.findViewById(R.id.password_save).performClick();
		assertEquals("原密码错误", toast(3));
		// A wrong old password keeps the screen open for another try.
		assertFalse(modify.isFinishing());

		type(modify, R.id.oldpassword, "123456");
		modify.findViewById(R.id.password_save).performClick();
		assertEquals("密码修改成功", toast(4));
		assertEquals("POST /kindergarten/service/app!updatepwd.action", server.lastCall);
		assertTrue(modify.isFinishing());
		// The saved password is cleared from preferences after the change.
		assertNull(prefs().getString("pwd", null));

		LoginActivity old = tryLogIn("teacher", "123456");
		assertEquals("用户名或密码错误", toast(5));
		// Logging in with the old password is refused, and no screen is started.
		assertNull(next(old));
		LoginActivity login = tryLogIn("teacher", "abc123");
		waitUntil(() -> next(login) != null);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}
}
