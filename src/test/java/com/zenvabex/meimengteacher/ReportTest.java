/*
 * Drives the teacher's daily report, weekly report and honour screens through real taps, answers
 * each child screen they open, and then checks the last record the school server stored for the
 * send. All three report tests and the picker test use the recipient picker. Its parents list is
 * awaited through parents() until it holds three rows, and only then is a row tapped. Each send
 * ends in sent(), and lastRecord() then reads the newest entry of the server's "records" list. The
 * spinner test locks the server's school object to hold a send in flight while the screen is torn
 * down.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.zenvabex.meimengedu.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.school.SchoolServer;

/** Daily and weekly reports, honours, and the recipient picker they share. */
public class ReportTest extends AppTest {

	// ---- helpers

	/** The picker's parents, once loaded from the address book. */
	static ListView parents(MultipleChoiceSelectContactsActivity picker) {
		// The address book loads asynchronously, so tapping before the count reaches 3 would hit
		// missing rows; every test indexes rows 0 to 2 assuming these three parents are all that
		// load.
		waitUntil(() -> picker.getListView().getCount() == 3);
		return picker.getListView();
	}

	/**
	 * The click goes to the row's inner relativeLayout view, not to the list item, so the
	 * ListView's item-click path is not used here.
	 */
	static void tap(ListView parents, int position) {
		row(parents, position).findViewById(R.id.relativeLayout).performClick();
	}

	/**
	 * Records are appended in order, so the last element is the one the latest send made; an empty
	 * list gives index -1 and throws.
	 */
	static Map<String, Object> lastRecord() {
		List<Map<String, Object>> records = school("records");
		return records.get(records.size() - 1);
	}

	/**
	 * The send completes asynchronously, so the toast is read only once the screen has begun
	 * finishing; reading it earlier could pick up an older toast.
	 */
	static void sent(Activity screen) {
		waitUntil(screen::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	// ---- reports and honours

	@Test
	public void dailyReportReachesThePickedParent() {
		ReportDayActivity report = start(ReportDayActivity.class, menu(main("teacher").get(), 1));
		// Each of these five rows opens a single-choice dialog, and picking position 1 in each
		// gives the values checked below in the same order: 1.5小时, 2次, 2杯-4杯, 2次, 高兴.
		for (int id : new int[] { R.id.relative_wushui, R.id.relative_jiucancishu, R.id.relative_yinshui,
				R.id.relative_dabiancishu, R.id.relative_qingxu }) {
			click(report, id);
			// The list is looked up on the latest alert dialog, so each row's dialog must be open
			// before the next iteration opens another.
			ListView options = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listivew_reportday);
			// Unlike tap(), this goes through the list's item-click listener, with position 1 and
			// id 1.
			options.performItemClick(row(options, 1), 1, 1);
		}
		click(report, R.id.relative_qita);
		// The text typed on the screen that 其他 opens is what the record later holds as "other".
		answer(report, AddinfoActivity.class, info -> type(info, "积极参加游戏"));
		click(report, R.id.relative_fasonggei);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			// Row 1 is 刘小红, whose username parent2 is the only recipient in the record checked
			// below.
			tap(parents(picker), 1);
			click(picker, R.id.add_btn);
		});
		assertEquals("刘小红", text(report, R.id.content_fasonggei));
		click(report, R.id.send);
		sent(report);

		Map<String, Object> r = lastRecord();
		assertEquals("dayreport", r.get("kind"));
		// The record keeps usernames while the screen shows nicknames, so parent2 here is the 刘小红
		// shown above.
		assertEquals(List.of("parent2"), r.get("to"));
		assertEquals(List.of("1.5小时", "2次", "2杯-4杯", "2次", "高兴", "积极参加游戏"), List.of(r.get("sleeptime"),
				r.get("eatnum"), r.get("drinknum"), r.get("shitnum"), r.get("mood"), r.get("other")));
	}

	@Test
	public void weeklyReportKeepsFieldsAndRecipientsAcrossReopening() {
		ReportWeekActivity report = start(ReportWeekActivity.class, menu(main("teacher").get(), 2));
		click(report, R.id.health_linear);
		answer(report, AddinfoActivity.class, info -> type(info, "身体健康"));
		// backing out of the text screen (result 100) keeps what the field holds
		click(report, R.id.health_linear);
		answer(report, AddinfoActivity.class, info -> click(info, R.id.back_btn));
		assertEquals("身体健康", text(report, R.id.Healthy));

		click(report, R.id.biaoxian_linear);
		answer(report, SchoolPerformanceActivity.class, items -> {
			// relative01 is the first performance item; its rating screen is titled 进餐 and 良好 is
			// chosen on it.
			click(items, R.id.relative01);
			answer(items, BiaoXianActivity.class, rating -> {
				assertEquals("进餐", text(rating, R.id.title));
				click(rating, R.id.lianghao);
			});
			assertEquals("良好", text(items, R.id.text_biaoxian01));
			click(items, R.id.add_schoolperformance);
		});
		// The summary joins item and rating as 进餐:良好 followed by a trailing comma, and the same
		// string is later stored as biaoxian.
		assertEquals("进餐:良好,", text(report, R.id.biaoxian));

		click(report, R.id.fasong_linear);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			// Called only to wait for the three parents, so that whole class ticks every loaded
			// row.
			parents(picker);
			click(picker, R.id.isselect_btn);
			click(picker, R.id.add_btn);
		});
		// With every parent ticked, the field shows 全班级 instead of the three names.
		assertEquals("全班级", text(report, R.id.fasong_persion));
		// reopened after "whole class", the picker lets one parent be left out
		click(report, R.id.fasong_linear);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			// Row 0 is 张小明 (username parent); unticking it from the whole-class choice leaves rows
			// 1 and 2 for the field below.
			tap(parents(picker), 0);
			click(picker, R.id.add_btn);
		});
		assertEquals("刘小红,孙乐乐", text(report, R.id.fasong_persion));
		// reopened, it ticks just those two: "parent" is only a part of their usernames
		click(report, R.id.fasong_linear);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			ListView list = parents(picker);
			// Had the saved usernames been matched by containment, parent would be found inside
			// parent2 and parent3, and row 0 would come back ticked.
			assertFalse(ticked(row(list, 0)));
			assertTrue(ticked(row(list, 1)) && ticked(row(list, 2)));
			click(picker, R.id.add_btn);
		});
		click(report, R.id.send_reportweek);
		sent(report);

		Map<String, Object> r = lastRecord();
		assertEquals("weekreport", r.get("kind"));
		// Only the two kept parents are sent to, in list order.
		assertEquals(List.of("parent2", "parent3"), r.get("to"));
		assertEquals("身体健康", r.get("health"));
		// The sport field was never opened, so the stored value is the screen's placeholder 未填写.
		assertEquals("未填写", r.get("sport"));
		assertEquals("进餐:良好,", r.get("biaoxian"));
	}

	@Test
	public void weeklyReportSpinnerGoesWithItsScreen() throws Exception {
		logIn("teacher");
		// Built with a controller rather than start(), so the test can drive pause, stop and
		// destroy itself below.
		ActivityController<ReportWeekActivity> screen = Robolectric.buildActivity(ReportWeekActivity.class).setup();
		ReportWeekActivity report = screen.get();
		click(report, R.id.fasong_linear);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			tap(parents(picker), 0);
			click(picker, R.id.add_btn);
		});
		// Reflection reaches SchoolServer's private school field so that the test can lock the
		// same object on the server instance.
		Field school = SchoolServer.class.getDeclaredField("school");
		school.setAccessible(true);
		// the server holds the report until the screen is gone
		synchronized (school.get(server)) {
			// While this thread holds the lock the server cannot finish the report, so the spinner
			// is still showing for the checks that follow.
			click(report, R.id.send_reportweek);
			Dialog spinner = ShadowDialog.getLatestDialog();
			assertTrue(spinner.isShowing());
			// Tearing the screen down must dismiss the spinner; a dialog left showing on a
			// destroyed activity leaks its window.
			screen.pause().stop().destroy();
			assertFalse(spinner.isShowing());
		}
		// Once the lock is released the held send completes, and it still finishes the destroyed
		// screen with the success toast.
		sent(report);
	}

	@Test
	public void honourNeedsAnItemAndReachesThePickedParent() {
		HonorActivity honour = start(HonorActivity.class, menu(main("teacher").get(), 4));
		click(honour, R.id.selectperson_relative);
		answer(honour, MultipleChoiceSelectContactsActivity.class, picker -> {
			tap(parents(picker), 0);
			click(picker, R.id.add_btn);
		});
		// endsWith, because tvhonor carries other text before the picked name.
		assertTrue(text(honour, R.id.tvhonor).endsWith("张小明"));
		click(honour, R.id.send_btn);
		// With no honour item chosen, the send is refused with this toast.
		assertEquals("至少要选择一项", ShadowToast.getTextOfLatestToast());
		click(honour, R.id.baoyang_btn);
		click(honour, R.id.guli_btn);
		click(honour, R.id.send_btn);
		sent(honour);

		Map<String, Object> r = lastRecord();
		assertEquals("honour", r.get("kind"));
		assertEquals(List.of("parent"), r.get("to"));
		// Two buttons were tapped, so two counts are 1 and bigpraise stays 0.
		assertEquals(List.of(1, 1, 0), List.of(r.get("praise"), r.get("flower"), r.get("bigpraise")));
	}

	// ---- the recipient picker

	@Test
	public void pickerSelectAllFollowsTheParentsTicked() {
		logIn("teacher");
		// An empty intent starts the picker with nobody preselected.
		MultipleChoiceSelectContactsActivity picker = start(MultipleChoiceSelectContactsActivity.class, new Intent());
		ListView list = parents(picker);
		// Confirming with nothing ticked shows this toast and keeps the picker open.
		click(picker, R.id.add_btn);
		assertEquals("请选择发送人", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// ticking every parent by hand ticks "whole class"; unticking one unticks it
		tap(list, 0);
		tap(list, 1);
		tap(list, 2);
		// dui is the ticked drawable and weixuanzhong the unticked one, compared by resource id.
		assertEquals(R.drawable.dui, background(picker, R.id.isselect_btn));
		tap(list, 0);
		assertEquals(R.drawable.weixuanzhong, background(picker, R.id.isselect_btn));
		// "whole class" ticks everyone, and a second tap clears everyone
		click(picker, R.id.isselect_btn);
		click(picker, R.id.isselect_btn);
		assertEquals(R.drawable.weixuanzhong, background(row(list, 1), R.id.selectperson_btn));
		click(picker, R.id.isselect_btn);
		assertEquals(R.drawable.dui, background(row(list, 2), R.id.selectperson_btn));
		click(picker, R.id.add_btn);
		// On confirm the picker reports result code 120, not RESULT_OK.
		assertEquals(120, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// With everyone picked, both extras lead with the sendAll marker and its 全班级 label,
		// followed by every username or nickname in row order, comma-joined.
		assertEquals("sendAll,parent,parent2,parent3", result.getStringExtra("name"));
		assertEquals("全班级,张小明,刘小红,孙乐乐", result.getStringExtra("nickname"));
	}
}
