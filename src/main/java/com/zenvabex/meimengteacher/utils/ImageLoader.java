/*
 * Loads a bitmap into an ImageView from an HTTP URL or a local file path on a pool of three daemon
 * threads, downsampled to at most maxPixels pixels. Results go into a process-wide memory LRU
 * sized to one eighth of the heap. HTTP images are also saved under cache/images, named by
 * MD5Util.MD5 of the URL. DisplayImage records the path each view last asked for, and a late
 * result is dropped if the view has since been given a different path.
 */
package com.zenvabex.meimengteacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.zenvabex.meimengedu.R;
import com.selrelio.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 在子线程中加载网络图片（或本地图片路径）到ImageView。
 * 图片缓存在内存和 cache/images 目录中，所有实例共用。
 */
public class ImageLoader {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Size is counted in bytes of pixel data to match the maxMemory/8 budget, e.g. a 200
			// by 200 bitmap at 4 bytes per pixel counts 160000.
			return value.getRowBytes() * value.getHeight();
		}
	};
	// 每个ImageView最后要显示的地址，列表复用条目时旧的结果不再显示
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Posts results back to the main thread, where views may be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private File cacheDir;
	// 解码后最多的像素数，头像等小图
	protected int maxPixels = 200 * 200;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	public void DisplayImage(String url, final ImageView imageView) {
		final String path = url == null ? "" : url.trim();
		// Prefixing maxPixels gives ImageLoader and ImageLoader4bg separate cache entries for
		// differently downsampled copies of one path.
		final String key = maxPixels + path;
		// Recorded before any return, so even an empty path cancels a load still pending for this
		// view.
		imageViews.put(imageView, path);
		Bitmap bitmap = path.length() == 0 ? null : memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Placeholder shown until a load finishes; an empty path keeps it.
		imageView.setImageResource(R.drawable.image_loading);
		if (path.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(path);
				if (bmp == null) {
					return;
				}
				// Cached even if the view has moved on, so a later request finds it in memory.
				memoryCache.put(key, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Shows the bitmap only if this view still wants this path.
						if (path.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String path) {
		// Anything not starting with http is decoded as a local file path.
		if (!path.startsWith("http")) {
			return decodeFile(new File(path));
		}
		File file = new File(cacheDir, MD5Util.MD5(path));
		// An existing cache file is reused with no network call.
		if (!file.exists() && !download(path, file)) {
			return null;
		}
		return decodeFile(file);
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			cacheDir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Writing to a .tmp file and then renaming keeps a partial download from taking the
			// final name.
			File temp = new File(cacheDir, file.getName() + ".tmp");
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(temp);
			byte[] buffer = new byte[1024 * 4];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
			is.close();
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap decodeFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the dimensions, and the sample size is chosen from them.
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		// -1 means no minimum side; e.g. a 1000x800 image with maxPixels 40000 gives a lower bound
		// of 5, which rounds up to a sample size of 8.
		opts.inSampleSize = new Max().computeSampleSize(opts, -1, maxPixels);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}
}
