// Stand-in for the chat SDK's (Easemob) EMMessage: one text message, kept in memory.
package com.easemob.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

	public EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
