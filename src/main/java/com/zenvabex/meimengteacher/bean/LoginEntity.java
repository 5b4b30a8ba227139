/*
 * Holds the user profile from login as strings: ids, names, avatar, role, phone, kindergarten and
 * class with their ids, and jifen. It is Serializable so the whole object can be put in an Intent
 * extra. Only classes, classid and jifen have getters; the other fields can only be set.
 */
package com.zenvabex.meimengteacher.bean;

import java.io.Serializable;

/**
 * 登录返回的用户信息，传给主界面
 */
public class LoginEntity implements Serializable {
	/**
	 * A fixed value keeps serialized copies readable after compatible changes to the class.
	 * Without it, the value would be computed from the class's shape, and any change would raise
	 * InvalidClassException on read.
	 */
	private static final long serialVersionUID = 1L;
	private String userid;
	private String username;
	private String name;
	private String nickname;
	private String profileimg;
	private String remark;
	private String role;
	private String tel;
	private String kindergarten;
	private String kindergartenid;
	private String classes;
	private String classid;
	private String jifen;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProfileimg(String profileimg) {
		this.profileimg = profileimg;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setKindergarten(String kindergarten) {
		this.kindergarten = kindergarten;
	}

	public void setKindergartenid(String kindergartenid) {
		this.kindergartenid = kindergartenid;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}
}
