package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.school.SchoolServer;

/** Daily and weekly reports, honours, and the recipient picker they share. */
public class ReportTest extends AppTest {

	// ---- helpers shared with MedicationTest and CheckInTest

	/** Logs in and shows the main screen with its class menu. */
	static MainActivity main(String username) {
		MainActivity main = start(MainActivity.class, logIn(username));
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("class") != null
				&& main.getSupportFragmentManager().findFragmentByTag("class").getView() != null);
		return main;
	}

	/** Taps a row of the class menu and returns the intent it starts. */
	static Intent menu(MainActivity main, int position) {
		ListView menu = (ListView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
				.findViewById(R.id.listview);
		menu.performItemClick(row(menu, position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** A list row as its adapter makes it, past the list's header. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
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

	/** Types into AddinfoActivity and confirms. */
	static void type(AddinfoActivity info, String value) {
		((EditText) info.findViewById(R.id.edittext)).setText(value);
		click(info, R.id.add_btn);
	}

	/** The picker's parents, once loaded from the address book. */
	static ListView parents(MultipleChoiceSelectContactsActivity picker) {
		waitUntil(() -> picker.getListView().getCount() == 3);
		return picker.getListView();
	}

	static void tap(ListView parents, int position) {
		row(parents, position).findViewById(R.id.relativeLayout).performClick();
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

	static Map<String, Object> lastRecord() {
		List<Map<String, Object>> records = school("records");
		return records.get(records.size() - 1);
	}

	static void sent(Activity screen) {
		waitUntil(screen::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	// ---- jobs

	@Test
	public void dailyReportReachesThePickedParent() {
		ReportDayActivity report = start(ReportDayActivity.class, menu(main("teacher"), 1));
		for (int id : new int[] { R.id.relative_wushui, R.id.relative_jiucancishu, R.id.relative_yinshui,
				R.id.relative_dabiancishu, R.id.relative_qingxu }) {
			click(report, id);
			ListView options = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listivew_reportday);
			options.performItemClick(row(options, 1), 1, 1);
		}
		click(report, R.id.relative_qita);
		answer(report, AddinfoActivity.class, info -> type(info, "积极参加游戏"));
		click(report, R.id.relative_fasonggei);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			tap(parents(picker), 1);
			click(picker, R.id.add_btn);
		});
		assertEquals("刘小红", text(report, R.id.content_fasonggei));
		click(report, R.id.send);
		sent(report);

		Map<String, Object> r = lastRecord();
		assertEquals("dayreport", r.get("kind"));
		assertEquals(List.of("parent2"), r.get("to"));
		assertEquals(List.of("1.5小时", "2次", "2杯-4杯", "2次", "高兴", "积极参加游戏"), List.of(r.get("sleeptime"),
				r.get("eatnum"), r.get("drinknum"), r.get("shitnum"), r.get("mood"), r.get("other")));
	}

	@Test
	public void weeklyReportKeepsFieldsAndRecipientsAcrossReopening() {
		ReportWeekActivity report = start(ReportWeekActivity.class, menu(main("teacher"), 2));
		click(report, R.id.health_linear);
		answer(report, AddinfoActivity.class, info -> type(info, "身体健康"));
		// backing out of the text screen (result 100) keeps what the field holds
		click(report, R.id.health_linear);
		answer(report, AddinfoActivity.class, info -> click(info, R.id.back_btn));
		assertEquals("身体健康", text(report, R.id.Healthy));

		click(report, R.id.biaoxian_linear);
		answer(report, SchoolPerformanceActivity.class, items -> {
			click(items, R.id.relative01);
			answer(items, BiaoXianActivity.class, rating -> {
				assertEquals("进餐", text(rating, R.id.title));
				click(rating, R.id.lianghao);
			});
			assertEquals("良好", text(items, R.id.text_biaoxian01));
			click(items, R.id.add_schoolperformance);
		});
		assertEquals("进餐:良好,", text(report, R.id.biaoxian));

		click(report, R.id.fasong_linear);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			parents(picker);
			click(picker, R.id.isselect_btn);
			click(picker, R.id.add_btn);
		});
		assertEquals("全班级", text(report, R.id.fasong_persion));
		// reopened after "whole class", the picker lets one parent be left out
		click(report, R.id.fasong_linear);
		answer(report, MultipleChoiceSelectContactsActivity.class, picker -> {
			tap(parents(picker), 0);
			click(picker, R.id.add_btn);
		});
		assertEquals("刘小红,孙乐乐", text(report, R.id.fasong_persion));
		click(report, R.id.send_reportweek);
		sent(report);

		Map<String, Object> r = lastRecord();
		assertEquals("weekreport", r.get("kind"));
		assertEquals(List.of("parent2", "parent3"), r.get("to"));
		assertEquals("身体健康", r.get("health"));
		assertEquals("未填写", r.get("sport"));
		assertEquals("进餐:良好,", r.get("biaoxian"));
	}

	@Test
	public void honourNeedsAnItemAndReachesThePickedParent() {
		HonorActivity honour = start(HonorActivity.class, menu(main("teacher"), 4));
		click(honour, R.id.selectperson_relative);
		answer(honour, MultipleChoiceSelectContactsActivity.class, picker -> {
			tap(parents(picker), 0);
			click(picker, R.id.add_btn);
		});
		assertTrue(text(honour, R.id.tvhonor).endsWith("张小明"));
		click(honour, R.id.send_btn);
		assertEquals("至少要选择一项", ShadowToast.getTextOfLatestToast());
		click(honour, R.id.baoyang_btn);
		click(honour, R.id.guli_btn);
		click(honour, R.id.send_btn);
		sent(honour);

		Map<String, Object> r = lastRecord();
		assertEquals("honour", r.get("kind"));
		assertEquals(List.of("parent"), r.get("to"));
		assertEquals(List.of(1, 1, 0), List.of(r.get("praise"), r.get("flower"), r.get("bigpraise")));
	}

	// ---- rules

	@Test
	public void pickerSelectAllFollowsTheParentsTicked() {
		logIn("teacher");
		MultipleChoiceSelectContactsActivity picker = start(MultipleChoiceSelectContactsActivity.class, new Intent());
		ListView list = parents(picker);
		click(picker, R.id.add_btn);
		assertEquals("请选择发送人", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// ticking every parent by hand ticks "whole class"; unticking one unticks it
		tap(list, 0);
		tap(list, 1);
		tap(list, 2);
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
		assertEquals(120, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("sendAll,parent,parent2,parent3", result.getStringExtra("name"));
		assertEquals("全班级,张小明,刘小红,孙乐乐", result.getStringExtra("nickname"));
	}

	static int background(View parent, int id) {
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static int background(Activity activity, int id) {
		return background(activity.getWindow().getDecorView(), id);
	}
}
