/*
 * Plain holder for one class-menu row: an icon resource id, a title, and dian, the flag for the
 * small red dot.
 */
package com.zenvabex.meimengteacher.bean;

/**
 * 班级菜单的一行：图标、标题、是否显示小红点
 */
public class ClassEntity {
	private int image_id;
	private String title;
	private boolean dian;

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDian() {
		return dian;
	}

	public void setDian(boolean dian) {
		this.dian = dian;
	}
}
