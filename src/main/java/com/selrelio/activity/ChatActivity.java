/*
 * Shows one conversation read from the chat SDK and sends text into it. onCreate reads the
 * contact's chat name from the "userId" extra, binds the list to the messages list through a
 * SimpleAdapter, and fills it. Each send re-reads the whole conversation through showMessages, so
 * the list shows the SDK's stored messages rather than a separate copy kept here.
 */
package com.selrelio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.selrelio.easemob.BaseActivity;
import com.selrelio.fragment.RecentChatFragment;
import com.zenvabex.meimengedu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation with one contact (extra "userId", the contact's chat name): shows the messages
 * and sends text through the chat SDK.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private String userId;
	private ListView listView;
	private EditText editText;
	private SimpleAdapter adapter;
	/**
	 * Rows for the adapter, each with "time" and "content" keys. The adapter holds this same list,
	 * so showMessages clears and refills it in place and never replaces it.
	 */
	private List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		userId = getIntent().getStringExtra("userId");
		TextView title = (TextView) findViewById(R.id.chat_title);
		// Shows the address-book name when the contacts are loaded, otherwise the raw chat name.
		title.setText(RecentChatFragment.getNiceName(userId));
		listView = (ListView) findViewById(R.id.chat_list);
		editText = (EditText) findViewById(R.id.chat_edit);
		Button send = (Button) findViewById(R.id.chat_send);
		send.setOnClickListener(this);
		adapter = new SimpleAdapter(this, messages, R.layout.chat_item, new String[] {
				"time", "content" }, new int[] { R.id.chat_item_time, R.id.chat_item_content });
		listView.setAdapter(adapter);
		showMessages();
	}

	private void showMessages() {
		messages.clear();
		// A message sent on 5 March at 14:07 shows as 03-05 14:07; the year is dropped.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		for (EMMessage message : EMChatManager.getInstance().getConversation(userId).getAllMessages()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("time", formatter.format(new Date(message.getMsgTime())));
			map.put("content", message.getText());
			messages.add(map);
		}
		adapter.notifyDataSetChanged();
		// Scrolls to the newest row, which is the last one.
		listView.setSelection(messages.size() - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_send:
			String content = editText.getText().toString().trim();
			// Blank or whitespace-only input sends nothing and leaves the box as it is.
			if (content.length() == 0) {
				break;
			}
			EMChatManager.getInstance().sendTextMessage(userId, content);
			editText.setText("");
			showMessages();
			break;
		}
	}
}
