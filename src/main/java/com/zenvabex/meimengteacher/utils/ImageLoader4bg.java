/*
 * Raises the downsampling limit to the screen's pixel count, but never below 480x800, so large
 * images decode at about screen size.
 */
package com.zenvabex.meimengteacher.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 大图（照片墙封面、食谱）用的ImageLoader，按屏幕大小解码
 */
public class ImageLoader4bg extends ImageLoader {

	public ImageLoader4bg(Context context) {
		super(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxPixels = Math.max(dm.widthPixels * dm.heightPixels, 480 * 800);
	}
}
