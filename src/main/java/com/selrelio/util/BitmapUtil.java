/*
 * Writes a bitmap to a file under external storage and returns the file's path. It returns null
 * for a null bitmap or when the write fails.
 */
package com.selrelio.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

	/**
	 * 把图片保存到 SD卡/dir/name，返回文件的绝对路径，失败返回null
	 */
	public static String saveBitmap2file(Bitmap bmp, String dir, String name) {
		if (bmp == null) {
			return null;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		// A name ending in ".png" in any case, such as "A.PNG", is saved as PNG. Every other name,
		// whatever its extension, is written as JPEG at quality 100.
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(format, 100, fos);
			fos.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
