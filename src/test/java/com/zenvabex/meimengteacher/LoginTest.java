package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvabex.meimengteacher.bean.LoginEntity;

import org.junit.Test;

public class LoginTest extends AppTest {

	@Test
	public void teacherLogsInToTheMainScreen() {
		Intent main = logIn("teacher");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("loginFlag", false));
		assertEquals("11", ((LoginEntity) main.getSerializableExtra("loginEntity")).getClassid());
		MainActivity activity = start(MainActivity.class, main);
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("contact") != null);
	}
}
