// Stand-in for xUtils 2's BitmapUtils: loads an image from a URL on a thread of its own and shows
// it in the ImageView on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	public void display(final View container, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						((ImageView) container).setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
}
