/*
 * Plain holder for one notice: id, title, content, creator id, status and time as strings, plus a
 * numeric type. Every field has a setter, and id, content, time and type also have getters.
 */
package com.zenvabex.meimengteacher.bean;

/**
 * 一条通知
 */
public class CommonNoticeEntity {
	private String id;
	private String title;
	private String content;
	private String createuid;
	private String status;
	private String time;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateuid(String createuid) {
		this.createuid = createuid;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
