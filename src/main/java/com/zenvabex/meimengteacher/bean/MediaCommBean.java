/*
 * Carries one child's medication record: child, class, parent and phone, the date, morning and
 * noon dose statuses, dose amount, dose time, approval status, drug name and remark. Every field
 * is a String, including the numeric status codes, so callers must compare them as text such as
 * "1", not as ints. The accessors only read or write fields and check nothing. Implementing
 * Serializable lets a whole record be written out and rebuilt with Java serialization.
 */
package com.zenvabex.meimengteacher.bean;

import java.io.Serializable;

public class MediaCommBean implements Serializable{
	// 幼儿名称	
	private String uname;
	/**幼儿所在班级*/
	private String uclasses;
	/**幼儿家长名称*/
	private String uparentname;
	/**幼儿手机号码*/
	private String utel;
	/**日期*/
	private String time;
	/**上午：0：不需要吃药  1：请求中 2：已吃完　3：未服　５：已领取*/
	private String moringstatus;
	/**中午（同上）*/
	private String noonstatus;
	/**用药容量*/
	private String jiliang;
	/**用药服药时间*/
	private String fuyaotime;
	/**0：请求中  1：已通过 2：未通过*/
	private String evestatus;
	/**药物名称*/
	private String yaowuname;
	/**备注*/
	private String remark;
	/**
	 * Approval code held as text; its values 0, 1 and 2 differ in meaning from the dose status
	 * codes below, so the two must not be compared with each other.
	 */
	public String getEvestatus() {
		return evestatus;
	}
	public void setEvestatus(String evestatus) {
		this.evestatus = evestatus;
	}
	public String getFuyaotime() {
		return fuyaotime;
	}
	public void setFuyaotime(String fuyaotime) {
		this.fuyaotime = fuyaotime;
	}
	public String getJiliang() {
		return jiliang;
	}
	public void setJiliang(String jiliang) {
		this.jiliang = jiliang;
	}
	/**
	 * The morning code set skips 4 and jumps from 3 to 5, so a check over a range such as "less
	 * than 5" would leave out the collected state.
	 */
	public String getMoringstatus() {
		return moringstatus;
	}
	public void setMoringstatus(String moringstatus) {
		this.moringstatus = moringstatus;
	}
	public String getNoonstatus() {
		return noonstatus;
	}
	public void setNoonstatus(String noonstatus) {
		this.noonstatus = noonstatus;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getUclasses() {
		return uclasses;
	}
	public void setUclasses(String uclasses) {
		this.uclasses = uclasses;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUparentname() {
		return uparentname;
	}
	public void setUparentname(String uparentname) {
		this.uparentname = uparentname;
	}
	public String getUtel() {
		return utel;
	}
	public void setUtel(String utel) {
		this.utel = utel;
	}
	public String getYaowuname() {
		return yaowuname;
	}
	public void setYaowuname(String yaowuname) {
		this.yaowuname = yaowuname;
	}
	
}
