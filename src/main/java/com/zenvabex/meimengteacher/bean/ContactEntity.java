/*
 * Holds one contact as sent by the server (avatar address, sign-in and sign-out status codes, user
 * id, user name, display name and a concern flag) plus one local selection flag that is not part
 * of the server data. Every accessor reads or writes its field directly with no checks, so
 * out-of-range status codes or null strings pass through unchanged.
 */
package com.zenvabex.meimengteacher.bean;

public class ContactEntity {
	/**
	 * ***************************************
	 * 服务器数据
	 * profileimngurl: 头像地址
	 * qdstatus:  //0已签到  1请求中  2未签到  3不需要签到
	 * qtstatus:  //0已签退  1请求中  2未签退  3不需要签退
	 * userid:    //用户id
	 * username:  //用户名
	 * isConcerns
	 * name
	 * ***************************************
	 */
	private String profileimngurl;
	private int qdstatus;
	private int qtstatus;
	private int userid;
	private String username;
	private String name;
	/**
	 * Kept as an int, not a boolean, so any number the server sends is stored as is.
	 */
	private int isConcerns;
	
	public int getIsConcerns() {
		return isConcerns;
	}
	public void setIsConcerns(int isConcerns) {
		this.isConcerns = isConcerns;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProfileimngurl() {
		return profileimngurl;
	}
	public void setProfileimngurl(String profileimngurl) {
		this.profileimngurl = profileimngurl;
	}
	public int getQdstatus() {
		return qdstatus;
	}
	public void setQdstatus(int qdstatus) {
		this.qdstatus = qdstatus;
	}
	public int getQtstatus() {
		return qtstatus;
	}
	public void setQtstatus(int qtstatus) {
		this.qtstatus = qtstatus;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	/**
	 * ***************************************
	 * 本地数据(不用网络传输)
	 * isSelected（选中标识）
	 * ***************************************
	 */
	private boolean isSelected = false;

	/**
	 * Starts false, so a freshly built contact is unselected until setSelected is called.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
