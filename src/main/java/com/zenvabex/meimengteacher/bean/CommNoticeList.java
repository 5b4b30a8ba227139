/*
 * Groups one day's notices: a date string and the list of CommonNoticeEntity items under it.
 */
package com.zenvabex.meimengteacher.bean;

import java.util.List;

/**
 * 某一天的通知
 */
public class CommNoticeList {
	private String datetime;
	private List<CommonNoticeEntity> arraylist;

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public List<CommonNoticeEntity> getArraylist() {
		return arraylist;
	}

	public void setArraylist(List<CommonNoticeEntity> arraylist) {
		this.arraylist = arraylist;
	}
}
