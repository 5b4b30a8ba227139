/*
 * Sends notices from a teacher and from a principal through their send screens and pickers, then
 * reads the receivers' notice pages back from the server to check who got the text. Each picker is
 * started by hand from the intent its send screen asked for, and its result is fed back with
 * receiveResult. tap() idles the main looper before and after each click, so the rows exist and
 * the click's effects have run. The last test checks the refusals when a picker has no choice or a
 * send screen has no text or no recipient.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.widget.EditText;

import com.zenvabex.meimengedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SendNoticeTest extends AppTest {

	/** The receiver's first page of notices, read from the server. */
	static String noticesOf(String username) throws Exception {
		// The response is returned as raw text, which the tests only search for substrings.
		return call("ntfilist.action?username=" + username + "&page=1");
	}

	/** Taps row i of a picker list. */
	static void tap(ListActivity picker, int i) {
		// The list lays out its rows on the main looper, so idling first makes getChildAt(i)
		// non-null.
		shadowOf(Looper.getMainLooper()).idle();
		picker.getListView().getChildAt(i).findViewById(R.id.relativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean ticked(ListActivity picker, int i) {
		return ticked(picker.getListView().getChildAt(i));
	}

	@Test
	public void teacherSendsANoticeToTheClass() throws Exception {
		NoticeActivity notices = start(NoticeActivity.class, menu(main("teacher").get(), 5));
		notices.findViewById(R.id.send_notice).performClick();
		TeacherSendNoticeActivity send = start(TeacherSendNoticeActivity.class, next(notices));
		send.findViewById(R.id.fasongpersion_relative).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		SendNoticeSelectContactsActivity picker = start(SendNoticeSelectContactsActivity.class, pick.intent);
		tap(picker, 0);
		picker.findViewById(R.id.add_btn).performClick();
		assertTrue(picker.isFinishing());
		// Hands the picker's code and data back to the send screen, as the system would deliver an
		// activity result.
		shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The spaces are part of the label the screen builds, so the check depends on them
		// exactly.
		assertEquals("发送给         ：       全班级", text(send, R.id.send_who));

		// The content carries an & and spaces, and the check below requires it to arrive verbatim
		// in the notice's JSON.
		String content = "明天上午十点开家长会 & 请准时";
		((EditText) send.findViewById(R.id.sendnotice_edit)).setText(content);
		send.findViewById(R.id.send_btn).performClick();
		waitUntil(send::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(noticesOf("parent2").contains("\"content\":\"" + content + "\""));
		// The same text must not reach parent4.
		assertFalse(noticesOf("parent4").contains(content));
	}

	@Test
	public void principalSendsAnActivityNoticeToParents() throws Exception {
		SendNoticeActivity send = start(SendNoticeActivity.class, menu(main("principal").get(), 1));
		send.findViewById(R.id.fasongpersion_relative).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(SelectContactsYZActivity.class.getName(), pick.intent.getComponent().getClassName());
		SelectContactsYZActivity picker = start(SelectContactsYZActivity.class, pick.intent);
		// Row 1 of the principal's picker stands for 发给家长, as the label check below shows.
		tap(picker, 1);
		picker.findViewById(R.id.add_btn).performClick();
		shadowOf(send).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("发送给         ：       发给家长", text(send, R.id.send_who));

		String content = "周五 下午3点 #2号楼 亲子运动会：家长+孩子组队 & 自带水杯，100%出勤";
		((EditText) send.findViewById(R.id.sendnotice_edit)).setText(content);
		// This marks the notice as an activity notice, stored with type 10 and title 活动通知 as the
		// check below requires.
		send.findViewById(R.id.faqihuodong_relative).performClick();
		send.findViewById(R.id.send_btn).performClick();
		waitUntil(send::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		String received = noticesOf("parent4");
		// The page is passed as the failure message, so a mismatch prints what was received.
		assertTrue(received, received.contains("\"type\":10,\"title\":\"活动通知\",\"content\":\"" + content + "\""));
		// Only parents were chosen, so teacher2 must not get it.
		assertFalse(noticesOf("teacher2").contains(content));
	}

	@Test
	public void sendScreensAndPickersRefuseAnEmptyChoice() {
		SendNoticeSelectContactsActivity classPicker = Robolectric.buildActivity(SendNoticeSelectContactsActivity.class).setup().get();
		tap(classPicker, 0);
		assertTrue(ticked(classPicker, 0));
		tap(classPicker, 0);
		assertFalse(ticked(classPicker, 0));
		classPicker.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		assertFalse(classPicker.isFinishing());

		SelectContactsYZActivity yz = Robolectric.buildActivity(SelectContactsYZActivity.class).setup().get();
		// The principal's picker keeps a single tick: tapping row 2 after row 0 moves the tick.
		tap(yz, 0);
		tap(yz, 2);
		assertFalse(ticked(yz, 0));
		assertTrue(ticked(yz, 2));
		tap(yz, 2);
		assertFalse(ticked(yz, 2));
		yz.findViewById(R.id.add_btn).performClick();
		// Confirming with nothing ticked keeps the picker open.
		assertFalse(yz.isFinishing());
		tap(yz, 2);
		tap(yz, 0);
		yz.findViewById(R.id.add_btn).performClick();
		// The username extra holds the row's label 发给老师.
		assertEquals("发给老师", shadowOf(yz).getResultIntent().getStringExtra("username"));

		TeacherSendNoticeActivity teacher = Robolectric.buildActivity(TeacherSendNoticeActivity.class).setup().get();
		teacher.findViewById(R.id.send_btn).performClick();
		// The content is checked before the recipient, so empty text gives this toast first.
		assertEquals("通知内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) teacher.findViewById(R.id.sendnotice_edit)).setText("明天放假");
		teacher.findViewById(R.id.send_btn).performClick();
		assertEquals("请选择发送人", ShadowToast.getTextOfLatestToast());
		assertFalse(teacher.isFinishing());
	}
}
