/*
 * Exercises medication requests from both sides: the teacher's class list in MedicaCommActiviy,
 * where a dose is confirmed through TianJiaYaoDanActivity, and the doctor's all-class list in
 * YiWuHuTongActivity. It also creates a request through AddDrugActivity and its pick screens.
 * Server rows are changed directly, through school("meds") or HTTP calls, to set up empty reads, a
 * failing report and new requests. Each change is followed by a pull or a new activity so the
 * screen reads it again. Dose buttons are judged by enabled state and by the resource id their
 * drawable came from.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher's and the doctor's medication lists, dose confirmation and new requests. */
public class MedicationTest extends AppTest {

	static ListView loaded(android.app.Activity screen, int rows) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The row count is compared exactly, so a list holding extra or repeated rows never
		// satisfies the wait.
		waitUntil(() -> rows(list) == rows);
		return list;
	}

	@Test
	public void teacherConfirmsANoonDoseAndTheNextReadShowsItDone() {
		MedicaCommActiviy meds = start(MedicaCommActiviy.class, menu(main("teacher").get(), 3));
		ListView list = loaded(meds, 2);
		View first = row(list, 0);
		assertEquals("刘小红", text(first, R.id.student_name));
		assertEquals("止咳糖浆", text(first, R.id.drug_name));
		assertTrue(first.findViewById(R.id.zhong1).isEnabled());
		assertFalse(first.findViewById(R.id.zao1).isEnabled());

		first.findViewById(R.id.zhong1).performClick();
		answer(meds, TianJiaYaoDanActivity.class, dose -> {
			((EditText) dose.findViewById(R.id.edittext_yiwu)).setText("午饭后已服药");
			click(dose, R.id.send);
		});
		// The same row's zhong1 is disabled right after the dose screen answers, before any
		// reload.
		assertFalse(row(list, 0).findViewById(R.id.zhong1).isEnabled());

		ListView again = loaded(start(MedicaCommActiviy.class, new Intent()), 2);
		assertFalse(row(again, 0).findViewById(R.id.zhong1).isEnabled());
		// image gives the resource id behind the drawable, so after a new read a confirmed dose
		// shows as zhong1_09.
		assertEquals(R.drawable.zhong1_09, image(row(again, 0), R.id.zhong1));
	}

	@Test
	public void teacherKeepsTheRowsWhenARefreshBringsNoneAndIsToldWhenADoseIsNotSent() {
		MedicaCommActiviy meds = start(MedicaCommActiviy.class, menu(main("teacher").get(), 3));
		ListView list = loaded(meds, 2);
		List<Object> onServer = school("meds");
		List<Object> kept = new ArrayList<Object>(onServer);
		// kept holds a copy of the server's rows to put back later, while clearing the shared list
		// makes the next read empty.
		onServer.clear(); // the refresh reads no rows
		pull(list);
		waitUntil(() -> "没有数据了！".equals(ShadowToast.getTextOfLatestToast()));
		// The empty refresh only raises a toast, and the two rows already shown must stay.
		assertEquals(2, rows(list));
		assertEquals("止咳糖浆", text(row(list, 0), R.id.drug_name));

		onServer.addAll(kept);
		// With the rows restored, a null at the head makes the dose report fail, per the note. The
		// dose screen must then stay open.
		onServer.add(0, null); // the server fails on the dose report
		row(list, 0).findViewById(R.id.zhong1).performClick();
		TianJiaYaoDanActivity dose = start(TianJiaYaoDanActivity.class,
				shadowOf(meds).getNextStartedActivityForResult().intent);
		((EditText) dose.findViewById(R.id.edittext_yiwu)).setText("午饭后已服药");
		click(dose, R.id.send);
		waitUntil(() -> "网络异常请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		// Even on failure the progress dialog is expected to be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(dose.isFinishing());
	}

	@Test
	public void teacherListRefreshesAndLoadsMoreAfterAnEmptyFirstLoad() throws Exception {
		((List<?>) school("meds")).clear(); // no requests today
		MedicaCommActiviy meds = start(MedicaCommActiviy.class, menu(main("teacher").get(), 3));
		waitUntil(() -> "没有数据了！".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) meds.findViewById(R.id.listview);
		// The first load is empty, and the later pull and footer tap must still work from zero
		// rows.
		assertEquals(0, rows(list));

		// a parent sends a request meanwhile; pulling the list down shows it
		call("addfuyao.action?username=parent3&fuyaotime=" + URLEncoder.encode("早", "UTF-8") + "&yaowuname="
				+ URLEncoder.encode("退热贴", "UTF-8"));
		pull(list);
		waitUntil(() -> rows(list) == 1);
		assertEquals("退热贴", text(row(list, 0), R.id.drug_name));

		// Clearing toasts drops the earlier "没有数据了！", so the wait below passes only on a new toast
		// from the footer load.
		ShadowToast.reset();
		list.findViewById(R.id.xlistview_footer_hint).performClick();
		waitUntil(() -> "没有数据了！".equals(ShadowToast.getTextOfLatestToast()));
		// The one request fits on page 1, so loading more adds nothing and the count stays 1.
		assertEquals(1, rows(list));
	}

	@Test
	public void doctorSeesEveryClasssRequestsAndRefreshes() throws Exception {
		YiWuHuTongActivity meds = start(YiWuHuTongActivity.class, menu(main("doctor").get(), 0));
		ListView list = loaded(meds, 3);
		assertEquals("周小宇", text(row(list, 0), R.id.student_name));
		assertEquals("益生菌", text(row(list, 0), R.id.drug_name));
		View last = row(list, 2);
		assertEquals("张小明", text(last, R.id.student_name));
		assertEquals("早,中,晚", text(last, R.id.drug_time));
		assertEquals(R.drawable.zao1_07, image(last, R.id.zao1));
		assertEquals(R.drawable.zhong_09, image(last, R.id.zhong1));

		// a parent sends a request meanwhile; pulling the list down shows it first
		call("addfuyao.action?username=parent2&fuyaotime=" + URLEncoder.encode("晚", "UTF-8") + "&yaowuname="
				+ URLEncoder.encode("维生素", "UTF-8"));
		pull(list);
		waitUntil(() -> rows(list) == 4);
		// The request added last shows at row 0, so the doctor's list puts new requests first.
		assertEquals("维生素", text(row(list, 0), R.id.drug_name));
	}

	@Test
	public void addedRequestShowsInTheClassList() {
		// AddDrugActivity is built with no intent right after login, yet it must show the
		// logged-in teacher's student name and class.
		logIn("teacher");
		AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class).setup().get();
		assertEquals("李芳", text(add, R.id.student_name));
		assertEquals("大一班", text(add, R.id.student_class));
		click(add, R.id.relative_drugname);
		// Each row opens its own pick screen, and the picked value is expected back on that row
		// before send.
		answer(add, AddinfoActivity.class, info -> type(info, "板蓝根"));
		click(add, R.id.relative_count);
		answer(add, AddinfoActivity.class, info -> type(info, "一袋"));
		click(add, R.id.relative_time);
		answer(add, AddTimeActivity.class, time -> {
			click(time, R.id.zao_btn);
			click(time, R.id.wan_btn);
			click(time, R.id.add_btn);
		});
		// Tapped as 早 then 晚, the times come back joined with one comma between them.
		assertEquals("早,晚", text(add, R.id.drug_time));
		click(add, R.id.send);
		waitUntil(() -> "添加服药单成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast must carry the new drug name.
		assertEquals("板蓝根", broadcasts.get(broadcasts.size() - 1).getStringExtra("drug_name"));

		// Three rows: the two seeded requests, with the new one listed first.
		ListView list = loaded(start(MedicaCommActiviy.class, new Intent()), 3);
		View first = row(list, 0);
		assertEquals("李芳", text(first, R.id.student_name));
		assertEquals("板蓝根", text(first, R.id.drug_name));
		assertEquals("一袋", text(first, R.id.drink_count));
		assertEquals("早,晚", text(first, R.id.drug_time));
	}

	@Test
	public void doseTimesJoinInOrderWithCommasOnlyBetween() {
		// 晚 tapped before 早 still gives "早,晚": the labels follow the button order 早, 中, 晚 and not
		// the tap order.
		assertEquals("早,晚", times(R.id.wan_btn, R.id.zao_btn));
		assertEquals("中,晚", times(R.id.zhong_btn, R.id.wan_btn));
		assertEquals("晚", times(R.id.wan_btn));
		assertEquals("早,中,晚", times(R.id.zhong_btn, R.id.wan_btn, R.id.zao_btn));
		// zao_btn tapped twice drops it again, so each tap toggles, and only 中 remains.
		assertEquals("中", times(R.id.zao_btn, R.id.zhong_btn, R.id.zao_btn));
		// Two taps on wan_btn leave nothing chosen, so confirming is refused and times returns
		// null.
		assertNull(times(R.id.wan_btn, R.id.wan_btn));
	}

	/** Taps AddTimeActivity's buttons and confirms: the joined labels, or null when it stays open. */
	static String times(int... buttons) {
		AddTimeActivity time = Robolectric.buildActivity(AddTimeActivity.class).setup().get();
		for (int b : buttons) {
			click(time, b);
		}
		click(time, R.id.add_btn);
		// A screen still open after add_btn means the choice was refused, and it must show the
		// "请填写服药时间" alert.
		if (!time.isFinishing()) {
			assertEquals("请填写服药时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			return null;
		}
		// A finished screen must report result code 1, with the joined labels in the "name" extra.
		assertEquals(1, shadowOf(time).getResultCode());
		return shadowOf(time).getResultIntent().getStringExtra("name");
	}

	static int image(View row, int id) {
		// getCreatedFromResId returns the drawable's source resource id, so a row's image can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
