/*
 * Pairs an image URL, fixed at construction with no setter, with a checked flag that starts false
 * and can be toggled.
 */
package com.zenvabex.meimengteacher.bean;

public class ImageAndText {

	private String imageUrl;
	private boolean isChecked;

	public ImageAndText(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
