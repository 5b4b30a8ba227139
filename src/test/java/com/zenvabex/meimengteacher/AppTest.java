package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selrelio.util.SharedPreferencesUtil;
import com.zenvabex.meimengedu.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.school.SchoolServer;

/** Starts the school-server stand-in once, points the app at it, and reseeds it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final SchoolServer server = SchoolServer.start(0);
	static {
		System.setProperty("kindergarten.server", "http://127.0.0.1:" + server.getPort());
	}

	@Before
	public void reseed() {
		server.reset();
		SharedPreferencesUtil.instance = null;
	}

	/** Runs the main looper until the condition holds, while background threads and the server work. */
	static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The next activity the given one started, or null. */
	static Intent next(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Logs in through LoginActivity as the app does, and returns the intent it starts MainActivity with. */
	static Intent logIn(String username) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_name)).setText(username);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_reg).performClick();
		waitUntil(() -> next(login) != null);
		return shadowOf(login).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}
}
