/*
 * Lists every conversation the chat SDK holds as rows of avatar, name and last message text, and
 * opens ChatActivity for the chat name of the tapped row. The fragment keeps itself in a static
 * instance so other screens can call refresh. refresh runs on every resume and takes names and
 * avatars from ContactFragment's static instance, falling back to the chat name until that
 * fragment's childs are loaded. ChatActivity uses getNiceName for its title.
 */
package com.selrelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lidroid.xutils.BitmapUtils;
import com.selrelio.activity.ChatActivity;
import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.fragment.ContactFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recent conversations, the latest first; each row names the contact from the address book
 * and opens the chat on a tap.
 */
public class RecentChatFragment extends Fragment {

	/**
	 * Set when the view is created. Until then adapter is null and refresh does nothing.
	 */
	public static RecentChatFragment instance;
	/**
	 * Each row carries "userId" besides the displayed keys, so a tap can open the right chat.
	 */
	private List<Map<String, String>> conversations = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private BitmapUtils bitmapUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		View view = inflater.inflate(R.layout.recent_chat, container, false);
		ListView listView = (ListView) view.findViewById(R.id.recent_chat_list);
		listView.setEmptyView(view.findViewById(R.id.recent_chat_empty));
		bitmapUtils = new BitmapUtils(getActivity());
		adapter = new SimpleAdapter(getActivity(), conversations, R.layout.recent_chat_item,
				new String[] { "avatar", "name", "message" }, new int[] { R.id.recent_chat_avatar,
						R.id.recent_chat_name, R.id.recent_chat_message });
		// Avatar cells go to the image loader. Returning false for the other views leaves
		// SimpleAdapter's own text binding in place.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageDrawable(null);
					bitmapUtils.display(view, (String) data);
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId",
						conversations.get(position).get("userId")));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Reads the conversations again, with the names and avatars the address book holds now. */
	public void refresh() {
		// Guards calls made before onCreateView, for example from another screen.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			String userId = conversation.getUserName();
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("name", getNiceName(userId));
			// When the address book is not loaded, the row gets no "avatar" entry.
			if (ContactFragment.instance != null && ContactFragment.instance.childs != null) {
				map.put("avatar", ContactFragment.instance.getUserAvatarPathByUserName(userId));
			}
			map.put("message", conversation.getLastMessage().getText());
			conversations.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/** The contact's name in the address book, or the chat name while the book is not loaded. */
	public static String getNiceName(String userId) {
		String name = null;
		if (ContactFragment.instance != null && ContactFragment.instance.childs != null) {
			name = ContactFragment.instance.getNiceNameByUserName(userId);
		}
		return name != null ? name : userId;
	}
}
