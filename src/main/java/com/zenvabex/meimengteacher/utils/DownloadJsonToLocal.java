/*
 * Downloads the body at a URL to external storage and reports the outcome as a number. The body
 * goes first into a time-stamped temporary file; only if the written length reaches the reported
 * content length is it renamed to the URL's hashCode plus ".txt". Returns 1 when complete, 2 when
 * short, 3 when the response is not 200, and 4 on any exception.
 */
package com.zenvabex.meimengteacher.utils;

import android.os.Environment;

import com.zenvabex.meimengteacher.datedeal.DateDealConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadJsonToLocal {
	/**
	 * Static and shared by every call; each call sets it before returning it.
	 */
	private static int back;
	private static int count;
	public static int downloadJson(String jsonUrl) {
			try {
				String dir = Environment.getExternalStorageDirectory()
						+ DateDealConfig.jsonpath;
				String mountPath = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(mountPath)) {
					File file = new File(dir);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				// The temporary name comes from the current time and is only renamed once the
				// download counts as complete.
				String name = "jwzt" + System.currentTimeMillis();
				// 一下步根据信息建立一个文件出来
				File mFile = new File(dir + name);
				if (!mFile.exists()) {
					mFile.createNewFile();
				}
				// 根据当前得到的地址建立一个URL对象。
				URL url = new URL(jsonUrl);
				// 得到一个HttpUrl 的联接对象
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置相应的联接信息
				conn.setDoInput(true);// 打开联接对象的读
				conn.setRequestMethod("GET");// 连接方式为GET
				conn.setReadTimeout(5000);// 设置读取的超时时间
				conn.setConnectTimeout(6000);// 设置连接的超时时间
				conn.connect();// 开启联接
				final int it = conn.getResponseCode();
				System.out.println(it);
				if (conn.getResponseCode() == 200) {
					// 联接成功
					count = conn.getContentLength();// 获取下载的文件的大小，对应的是文件中的长度字段
					InputStream is = conn.getInputStream();// 得到输入流
					FileOutputStream fos = new FileOutputStream(mFile);// 写入输出流
					byte[] buffer = new byte[1024 * 4];

					while (true) {
                        // 读取内容 
						int len = is.read(buffer);
						if (len == -1) {// 判断是否读到掩饰 -1表示到末尾标志
							break;
						} else {
							// 写入文件
							fos.write(buffer, 0, len);
						}
					}

					fos.close();
					is.close();
					// 写入完毕
					if (count <= mFile.length()) {
						// 修改文件名
						File newsFile = new File(dir,String.valueOf(jsonUrl.hashCode()) + ".txt");
						mFile.renameTo(newsFile); // 修改文件名结束
						// 下载完毕
						back = 1;
					} else {
						// 下载不完整，删除错误文件
						mFile.delete();
						back = 2;
					}
				} else {
					// 连接失败
					if (mFile.exists()) {
						mFile.delete();
					}
					back = 3;
				}

			} catch (Exception e) {
				e.printStackTrace();
				back = 4;
			}
		return back; 
	}
}
