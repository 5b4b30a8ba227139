/*
 * Holds a parsed server reply: the numeric code, the msg text, and the items from data stored as
 * plain Objects, which callers cast to their own type.
 */
package com.zenvabex.meimengteacher.bean;

import java.util.ArrayList;

/**
 * 服务器回复：code、msg 和 data 中解析出的条目
 */
public class CommonEntity {
	private int code;
	private String msg;
	private ArrayList<Object> list;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ArrayList<Object> getList() {
		return list;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}
}
