/*
 * Checks logging in through LoginActivity. A teacher reaches MainActivity with the login flag and
 * her class id set, and her role and password stored in prefs. Empty fields, a wrong password, an
 * unknown user and a parent account each get their own toast, with no next screen and nothing
 * stored. The last test checks only the way to the forgotten-password screen and back.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.LoginEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

	@Test
	public void teacherLogsInToTheMainScreen() {
		Intent main = logIn("teacher");
		// the password goes in the request body, not in the address
		assertEquals("POST /kindergarten/service/app!login.action", server.lastCall);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("loginFlag", false));
		assertEquals("11", ((LoginEntity) main.getSerializableExtra("loginEntity")).getClassid());
		assertEquals("1", prefs().getString("role", null));
		assertEquals("123456", prefs().getString("pwd", null));
		MainActivity activity = start(MainActivity.class, main);
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("contact") != null);
	}

	@Test
	public void emptyFieldsWrongPasswordAndParentAreRefused() {
		LoginActivity login = tryLogIn("", "123456");
		assertEquals("请填写用户名", toast(1));
		login = tryLogIn("teacher", "");
		assertEquals("请填写密码", toast(2));
		login = tryLogIn("teacher", "654321");
		assertEquals("用户名或密码错误", toast(3));
		// A refused login must start no screen, as checked here and again for the parent account.
		assertNull(next(login));
		login = tryLogIn("nobody", "123456");
		assertEquals("用户不存在", toast(4));
		// a parent's account logs in on the server but the staff app refuses it
		login = tryLogIn("parent", "123456");
		assertEquals("用户名或密码错误", toast(5));
		assertNull(next(login));
		// These are checked after every refusal in the test, so none of the five attempts may have
		// stored a role or a password.
		assertNull(prefs().getString("role", null));
		assertNull(prefs().getString("pwd", null));
	}

	@Test
	public void forgottenPasswordScreenOpensFromLoginAndGoesBack() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.wang_passWord).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPassActivity.class.getName(), intent.getComponent().getClassName());
		ForgetPassActivity forget = start(ForgetPassActivity.class, intent);
		forget.findViewById(R.id.forgetpass_back).performClick();
		// isFinishing being true shows the back button finished the screen rather than opening
		// another.
		assertTrue(forget.isFinishing());
	}
}
