// Stand-in for the chat SDK's (Easemob) EMChatManager. No chat server is rebuilt: the sign-in is
// always accepted (answered from a background thread, as the real service answers), and the
// messages sent in this process are kept in memory, one conversation per contact.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private String currentUser;
	/** by contact, the most recently used last */
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String userName, String password, final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				synchronized (EMChatManager.this) {
					// another account signing in does not see the last one's chats
					if (currentUser != null && !currentUser.equals(userName)) {
						conversations.clear();
					}
					currentUser = userName;
				}
				callback.onSuccess();
			}
		}.start();
	}

	/** Told that a chat screen is in the foreground; the stand-in has nothing to do then. */
	public void activityResumed() {
	}

	/** The conversation with a contact, made empty on first use. */
	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}

	/** The conversations that hold a message, the most recent first. */
	public synchronized List<EMConversation> getAllConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getLastMessage() != null) {
				list.add(0, conversation);
			}
		}
		return list;
	}

	/** Sends a text from the signed-in user to a contact and keeps it in their conversation. */
	public synchronized EMMessage sendTextMessage(String to, String text) {
		EMMessage message = new EMMessage(text);
		EMConversation conversation = conversations.remove(to);
		if (conversation == null) {
			conversation = new EMConversation(to);
		}
		conversation.addMessage(message);
		conversations.put(to, conversation);
		return message;
	}
}
