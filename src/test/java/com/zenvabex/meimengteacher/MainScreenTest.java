/*
 * Checks what MainActivity shows for each role after login: the class menu's titles, icons and
 * target screens, the address book ContactFragment loads, the chat tab and the settings button.
 * book and rows read the fragments' state directly, and titles is rows narrowed to each
 * ClassEntity's title. A role's menu differs both in which rows it has and in which screen a
 * shared title opens.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.ClassEntity;
import com.zenvabex.meimengteacher.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;

public class MainScreenTest extends AppTest {

	/** The address book, once ContactFragment has loaded it. */
	static ContactFragment book(MainActivity main) {
		ContactFragment book = (ContactFragment) main.getSupportFragmentManager().findFragmentByTag("contact");
		// Callers read both adapter and childs, so waiting until adapter is set keeps them from
		// reading the book before it has loaded.
		waitUntil(() -> book.adapter != null);
		return book;
	}

	/** The titles of the class menu's rows. */
	private static List<String> titles(MainActivity main) {
		return rows(main, ClassEntity::getTitle);
	}

	private static <T> List<T> rows(MainActivity main, Function<ClassEntity, T> part) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		List<T> parts = new ArrayList<T>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every item is cast to ClassEntity, so any other item in the list fails the test
			// here.
			parts.add(part.apply((ClassEntity) list.getItemAtPosition(i)));
		}
		return parts;
	}

	/** Taps a row of the class menu and returns the class name of the screen it starts. */
	private static String open(MainActivity main, int position) {
		return menu(main, position).getComponent().getClassName();
	}

	@Test
	public void teacherSeesMenuAddressBookAndSettings() {
		MainActivity main = main("teacher").get();
		assertEquals("阳光幼儿园", text(main, R.id.main_title));
		assertEquals(Arrays.asList("成长记录", "每日一报", "每周一报", "医务互通", "荣誉榜", "通知", "签到", "签退"), titles(main));
		// the menu's view made again shows each row once
		Fragment menu = main.getSupportFragmentManager().findFragmentByTag("class");
		// Detaching and attaching again rebuilds the menu fragment's view. Rows added again on
		// that rebuild would make the count below 16 instead of 8.
		main.getSupportFragmentManager().beginTransaction().detach(menu).attach(menu).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals(8, titles(main).size());
		assertEquals(MedicaCommActiviy.class.getName(), open(main, 3));
		assertEquals(QianTuiActivity.class.getName(), open(main, 7));

		ContactFragment book = book(main);
		// Group 0 holds the parents and group 1 the staff, as the assertions below read them.
		assertEquals(2, book.adapter.getGroupCount());
		assertEquals("家长", ((Map<?, ?>) book.adapter.getGroup(0)).get("titel"));
		// the class's three parents, named by their children; the seeded follow shows
		List<? extends Map<String, Object>> parents = book.childs.get(0);
		assertEquals(3, parents.size());
		assertEquals("张小明", parents.get(0).get("name"));
		// isConcerns is display text here, "已关注" for a followed parent and empty otherwise, not
		// the server's 1 or 0.
		assertEquals("已关注", parents.get(0).get("isConcerns"));
		assertEquals("", parents.get(1).get("isConcerns"));
		// staff other than the teacher herself
		assertEquals(3, book.childs.get(1).size());

		main.findViewById(R.id.main_tab_chat).performClick();
		waitUntil(() -> !main.getSupportFragmentManager().findFragmentByTag("chat").isHidden());
		main.findViewById(R.id.main_setting).performClick();
		Intent setting = next(main);
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
	}

	@Test
	public void principalAndDoctorGetTheirOwnMenus() {
		MainActivity principal = main("principal").get();
		assertEquals(Arrays.asList("成长记录", "通知"), titles(principal));
		// each row has the icon of the teacher's row of the same title
		assertEquals(Arrays.asList(R.drawable.growrecord, R.drawable.notice), rows(principal, ClassEntity::getImage_id));
		assertEquals(GrowRecordActivity.class.getName(), open(principal, 0));
		assertEquals(SendNoticeActivity.class.getName(), open(principal, 1));

		MainActivity doctor = main("doctor").get();
		assertEquals(Arrays.asList("医务互通", "通知"), titles(doctor));
		assertEquals(Arrays.asList(R.drawable.yiwuhutong, R.drawable.notice), rows(doctor, ClassEntity::getImage_id));
		assertEquals(YiWuHuTongActivity.class.getName(), open(doctor, 0));
		// The principal's "通知" row opens SendNoticeActivity while the doctor's opens
		// NoticeActivity, so the same title leads to different screens by role.
		assertEquals(NoticeActivity.class.getName(), open(doctor, 1));
	}
}
