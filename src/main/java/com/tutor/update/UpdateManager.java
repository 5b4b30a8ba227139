/*
 * Asks whether to update, then downloads the package at apkUrl on a worker thread while a progress
 * dialog shows the percent, and hands the finished file to the system installer. The worker
 * reaches the UI only through mHandler. DOWN_UPDATE carries the percent in arg1, DOWN_OVER closes
 * the dialog and installs, and DOWN_ERROR closes it and shows a toast. The cancel button sets
 * interceptFlag, which the read loop checks before each chunk.
 */
package com.tutor.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问是否更新，下载安装包（显示进度），下载完交给系统安装
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	/**
	 * Appended to the external storage root, so the package is saved in /yuanbao/update/ there.
	 */
	private static final String SAVE_PATH = "/yuanbao/update/";

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private ProgressDialog progressDialog;
	/**
	 * Written on the UI thread by the cancel button and read on the download thread, which is why
	 * it is volatile.
	 */
	private volatile boolean interceptFlag;

	/**
	 * Takes the looper of the thread that builds the manager. The manager must therefore be built
	 * on the UI thread for these cases to touch the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载新版本失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("发现新版本，是否更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		// Reset so that a new download after a cancel does not stop at once.
		interceptFlag = false;
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Back cannot close the dialog; only the cancel button stops the download.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				interceptFlag = true;
			}
		});
		progressDialog.show();
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
					return;
				}
				int length = conn.getContentLength();
				File dir = new File(Environment.getExternalStorageDirectory() + SAVE_PATH);
				dir.mkdirs();
				String name = Uri.parse(apkUrl).getLastPathSegment();
				// The last path segment names the file, so ".../app-2.apk" is saved as app-2.apk.
				// A URL without a path segment is saved as update.apk.
				apkFile = new File(dir, name == null || name.length() == 0 ? "update.apk" : name);
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buffer = new byte[1024 * 4];
				int count = 0;
				int len;
				while (!interceptFlag && (len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					count += len;
					// If the server sends no length (-1), no progress messages are sent.
					if (length > 0) {
						// Long arithmetic keeps count * 100 from overflowing int on large files.
						// For example, 4096 of 8192 bytes gives 50.
						mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				// A cancelled download deletes the partial file and sends no message, so nothing
				// is installed.
				if (interceptFlag) {
					apkFile.delete();
				} else {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private void installApk() {
		// Does nothing if the file was never created or has been removed.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required when starting an activity from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
