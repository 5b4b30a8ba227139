/*
 * Exercises the address book's contact screen. It opens a parent's details from ContactFragment's
 * expandable list and toggles the follow flag. It then checks the flag both on the server and in
 * the list once the result is handed back. It also dials, and starts a chat that then shows first
 * in the recent-chat list. tapContact is the shared entry point, and the intent it returns is
 * passed to start so each ContactInfoActivity gets the extras MainActivity sent.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selrelio.activity.ChatActivity;
import com.zenvabex.meimengedu.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class ContactTest extends AppTest {

	/** Taps a contact in the address book; returns the request that starts ContactInfoActivity. */
	static IntentForResult tapContact(MainActivity main, int group, int child) {
		MainScreenTest.book(main);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.home_expandableListView);
		list.expandGroup(group);
		// getFlatListPosition counts visible rows, so the group must be expanded first. With group
		// 0 expanded, its header is flat 0, child 0 is flat 1 and child 1 is flat 2.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// performItemClick passes the flat index as both position and id, with a row view freshly
		// built by the adapter.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
		// Only a start for result is recorded here, and the result is needed later to hand the
		// follow change back to MainActivity.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ContactInfoActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	/** The teacher's address book on the server: whether she follows the given parent. */
	private static int concerned(String username) throws Exception {
		// Only the first group's userList (the class's parents) is searched. A username with no
		// match fails the test, with the name as the message.
		JSONArray groups = (JSONArray) serverData("addressbook", "username=teacher");
		JSONArray parents = groups.getJSONObject(0).getJSONArray("userList");
		for (int i = 0; i < parents.length(); i++) {
			JSONObject parent = parents.getJSONObject(i);
			if (parent.getString("username").equals(username)) {
				return parent.getInt("isConcerns");
			}
		}
		throw new AssertionError(username);
	}

	@Test
	public void parentDetailsFollowAndDial() throws Exception {
		MainActivity main = main("teacher").get();
		IntentForResult request = tapContact(main, 0, 0);
		ContactInfoActivity info = start(ContactInfoActivity.class, request.intent);
		waitUntil(() -> "13900000001".equals(text(info, R.id.activity_phone)));
		assertEquals("张伟", text(info, R.id.activity_parent_name));
		assertEquals("花园路1号", text(info, R.id.address));
		assertEquals("青霉素过敏", text(info, R.id.activity_allergys));

		// the seeded parent is followed: the button unfollows, and the list shows it on the way back
		info.findViewById(R.id.isConcerns).performClick();
		assertEquals("操作成功", toast(1));
		// The seeded parent starts followed, so one tap turns isConcerns to 0 on the server.
		assertEquals(0, concerned("parent"));
		info.findViewById(R.id.title_head_imageview).performClick();
		// The back tap only sets a result, and Robolectric does not deliver it, so receiveResult
		// hands the code and intent to MainActivity by hand before the list row is checked.
		shadowOf(main).receiveResult(request.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// In the list, isConcerns holds display text, which is empty for an unfollowed parent
		// rather than the server's 0.
		assertEquals("", MainScreenTest.book(main).childs.get(0).get(0).get("isConcerns"));

		// opened again from the list, the same button now follows
		ContactInfoActivity again = start(ContactInfoActivity.class, tapContact(main, 0, 0).intent);
		again.findViewById(R.id.isConcerns).performClick();
		assertEquals("操作成功", toast(2));
		assertEquals(1, concerned("parent"));

		// This is a new activity that loads its details separately, so the number must be shown
		// before the call tap is expected to dial it.
		waitUntil(() -> "13900000001".equals(text(again, R.id.activity_phone)));
		again.findViewById(R.id.activity_call).performClick();
		Intent dial = next(again);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void chatFromContactShowsInRecentChats() {
		ActivityController<MainActivity> controller = main("teacher");
		MainActivity main = controller.get();
		ContactInfoActivity info = start(ContactInfoActivity.class, tapContact(main, 0, 1).intent);
		info.findViewById(R.id.activity_message).performClick();
		Intent intent = next(info);
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// MainActivity is paused while the chat runs and resumed afterwards, and only then is the
		// recent-chat list expected to hold the new conversation.
		controller.pause();
		ChatActivity chat = start(ChatActivity.class, intent);
		assertEquals("刘小红", text(chat, R.id.chat_title));
		((EditText) chat.findViewById(R.id.chat_edit)).setText("明天记得带水杯");
		chat.findViewById(R.id.chat_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals("明天记得带水杯", ((Map<?, ?>) messages.getItemAtPosition(messages.getCount() - 1)).get("content"));
		// After a send the edit box is expected to be cleared, so a second tap would not resend
		// the same text.
		assertEquals("", text(chat, R.id.chat_edit));

		controller.resume();
		ListView recent = (ListView) main.findViewById(R.id.recent_chat_list);
		Map<?, ?> row = (Map<?, ?>) recent.getItemAtPosition(0);
		assertEquals("刘小红", row.get("name"));
		assertEquals("明天记得带水杯", row.get("message"));
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		// Child 1 of group 0 is the account parent2, and tapping its recent row must reopen the
		// chat with that userId.
		assertEquals("parent2", next(main).getStringExtra("userId"));
	}
}
