package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelio.util.SharedPreferencesUtil;
import com.zenvabex.meimengedu.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.school.SchoolServer;

/**
 * Starts the school-server stand-in once, points the app at it, and reseeds it before each test;
 * holds the helpers the tests share.
 */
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

	// ---- the looper and the screens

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

	/**
	 * The intent of the activity most recently started anywhere in the app, or null; it stays on the list.
	 * Robolectric keeps one list of started activities for the whole app, so the given activity need not
	 * be the one that started it.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Runs the screen that `from` last started for a result, and hands its result back to `from`. */
	static <T extends Activity> void answer(Activity from, Class<T> type, Consumer<T> act) {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.intent.getComponent().getClassName());
		T screen = start(type, asked.intent);
		act.accept(screen);
		waitUntil(screen::isFinishing);
		shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	// ---- logging in and the main screen

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MAIN", 0);
	}

	/** Types a name and password into LoginActivity and taps the login button. */
	static LoginActivity tryLogIn(String username, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_name, username);
		type(login, R.id.login_et_pwd, pwd);
		click(login, R.id.login_btn_reg);
		return login;
	}

	/** Logs in through LoginActivity as the app does, and returns the intent it starts MainActivity with. */
	static Intent logIn(String username) {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // an earlier login's intent
		final LoginActivity login = tryLogIn(username, "123456");
		waitUntil(() -> next(login) != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Logs in as the given user and opens MainActivity with the intent LoginActivity starts it with. */
	static ActivityController<MainActivity> main(String username) {
		return Robolectric.buildActivity(MainActivity.class, logIn(username)).setup();
	}

	/** Taps a row of MainActivity's class menu, once it shows, and takes the intent it starts off the list. */
	static Intent menu(MainActivity main, int position) {
		waitUntil(() -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("class");
			return fragment != null && fragment.getView() != null;
		});
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
				.findViewById(R.id.listview);
		menu.performItemClick(row(menu, position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	// ---- views

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types into AddinfoActivity, the app's one-line text screen, and confirms. */
	static void type(AddinfoActivity info, String value) {
		type(info, R.id.edittext, value);
		click(info, R.id.add_btn);
	}

	/** A list row as its adapter makes it, past the list's header. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Pulls a list down past its refresh header and lets go. */
	static void pull(ListView list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The drawable resource a view's background was made from. */
	static int background(View parent, int id) {
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static int background(Activity activity, int id) {
		return background(activity.getWindow().getDecorView(), id);
	}

	/** Whether a contact picker's row shows its person ticked. */
	static boolean ticked(View row) {
		return background(row, R.id.selectperson_btn) == R.drawable.dui;
	}

	/** Waits for the n-th toast and returns its text. */
	static String toast(int n) {
		waitUntil(() -> ShadowToast.shownToastCount() >= n);
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- the school server

	/** The address of the school server's app!action, e.g. service("addwall.action"). */
	static String service(String action) {
		return "http://127.0.0.1:" + server.getPort() + "/kindergarten/service/app!" + action;
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Calls the school server's HTTP API as another app would, and returns its reply. */
	static String call(String action) throws Exception {
		return new String(fetch(service(action)), StandardCharsets.UTF_8);
	}

	/** Calls the school server's app!action.action directly and returns the reply's data. */
	static Object serverData(String action, String query) throws Exception {
		return new JSONObject(call(action + ".action?" + query)).get("data");
	}

	/** A field of the school-server stand-in's state (it has no call that reads reports back). */
	@SuppressWarnings("unchecked")
	static <T> T school(String field) {
		try {
			Field f = SchoolServer.class.getDeclaredField("school");
			f.setAccessible(true);
			Object school = f.get(server);
			Field g = school.getClass().getDeclaredField(field);
			g.setAccessible(true);
			return (T) g.get(school);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
