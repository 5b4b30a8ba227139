// Stand-in for the chat SDK's (Easemob) EMMessage: one text message, kept in memory.
package com.easemob.chat;

public class EMMessage {

	private final String text;
	private final long msgTime;

	public EMMessage(String text) {
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
