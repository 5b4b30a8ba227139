/*
 * Holds one photo-wall entry as plain fields with getters and setters: an int id, a title and
 * creation time as strings, a like flag and like count, a comment count kept as a string, a video
 * URL, a label array, and lists of image strings and PhotoWallCommentEntity comments. Every getter
 * returns the stored reference and every setter stores the one it is given, so the array and lists
 * are shared with whoever passed or read them.
 */
package com.zenvabex.meimengteacher.bean;

import java.util.ArrayList;

/**
 * 照片墙（成长记录）的一条
 */
public class PhotoWallEntity {
	private int pwallid;
	private String title;
	private String createtime;
	private int ispraise;// 1 已点赞
	private int praisecount;
	/**
	 * Kept as a String, unlike praisecount, so callers read and show it as text.
	 */
	private String cmcount;
	private String videourl;
	private String[] labels;
	private ArrayList<String> images;
	private ArrayList<PhotoWallCommentEntity> photowallcomment;

	public int getPwallid() {
		return pwallid;
	}

	public void setPwallid(int pwallid) {
		this.pwallid = pwallid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public String getCmcount() {
		return cmcount;
	}

	public void setCmcount(String cmcount) {
		this.cmcount = cmcount;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public ArrayList<PhotoWallCommentEntity> getPhotowallcomment() {
		return photowallcomment;
	}

	public void setPhotowallcomment(ArrayList<PhotoWallCommentEntity> photowallcomment) {
		this.photowallcomment = photowallcomment;
	}
}
